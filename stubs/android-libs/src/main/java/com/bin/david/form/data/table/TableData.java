// Stand-in for SmartTable's TableData (com.bin.david.form.data.table), with the app's five-argument
// row click listener. The row list given is kept, not copied, as the library does.
package com.bin.david.form.data.table;

import com.bin.david.form.data.TableInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.sequence.ISequenceFormat;
import com.bin.david.form.data.format.sequence.NumberSequenceFormat;

import java.util.Arrays;
import java.util.List;

public class TableData<T> {

    private final List<T> t;
    private final List<Column> columns;
    private final TableInfo tableInfo = new TableInfo();
    private ISequenceFormat ySequenceFormat = new NumberSequenceFormat();
    private OnRowClickListener<T> onRowClickListener;

    public TableData(String tableName, List<T> t, Column... columns) {
        this.t = t;
        this.columns = Arrays.asList(columns);
        tableInfo.setLineSize(this.t.size());
    }

    /** The rows, mutable; after changing it call SmartTable.notifyDataChanged or setData. */
    public List<T> getT() {
        return t;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public TableInfo getTableInfo() {
        return tableInfo;
    }

    public ISequenceFormat getYSequenceFormat() {
        return ySequenceFormat;
    }

    public void setYSequenceFormat(ISequenceFormat ySequenceFormat) {
        this.ySequenceFormat = ySequenceFormat;
    }

    public OnRowClickListener<T> getOnRowClickListener() {
        return onRowClickListener;
    }

    public void setOnRowClickListener(OnRowClickListener<T> onRowClickListener) {
        this.onRowClickListener = onRowClickListener;
    }

    /**
     * isContent is true for a click on a cell of a column without its own click listener, and false
     * for a click on the row's number (then column is the first column and col 0).
     */
    public interface OnRowClickListener<T> {
        void onClick(Column column, T t, int col, int row, boolean isContent);
    }
}
