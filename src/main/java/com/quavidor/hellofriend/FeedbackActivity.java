/*
 * Collects free-text feedback, checks that it is long enough, caps it, attaches the current user's
 * uuid, first device and location when known, and adds it as a new document in the Firestore
 * feedbacks collection. The two layouts act as a small state machine: the write form is hidden on
 * send, the thank-you panel appears on success, and the write form returns on failure so the user
 * can try again.
 */
package com.quavidor.hellofriend;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavidor.hellofriend.models.HfFeedback;

public class FeedbackActivity extends AppCompatActivity {

    String TAG = "Feedback";

    private FirebaseFirestore firebaseFirestoreDb;

    private EditText editText;

    private LinearLayout writeFeedbackLinearLayout;
    private LinearLayout okayLinearLayout;

    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        editText = findViewById(R.id.editText);

        writeFeedbackLinearLayout = findViewById(R.id.writeFeedbackLinearLayout);
        okayLinearLayout = findViewById(R.id.okayLinearLayout);

        context = this;

        firebaseFirestoreDb = FirebaseFirestore.getInstance();

    }

    public void sendOnClick(View view) {

        HfFeedback hfFeedback = new HfFeedback();

        String feedbackString = editText.getText().toString().trim();


        // Rejects text under 10 characters or splitting into fewer than 7 pieces on single spaces,
        // so "a b c d e f g" (13 chars) passes; consecutive spaces add empty pieces that also
        // count toward the 7.
        if (feedbackString.length() < 10 || (feedbackString.split(" ").length < 7)) {
            Toast.makeText(context, getResources().getString(R.string.please_write_at_least_seven_words), Toast.LENGTH_SHORT).show();
            return;
        }

        // Cuts to Config.maxCharsInFeedback chars.
        if (feedbackString.length() > Config.maxCharsInFeedback) {
            feedbackString = feedbackString.substring(0, Config.maxCharsInFeedback);
        }

        hfFeedback.setFeedback(feedbackString);

        // With no signed-in user, feedback is stored under the uuid "anonymous" with no device or
        // location.
        String uuid = "anonymous";

        if (Common.hfUser != null) {

            uuid = Common.hfUser.getUuid();

            // getHfDevices() must return a non-null map here. Only the first device is attached.
            if (Common.hfUser.getHfDevices().size() > 0) {
                hfFeedback.setHfDevice(Common.hfUser.getHfDevices().values().iterator().next());
            }


            if (Common.hfUser.getHfLocation() != null) {
                hfFeedback.setHfLocation(Common.hfUser.getHfLocation());
            }

        }

        hfFeedback.setUuid(uuid);


        // The write form is hidden until Firestore answers, so the same feedback is not sent twice.
        writeFeedbackLinearLayout.setVisibility(View.GONE);
        addNewUserFeedbackInFireStore(hfFeedback);

    }

    /**
     * Both buttons just close the screen; neither saves anything.
     */
    public void okayOnClick(View view) {

        finish();

    }


    public void cancelOnClick(View view) {

        finish();

    }


    private void addNewUserFeedbackInFireStore(HfFeedback hfFeedback) {

        // A null feedback is ignored, so the form stays hidden.
        if (hfFeedback != null) {

            firebaseFirestoreDb.collection("feedbacks")
                    .add(hfFeedback)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());

                            Toast.makeText(context, getResources().getString(R.string.thank_you_for_your_feedback), Toast.LENGTH_SHORT).show();

                            // The form stays hidden and the okay panel appears, whose button
                            // closes the screen.
                            writeFeedbackLinearLayout.setVisibility(View.GONE);
                            okayLinearLayout.setVisibility(View.VISIBLE);

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                            Log.w(TAG, "Error adding document", e);

                            Toast.makeText(context, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();

                            // The form comes back with the typed text still in editText, so
                            // sending again retries the same feedback.
                            okayLinearLayout.setVisibility(View.GONE);
                            writeFeedbackLinearLayout.setVisibility(View.VISIBLE);

                        }
                    });

        }
    }
}
