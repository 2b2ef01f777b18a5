// Stand-in for PhotoDraweeView's OnViewTapListener (me.relex.photodraweeview).
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
