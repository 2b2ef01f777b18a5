// Stand-in for RangeSeekBar v3's SeekBar (com.jaygoo.widget): one thumb of a RangeSeekBar.
package com.jaygoo.widget;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.text.DecimalFormat;

public class SeekBar {

    private final RangeSeekBar owner;
    float progress;
    Drawable thumb;
    private DecimalFormat decimalFormat = new DecimalFormat("0");
    private String stringFormat;

    SeekBar(RangeSeekBar owner) {
        this.owner = owner;
    }

    public void setThumbDrawableId(int drawableId) {
        thumb = ContextCompat.getDrawable(owner.getContext(), drawableId);
        owner.invalidate();
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        decimalFormat = new DecimalFormat(pattern);
        owner.invalidate();
    }

    public void setIndicatorTextStringFormat(String format) {
        stringFormat = format;
        owner.invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** The value shown above the thumb: the decimal pattern, then the string format around it. */
    String indicatorText() {
        String number = decimalFormat.format(progress);
        return stringFormat != null ? String.format(stringFormat, number) : number;
    }
}
