// Stand-in for ImagePicker's CropImageView (com.lzy.imagepicker.view): only its crop style type.
package com.lzy.imagepicker.view;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
