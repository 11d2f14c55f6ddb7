/*
 * Shows one two-person conversation stored in the Firestore "conversations" collection, opened by
 * a UUID passed in the intent extras. onCreate reads the chat document once and, separately, the
 * other participant from "users"; configureUiAsPerConversation then picks between a profile card
 * (one or no messages) and the message list (two or more). Sending appends a message to
 * currentHfChat locally, pushes it with arrayUnion, and on success, once the chat holds at least
 * two messages, rewrites the current user's and the other user's documents with notice entries and
 * the conversation UUID before refreshing the screen. Unmatch runs a similar chain: it edits the
 * shared Common.hfUser, marks the conversation deleted, saves the current user, then strips the
 * conversation from the other user and closes. currentHfChat and secondPersonHfUser are filled by
 * asynchronous callbacks, so sending does nothing until the chat has loaded.
 */
package com.quavidor.hellofriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavidor.hellofriend.adapters.MessagesListItemAdapter;
import com.quavidor.hellofriend.models.HfChat;
import com.quavidor.hellofriend.models.HfMessage;
import com.quavidor.hellofriend.models.HfNotice;
import com.quavidor.hellofriend.models.HfUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Firestore task listeners are registered without an executor, so every callback below runs on the
 * main thread and may touch the views and fields directly.
 */
