// Stand-in for SmartTable's TableConfig (com.bin.david.form.core): what the table shows and how.
package com.bin.david.form.core;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;

public class TableConfig {

    private int verticalPadding = 10;
    private int horizontalPadding = 30;
    private boolean showColumnTitle = true;
    private boolean showYSequence = true;
    private boolean fixedXSequence;
    private boolean fixedYSequence;
    private ICellBackgroundFormat<CellInfo> contentCellBackgroundFormat;

    public int getVerticalPadding() {
        return verticalPadding;
    }

    /** Space above and below the text of each row, in pixels. */
    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    /** The app turns the table title row off; this stand-in draws none (getter kept for Kotlin's property syntax). */
    public boolean isShowTableTitle() {
        return false;
    }

    public void setShowTableTitle(boolean showTableTitle) {
    }

    public boolean isShowColumnTitle() {
        return showColumnTitle;
    }

    public void setShowColumnTitle(boolean showColumnTitle) {
        this.showColumnTitle = showColumnTitle;
    }

    /** The app turns the column-letter row off; this stand-in draws none. */
    public boolean isShowXSequence() {
        return false;
    }

    public void setShowXSequence(boolean showXSequence) {
    }

    /** The column of row numbers; position 1 is the column title row when titles are shown. */
    public boolean isShowYSequence() {
        return showYSequence;
    }

    public void setShowYSequence(boolean showYSequence) {
        this.showYSequence = showYSequence;
    }

    /** The column title row stays on top when scrolling down. */
    public boolean isFixedXSequence() {
        return fixedXSequence;
    }

    public void setFixedXSequence(boolean fixedXSequence) {
        this.fixedXSequence = fixedXSequence;
    }

    /** The row numbers stay at the left when scrolling sideways. */
    public boolean isFixedYSequence() {
        return fixedYSequence;
    }

    public void setFixedYSequence(boolean fixedYSequence) {
        this.fixedYSequence = fixedYSequence;
    }

    public ICellBackgroundFormat<CellInfo> getContentCellBackgroundFormat() {
        return contentCellBackgroundFormat;
    }

    public void setContentCellBackgroundFormat(ICellBackgroundFormat<CellInfo> format) {
        this.contentCellBackgroundFormat = format;
    }
}
