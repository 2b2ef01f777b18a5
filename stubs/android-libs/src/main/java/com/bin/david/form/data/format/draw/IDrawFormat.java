// Stand-in for SmartTable's IDrawFormat (com.bin.david.form.data.format.draw): sizes and draws a cell.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

public interface IDrawFormat<T> {

    int measureWidth(CellInfo<T> cell, Paint paint);

    int measureHeight(CellInfo<T> cell, Paint paint);

    /** Draws the cell's content inside rect with the paint's colour, size and alignment. */
    void draw(Canvas canvas, Rect rect, CellInfo<T> cell, Paint paint);
}
