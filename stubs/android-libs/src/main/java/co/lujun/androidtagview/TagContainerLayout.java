// Stand-in for AndroidTagView's TagContainerLayout (co.lujun.androidtagview): tags laid out in wrapping rows.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {

    private final List<String> tags = new ArrayList<>();
    private final int spacing;
    private TagView.OnTagClickListener listener;
    private int tagBackgroundResource;
    private int tagTextColor = 0xFF333333;

    /**
     * Passes attrs only to ViewGroup, so the tag and container attributes that AndroidTagView
     * reads from XML have no effect in this stub.
     */
    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
    }

    public void setTags(List<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        rebuild();
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    public String getTagText(int position) {
        return tags.get(position);
    }

    public void removeTag(int position) {
        tags.remove(position);
        rebuild();
    }

    public void removeAllTags() {
        tags.clear();
        rebuild();
    }

    /** With a listener set each tag shows a cross that reports onTagCrossClick. */
    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        // Unlike AndroidTagView, where crosses follow its own enable-cross setting, this stub ties
        // them to whether a listener is set.
        this.listener = listener;
        rebuild();
    }

    public void setTagBackgroundResource(int resId) {
        tagBackgroundResource = resId;
        rebuild();
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        for (String text : tags) {
            final TagView tag = new TagView(getContext(), text);
            tag.applyStyle(tagBackgroundResource, tagTextColor, listener != null);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(indexOfChild(tag), tag.getText());
                    }
                }
            });
            tag.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onTagLongClick(indexOfChild(tag), tag.getText());
                    }
                    return listener != null;
                }
            });
            tag.crossView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagCrossClick(indexOfChild(tag));
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            usedWidth = Math.max(usedWidth, x + w);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
