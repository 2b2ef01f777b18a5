// Stand-in for SmartTable's ISequenceFormat (com.bin.david.form.data.format.sequence): row-number labels.
package com.bin.david.form.data.format.sequence;

public interface ISequenceFormat {

    String format(Integer position);
}
