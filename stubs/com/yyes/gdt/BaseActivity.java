package com.yyes.gdt;

import android.app.Activity;

/** Stand-in for the maker's ad library base screen: a plain Activity. */
public class BaseActivity extends Activity {
}
