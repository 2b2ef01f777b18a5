// Stand-in for SmartTable's TextDrawFormat (com.bin.david.form.data.format.draw): the default cell
// format, the cell text in lines split at "\n", centred in the cell.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

public class TextDrawFormat<T> implements IDrawFormat<T> {

    /** The lines drawn for a cell text. */
    protected String[] lines(String value) {
        return value.split("\n");
    }

    @Override
    public int measureWidth(CellInfo<T> cell, Paint paint) {
        float width = 0;
        for (String line : lines(cell.value)) {
            width = Math.max(width, paint.measureText(line));
        }
        return (int) Math.ceil(width);
    }

    @Override
    public int measureHeight(CellInfo<T> cell, Paint paint) {
        return (int) Math.ceil(lineHeight(paint) * lines(cell.value).length);
    }

    @Override
    public void draw(Canvas canvas, Rect rect, CellInfo<T> cell, Paint paint) {
        drawLines(canvas, lines(cell.value), rect.exactCenterX(), rect.exactCenterY(), paint);
    }

    static float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Draws the lines as a block centred vertically on centerY, each at x by the paint's alignment. */
    static void drawLines(Canvas canvas, String[] lines, float x, float centerY, Paint paint) {
        float lineHeight = lineHeight(paint);
        float top = centerY - lineHeight * lines.length / 2f;
        float ascent = paint.getFontMetrics().ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, top + i * lineHeight - ascent, paint);
        }
    }
}
