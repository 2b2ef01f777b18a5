/*
 * Shows a dialog that cannot be cancelled, holding a two-thumb range bar from -50 to 50: the left
 * thumb marks a drop, the right thumb a rise, around a center label such as a coin name. The
 * starting thumbs, center label and offset are read from the fragment arguments in onCreateView.
 * Each time a thumb is touched or released, setMinValue resets the bar's interval so the left
 * thumb stays at or below -offset and the right thumb at or above offset. Confirm returns both
 * thumb values through callBack(float, float), and cancel calls callBack() with no arguments.
 */
package com.brinotia.bitpush.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinotia.bitpush.CallBack;
import com.brinotia.bitpush.R;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.orhanobut.logger.Logger;

public class ProgressNumberConfirmFragment extends DialogFragment implements View.OnClickListener {
    private CallBack iConfirmView;
    private TextView lg_tv_title, lg_tv_no, lg_tv_yes,tv_text;
    private RangeSeekBar rangeSeekBar;

    public ProgressNumberConfirmFragment() {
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
            // Width is 90% of the screen, so 1080 px gives 972 px.
            window.setLayout((int) (dm.widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_progress, container);
        lg_tv_title = view.findViewById(R.id.lg_tv_title);
        lg_tv_yes = view.findViewById(R.id.lg_tv_yes);
        lg_tv_no = view.findViewById(R.id.lg_tv_no);
        rangeSeekBar = view.findViewById(R.id.sb_range);
        // The arguments bundle must be set before the dialog is shown. A zero for either change
        // counts as unset and becomes -10 or 10 below, and offset defaults to 2.
        float chg_down = getArguments().getFloat("chg_down",0);
        float chg_up = getArguments().getFloat("chg_up",0);
        float offset = getArguments().getFloat("offset",2);
        // coinName defaults to BTC and becomes the center tick label.
        setRangeBar(rangeSeekBar, getArguments().getString("coinName","BTC"),chg_down==0?-10:chg_down,chg_up==0?10:chg_up,offset);
        lg_tv_no.setOnClickListener(this);
        lg_tv_yes.setOnClickListener(this);
        return view;
    }

    private void setRangeBar(RangeSeekBar rangeSeekBar, String symbol, float leftProgress, float rightProgress,float offset) {
        rangeSeekBar.setTickMarkTextArray(new CharSequence[]{"-50", symbol,"50"});
        rangeSeekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.thumb_green);
        rangeSeekBar.getRightSeekBar().setThumbDrawableId(R.drawable.thumb_red);
        rangeSeekBar.getLeftSeekBar().setIndicatorTextDecimalFormat("0.0");
        rangeSeekBar.getRightSeekBar().setIndicatorTextDecimalFormat("0.0");
        rangeSeekBar.getLeftSeekBar().setIndicatorTextStringFormat("%s%%");
        rangeSeekBar.getRightSeekBar().setIndicatorTextStringFormat("%s%%");
        // The third argument is the bar's minimum interval between the thumbs, so with the default
        // offset of 2 they start at least 4 apart.
        rangeSeekBar.setRange(-50, 50, offset+offset);
        // A positive down value is negated so the left thumb sits below zero: chg_down 5 puts it
        // at -5, while a negative value is used as given.
        if(leftProgress>0){
            rangeSeekBar.setProgress(-leftProgress, rightProgress);
        }else {
            rangeSeekBar.setProgress(leftProgress, rightProgress);
        }

        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // These only log; the thumb values are read from the bar when the user confirms.
                Logger.d("leftValue" + leftValue);
                Logger.d("rightValue" + rightValue);
                Logger.d("getMinInterval" + view.getMinInterval());
            }
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                setMinValue(view,isLeft,rangeSeekBar,offset);
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                setMinValue(view,isLeft,rangeSeekBar,offset);
            }
        });
    }
    /**
     * Recomputes the interval from the current thumbs. On a left drag the interval is right +
     * offset, so right 10 with offset 2 gives 12 and caps the left thumb at -2. On a right drag
     * the interval is |left| + offset, so left -5 with offset 2 gives 7 and keeps the right thumb
     * at 2 or above.
     */
    private void setMinValue(RangeSeekBar view,boolean isLeft,RangeSeekBar rangeSeekBar,float offset){
        float minLeft;
        float minRight;
        float offsetLeft = Math.abs(view.getLeftSeekBar().getProgress());
        float offsetRight = view.getRightSeekBar().getProgress();
        if(isLeft){
            minLeft = offsetRight + offset;
            // A left thumb already above -offset is pulled back to -offset first, and the right
            // thumb keeps its place.
            if(view.getLeftSeekBar().getProgress()>-offset){
                view.setProgress(-offset, offsetRight);
            }
            Logger.d("minleft" + minLeft);
            view.setRange(-50, 50, minLeft);
        }else{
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
                    // Values are sent exactly as the bar shows them, so a drop arrives as a
                    // negative number.
                    float progressLeft = rangeSeekBar.getLeftSeekBar().getProgress();
                    float progressRight = rangeSeekBar.getRightSeekBar().getProgress();
                    iConfirmView.callBack(progressLeft,progressRight);
                }
                break;
            case R.id.lg_tv_no: {
                dismiss();
                if (iConfirmView != null) {
                    // Cancel passes nothing, so the listener can tell it apart from a confirm that
                    // carries two floats.
                    iConfirmView.callBack();
                }
            }
            break;
        }
    }

    public void setiConfirmView(CallBack iConfirmView) {
        this.iConfirmView = iConfirmView;
    }
}
