// Stand-in for SmartTable's NumberSequenceFormat (com.bin.david.form.data.format.sequence).
package com.bin.david.form.data.format.sequence;

public class NumberSequenceFormat implements ISequenceFormat {

    @Override
    public String format(Integer position) {
        return String.valueOf(position);
    }
}
