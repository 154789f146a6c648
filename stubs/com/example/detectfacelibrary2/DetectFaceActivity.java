package com.example.detectfacelibrary2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the face-age module, which guesses an age from a face photo over a cloud face API: a plain screen saying so. */
public class DetectFaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("测脸龄模块（替身）：需要云端人脸识别接口，此处不可用。");
        text.setPadding(40, 40, 40, 40);
        setContentView(text);
    }
}
