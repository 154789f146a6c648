package com.yyes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the maker's ad library: a screen's title bar with a back button (hidden until shown). */
public class Header extends LinearLayout {

    public TextView mBtnLeft;
    public TextView mTvTitle;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mBtnLeft = new TextView(context);
        mBtnLeft.setText("‹ 返回");
        mBtnLeft.setPadding(30, 30, 30, 30);
        mBtnLeft.setVisibility(View.GONE);
        addView(mBtnLeft);
        mTvTitle = new TextView(context);
        mTvTitle.setGravity(Gravity.CENTER);
        addView(mTvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
