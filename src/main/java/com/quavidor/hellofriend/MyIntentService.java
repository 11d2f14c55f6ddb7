/*
 * Watches the signed-in user's Firestore document and posts a "new message" notification when its
 * notice map changes. Each intent attaches a snapshot listener to the user's document in "users"
 * if Common.hfUser is set, then completes the wakeful intent at once, so the listener outlives
 * onHandleIntent. The first snapshot that decodes to a user is compared against Common.hfUser,
 * which it then replaces, and the listener is removed. Common.hfUser and the listenerRegistration
 * field are the shared state between the intent handler and the callback.
 */
package com.quavidor.hellofriend;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.quavidor.hellofriend.models.HfUser;

import javax.annotation.Nullable;

public class MyIntentService extends IntentService {

    public static String TAG = "MyIntentService";

    private FirebaseFirestore firebaseFirestoreDb;

    public MyIntentService() {
        super("MyIntentService");
    }

    /**
     * Registration of the single active listener; it is removed after the first snapshot that
     * decodes to a user.
     */
    ListenerRegistration listenerRegistration;

    @Override
    protected void onHandleIntent(Intent intent) {

        firebaseFirestoreDb = FirebaseFirestore.getInstance();
        // Without a cached user there is no document to watch, so the intent only logs and
        // completes.
        if (Common.hfUser != null) {
            // An earlier intent's listener that has not had its snapshot yet is replaced.
            if (listenerRegistration != null) {
                listenerRegistration.remove();
            }
            listenerRegistration = firebaseFirestoreDb.collection("users")
                    .document(Common.hfUser.getUuid())
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            // A null snapshot comes with an error in e, which is ignored here, and
                            // toObject gives null for a missing document, so neither case notifies
                            // or removes the listener.
                            if (snapshot != null) {
                                HfUser hfUser = snapshot.toObject(HfUser.class);
                                if(hfUser != null){
                                    Common.debugToast("Updates Found in Listener in Service");
                                    handleUpdatedUserInfo(hfUser);
                                }
                            }

                        }
                    });
        }

        Log.i("MyTestService", "Service running");
        // Releases the wake lock right after registering, before any snapshot can arrive, so the
        // callback runs later without the lock held.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Decides whether a new message arrived by comparing the notice maps, and on every path stores
     * hfUser in Common and removes the listener. For example, old keys {a,b} and new {a} differ in
     * size and notify even though a notice was removed; old {a} and new {b} have equal size, so
     * the loop notifies on b.
     */
    private void handleUpdatedUserInfo(HfUser hfUser) {

        if(hfUser.getHfNoticeMap().keySet().size() != Common.hfUser.getHfNoticeMap().keySet().size()) {
            Common.hfUser = hfUser;
            addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
            if(listenerRegistration != null){
                listenerRegistration.remove();
            }
            return;
        }

        for(String uuid : hfUser.getHfNoticeMap().keySet()){
            if(!Common.hfUser.getHfNoticeMap().keySet().contains(uuid)){
                //new chat notice
                Common.hfUser = hfUser;
                addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
                if(listenerRegistration != null){
                    listenerRegistration.remove();
                }
                return;
            }

            // Assumes both maps hold, for this key, a message with non-null content, author and
            // sent time; a null there throws instead of notifying.
            if(hfUser.getHfNoticeMap().get(uuid).getHfMessage().getContent().compareTo(Common.hfUser.getHfNoticeMap().get(uuid).getHfMessage().getContent()) != 0){
                Common.hfUser = hfUser;
                addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
                if(listenerRegistration != null){
                    listenerRegistration.remove();
                }
                return;
            }

            if(hfUser.getHfNoticeMap().get(uuid).getHfMessage().getAuthorUuid().compareTo(Common.hfUser.getHfNoticeMap().get(uuid).getHfMessage().getAuthorUuid()) != 0){
                Common.hfUser = hfUser;
                addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
                if(listenerRegistration != null){
                    listenerRegistration.remove();
                }
                return;
            }

            if(hfUser.getHfNoticeMap().get(uuid).getHfMessage().getSentTime().compareTo(Common.hfUser.getHfNoticeMap().get(uuid).getHfMessage().getSentTime()) != 0){
                Common.hfUser = hfUser;
                addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
                if(listenerRegistration != null){
                    listenerRegistration.remove();
                }
                return;
            }

        }

        // No difference was found: the new user is still stored, so the next comparison starts
        // from it, and no notification is posted.
        Common.hfUser = hfUser;
        if(listenerRegistration != null){
            listenerRegistration.remove();
        }
    }

    public static final String NOTIFICATION_CHANNEL_ID = "HelloFriendNotificationChannel";
    public static final String CHANNEL_NAME = "HelloFriend Notifications";
    /**
     * A fixed id means each notify replaces the previous notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 101;

    public void addNotification(String title, String text) {
        NotificationCompat.Builder builder;
        // Android O and later need a channel. Creating a channel whose id already exists does not
        // reset its settings, so the light, vibration and lockscreen values apply only when the
        // channel is first made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setContentTitle(title);
            builder.setAutoCancel(true);
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.hello_friend_icon_color);
            // With request code 0 and FLAG_UPDATE_CURRENT below, every call reuses one
            // PendingIntent and overwrites its extras with this intent's.
            Intent intent = new Intent(getApplicationContext(), FriendsActivity.class);
            intent.putExtra(Config.NOTIFICATION_ID_KEY, NOTIFICATION_ID);
            // Opens the friends screen when the notification is tapped.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
            Notification notification = builder.build();
            builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            // Before O there are no channels, so the sound and priority set on the builder decide
            // how the notification alerts.
            builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.hello_friend_icon_color)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(text);

            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Intent intent = new Intent(getApplicationContext(), FriendsActivity.class);
            intent.putExtra(Config.NOTIFICATION_ID_KEY, NOTIFICATION_ID);
            // Opens the friends screen when the notification is tapped.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

}
