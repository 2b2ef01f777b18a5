// Stand-in for SmartTable's TableProvider (com.bin.david.form.component): lays out, draws and hit-tests
// the cells of a SmartTable. Positions are in view pixels.
package com.bin.david.form.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnItemClickListener;

import java.util.List;

/**
 * Unlike SmartTable, this stub never draws a table title row or a column-letter row, even though
 * SmartTable can show both.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class TableProvider<T> {

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    private final PointF clickPoint = new PointF();
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Rect rect = new Rect();
    private TableData<T> tableData;
    private TableConfig config;
    private int rows;
    private int[] columnWidths = new int[0];
    private int[] rowHeights = new int[0];
    private Object[][] values = new Object[0][];
    private String[][] texts = new String[0][];
    private String[] sequenceLabels = new String[0];
    private int sequenceWidth;
    private int columnTitleHeight;
    private int contentWidth;
    private int contentHeight;
    private float offsetX;
    private float offsetY;
    private float zoom = 1f;

    public TableProvider() {
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        // Grid lines here always use this one fixed light grey, while SmartTable takes grid line
        // styles from TableConfig.
        linePaint.setColor(0xFFE5E5E5);
    }

    /** Width and height of a content cell. */
    public int[] getPointSize(int row, int col) {
        return new int[]{Math.round(columnWidths[col] * zoom), Math.round(rowHeights[row] * zoom)};
    }

    /** Centre of a content cell in the table view. */
    public int[] getPointLocation(int row, int col) {
        float[] xs = columnXs();
        return new int[]{Math.round((xs[col] + columnWidths[col] / 2f) * zoom),
                Math.round((rowTop(row) + rowHeights[row] / 2f) * zoom)};
    }

    /** Where the last click landed in the table view. */
    public PointF getClickPoint() {
        return clickPoint;
    }

    /** Used by SmartTable: reads every cell through its column and sizes the rows and columns. */
    public void measure(TableData<T> tableData, TableConfig config, Paint contentPaint, Paint titlePaint) {
        this.tableData = tableData;
        this.config = config;
        List<Column> columns = tableData.getColumns();
        List<T> data = tableData.getT();
        rows = Math.min(tableData.getTableInfo().getLineSize(), data.size());
        int hp = config.getHorizontalPadding();
        int vp = config.getVerticalPadding();
        int titleLine = (int) Math.ceil(lineHeight(titlePaint));
        columnWidths = new int[columns.size()];
        rowHeights = new int[rows];
        values = new Object[columns.size()][rows];
        texts = new String[columns.size()][rows];
        for (int c = 0; c < columns.size(); c++) {
            Column column = columns.get(c);
            int width = config.isShowColumnTitle() ? (int) Math.ceil(titlePaint.measureText(column.getColumnName())) : 0;
            for (int r = 0; r < rows; r++) {
                values[c][r] = column.getValue(data.get(r));
                texts[c][r] = column.format(values[c][r]);
                CellInfo cell = cellInfo(c, r);
                width = Math.max(width, column.getDrawFormat().measureWidth(cell, contentPaint));
                rowHeights[r] = Math.max(rowHeights[r], column.getDrawFormat().measureHeight(cell, contentPaint) + 2 * vp);
            }
            columnWidths[c] = width + 2 * hp;
            column.setComputeWidth(columnWidths[c]);
        }
        columnTitleHeight = config.isShowColumnTitle() ? titleLine + 2 * vp : 0;
        sequenceWidth = 0;
        sequenceLabels = new String[firstRowPosition() - 1 + rows];
        if (config.isShowYSequence()) {
            float widest = 0;
            for (int i = 0; i < sequenceLabels.length; i++) {
                sequenceLabels[i] = tableData.getYSequenceFormat().format(i + 1);
                widest = Math.max(widest, titlePaint.measureText(sequenceLabels[i]));
            }
            sequenceWidth = (int) Math.ceil(widest) + 2 * hp;
        }
        contentWidth = sequenceWidth;
        for (int w : columnWidths) {
            contentWidth += w;
        }
        contentHeight = columnTitleHeight;
        for (int h : rowHeights) {
            contentHeight += h;
        }
    }

    /** Used by SmartTable: the table's unzoomed size. */
    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /** Used by SmartTable: its scroll offsets (unzoomed) and zoom. */
    public void setViewport(float offsetX, float offsetY, float zoom) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.zoom = zoom;
    }

    /** Sequence position of the first data row: 2 when the column title row takes position 1. */
    private int firstRowPosition() {
        return config.isShowColumnTitle() ? 2 : 1;
    }

    private float headerTop() {
        return config.isFixedXSequence() ? 0 : -offsetY;
    }

    private float sequenceX() {
        return config.isFixedYSequence() ? 0 : -offsetX;
    }

    private float rowTop(int row) {
        float y = columnTitleHeight - offsetY;
        for (int r = 0; r < row; r++) {
            y += rowHeights[r];
        }
        return y;
    }

    /** Left edge of each column; a fixed column sticks at the left once scrolled that far. */
    private float[] columnXs() {
        List<Column> columns = tableData.getColumns();
        float[] xs = new float[columns.size()];
        float natural = sequenceWidth - offsetX;
        float edge = config.isFixedYSequence() ? sequenceWidth : 0;
        for (int c = 0; c < xs.length; c++) {
            xs[c] = natural;
            if (columns.get(c).isFixed()) {
                xs[c] = Math.max(natural, edge);
                edge = xs[c] + columnWidths[c];
            }
            natural += columnWidths[c];
        }
        return xs;
    }

    private CellInfo cellInfo(int col, int row) {
        CellInfo cell = new CellInfo();
        cell.data = values[col][row];
        cell.value = texts[col][row];
        cell.row = row;
        cell.col = col;
        return cell;
    }

    /** Used by SmartTable: draws in unzoomed units; width and height are the visible area. */
    public void draw(Canvas canvas, float width, float height, Paint contentPaint, Paint titlePaint) {
        if (tableData == null) {
            return;
        }
        List<Column> columns = tableData.getColumns();
        float[] xs = columnXs();
        ICellBackgroundFormat<CellInfo> background = config.getContentCellBackgroundFormat();
        // Content: the scrolling columns first, then the fixed ones over them.
        for (int pass = 0; pass < 2; pass++) {
            float y = columnTitleHeight - offsetY;
            for (int r = 0; r < rows; r++) {
                if (y + rowHeights[r] > 0 && y < height) {
                    for (int c = 0; c < columns.size(); c++) {
                        Column column = columns.get(c);
                        if (column.isFixed() != (pass == 1) || xs[c] + columnWidths[c] <= 0 || xs[c] >= width) {
                            continue;
                        }
                        CellInfo cell = cellInfo(c, r);
                        setRect(xs[c], y, columnWidths[c], rowHeights[r]);
                        fillCell(background != null ? background.getBackGroundColor(cell) : Color.WHITE, canvas);
                        contentPaint.setColor(background != null ? background.getTextColor(cell) : DEFAULT_TEXT_COLOR);
                        column.getDrawFormat().draw(canvas, rect, cell, contentPaint);
                    }
                }
                y += rowHeights[r];
            }
        }
        float sx = sequenceX();
        if (config.isShowYSequence()) {
            float y = columnTitleHeight - offsetY;
            for (int r = 0; r < rows; r++) {
                if (y + rowHeights[r] > 0 && y < height) {
                    titleCell(canvas, sequenceLabels[firstRowPosition() - 1 + r], sx, y, sequenceWidth, rowHeights[r], titlePaint);
                }
                y += rowHeights[r];
            }
        }
        // The column title row on top of everything.
        float top = headerTop();
        if (columnTitleHeight > 0) {
            for (int pass = 0; pass < 2; pass++) {
                for (int c = 0; c < columns.size(); c++) {
                    if (columns.get(c).isFixed() == (pass == 1)) {
                        titleCell(canvas, columns.get(c).getColumnName(), xs[c], top, columnWidths[c], columnTitleHeight, titlePaint);
                    }
                }
            }
            if (config.isShowYSequence()) {
                titleCell(canvas, sequenceLabels[0], sx, top, sequenceWidth, columnTitleHeight, titlePaint);
            }
        }
    }

    private void setRect(float x, float y, float w, float h) {
        rect.set(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h));
    }

    private void fillCell(int color, Canvas canvas) {
        fillPaint.setColor(color);
        canvas.drawRect(rect, fillPaint);
        canvas.drawRect(rect, linePaint);
    }

    private void titleCell(Canvas canvas, String text, float x, float y, float w, float h, Paint paint) {
        setRect(x, y, w, h);
        // Column titles and row numbers always get a white fill in this stub, while SmartTable
        // lets their backgrounds be set through TableConfig.
        fillCell(Color.WHITE, canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2f, paint);
    }

    private static float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Used by SmartTable: a tap at a point of the view fires the column or row listener. */
    public void onClick(float viewX, float viewY) {
        if (tableData == null) {
            return;
        }
        clickPoint.set(viewX, viewY);
        float x = viewX / zoom;
        float y = viewY / zoom;
        List<Column> columns = tableData.getColumns();
        float[] xs = columnXs();
        boolean onSequence = config.isShowYSequence() && x >= sequenceX() && x < sequenceX() + sequenceWidth;
        float top = headerTop();
        if (y >= top && y < top + columnTitleHeight) {
            int c = columnAt(xs, x);
            if (!onSequence && c >= 0) {
                Column column = columns.get(c);
                OnColumnItemClickListener listener = column.getOnColumnItemClickListener();
                if (listener != null) {
                    listener.onClick(column, column.getColumnName(), null, -1, true);
                }
            }
            return;
        }
        int r = rowAt(y);
        if (r < 0) {
            return;
        }
        TableData.OnRowClickListener<T> rowListener = tableData.getOnRowClickListener();
        T bean = tableData.getT().get(r);
        if (onSequence) {
            if (rowListener != null && !columns.isEmpty()) {
                rowListener.onClick(columns.get(0), bean, 0, r, false);
            }
            return;
        }
        int c = columnAt(xs, x);
        if (c < 0) {
            return;
        }
        Column column = columns.get(c);
        OnColumnItemClickListener listener = column.getOnColumnItemClickListener();
        if (listener != null) {
            listener.onClick(column, texts[c][r], values[c][r], r, false);
        } else if (rowListener != null) {
            rowListener.onClick(column, bean, c, r, true);
        }
    }

    /** The column under x; fixed columns lie on top. */
    private int columnAt(float[] xs, float x) {
        List<Column> columns = tableData.getColumns();
        for (int pass = 1; pass >= 0; pass--) {
            for (int c = 0; c < xs.length; c++) {
                if (columns.get(c).isFixed() == (pass == 1) && x >= xs[c] && x < xs[c] + columnWidths[c]) {
                    return c;
                }
            }
        }
        return -1;
    }

    private int rowAt(float y) {
        float top = columnTitleHeight - offsetY;
        for (int r = 0; r < rows; r++) {
            if (y >= top && y < top + rowHeights[r]) {
                return r;
            }
            top += rowHeights[r];
        }
        return -1;
    }
}
