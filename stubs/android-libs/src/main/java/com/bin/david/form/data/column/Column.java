// Stand-in for SmartTable's Column (com.bin.david.form.data.column), with the app's five-argument
// click listener: a column shows the bean field it names, read by reflection.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.draw.TextDrawFormat;
import com.bin.david.form.listener.OnColumnItemClickListener;

import java.lang.reflect.Field;

public class Column<T> {

    private final String columnName;
    private final String fieldName;
    private final IDrawFormat<T> drawFormat;
    private IFormat<T> format;
    private OnColumnItemClickListener<T> onColumnItemClickListener;
    private boolean fixed;
    private int computeWidth;
    private Field field;

    public Column(String columnName, String fieldName) {
        this(columnName, fieldName, new TextDrawFormat<T>());
    }

    public Column(String columnName, String fieldName, IDrawFormat<T> drawFormat) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.drawFormat = drawFormat;
    }

    public String getColumnName() {
        return columnName;
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public IFormat<T> getFormat() {
        return format;
    }

    public void setFormat(IFormat<T> format) {
        this.format = format;
    }

    public OnColumnItemClickListener<T> getOnColumnItemClickListener() {
        return onColumnItemClickListener;
    }

    public void setOnColumnItemClickListener(OnColumnItemClickListener<T> listener) {
        this.onColumnItemClickListener = listener;
    }

    /** A fixed column stays at the left edge when the table scrolls sideways. */
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /** Width in pixels the table gave the column when it last measured. */
    public int getComputeWidth() {
        return computeWidth;
    }

    public void setComputeWidth(int computeWidth) {
        this.computeWidth = computeWidth;
    }

    /** The value of this column's field in a row bean. */
    @SuppressWarnings("unchecked")
    public T getValue(Object bean) {
        if (bean == null) {
            return null;
        }
        try {
            if (field == null || !field.getDeclaringClass().isInstance(bean)) {
                field = findField(bean.getClass());
            }
            return (T) field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field findField(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + fieldName + " in " + type.getName());
    }

    /** The value as cell text: through the IFormat when one is set. */
    public String format(T value) {
        if (format != null) {
            return format.format(value);
        }
        return value == null ? "" : value.toString();
    }
}
