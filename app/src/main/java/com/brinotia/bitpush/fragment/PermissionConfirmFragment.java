/*
 * Shows a consent dialog that cannot be cancelled and whose body text holds two tappable links,
 * each opening CommonActivity with a page address in the "url" extra. The host registers a
 * CallBack through setiConfirmView. Tapping agree closes the dialog and calls callBack() with no
 * arguments, and tapping decline closes it and calls callBack(1). The links are built once in
 * onCreateView, and the window is sized in onStart, once the dialog exists.
 */
package com.brinotia.bitpush.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinotia.bitpush.CallBack;
import com.brinotia.bitpush.R;
import com.brinotia.bitpush.activity.CommonActivity;

public class PermissionConfirmFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set only through setiConfirmView and not stored in the arguments, so a fragment rebuilt by
     * the system has it null and button taps then only close the dialog.
     */
    private CallBack iConfirmView;
    private TextView lg_tv_title, lg_tv_no, lg_tv_yes,tv_text;

    public PermissionConfirmFragment() {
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
            // Back presses and taps outside cannot close the dialog, so the two buttons are the
            // only way out.
            dialog.setCancelable(false);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = dialog.getWindow();
            // Width is 75% of the screen width, truncated to int, so a 1080 px wide screen gives
            // 810 px; height follows the content.
            window.setLayout((int) (dm.widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_permission, container);
        lg_tv_title = view.findViewById(R.id.lg_tv_title);
        tv_text = view.findViewById(R.id.tv_text);
        lg_tv_yes = view.findViewById(R.id.lg_tv_yes);
        lg_tv_no = view.findViewById(R.id.lg_tv_no);
        lg_tv_no.setOnClickListener(this);
        lg_tv_yes.setOnClickListener(this);
        SpannableStringBuilder  builder = new SpannableStringBuilder();
        // The span offsets set below depend on this exact text, so any edit to it means recounting
        // them.
        builder.append("你可以阅读比推《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both links share this color, so they stand out by color alone.
                ds.setColor(Color.parseColor("#29a1f7"));
                ds.setUnderlineText(false); //去掉下划线
            }

            @Override
            public void onClick(View widget) {
                try {
                    // A failure to open the page is printed and swallowed, so the tap leaves the
                    // dialog open and unchanged.
                    startActivity(new Intent(getActivity(), CommonActivity.class).putExtra("url","https://www.news-site.example/static/intro/service.html"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#29a1f7"));
                ds.setUnderlineText(false); //去掉下划线
            }

            @Override
            public void onClick(View widget) {
                try {
                    startActivity(new Intent(getActivity(), CommonActivity.class).putExtra("url","https://www.news-site.example/static/intro/private.html"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

                // Offsets are 0-based with an exclusive end. Index 7 is the first 《, so 7 to 13
                // covers the whole first bracketed title, and 14 to 20 covers the second bracketed
                // title after the character at 13.
                builder.setSpan(clickableSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(clickableSpan1, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_text.setText(builder);
                // Without LinkMovementMethod the TextView would not pass taps on to the
                // ClickableSpans.
                tv_text.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lg_tv_yes:
                // The dialog is dismissed before the listener is told, and a null listener leaves
                // only the dismissal.
                dismiss();
                if (iConfirmView != null) {
                    iConfirmView.callBack();
                }
                break;
            case R.id.lg_tv_no: {
                dismiss();
                if (iConfirmView != null) {
                    // Decline passes 1 to the one-argument overload, so the listener can tell it
                    // apart from agree.
                    iConfirmView.callBack(1);
                }
            }
            break;
        }
    }

    /**
     * Must be called before a button is tapped, or the taps only close the dialog.
     */
    public void setiConfirmView(CallBack iConfirmView) {
        this.iConfirmView = iConfirmView;
    }
}
