package com.quavidor.hellofriend;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Ends the app: closes every screen of the task, this one included.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
