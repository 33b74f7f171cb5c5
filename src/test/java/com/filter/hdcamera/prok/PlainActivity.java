package com.filter.hdcamera.prok;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** A plain AppCompatActivity of the tests: the host of views, ads and dialogs tested apart from the app's screens. */
public class PlainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.app_name);
        setContentView(text);
    }
}
