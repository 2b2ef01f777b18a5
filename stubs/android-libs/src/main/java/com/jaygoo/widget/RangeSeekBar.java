// Stand-in for RangeSeekBar v3 (com.jaygoo.widget.RangeSeekBar): a bar with two thumbs kept at least
// minInterval apart, value labels above them and tick texts below.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbSize;
    private final int trackHeight;
    private final int gap;
    private float min = 0;
    private float max = 100;
    private float minInterval = 0;
    private CharSequence[] tickMarkTextArray;
    private OnRangeChangedListener listener;
    private SeekBar tracking;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // The attributes go to View but are never read. Unlike the library, no rsb_ settings such
        // as range, mode or colours come from the layout, so everything must be set in code.
        super(context, attrs);
        thumbSize = dp(22);
        trackHeight = dp(3);
        gap = dp(4);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        rightSeekBar.progress = max;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setTickMarkTextArray(CharSequence[] array) {
        tickMarkTextArray = array;
        requestLayout();
        invalidate();
    }

    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        setProgress(leftSeekBar.progress, rightSeekBar.progress);
    }

    public float getMinInterval() {
        return minInterval;
    }

    /** Clamps both values into the range, keeps them minInterval apart and tells the listener. */
    public void setProgress(float leftValue, float rightValue) {
        apply(leftValue, rightValue, false, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private void apply(float left, float right, boolean movingLeft, boolean fromUser) {
        left = Math.max(min, Math.min(max, left));
        right = Math.max(min, Math.min(max, right));
        if (right - left < minInterval) {
            if (movingLeft) {
                left = Math.max(min, right - minInterval);
            } else {
                right = Math.min(max, left + minInterval);
                left = Math.max(min, Math.min(left, right - minInterval));
            }
        }
        leftSeekBar.progress = left;
        rightSeekBar.progress = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, fromUser);
        }
    }

    private float textHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbSize / 2f;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbSize / 2f;
    }

    private float thumbCenterY() {
        return getPaddingTop() + textHeight() + gap + thumbSize / 2f;
    }

    private float valueToX(float value) {
        float fraction = max > min ? (value - min) / (max - min) : 0;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    private float xToValue(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? (x - trackLeft()) / width : 0;
        return min + Math.max(0, Math.min(1, fraction)) * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height = getPaddingTop() + textHeight() + gap + thumbSize + getPaddingBottom();
        if (tickMarkTextArray != null) {
            height += gap + textHeight();
        }
        setMeasuredDimension(resolveSize(dp(200), widthMeasureSpec), resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = thumbCenterY();
        float leftX = valueToX(leftSeekBar.progress);
        float rightX = valueToX(rightSeekBar.progress);
        paint.setStrokeWidth(trackHeight);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        // Track colours are fixed here, while the library takes them from its progress colour
        // settings.
        paint.setColor(0xFF29A1F7);
        canvas.drawLine(leftX, cy, rightX, cy, paint);

        drawThumb(canvas, leftSeekBar, leftX, cy);
        drawThumb(canvas, rightSeekBar, rightX, cy);

        paint.setColor(0xFF333333);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelBaseline = getPaddingTop() - paint.getFontMetrics().ascent;
        canvas.drawText(leftSeekBar.indicatorText(), leftX, labelBaseline, paint);
        canvas.drawText(rightSeekBar.indicatorText(), rightX, labelBaseline, paint);

        if (tickMarkTextArray != null && tickMarkTextArray.length > 0) {
            float baseline = cy + thumbSize / 2f + gap - paint.getFontMetrics().ascent;
            int count = tickMarkTextArray.length;
            for (int i = 0; i < count; i++) {
                float fraction = count == 1 ? 0.5f : (float) i / (count - 1);
                float x = trackLeft() + fraction * (trackRight() - trackLeft());
                canvas.drawText(tickMarkTextArray[i].toString(), x, baseline, paint);
            }
        }
    }

    /** The app always sets both thumb drawables. */
    private void drawThumb(Canvas canvas, SeekBar seekBar, float x, float cy) {
        int half = thumbSize / 2;
        seekBar.thumb.setBounds((int) x - half, (int) cy - half, (int) x + half, (int) cy + half);
        seekBar.thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - valueToX(leftSeekBar.progress));
                float toRight = Math.abs(x - valueToX(rightSeekBar.progress));
                boolean left = toLeft < toRight || (toLeft == toRight && x < valueToX(leftSeekBar.progress));
                tracking = left ? leftSeekBar : rightSeekBar;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, left);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking != null) {
                    float value = xToValue(x);
                    boolean movingLeft = tracking == leftSeekBar;
                    apply(movingLeft ? value : leftSeekBar.progress, movingLeft ? rightSeekBar.progress : value, movingLeft, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking != null) {
                    boolean wasLeft = tracking == leftSeekBar;
                    tracking = null;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, wasLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
