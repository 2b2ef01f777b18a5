// Stand-in for the app's MyTextBitmapDrawFormat in its SmartTable fork (com.bin.david.form.data.format.draw):
// an icon from getBitmap left of the text lines; the text ends before a "--" (the app appends the icon URL).
package com.bin.david.form.data.format.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bin.david.form.data.CellInfo;

public abstract class MyTextBitmapDrawFormat<T> extends TextDrawFormat<T> {

    private final int imageWidth;
    private final int imageHeight;
    private final int spacing;

    public MyTextBitmapDrawFormat(Context context, int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.spacing = imageWidth / 2;
    }

    /** The icon for a cell, or null while it is not there yet (the space stays reserved). */
    protected abstract Bitmap getBitmap(T t, String value, int position);

    @Override
    protected String[] lines(String value) {
        int cut = value.indexOf("--");
        return (cut >= 0 ? value.substring(0, cut) : value).split("\n");
    }

    @Override
    public int measureWidth(CellInfo<T> cell, Paint paint) {
        return imageWidth + spacing + super.measureWidth(cell, paint);
    }

    @Override
    public int measureHeight(CellInfo<T> cell, Paint paint) {
        return Math.max(imageHeight, super.measureHeight(cell, paint));
    }

    @Override
    public void draw(Canvas canvas, Rect rect, CellInfo<T> cell, Paint paint) {
        float left = rect.left + (rect.width() - measureWidth(cell, paint)) / 2f;
        float centerY = rect.exactCenterY();
        Bitmap bitmap = getBitmap(cell.data, cell.value, cell.row);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null,
                    new RectF(left, centerY - imageHeight / 2f, left + imageWidth, centerY + imageHeight / 2f), null);
        }
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        drawLines(canvas, lines(cell.value), left + imageWidth + spacing, centerY, paint);
        paint.setTextAlign(align);
    }
}
