package com.mellenix.in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The CMS tile's screen. */
public class MainActivity_tab extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_tab);
    }

    public void bk(View v) {
        finish();
    }
}
