// Stand-in for SmartTable's ICellBackgroundFormat (com.bin.david.form.data.format.bg): cell colours.
package com.bin.david.form.data.format.bg;

public interface ICellBackgroundFormat<T> {

    int getBackGroundColor(T t);

    int getTextColor(T t);
}
