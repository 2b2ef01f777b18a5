// Stand-in for Android-PickerView's WheelView (com.contrarywind.view): a vertical list of texts whose
// centre row is the current item; drag to scroll, tap a row to select it.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final int touchSlop;
    private final List<String> items = new ArrayList<>();
    private int currentItem;
    private float offset; // scroll position in pixels; currentItem * itemHeight when at rest
    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * This stub takes plain texts and has no item-selected listener. The library's WheelView is
     * fed through a WheelAdapter instead.
     */
    public void setItems(List<String> texts) {
        items.clear();
        items.addAll(texts);
        setCurrentItem(0);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, index));
        offset = currentItem * itemHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(VISIBLE_ROWS * itemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * Rows are drawn flat here, whereas the library bends them into a drum-like curve.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cy = centerY();
        float cx = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < items.size(); i++) {
            float rowCenter = cy + i * itemHeight - offset;
            if (rowCenter < -itemHeight || rowCenter > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == Math.round(offset / itemHeight) ? 0xFF2A2A2A : 0xFFAFAFAF);
            canvas.drawText(items.get(i), cx, rowCenter + baselineShift, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, paint);
        canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float maxOffset = Math.max(0, (items.size() - 1) * itemHeight);
                    // Scrolling stops at the first and last rows. The library's wheel can loop
                    // round and keeps moving with a fling after release.
                    offset = Math.max(0, Math.min(maxOffset, offset - (y - lastY)));
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setCurrentItem(Math.round(offset / itemHeight));
                } else {
                    // A tap selects the row under the finger.
                    setCurrentItem(Math.round((offset + y - centerY()) / itemHeight));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setCurrentItem(Math.round(offset / itemHeight));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
