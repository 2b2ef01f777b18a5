// Stand-in for AndroidTagView's TagView (co.lujun.androidtagview): one tag, its text and a cross.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's TagView, which is a plain View that paints its text and cross on a canvas,
 * this stub builds a tag from a LinearLayout holding two TextViews.
 */
public class TagView extends LinearLayout {

    final TextView textView;
    final TextView crossView;

    TagView(Context context, String text) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int horizontal = dp(10);
        int vertical = dp(4);
        setPadding(horizontal, vertical, horizontal, vertical);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setText(text);
        addView(textView);
        crossView = new TextView(context);
        crossView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        crossView.setText("\u00d7");
        crossView.setPadding(dp(6), 0, 0, 0);
        addView(crossView);
    }

    /** Background resource 0 means the plain rounded outline. */
    void applyStyle(int backgroundResource, int textColor, boolean showCross) {
        if (backgroundResource != 0) {
            setBackgroundResource(backgroundResource);
        } else {
            GradientDrawable outline = new GradientDrawable();
            outline.setCornerRadius(dp(12));
            outline.setStroke(Math.max(1, dp(1) / 2), Color.LTGRAY);
            setBackground(outline);
        }
        textView.setTextColor(textColor);
        crossView.setTextColor(textColor);
        crossView.setVisibility(showCross ? View.VISIBLE : View.GONE);
    }

    String getText() {
        return textView.getText().toString();
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public interface OnTagClickListener {

        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }
}
