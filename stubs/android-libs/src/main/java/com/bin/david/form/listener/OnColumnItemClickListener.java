// Stand-in for SmartTable's OnColumnItemClickListener (com.bin.david.form.listener), in the app's
// five-argument form: isTitle tells a click on the column title from one on a cell.
package com.bin.david.form.listener;

import com.bin.david.form.data.column.Column;

public interface OnColumnItemClickListener<T> {

    void onClick(Column<T> column, String value, T t, int position, boolean isTitle);
}
