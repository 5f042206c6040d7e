package com.raldano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point of the launcher and of notification taps: takes the player straight into
 * MainActivity, which hosts the React Native screens.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
