// Stand-in for SmartTable's CellInfo (com.bin.david.form.data): one content cell as the formats see it.
package com.bin.david.form.data;

public class CellInfo<T> {

    /** The column's value for this row, read from the bean field. */
    public T data;
    /** Data row, from 0. */
    public int row;
    /** Column index, from 0. */
    public int col;
    /** The value as text, after the column's IFormat. */
    public String value;
}
