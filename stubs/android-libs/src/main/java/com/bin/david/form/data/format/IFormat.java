// Stand-in for SmartTable's IFormat (com.bin.david.form.data.format): turns a column value into text.
package com.bin.david.form.data.format;

public interface IFormat<T> {

    String format(T t);
}
