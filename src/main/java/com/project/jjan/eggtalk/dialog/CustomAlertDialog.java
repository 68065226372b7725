/*
 * A bottom-anchored dialog that shows one message with a positive button and an optional negative
 * button. The constructor inflates the layout and points both buttons at a default handler that
 * only dismisses. It then hides the negative button and the divider line. setNegativeButton and
 * setPositiveButton later replace texts and listeners, and each re-checks whether the divider
 * should show.
 */
package com.project.jjan.eggtalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.util.FunctionUtil;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private View mViewLine;
    private TextView mTvContent;
    private Button mBtnNegative;
    private Button mBtnPositive;

    /**
     * initView must run first so the view fields are set before initListener and setViewValue use
     * them.
     */
    public CustomAlertDialog(Context context, String content) {
        super(context);

        initView();
        initListener();
        setViewValue(context, content);
    }

    private void initView() {
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_okcancel);
        FunctionUtil.setDialogCommonSetting(this, true, true, false, Gravity.BOTTOM);

        mViewLine = this.findViewById(R.id.line);
        mTvContent = this.findViewById(R.id.tvContent);
        mBtnNegative = this.findViewById(R.id.btnNegative);
        mBtnPositive = this.findViewById(R.id.btnPositive);
    }

    private void initListener() {
        mBtnNegative.setOnClickListener(this);
        mBtnPositive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // This default only dismisses; a listener passed to either setter replaces it, so that
        // listener must dismiss the dialog itself if needed.
        switch (view.getId()) {
            case R.id.btnNegative:
            case R.id.btnPositive:
                dismiss();
                break;
        }
    }

    private void setViewValue(Context context, String content) {
        mContext = context;
        mViewLine.setVisibility(View.GONE);
        mTvContent.setText(content);
        mBtnNegative.setVisibility(View.GONE);
    }

    public void setNegativeButton(boolean isShow, String title, View.OnClickListener listener) {
        mBtnNegative.setVisibility(isShow? View.VISIBLE : View.GONE);
        mBtnNegative.setText(title);
        // A null listener keeps the default dismiss handler, while setPositiveButton installs
        // whatever it is given, null included.
        if (listener != null) {
            mBtnNegative.setOnClickListener(listener);
        }
        setVisibleViewLine();
    }

    public void setPositiveButton(String title, View.OnClickListener listener) {
        mBtnPositive.setText(title);
        mBtnPositive.setOnClickListener(listener);
        setVisibleViewLine();
    }

    /**
     * The divider shows only when both buttons are visible. For example, after
     * setNegativeButton(true, ...) both are visible and the line appears; after
     * setNegativeButton(false, ...) it is GONE.
     */
    private void setVisibleViewLine() {
        boolean isShowNegative = (mBtnNegative.getVisibility() == View.VISIBLE);
        boolean isShowPositive = (mBtnPositive.getVisibility() == View.VISIBLE);
        mViewLine.setVisibility(isShowNegative && isShowPositive ? View.VISIBLE : View.GONE);
    }
}
