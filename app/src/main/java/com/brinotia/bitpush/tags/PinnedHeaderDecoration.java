/*
 * An ItemDecoration that, on each onDrawOver, finds the nearest header at or above the first
 * visible row and draws that header over the top of the list. It keeps its own separately created
 * and bound ViewHolder for the header. The holder is rebuilt, measured to the list's inner width
 * and laid out only when the pinned position changes, and is reused otherwise. View types must be
 * registered with registerTypePinnedHeader before drawing, and an unregistered type is never a
 * header.
 */
package com.brinotia.bitpush.tags;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the header row of the section on screen pinned at the top of the list. A row is a header
 * when its view type was registered and the type's creator agrees for that position; the next
 * header pushes the pinned one up.
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Maps a view type to its creator; registering the same type again replaces the earlier
     * creator.
     */
    private final SparseArray<PinnedHeaderCreator> mTypePinnedHeaderFactories = new SparseArray<>();
    private RecyclerView.ViewHolder mPinnedHeaderHolder;
    /**
     * Adapter position the cached holder is bound to; NO_POSITION until the first header is drawn.
     */
    private int mPinnedHeaderPosition = RecyclerView.NO_POSITION;

    public void registerTypePinnedHeader(int itemType, PinnedHeaderCreator pinnedHeaderCreator) {
        mTypePinnedHeaderFactories.put(itemType, pinnedHeaderCreator);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        // Can be NO_POSITION (-1), for example during removal animations; the loop below then
        // never runs and nothing is drawn.
        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPosition = RecyclerView.NO_POSITION;
        // Walks back from the first visible row. With the first visible row at 7 and headers at 3
        // and 10, row 3 is pinned.
        for (int i = firstPosition; i >= 0; i--) {
            if (isPinnedHeader(parent, adapter, i)) {
                headerPosition = i;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // While the same position stays pinned the cached holder is reused, so it is bound again
        // only when the pinned position changes.
        if (mPinnedHeaderHolder == null || mPinnedHeaderPosition != headerPosition) {
            mPinnedHeaderHolder = adapter.createViewHolder(parent, adapter.getItemViewType(headerPosition));
            adapter.bindViewHolder(mPinnedHeaderHolder, headerPosition);
            mPinnedHeaderPosition = headerPosition;
            View header = mPinnedHeaderHolder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // A positive fixed height in the layout params is measured exactly; match_parent or
            // wrap_content are negative values and get an unspecified measure, so the header takes
            // its natural height.
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        View header = mPinnedHeaderHolder.itemView;
        int top = parent.getPaddingTop();
        // The next header, once it reaches the pinned one, pushes it up and out.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isPinnedHeader(parent, adapter, position)) {
                top = Math.min(top, child.getTop() - header.getHeight());
                break;
            }
        }
        c.save();
        // The header was laid out at 0,0, so it is shifted by the list's left padding here.
        c.translate(parent.getPaddingLeft(), top);
        header.draw(c);
        c.restore();
    }

    private boolean isPinnedHeader(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        PinnedHeaderCreator creator = mTypePinnedHeaderFactories.get(adapter.getItemViewType(position));
        // A row counts as a header only when its type is registered and the creator also returns
        // true for that position.
        return creator != null && creator.create(parent, position);
    }

    public interface PinnedHeaderCreator {
        boolean create(RecyclerView parent, int adapterPosition);
    }
}