public class ChatActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    Context context;
    TextView usernameTextView;
    LinearLayout menuLinearLayout;
    EditText messageEditText;
    public LinearLayout bannerAdsBottomLinearLayout;
    CardView bannerAdsBottomCardView;
    private FirebaseFirestore firebaseFirestoreDb;
    /**
     * Full record of the other participant, filled by getUserFromFireStore; it stays null until
     * that read succeeds and is reset to null if the read fails, and while null both the image URL
     * refresh in sendOnClick and the notice update in updateFirstPersonDetailsAfterFirstMessage
     * are skipped.
     */
    private HfUser secondPersonHfUser;
    /**
     * Local copy of the conversation, assigned only in configureUiAsPerConversation; sendOnClick
     * appends to its message list before writing, so it also holds the message that is still being
     * sent.
     */
    HfChat currentHfChat;
    ImageView profileImageView;
    ImageView profileIconImageView;
    TextView sendUsernameMessageTextView;
    RecyclerView messagesRecyclerView;
    MessagesListItemAdapter messagesListItemAdapter;
    /**
     * Starts empty so the trim checks in onCreate, reportUserOnClick and unmatchOnClick treat a
     * missing extra as "no conversation".
     */
    String currentChatUuid = "";
    /**
     * Set only when the chat has two or more messages; holds the other participant's image URL and
     * name taken from the chat document, not from secondPersonHfUser.
     */
    String currentProfileImageUrl;
    String currentProfileUsername;
    LinearLayout profileDetailsLinearLayout;
    TextView youHaveGotAMatchTextView;
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        context = ChatActivity.this;
        findViews();
        // Cleared so that the first successful chat read always triggers the participant lookup.
        secondPersonHfUser = null;

        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseFirestoreDb = FirebaseFirestore.getInstance();

        //Get Passed intents
        try {
            // getExtras() returns null when the intent has no extras, which makes getString throw;
            // the catch then leaves currentChatUuid at its empty default.
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            currentChatUuid = bundle.getString(Config.UUID_KEY, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Setup Adapter for Message Recycler View
        ArrayList<HfMessage> hfMessages = new ArrayList<>();
        // The adapter starts with an empty list and placeholder image and name; the real messages
        // and the other participant's details arrive later through updateList.
        messagesListItemAdapter = new MessagesListItemAdapter(hfMessages, context, Config.sampleProfileImageUrl, "User");
        messagesRecyclerView.removeAllViews();
        messagesRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        messagesRecyclerView.setAdapter(messagesListItemAdapter);
        messagesRecyclerView.setVisibility(View.VISIBLE);
        // The profile card stays hidden until configureUiAsPerConversation decides from the
        // message count which view to show.
        profileDetailsLinearLayout.setVisibility(View.GONE);


        //Start Data Loading
        if (currentChatUuid != null && currentChatUuid.trim().length() > 0) {
            //Fetch Data from Firestore
            getConversationFromFirebaseDb(currentChatUuid);
        }
        // Ads are set up independently of the chat load, so the banner can appear even when no
        // conversation was passed.
        configureBannerAds();
        menuLinearLayout.setVisibility(View.GONE);
        //Set Animation
        overridePendingTransition(R.anim.enter, R.anim.exit);


    }

    /**
     * Runs the checks in a fixed order (word filter, processing, length, loaded chat, duplicate)
     * and only a message that passes all of them is appended and written.
     */
    public void sendOnClick(View view) {
        String messageText = messageEditText.getText().toString().trim();
        if (messageText.length() > 0) {
            // A false result from the word filter rejects the message; nothing is sent and the
            // text stays in the field for editing.
            if (!Common.sensorMessage(messageText)) {
                MyPopUp.getInstance(ChatActivity.this).showError(context.getString(R.string.kindly_dont_use_offensive_words));
                return;
            }
            // Processing happens before the length check, so the limit applies to the processed
            // text rather than to what was typed.
            messageText = Common.processMessage(messageText);
            // An over-long message is not sent: the field is cut to the limit and the user must
            // press send again. For instance, with a limit of 200 and 250 characters, the first
            // 200 are kept in the field and this tap ends here.
            if (messageText.length() > Config.maxCharsInMessage) {
                Common.debugToast(getString(R.string.max_d_chars_allowed, Config.maxCharsInMessage));
                messageText = messageText.substring(0, Config.maxCharsInMessage);
                messageEditText.setText(messageText);
                MyPopUp.getInstance(ChatActivity.this).showError(context.getString(R.string.max_d_chars_allowed, Config.maxCharsInMessage));
                return;

            }
            // Without a loaded chat there is nowhere to append, so the tap is dropped without
            // feedback.
            if (currentHfChat == null) {
                return;
            } else {
                // Duplicate guard, checked only against the last message: same exact text, same
                // author as the current user, and sent fewer than the configured minimum seconds
                // ago. For instance, with a minimum of 5 and the same text sent 3 seconds earlier,
                // 5 > 3 holds and the tap is ignored.
                if (currentHfChat.getHfMessages().size() > 0) {
                    if (currentHfChat.getHfMessages().get(currentHfChat.getHfMessages().size() - 1).getContent().compareTo(messageText) == 0 &&
                            currentHfChat.getHfMessages().get(currentHfChat.getHfMessages().size() - 1).getAuthorUuid().compareTo(Common.hfUser.getUuid()) == 0 &&
                            Config.minTimeInDuplicateMessagesInSeconds > Common.getSecsDiff(new Date(), currentHfChat.getHfMessages().get(currentHfChat.getHfMessages().size() - 1).getSentTime())) {
                        return;
                    }
                }
            }
            // A new message starts unsent, undelivered, unread and unliked with status CREATED;
            // only the sent time is filled, from the device clock.
            HfMessage hfMessage = new HfMessage();
            hfMessage.setUuid(UUID.randomUUID().toString());
            hfMessage.setContent(messageText);
            hfMessage.setRead(false);
            hfMessage.setDelivered(false);
            hfMessage.setSent(false);
            hfMessage.setAuthorUuid(Common.hfUser.getUuid());
            hfMessage.setStatus("CREATED");
            hfMessage.setDeliveredTime(null);
            hfMessage.setLiked(false);
            hfMessage.setLikedTime(null);
            hfMessage.setSentTime(new Date());
            hfMessage.setReadTime(null);
            // Appended locally before the write; updateConversationToFireStoreDb sends the last
            // element of this list, and its failure handler removes it again.
            currentHfChat.getHfMessages().add(hfMessage);
            // Image URLs are refreshed only once the other participant has loaded; each user's
            // first image goes into the slot for their role, chosen by comparing the current
            // user's UUID with the trimmed firstPersonUuid, ignoring case.
            if (secondPersonHfUser != null) {
                if (currentHfChat.getFirstPersonUuid().trim().compareToIgnoreCase(Common.hfUser.getUuid()) == 0) {
                    if (Common.hfUser.getImages().size() > 0) {
                        currentHfChat.setFirstPersonImageUrl(Common.hfUser.getImages().get(0));
                    }
                    if (secondPersonHfUser != null && secondPersonHfUser.getImages().size() > 0) {
                        currentHfChat.setSecondPersonImageUrl(secondPersonHfUser.getImages().get(0));
                    }
                } else {
                    if (Common.hfUser.getImages().size() > 0) {
                        currentHfChat.setSecondPersonImageUrl(Common.hfUser.getImages().get(0));
                    }
                    if (secondPersonHfUser != null && secondPersonHfUser.getImages().size() > 0) {
                        currentHfChat.setFirstPersonImageUrl(secondPersonHfUser.getImages().get(0));
                    }
                }

            }
            updateConversationToFireStoreDb(currentHfChat);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A one-time get rather than a live listener, so the screen shows the stored state at load
     * time plus whatever this device sends afterwards.
     */
    private void getConversationFromFirebaseDb(String uuid) {
        firebaseFirestoreDb.collection("conversations").document(uuid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // toObject maps the document fields onto HfChat by property name.
                        HfChat hfChat = documentSnapshot.toObject(HfChat.class);
                        // The participant is looked up only once; whichever of the two UUIDs does
                        // not match the current user is the one fetched.
                        if (secondPersonHfUser == null) {
                            if (hfChat.getFirstPersonUuid().trim().compareToIgnoreCase(Common.hfUser.getUuid()) == 0) {
                                getUserFromFireStore(hfChat.getSecondPersonUuid());
                            } else {
                                getUserFromFireStore(hfChat.getFirstPersonUuid());
                            }
                        }
                        // The UI is configured straight away without waiting for the participant
                        // read, so the two reads finish in either order.
                        configureUiAsPerConversation(hfChat);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Common.quickToast("Network Error, Try again!!");
                    }
                });

    }

    /**
     * Requires at least one message in chat, which sendOnClick guarantees by appending just before
     * the call; arrayUnion adds the message only if no equal element is already stored, and the
     * two image URL fields are overwritten with the local values.
     */
    private void updateConversationToFireStoreDb(final HfChat chat) {
        //Add only the new message, so messages stored since the load are kept
        firebaseFirestoreDb.collection("conversations").document(chat.getUuid())
                .update("hfMessages", FieldValue.arrayUnion(chat.getHfMessages().get(chat.getHfMessages().size() - 1)),
                        "firstPersonImageUrl", chat.getFirstPersonImageUrl(),
                        "secondPersonImageUrl", chat.getSecondPersonImageUrl())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Common.debugToast("Conversation updated in Db");
                        // The input is cleared only after the server accepts the write, so a
                        // failed send leaves the text in place for a retry.
                        messageEditText.setText("");
                        //Update other user details
                        if (chat.getHfMessages().size() >= 2) {
                            updateFirstPersonDetailsAfterFirstMessage(chat);
                        } else {
                            //Configure UI
                            configureUiAsPerConversation(chat);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Common.debugToast("Network Error, Try Again");
                        // Removes the local copy so currentHfChat again matches what is stored; it
                        // takes the last element, which is the failed message as long as nothing
                        // else was appended in between.
                        chat.getHfMessages().remove(chat.getHfMessages().size() - 1);
                    }
                });
    }

    /**
     * Fills secondPersonHfUser with the given user's document; this read runs alongside the chat
     * setup and completes in no fixed order relative to it.
     */
    private void getUserFromFireStore(String uuid) {
        firebaseFirestoreDb.collection("users").document(uuid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        HfUser hfUser = documentSnapshot.toObject(HfUser.class);
                        // A missing document keeps any earlier value, whereas a failed read clears
                        // it.
                        if (hfUser != null) {
                            secondPersonHfUser = hfUser;
                        }

                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        secondPersonHfUser = null;
                    }
                });
    }

    /**
     * Updates the current user's notice for this conversation, keyed by the conversation UUID,
     * with the other user's first image, full name, the current time, type 2 and the last message;
     * an existing entry is edited in place, otherwise a new one with a fresh UUID is stored.
     */
    private void updateFirstPersonDetailsAfterFirstMessage(final HfChat chat) {
        if (secondPersonHfUser != null && chat.getHfMessages().size() > 0) {

            if (Common.hfUser.getHfNoticeMap().keySet().contains(chat.getUuid())) {
                if (secondPersonHfUser.getImages().size() > 0) {
                    Common.hfUser.getHfNoticeMap().get(chat.getUuid()).setIconUrl(secondPersonHfUser.getImages().get(0));
                }
                Common.hfUser.getHfNoticeMap().get(chat.getUuid()).setUsername(secondPersonHfUser.getFullName());
                Common.hfUser.getHfNoticeMap().get(chat.getUuid()).setDate(new Date());
                Common.hfUser.getHfNoticeMap().get(chat.getUuid()).setConversationUuid(chat.getUuid());
                Common.hfUser.getHfNoticeMap().get(chat.getUuid()).setType(2);
                //Set Last message
                Common.hfUser.getHfNoticeMap().get(chat.getUuid()).setHfMessage(chat.getHfMessages().get(chat.getHfMessages().size() - 1));
            } else {
                HfNotice hfNotice = new HfNotice();
                hfNotice.setUuid(UUID.randomUUID().toString());
                hfNotice.setHfMessage(chat.getHfMessages().get(chat.getHfMessages().size() - 1));
                hfNotice.setType(2);
                hfNotice.setConversationUuid(chat.getUuid());
                if (secondPersonHfUser.getImages().size() > 0) {
                    hfNotice.setIconUrl(secondPersonHfUser.getImages().get(0));
                }
                hfNotice.setUsername(secondPersonHfUser.getFullName());
                hfNotice.setDate(new Date());
                Common.hfUser.getHfNoticeMap().put(chat.getUuid(), hfNotice);

            }

        }
        //Add conversation Uuid
        if (!Common.hfUser.getConversationUuids().contains(chat.getUuid())) {
            Common.hfUser.getConversationUuids().add(chat.getUuid());
        }

        //Update current user details
        updateFirstPersonDetailsInFirestoreDbAfterFirstMessage(chat);
    }

    /**
     * set without merge replaces the whole stored user document with the in-memory Common.hfUser,
     * including every field this screen did not change.
     */
    private void updateFirstPersonDetailsInFirestoreDbAfterFirstMessage(final HfChat chat) {
        if (chat != null) {
            //Update HfUser in firestoreDb
            firebaseFirestoreDb.collection("users").document(Common.hfUser.getUuid())
                    .set(Common.hfUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Common.debugToast("Info Updated");
                                // The other user's document is handled only after the current
                                // user's save succeeds; on failure the chain stops and the screen
                                // is not refreshed.
                                getProfileUserAndUpdateDetailsInFirestoreAfterFirstMessage(chat);
                            } else {
                                Common.quickToast("Network Error, Try again!!");
                            }
                        }
                    });
        }
    }

    /**
     * The other user's UUID is derived by Common.getOtherUuid from the chat UUID and the current
     * user's UUID, not from the chat's person fields; a blank result ends the chain quietly.
     */
    private void getProfileUserAndUpdateDetailsInFirestoreAfterFirstMessage(final HfChat chat) {
        if (chat != null && chat.getHfMessages().size() > 0) {
            String uuid = Common.getOtherUuid(chat.getUuid(), Common.hfUser.getUuid());
            if (uuid.length() > 0) {
                firebaseFirestoreDb.collection("users").document(uuid)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                HfUser hfUser = documentSnapshot.toObject(HfUser.class);
                                // When the other user's document does not exist, the notice step
                                // is skipped but the screen is still refreshed.
                                if (hfUser == null) {
                                    configureUiAsPerConversation(chat);
                                    return;
                                }

                                // Both branches store the same type 1 notice, carrying the current
                                // user's first image, name and the last message, and replace any
                                // earlier entry for this conversation; only the first branch also
                                // adds the conversation UUID to the other user's list.
                                if (!hfUser.getConversationUuids().contains(chat.getUuid())) {
                                    hfUser.getConversationUuids().add(chat.getUuid());
                                    //Notification
                                    HfNotice hfNotice = new HfNotice();
                                    hfNotice.setUuid(UUID.randomUUID().toString());
                                    hfNotice.setHfMessage(chat.getHfMessages().get(chat.getHfMessages().size() - 1));
                                    hfNotice.setType(1);
                                    hfNotice.setConversationUuid(chat.getUuid());
                                    if (Common.hfUser.getImages().size() > 0) {
                                        hfNotice.setIconUrl(Common.hfUser.getImages().get(0));
                                    }
                                    hfNotice.setUsername(Common.hfUser.getFullName());
                                    hfNotice.setDate(new Date());
                                    hfUser.getHfNoticeMap().put(chat.getUuid(), hfNotice);


                                    updateProfileUserDetailsInFirestoreAfterFirstMessage(hfUser,chat);
                                } else {
                                    HfNotice hfNotice = new HfNotice();
                                    hfNotice.setUuid(UUID.randomUUID().toString());
                                    hfNotice.setHfMessage(chat.getHfMessages().get(chat.getHfMessages().size() - 1));
                                    hfNotice.setType(1);
                                    hfNotice.setConversationUuid(chat.getUuid());
                                    if (Common.hfUser.getImages().size() > 0) {
                                        hfNotice.setIconUrl(Common.hfUser.getImages().get(0));
                                    }
                                    hfNotice.setUsername(Common.hfUser.getFullName());
                                    hfNotice.setDate(new Date());
                                    hfUser.getHfNoticeMap().put(chat.getUuid(), hfNotice);

                                    updateProfileUserDetailsInFirestoreAfterFirstMessage(hfUser,chat);

                                }

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                //show error
                                Common.quickToast("Network Error, Try again!!");
                            }
                        });
            }
        }
    }



    /**
     * Writes the whole other-user document, and the screen refresh at the end of the send chain
     * happens only on success.
     */
    private void updateProfileUserDetailsInFirestoreAfterFirstMessage(final HfUser hfUser, final HfChat chat) {
        if (hfUser != null) {
            //Update HfUser in firestoreDb
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid())
                    .set(hfUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Common.debugToast("Info Updated");
                                configureUiAsPerConversation(chat);
                            } else {
                                Common.quickToast("Network Error, Try again!!");
                            }
                        }
                    });
        }
    }


    /**
     * Chooses the view by message count: two or more show the list, one shows the profile card
     * filled with the other person's details, and zero shows the card with whatever the layout
     * already holds. currentHfChat is assigned first so sending works after any successful load.
     */
    private void configureUiAsPerConversation(HfChat chat) {
        currentHfChat = chat;
        if (chat.getHfMessages().size() > 1) {
            //Show only messages recyclerView
            profileDetailsLinearLayout.setVisibility(View.GONE);
            messagesRecyclerView.setVisibility(View.VISIBLE);

            //Find profile details
            if (chat.getFirstPersonUuid().compareToIgnoreCase(Common.hfUser.getUuid()) == 0) {
                currentProfileImageUrl = chat.getSecondPersonImageUrl();
                currentProfileUsername = chat.getSecondPersonUsername();
            } else {
                currentProfileImageUrl = chat.getFirstPersonImageUrl();
                currentProfileUsername = chat.getFirstPersonUsername();
            }

            //Update messages
            messagesListItemAdapter.updateList(chat.getHfMessages(), currentProfileImageUrl, currentProfileUsername);
            messagesRecyclerView.scrollToPosition(chat.getHfMessages().size() - 1);

            //Update UI
            if (currentProfileImageUrl.trim().length() > 0) {
                // Glide refuses to start a load for a destroyed activity, and this method can run
                // from a callback after the screen has closed, hence the check before each load.
                if (!isFinishing()  && !isDestroyed()) {
                    Glide.with(context).load(currentProfileImageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.profile).
                            error(R.drawable.image_break)
                            .into(profileImageView);
                    Glide.with(context).load(currentProfileImageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.profile).
                            error(R.drawable.image_break)
                            .into(profileIconImageView);
                }
            } else {
                if (!isFinishing()  && !isDestroyed()) {
                    Glide.with(context).load(Config.sampleProfileImageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.profile).
                            error(R.drawable.image_break)
                            .into(profileIconImageView);
                    Glide.with(context).load(Config.sampleProfileImageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.profile).
                            error(R.drawable.image_break)
                            .into(profileImageView);
                }
            }
            // The name and the "send a message" prompt are set only when a name is stored;
            // otherwise the previous text stays.
            if(currentProfileUsername.length()>0){
                usernameTextView.setText(currentProfileUsername);
                sendUsernameMessageTextView.setText(getString(R.string.send_username_a_message,currentProfileUsername));
            }
        } else if (chat.getHfMessages().size() == 1) {
            //Show profile details view
            profileDetailsLinearLayout.setVisibility(View.VISIBLE);
            messagesRecyclerView.setVisibility(View.GONE);
            String imageUrl;
            String username;
            if (chat.getFirstPersonUuid().compareToIgnoreCase(Common.hfUser.getUuid()) == 0) {
                imageUrl = chat.getSecondPersonImageUrl();
                username = chat.getSecondPersonUsername();
            } else {
                imageUrl = chat.getFirstPersonImageUrl();
                username = chat.getFirstPersonUsername();
            }
            //Update UI
            if (imageUrl.trim().length() > 0) {
                if (!isFinishing()  && !isDestroyed()) {
                    Glide.with(context).load(imageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.profile).
                            error(R.drawable.image_break)
                            .into(profileImageView);
                    Glide.with(context).load(imageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.profile).
                            error(R.drawable.image_break)
                            .into(profileIconImageView);
                }
            } else {
                if (!isFinishing()  && !isDestroyed()) {
                    Glide.with(context)
                            .load(Config.girlFaceImageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.profile)
                            .error(R.drawable.image_break)
                            .into(profileIconImageView);

                    Glide.with(context)
                            .load(Config.girlFaceImageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.profile)
                            .error(R.drawable.image_break)
                            .into(profileImageView);

                }
            }
            if(username.length()>0){
                usernameTextView.setText(username);
                sendUsernameMessageTextView.setText(getString(R.string.send_username_a_message,username));
            }
        } else {
            //Show profile details view
            profileDetailsLinearLayout.setVisibility(View.VISIBLE);
            messagesRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the menu; isShown is also false when an ancestor view is hidden, in which case the
     * menu is made visible.
     */
    public void menuOnClick(View view) {
        if (menuLinearLayout.isShown()) {
            menuLinearLayout.setVisibility(View.GONE);
        } else {
            menuLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Performs the same toggle as menuOnClick.
     */
    public void closeMenuOnClick(View view) {
        if (menuLinearLayout.isShown()) {
            menuLinearLayout.setVisibility(View.GONE);
        } else {
            menuLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    public void backOnClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The exit animation is applied after the base class has started finishing the activity.
        super.onBackPressed();
        //Exit Animation
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Needs only the passed UUID, not a loaded chat; the reported user's UUID comes from
     * Common.getOtherUuid.
     */
    public void reportUserOnClick(View view) {
        if (currentChatUuid.trim().length() > 0) {
            String profileUserUuid = Common.getOtherUuid(currentChatUuid, Common.hfUser.getUuid());
            Intent intent = new Intent(ChatActivity.this, ReportUserActivity.class);
            intent.putExtra(Config.UUID_KEY, profileUserUuid);
            startActivity(intent);
        }

    }

    /**
     * Requires both the passed UUID and a loaded chat. Common.hfUser is changed in memory first,
     * then the deleted flag is written without waiting for its result, and the user save chain
     * starts; if that save fails the in-memory changes remain while the stored document is
     * unchanged.
     */
    public void unmatchOnClick(View view) {
        if (currentChatUuid.trim().length() > 0) {
            if (Common.hfUser != null && currentHfChat != null) {
                String profileUserUuid = Common.getOtherUuid(currentChatUuid, Common.hfUser.getUuid());
                //Add users to unmatch
                Common.hfUser.getUnmatcheds().add(profileUserUuid);
                //Remove from conversationsList
                Common.hfUser.getConversationUuids().remove(currentHfChat.getUuid());
                //Remove notice of messages Map
                Common.hfUser.getHfNoticeMap().remove(currentHfChat.getUuid());
                //Mark this conversation as deleted
                markConversationAsDeleted(currentHfChat.getUuid());
                //Update UserDetails in Firebase and remove conversation id after success
                updateCurrentUserDetailsInFirestoreDbAfterUnmatch(Common.hfUser.getUuid(), Common.hfUser);
            }
        }

    }

    /**
     * Updates only the "deleted" field of the conversation document; its outcome does not affect
     * the rest of the unmatch chain.
     */
    private void markConversationAsDeleted(final String conversationUuid){
        if(conversationUuid.trim().length()>0){
            firebaseFirestoreDb.collection("conversations")
                    .document(conversationUuid)
                    .update("deleted",true).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Common.debugToast("Conversation is marked Deleted"+conversationUuid);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Common.debugToast("NEtwork error Try again");
                }
            });
        }
    }

    /**
     * Saves the whole current user document; only on success does the chain move on to the other
     * participant.
     */
    private void updateCurrentUserDetailsInFirestoreDbAfterUnmatch(final String uuid, final HfUser hfUser) {
        if (uuid.trim().length() > 0) {
            //Update HfUser in firestoreDb
            firebaseFirestoreDb.collection("users").document(uuid)
                    .set(hfUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Common.debugToast("Info Updated");
                                removeConversationIdFromProfileUserDetailsAfterUnmatch();
                            } else {
                                Common.quickToast("Network Error, Try again!!");
                            }
                        }
                    });
        }
    }

    /**
     * Here the other participant is chosen from the chat's first and second person fields,
     * compared ignoring case, rather than through Common.getOtherUuid.
     */
    private void removeConversationIdFromProfileUserDetailsAfterUnmatch() {
        if (currentHfChat != null) {
            String conversationUuid = currentHfChat.getUuid();
            if (currentHfChat.getFirstPersonUuid().compareToIgnoreCase(Common.hfUser.getUuid()) == 0) {
                getUserAndUpdateProfileDetailsInFirestoreDbAfterUnmatch(currentHfChat.getSecondPersonUuid(), conversationUuid);
            } else {
                getUserAndUpdateProfileDetailsInFirestoreDbAfterUnmatch(currentHfChat.getFirstPersonUuid(), conversationUuid);
            }
        }
    }

    /**
     * Reads the other user, removes this conversation from their list and notice map, and saves
     * them; a missing document skips the edit and closes the screen directly.
     */
    private void getUserAndUpdateProfileDetailsInFirestoreDbAfterUnmatch(String uuid, final String conversationUuid) {
        if (uuid.trim().length() > 0 && conversationUuid.trim().length()>0) {
            firebaseFirestoreDb.collection("users").document(uuid).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            HfUser hfUser = documentSnapshot.toObject(HfUser.class);
                            if (hfUser == null) {
                                closeActivityAndGoBack();
                                return;
                            }
                            hfUser.getConversationUuids().remove(conversationUuid);
                            hfUser.getHfNoticeMap().remove(conversationUuid);
                            updateProfileDetailsInFirestoreDbAfterUnmatch(hfUser);

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(context, "Network Error, Try again", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Whole-document write of the other user; the screen closes only when it succeeds, so a
     * failure leaves the user on the chat with a toast.
     */
    private void updateProfileDetailsInFirestoreDbAfterUnmatch(HfUser hfUser) {
        if (hfUser != null) {
            //Update HfUser in firestoreDb
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid())
                    .set(hfUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(context, "User Info Updated", Toast.LENGTH_SHORT).show();
                                closeActivityAndGoBack();
                            } else {
                                Toast.makeText(context, "Network Error, Try Again!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void closeActivityAndGoBack() {
        // Calls the base class directly, bypassing this class's onBackPressed override, so the
        // left-to-right exit animation is not applied.
        super.onBackPressed();
    }

    /**
     * Opens the other participant's profile; unlike the other role checks this comparison is
     * case-sensitive.
     */
    public void viewProfileOnClick(View view) {
        if (currentHfChat != null) {
            Intent intent = new Intent(ChatActivity.this, ProfileActivity.class);
            if (currentHfChat.getFirstPersonUuid().compareTo(Common.hfUser.getUuid()) == 0) {
                intent.putExtra(Config.UUID_KEY, currentHfChat.getSecondPersonUuid());
            } else {
                intent.putExtra(Config.UUID_KEY, currentHfChat.getFirstPersonUuid());
            }
            startActivity(intent);
        }
    }

    /**
     * The banner shows only when both the global and the chat-screen flags are on; otherwise both
     * containers are hidden and bottomAdView stays null.
     */
    private void configureBannerAds() {
        MobileAds.initialize(ChatActivity.this,Config.AD_MOB_APP_ID);
        AdRequest adRequest = new AdRequest.Builder().build();

        if (Config.showBanner && Config.showBottomBannerChat) {
            bannerAdsBottomCardView.setVisibility(View.VISIBLE);
            bannerAdsBottomLinearLayout.setVisibility(View.VISIBLE);
            // The ad view is built in code and added to the container, so each call adds a new
            // banner view.
            bottomAdView = new AdView(context);
            bottomAdView.setAdUnitId(Config.bottomBannerAdMobAdId);
            bottomAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdsBottomLinearLayout.addView(bottomAdView);
            bottomAdView.loadAd(adRequest);
            // The listener is attached after loadAd has been called, and every callback is empty,
            // so load results have no effect on the screen.
            bottomAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        } else {
            bannerAdsBottomLinearLayout.setVisibility(View.GONE);
            bannerAdsBottomCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Public and assigned only in configureBannerAds when banners are enabled; null otherwise.
     */
    public AdView bottomAdView;

    /**
     * Must run right after setContentView and before anything else touches these fields; an id
     * missing from the layout yields null.
     */
    private void findViews() {
        usernameTextView = findViewById(R.id.usernameTextView);
        menuLinearLayout= findViewById(R.id.menuLinearLayout);
        messageEditText=findViewById(R.id.messageEditText);

        bannerAdsBottomLinearLayout = findViewById(R.id.bannerAdBottomLinearLayout);
        bannerAdsBottomCardView = findViewById(R.id.bannerAdBottomCardView);
        messagesRecyclerView=findViewById(R.id.messagesRecyclerView);
        profileImageView=findViewById(R.id.profileImageView);
        profileIconImageView=findViewById(R.id.profileIconImageView);
        sendUsernameMessageTextView=findViewById(R.id.sendUsernameMessageTextView);
        profileDetailsLinearLayout=findViewById(R.id.profileDetailsLinearLayout);
        youHaveGotAMatchTextView=findViewById(R.id.youHaveGotAMatchTextView);
        sendButton=findViewById(R.id.sendButton);
    }
}
