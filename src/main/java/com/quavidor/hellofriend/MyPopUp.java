/*
 * Shows full-screen modal popups for errors, account messages and an incomplete profile, inflated
 * from layouts on the Context last stored by getInstance or the constructor. That context sits in
 * one static weak reference shared by all four show methods. A caller must therefore call
 * getInstance with its live screen before showing a popup; if the reference was never set or has
 * been cleared, the show method throws a NullPointerException. The singleton instance itself holds
 * no state.
 */
package com.quavidor.hellofriend;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidor.hellofriend.models.HfUser;

import java.lang.ref.WeakReference;

public class MyPopUp {

    /**
     * Overwrites the shared context just as getInstance does, even when getInstance already holds
     * its single instance.
     */
    public MyPopUp(Context context) {
        MyPopUp.context = new WeakReference<>(context);
    }

    private static MyPopUp instance;
    // Weak, so a finished screen is not kept alive by the last popup it asked for.
    private static WeakReference<Context> context;

    /**
     * Stores the caller's context on every call, so each popup shows on the screen that asks for it.
     */
    public static synchronized MyPopUp getInstance(Context context) {
        if (instance == null) {
            instance = new MyPopUp(context);
        }
        MyPopUp.context = new WeakReference<>(context);
        return instance;
    }

    // Error popup window
    public static void showError(String errorMessage) {
        // Captured at show time; the click listener below keeps this strong reference for as long
        // as the popup lives.
        final Context context = MyPopUp.context.get();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.popup_error, null);

        // Full width, full height and focusable, so the popup covers the screen and takes touches
        // and the back key until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        TextView messageTextView = view.findViewById(R.id.messageTextView);
        messageTextView.setText(errorMessage);

        Button okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Builds the same popup as showError; Ok only dismisses it.
     */
    public static void showAccountDeletionMessageAndQuit(String errorMessage) {
        final Context context = MyPopUp.context.get();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.popup_error, null);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        TextView messageTextView = view.findViewById(R.id.messageTextView);
        messageTextView.setText(errorMessage);

        Button okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Ok also calls revokeAccess on the stored context, the SettingsActivity that showed the popup.
     */
    public static void showAccountDeactivationMessageAndQuit(String errorMessage) {
        // Taken at show time, so a later getInstance from another screen does not change which
        // activity receives revokeAccess. A context that is not a SettingsActivity throws
        // ClassCastException when Ok is tapped.
        final Context context = MyPopUp.context.get();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.popup_error, null);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        TextView messageTextView = view.findViewById(R.id.messageTextView);
        messageTextView.setText(errorMessage);

        Button okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ((SettingsActivity)context).revokeAccess();
            }
        });
    }

    /**
     * Shows one hint line per unmet profile requirement; Ok then opens EditProfileActivity.
     */
    public static void showInCompleteProfilePopUp(String errorMessage) {
        final Context context = MyPopUp.context.get();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.popup_incomplete_profile, null);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        TextView messageTextView = view.findViewById(R.id.messageTextView);
        messageTextView.setText(errorMessage);

        Button okButton = view.findViewById(R.id.okButton);
        TextView dobTextView = view.findViewById(R.id.dobTextView);
        TextView genderTextView = view.findViewById(R.id.genderTextView);
        TextView aboutTextView = view.findViewById(R.id.aboutTextView);
        TextView imageTextView = view.findViewById(R.id.imageTextView);

        // Every hint hides when Common.hfUser is null, except the about hint, which always shows.
        if(Common.hfUser != null && Common.hfUser.getDob() == null){
            dobTextView.setVisibility(View.VISIBLE);
        } else {
            dobTextView.setVisibility(View.GONE);
        }

        // For example, with the remote minimum at 3 and a user holding 2 images, the hint shows
        // with 3 filled into the string; getImages must not return null here.
        if(Common.hfUser != null && (Common.hfUser.getImages().size() < Config.minimumImagesForCompleteProfile)){
            final String noEnoughImagesText = context.getString(R.string.upload_at_least_d_images,Config.minimumImagesForCompleteProfile);
            imageTextView.setText(noEnoughImagesText);
            imageTextView.setVisibility(View.VISIBLE);
        } else {
            imageTextView.setVisibility(View.GONE);
        }

        aboutTextView.setVisibility(View.VISIBLE);

        // Only the exact value HfUser.OTHER shows the gender hint.
        if(Common.hfUser != null && Common.hfUser.getGender() == HfUser.OTHER){
            genderTextView.setText(R.string.update_your_gender);
            genderTextView.setVisibility(View.VISIBLE);
        } else {
            genderTextView.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts before the popup is dismissed; both steps use the context
                // captured at show time.
                context.startActivity(new Intent(context,EditProfileActivity.class));
                popupWindow.dismiss();
            }
        });

    }

}
