// Stand-in for SmartTable's TableInfo (com.bin.david.form.data): the number of rows the table shows.
package com.bin.david.form.data;

public class TableInfo {

    private int lineSize;

    public int getLineSize() {
        return lineSize;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }
}
