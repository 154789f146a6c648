package com.yyes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yyes.utils.SPUtils;

/** Stand-in for the maker's ad library: the agreement dialog. OK stores consent; close (hidden until shown) closes. */
public class MyXieyiDialog extends Dialog {

    public TextView mTvOK;
    public TextView mBtnClose;
    private final FrameLayout mViewAd = new FrameLayout(getContext());

    public MyXieyiDialog(final Context context, boolean showAd) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        addText(root, "请阅读并同意《用户协议》和《隐私政策》。");
        mViewAd.setVisibility(showAd ? View.VISIBLE : View.GONE);
        root.addView(mViewAd);
        mTvOK = addText(root, "同意");
        mBtnClose = addText(root, "关闭");
        mBtnClose.setVisibility(View.GONE);
        mTvOK.setOnClickListener(v -> {
            SPUtils.saveXieyi(context, true);
            dismiss();
        });
        mBtnClose.setOnClickListener(v -> dismiss());
        setContentView(root);
    }

    /** Adds a padded line of text to parent. */
    static TextView addText(LinearLayout parent, String text) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        view.setPadding(0, 20, 0, 20);
        parent.addView(view);
        return view;
    }

    public ViewGroup getViewAd() {
        return mViewAd;
    }
}
