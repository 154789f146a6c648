package com.shanren.star;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the maker's list of its other apps: a plain screen saying so. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("我们的应用（替身）：开发者的应用列表，此处不可用。");
        text.setPadding(40, 40, 40, 40);
        setContentView(text);
    }
}
