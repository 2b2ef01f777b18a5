// Stand-in for the app's MyFastTextDrawFormat in its SmartTable fork (com.bin.david.form.data.format.draw):
// one line of text without the trailing up/down arrow that the app appends only to pick the text colour.
package com.bin.david.form.data.format.draw;

public class MyFastTextDrawFormat<T> extends TextDrawFormat<T> {

    @Override
    protected String[] lines(String value) {
        String text = value;
        while (text.endsWith("\u2191") || text.endsWith("\u2193")) {
            text = text.substring(0, text.length() - 1);
        }
        return new String[]{text};
    }
}
