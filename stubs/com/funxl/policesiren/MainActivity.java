package com.funxl.policesiren;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the maker's police siren module: a plain screen saying so. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("警笛模块（替身）：此处不可用。");
        text.setPadding(40, 40, 40, 40);
        setContentView(text);
    }
}
