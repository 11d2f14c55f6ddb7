package com.quavidor.hellofriend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Opened by WelcomeActivity when a permission is refused or GPS is off. It tells the user what the
 * app needs and lets them start over.
 */
public class PermissionsRequestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_request);
    }

    public void tryAgainOnClick(View view) {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }
}
