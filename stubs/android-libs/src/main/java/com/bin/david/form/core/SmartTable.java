// Stand-in for SmartTable (com.bin.david.form.core.SmartTable) in the app's modified form: a table view
// drawing the given columns from bean fields, with numbered rows, a fixed first column, scrolling,
// pinch zoom, click listeners and a load-more listener fired when scrolled past the last row.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.bin.david.form.component.TableProvider;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnLoadMoreListener;
import com.bin.david.form.matrix.MatrixHelper;

import java.util.List;

public class SmartTable<T> extends View {

    private final TableConfig config = new TableConfig();
    private final MatrixHelper matrixHelper = new MatrixHelper();
    private final TableProvider<T> provider = new TableProvider<>();
    private final Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private TableData<T> tableData;
    private OnLoadMoreListener onLoadMoreListener;
    private float offsetX;
    private float offsetY;
    private float zoom = 1f;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean loadMoreFired;

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        contentPaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(0xFF8D8D8D);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(0.5f, Math.min(3f, zoom * detector.getScaleFactor()));
                dragging = true;
                clampOffsets();
                invalidate();
                return true;
            }
        });
    }

    public TableConfig getConfig() {
        return config;
    }

    public MatrixHelper getMatrixHelper() {
        return matrixHelper;
    }

    public TableProvider<T> getProvider() {
        return provider;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    /** Shows new table data from its top-left corner. */
    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        offsetX = 0;
        offsetY = 0;
        notifyDataChanged();
    }

    /** The app passes the table's own rows, already changed: this only redraws. */
    public void setData(List<T> data) {
        // The list argument is ignored in this stub, unlike SmartTable, whose setData parses the
        // list through its column annotations into new table data and shows that.
        notifyDataChanged();
    }

    /** Adds rows after (isFoot) or before the current ones. */
    public void addData(List<T> data, boolean isFoot) {
        if (tableData == null) {
            return;
        }
        List<T> rows = tableData.getT();
        if (isFoot) {
            rows.addAll(data);
        } else {
            rows.addAll(0, data);
        }
        tableData.getTableInfo().setLineSize(rows.size());
        notifyDataChanged();
    }

    /** Reads the rows again and redraws. */
    public void notifyDataChanged() {
        if (tableData != null) {
            provider.measure(tableData, config, contentPaint, titlePaint);
        }
        loadMoreFired = false;
        clampOffsets();
        requestLayout();
        invalidate();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    private float maxOffsetX() {
        return Math.max(0, provider.getContentWidth() - getWidth() / zoom);
    }

    private float maxOffsetY() {
        return Math.max(0, provider.getContentHeight() - getHeight() / zoom);
    }

    private void clampOffsets() {
        offsetX = Math.max(0, Math.min(maxOffsetX(), offsetX));
        offsetY = Math.max(0, Math.min(maxOffsetY(), offsetY));
        provider.setViewport(offsetX, offsetY, zoom);
    }

    private void scrollTable(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        clampOffsets();
        invalidate();
        if (dy > 0 && offsetY >= maxOffsetY() && tableData != null && onLoadMoreListener != null && !loadMoreFired) {
            loadMoreFired = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.round(provider.getContentWidth() * zoom), widthMeasureSpec),
                resolveSize(Math.round(provider.getContentHeight() * zoom), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(zoom, zoom);
        provider.draw(canvas, getWidth() / zoom, getHeight() / zoom, contentPaint, titlePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (matrixHelper.isCanZoom()) {
            scaleDetector.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                loadMoreFired = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    if (Math.abs(x - downX) > Math.abs(y - downY) && getParent() != null
                            && canScrollHorizontally(downX > x ? 1 : -1)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    scrollTable((lastX - x) / zoom, (lastY - y) / zoom);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    provider.onClick(x, y);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.round(provider.getContentHeight() * zoom);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return Math.round(offsetY * zoom);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.round(provider.getContentWidth() * zoom);
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return Math.round(offsetX * zoom);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }
}
