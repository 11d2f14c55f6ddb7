/*
 * Shows the current token, Firebase user id and user uuid as a text block and lets the user share
 * it as plain text. onCreate builds the text once from Common's static fields, and shareOnClick
 * sends whatever the view holds at that moment.
 */
package com.quavidor.hellofriend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class DebugActivity extends AppCompatActivity {

    TextView infoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        infoTextView = findViewById(R.id.infoTextView);

        fillInfo();

    }

    /**
     * Needs Common.currentFirebaseUser and Common.hfUser set, or this throws NullPointerException;
     * each value is wrapped in single quotes and the token is prefixed with PmToken.
     */
    private void fillInfo() {

        String info =
                "Info:";
        info = info + "\n" + "\n" + "headers_authorizationtoken = " + "'PmToken " + Common.tokenId + "'";
        info = info + "\n" + "headers_huid = " + "'" + Common.currentFirebaseUser.getUid() + "'";
        info = info + "\n" + "headers_random = " + "'" + Common.hfUser.getUuid() + "'";

        infoTextView.setText(info);

    }

    /**
     * Sends the shown text, trimmed, through an ACTION_SEND intent typed text/plain.
     */
    public void shareOnClick(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, infoTextView.getText().toString().trim());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }
}
