/*
 * Lets the user file a complaint against another user, named by a UUID passed in the launch
 * intent, and saves it to the Firestore "complains" collection. Every reason button routes through
 * reportUserOnClick. The "others" label opens a free-text panel, the "report user" label submits
 * that text, and any other label is submitted as the reason itself. Four layouts act as screens
 * that shut one another out by visibility, and the write's listeners pick which one ends up
 * showing. okayOnClick drops the first entry of the shared match list before closing.
 */
package com.quavidor.hellofriend;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavidor.hellofriend.models.HfComplain;

public class ReportUserActivity extends AppCompatActivity {

    String TAG = "ReportUser";
    /**
     * An empty value means there is no target, and submitting then shows a network error instead
     * of writing.
     */
    String uuid = "";
    LinearLayout reportUserOptionsLinearLayout;
    LinearLayout userReportedLinearLayout;
    LinearLayout progressLinearLayout;
    LinearLayout otherReportUserLinearLayout;

    ProgressBar progressBar;
    TextView progressInfoTextView;
    EditText otherReasonEditText;

    Context context;

    private FirebaseFirestore firebaseFirestoreDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user);
        context = this;
        findViews();
        // getExtras returns null when the activity starts without extras; the resulting exception
        // is caught here and uuid stays empty.
        try {
            Bundle bundle = getIntent().getExtras();
            uuid = bundle.getString(Config.UUID_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        firebaseFirestoreDb = FirebaseFirestore.getInstance();
    }

    private void findViews() {
        reportUserOptionsLinearLayout = findViewById(R.id.reportUserOptionsLinearLayout);
        userReportedLinearLayout = findViewById(R.id.userReportedLinearLayout);
        otherReportUserLinearLayout = findViewById(R.id.otherReportUserLinearLayout);
        progressLinearLayout = findViewById(R.id.progressLinearLayout);
        progressBar = findViewById(R.id.progressBar);
        progressInfoTextView = findViewById(R.id.progressInfoTextView);
        otherReasonEditText = findViewById(R.id.otherReasonEditText);
    }

    public void reportUserOnClick(View view) {
        String reason = ((TextView) view).getText().toString().trim();
        // compareTo returning 0 means exact equality with the localized label, so a button's
        // trimmed text must match the string resource exactly.
        if (reason.compareTo(getResources().getString(R.string.others)) == 0) {
            progressLinearLayout.setVisibility(View.GONE);
            userReportedLinearLayout.setVisibility(View.GONE);
            reportUserOptionsLinearLayout.setVisibility(View.GONE);
            otherReportUserLinearLayout.setVisibility(View.VISIBLE);
        } else if (reason.compareTo(getResources().getString(R.string.report_user)) == 0) {
            String complainerUUID = "anonymous";

            // With no signed-in user in Common, the complaint is filed as "anonymous".
            if (Common.hfUser != null) {
                complainerUUID = Common.hfUser.getUuid();
            }

            if (uuid.trim().length() > 0) {
                String forUuid = uuid.trim();
                // The text is trimmed before the cap, so outer whitespace does not count toward
                // it. For example, 250 characters become "others:" plus the first 200, 207 in all,
                // while blank input still submits as just "others:".
                String others = otherReasonEditText.getText().toString().trim();

                // Free-text reason is capped at 200 characters
                others = "others:" + ((others.length() > 200) ? others.substring(0, 200) : others);
                HfComplain hfComplain = new HfComplain(others, complainerUUID, forUuid);


                // No progress panel is shown while the write is pending, so the current screen
                // stays until a listener fires.
                addNewUserComplainInFireStore(hfComplain);
            } else {
                // With no target, the free-text panel stays visible so the typed text is kept.
                Toast.makeText(context, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();

                /*Reset layout*/
                reportUserOptionsLinearLayout.setVisibility(View.GONE);
                userReportedLinearLayout.setVisibility(View.GONE);
                progressLinearLayout.setVisibility(View.GONE);
                otherReportUserLinearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            String complainerUUID = "anonymous";

            if (Common.hfUser != null) {
                complainerUUID = Common.hfUser.getUuid();
            }

            if (uuid.trim().length() > 0) {
                String forUuid = uuid.trim();
                HfComplain hfComplain = new HfComplain(reason, complainerUUID, forUuid);

                addNewUserComplainInFireStore(hfComplain);
            } else {
                // Here the screen falls back to the preset reason options instead.
                Toast.makeText(context, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();

                /*Reset layout*/
                reportUserOptionsLinearLayout.setVisibility(View.VISIBLE);
                userReportedLinearLayout.setVisibility(View.GONE);
                progressLinearLayout.setVisibility(View.GONE);
                otherReportUserLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    private void addNewUserComplainInFireStore(HfComplain hfComplain) {
        if (hfComplain != null) {
            // add() creates a document with a generated ID, so each tap writes a separate
            // complaint, duplicates included.
            firebaseFirestoreDb.collection("complains")
                    .add(hfComplain)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                            Toast.makeText(context, getResources().getString(R.string.thank_you_for_your_feedback), Toast.LENGTH_SHORT).show();

                            // On success only the confirmation panel remains, whose button is
                            // handled by okayOnClick.
                            reportUserOptionsLinearLayout.setVisibility(View.GONE);
                            userReportedLinearLayout.setVisibility(View.VISIBLE);
                            progressLinearLayout.setVisibility(View.GONE);
                            otherReportUserLinearLayout.setVisibility(View.GONE);


                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "Error adding document", e);
                            Toast.makeText(context, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();

                            // On failure the screen returns to the preset options even when the
                            // complaint came from the free-text panel; the typed text stays in the
                            // hidden field.
                            reportUserOptionsLinearLayout.setVisibility(View.VISIBLE);
                            userReportedLinearLayout.setVisibility(View.GONE);
                            progressLinearLayout.setVisibility(View.GONE);
                            otherReportUserLinearLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public void okayOnClick(View view) {
        // The size check avoids an IndexOutOfBoundsException on an empty list; removing index 0
        // shifts the next profile to the front.
        if (Common.matchProfilesList.size() > 0) {
            Common.matchProfilesList.remove(0);
        }
        finish();
    }

    public void progressOkayOnClick(View view) {

    }
}
