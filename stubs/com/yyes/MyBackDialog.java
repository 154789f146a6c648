package com.yyes;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the maker's ad library: the leave dialog. OK finishes the activity; close (hidden until shown) closes. */
public class MyBackDialog extends Dialog {

    public TextView mTvTitle;
    public TextView mTvOK;
    public TextView mBtnClose;
    private final FrameLayout mViewAd = new FrameLayout(getContext());

    public MyBackDialog(final Activity activity, boolean showAd) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        mTvTitle = MyXieyiDialog.addText(root, "确定要退出吗？");
        mViewAd.setVisibility(showAd ? View.VISIBLE : View.GONE);
        root.addView(mViewAd);
        mTvOK = MyXieyiDialog.addText(root, "退出");
        mBtnClose = MyXieyiDialog.addText(root, "取消");
        mBtnClose.setVisibility(View.GONE);
        mTvOK.setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
        mBtnClose.setOnClickListener(v -> dismiss());
        setContentView(root);
    }

    public ViewGroup getViewAd() {
        return mViewAd;
    }
}
