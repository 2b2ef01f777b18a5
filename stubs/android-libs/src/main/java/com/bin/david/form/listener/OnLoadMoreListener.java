// Stand-in for the load-more listener of the app's SmartTable fork (com.bin.david.form.listener):
// called when the user scrolls the table past its last row.
package com.bin.david.form.listener;

public interface OnLoadMoreListener {

    void onLoadMore();
}
