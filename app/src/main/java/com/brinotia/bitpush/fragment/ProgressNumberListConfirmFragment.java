/*
 * Shows a dialog that cannot be cancelled, holding a vertical list with one row per item of the
 * "mArrays" argument; ProgressAdapter renders the rows using a shared offset. Confirm closes the
 * dialog and hands the adapter's data to callBack, and cancel closes it and calls callBack() with
 * no arguments. The class's range bar helpers, setRangeBar and setMinValue, act on a -50 to 50 bar
 * and keep the left thumb at or below -offset and the right thumb at or above offset.
 */
package com.brinotia.bitpush.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinotia.bitpush.Adapter.ProgressAdapter;
import com.brinotia.bitpush.CallBack;
import com.brinotia.bitpush.R;
import com.brinotia.bitpush.widgets.OptimizedRecyclerView;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.orhanobut.logger.Logger;

import java.util.List;

public class ProgressNumberListConfirmFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set only through setiConfirmView, so it is null in a fragment rebuilt by the system, and
     * taps then only close the dialog.
     */
    private CallBack iConfirmView;
    private TextView lg_tv_title, lg_tv_no, lg_tv_yes, tv_text;
    private OptimizedRecyclerView recyclerView;
    /**
     * Created in onCreateView and read on confirm; its data is what the listener receives.
     */
    private ProgressAdapter progressAdapter;

    public ProgressNumberListConfirmFragment() {
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 设置Dialog的样式为 STYLE_NO_TITLE 无标题
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.myDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = dialog.getWindow();
            // Width is 90% of the screen, so 1080 px gives 972 px, and height follows the content.
            window.setLayout((int) (dm.widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_progress1, container);
        lg_tv_title = view.findViewById(R.id.lg_tv_title);
        lg_tv_yes = view.findViewById(R.id.lg_tv_yes);
        lg_tv_no = view.findViewById(R.id.lg_tv_no);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The list arrives as a raw List from a Serializable argument, so item types are not
        // checked here. The arguments bundle must be set before the dialog is shown.
        List mArrays = (List) getArguments().getSerializable("mArrays");
        // Offset defaults to 2 when absent and reaches each row through the adapter.
        float offset = getArguments().getFloat("offset", 2);

        progressAdapter = new ProgressAdapter(R.layout.progress_number_item, offset, mArrays);
        // LinearLayoutManager stacks the rows in one vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(progressAdapter);

        lg_tv_no.setOnClickListener(this);
        lg_tv_yes.setOnClickListener(this);
        return view;
    }

    private void setRangeBar(RangeSeekBar rangeSeekBar, String symbol, float leftProgress, float rightProgress, float offset) {
        rangeSeekBar.setTickMarkTextArray(new CharSequence[]{"-50", symbol, "50"});
        rangeSeekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.thumb_green);
        rangeSeekBar.getRightSeekBar().setThumbDrawableId(R.drawable.thumb_red);
        rangeSeekBar.getLeftSeekBar().setIndicatorTextDecimalFormat("0.0");
        rangeSeekBar.getRightSeekBar().setIndicatorTextDecimalFormat("0.0");
        rangeSeekBar.getLeftSeekBar().setIndicatorTextStringFormat("%s%%");
        rangeSeekBar.getRightSeekBar().setIndicatorTextStringFormat("%s%%");
        // The interval starts at twice the offset, 4 for an offset of 2.
        rangeSeekBar.setRange(-50, 50, offset + offset);
        // Progress is applied as given, so a caller must pass a negative left value to place that
        // thumb below zero.
        rangeSeekBar.setProgress(leftProgress, rightProgress);

        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                Logger.d("leftValue" + leftValue);
                Logger.d("rightValue" + rightValue);
                Logger.d("getMinInterval" + view.getMinInterval());
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Touch start and touch end both re-run setMinValue, so the limit follows wherever
                // the other thumb now sits.
                setMinValue(view, isLeft, rangeSeekBar, offset);
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                setMinValue(view, isLeft, rangeSeekBar, offset);
            }
        });
    }

    /**
     * On a left drag the interval is right + offset: right 8 with offset 2 gives 10, capping the
     * left thumb at -2. On a right drag it is |left| + offset: left -3 gives 5, so the right thumb
     * stays at 2 or above.
     */
    private void setMinValue(RangeSeekBar view, boolean isLeft, RangeSeekBar rangeSeekBar, float offset) {
        float minLeft;
        float minRight;
        float offsetLeft = Math.abs(view.getLeftSeekBar().getProgress());
        float offsetRight = view.getRightSeekBar().getProgress();
        if (isLeft) {
            minLeft = offsetRight + offset;
            // A left thumb above -offset is snapped to -offset first, and the right thumb is left
            // unchanged.
            if (view.getLeftSeekBar().getProgress() > -offset) {
                view.setProgress(-offset, offsetRight);
            }
            Logger.d("minleft" + minLeft);
            view.setRange(-50, 50, minLeft);
        } else {
            minRight = offsetLeft + offset;
            Logger.d("minRight" + minRight);
            view.setRange(-50, 50, minRight);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lg_tv_yes:
                dismiss();
                if (iConfirmView != null) {
                    // The listener gets the adapter's data list, read after dismiss, which does
                    // not clear the adapter field.
                    iConfirmView.callBack(progressAdapter.getData());
                }
                break;
            case R.id.lg_tv_no: {
                dismiss();
                if (iConfirmView != null) {
                    // Cancel passes no data, which tells the listener that nothing was confirmed.
                    iConfirmView.callBack();
                }
            }
            break;
        }
    }

    public void setiConfirmView(CallBack iConfirmView) {
        // Must be called before a button is tapped, or the taps only close the dialog.
        this.iConfirmView = iConfirmView;
    }
}
