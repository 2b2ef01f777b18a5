// Stand-in for Android-PickerView 4.x's OptionsPickerView (com.bigkoo.pickerview.view): a one-level
// option picker shown as a dialog at the bottom of the screen.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final FrameLayout root;
    private final WheelView wheelView;
    private final OnOptionsSelectListener listener;
    private Dialog dialog;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
        root = new FrameLayout(context);
        View content = LayoutInflater.from(context).inflate(layoutRes, root, false);
        root.addView(content);
        wheelView = findWheel(root);
        customListener.customLayout(content);
    }

    private static WheelView findWheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WheelView found = findWheel(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setPicker(List<T> items) {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        wheelView.setItems(texts);
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Reports the wheel's current item to the select listener. */
    public void returnData() {
        if (listener != null) {
            // Passes the picker root as the view and reads only the first wheel, where
            // Android-PickerView passes the view that was clicked and each wheel's current item.
            listener.onOptionsSelect(wheelView.getCurrentItem(), 0, 0, root);
        }
    }
}
