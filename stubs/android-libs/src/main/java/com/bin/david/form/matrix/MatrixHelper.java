// Stand-in for SmartTable's MatrixHelper (com.bin.david.form.matrix): whether pinch zoom is on.
package com.bin.david.form.matrix;

public class MatrixHelper {

    private boolean canZoom;

    public boolean isCanZoom() {
        return canZoom;
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }
}
