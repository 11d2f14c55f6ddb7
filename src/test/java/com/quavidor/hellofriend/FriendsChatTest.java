/*
 * Exercises the friends list, the chat screen and the profile screen against Firestore, with Ravi
 * signed in and Priya stored as a second user. Each test builds notices or a conversation in
 * memory, writes them with the Device helpers and, for the friends list, reloads Common.hfUser
 * from the stored copy before opening the screen. After Device.settle, assertions read both the
 * view tree and the stored documents. They check what the shared conversation and each user's
 * notices hold after sends, unmatches and refused messages.
 */
package com.quavidor.hellofriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.quavidor.hellofriend.models.HfChat;
import com.quavidor.hellofriend.models.HfMessage;
import com.quavidor.hellofriend.models.HfNotice;
import com.quavidor.hellofriend.models.HfUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FriendsChatTest {

    private HfUser me;
    private HfUser priya;

    /**
     * Runs before each test: boot resets state, Ravi signs in, which also sets Common.hfUser, and
     * Priya is stored at the same location, aged 25.
     */
    @Before
    public void setUp() throws Exception {
        Device.boot();
        me = Device.signIn("ravi@example.com", "Ravi");
        priya = Device.user("priya@example.com", "Priya", HfUser.FEMALE, 25);
        Device.store(priya);
    }

    /**
     * The sent time is minutesAgo minutes before now; 30 gives now minus 1,800,000 ms, so smaller
     * values are newer.
     */
    private static HfMessage message(String author, String content, long minutesAgo) {
        HfMessage message = new HfMessage();
        message.setAuthorUuid(author);
        message.setContent(content);
        message.setSentTime(new Date(System.currentTimeMillis() - minutesAgo * 60000));
        return message;
    }

    /**
     * Changes the in-memory me only, and nothing is written until Device.store(me); the key is the
     * combined id of me and the other user, so a second notice from the same user replaces the
     * first.
     */
    private void addNotice(String from, String name, int type, long minutesAgo) {
        HfNotice notice = new HfNotice();
        notice.setType(type);
        notice.setUsername(name);
        notice.setConversationUuid(Common.getCombinedUuid(me.getUuid(), from));
        notice.setHfMessage(message(from, "Hello from " + name, minutesAgo));
        notice.setDate(notice.getHfMessage().getSentTime());
        me.getHfNoticeMap().put(notice.getConversationUuid(), notice);
    }

    /**
     * getChildAt counts only the rows RecyclerView has laid out, so position is a child index and
     * holds only while every row is on screen.
     */
    private static String username(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.usernameTextView)).getText().toString();
    }

    /**
     * Fully qualified because Config in this package is the app's settings class; the tall screen
     * lets both lists lay out every row, so getChildAt reaches them all.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp")
    public void friendsListsNewFriendsAndChatsNewestFirst() {
        // As the assertions below expect, type 0 lands under New friends and types 1 and 2 under
        // Messages, newest first: Anu, 10 minutes ago, comes before Meera, 20 minutes ago.
        addNotice("priya@example.com", "Priya", 0, 30);
        addNotice("meera@example.com", "Meera", 1, 20);
        addNotice("anu@example.com", "Anu", 2, 10);
        Device.store(me);
        Common.hfUser = Device.stored(me.getUuid());

        FriendsActivity friends = Device.open(FriendsActivity.class);
        assertEquals("New friends (1)", ((TextView) friends.findViewById(R.id.newFriendsHeadingTextView)).getText().toString());
        assertEquals("Messages (2)", ((TextView) friends.findViewById(R.id.messagesHeadingTextView)).getText().toString());
        RecyclerView chats = friends.findViewById(R.id.chatsRecyclerView);
        assertEquals("Anu", username(chats, 0));
        assertEquals("Meera", username(chats, 1));
        RecyclerView newFriends = friends.findViewById(R.id.newFriendsRecyclerView);
        // The first new-friends row reads Hello Friend, so Priya's own row is child 1, which the
        // click below uses.
        assertEquals("Hello Friend", username(newFriends, 0));

        newFriends.getChildAt(1).performClick();
        // The row click starts the chat, with the combined id of me and Priya as its UUID extra.
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(Common.getCombinedUuid(me.getUuid(), "priya@example.com"), chat.getStringExtra("UUID"));

        // Called directly with a null view; afterwards the new-friends list is expected to be
        // gone.
        friends.showNewFriendsList(null);
        assertEquals(View.GONE, newFriends.getVisibility());

        // A newer type-0 notice written while the screen is open must reach it without reopening;
        // the heading rises to 2 after settle.
        addNotice("lata@example.com", "Lata", 0, 1);
        Device.store(me);
        Device.settle();
        assertEquals("New friends (2)", ((TextView) friends.findViewById(R.id.newFriendsHeadingTextView)).getText().toString());

        // The first row's image opens CanteenActivity, checked by class name through
        // Device.nextScreen.
        newFriends.getChildAt(0).findViewById(R.id.profileImageView).performClick();
        assertEquals("CanteenActivity", Device.nextScreen());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledCellShowsAndOpensOnlyItsOwnEntry() {
        // Priya gets an icon and Meera does not, so rebinding one cell between entries shows
        // whether an earlier entry's image or click survives.
        addNotice("priya@example.com", "Priya", 0, 30);
        me.getHfNoticeMap().get(Common.getCombinedUuid(me.getUuid(), "priya@example.com")).setIconUrl(Device.photo("Priya"));
        addNotice("meera@example.com", "Meera", 0, 20);
        addNotice("anu@example.com", "Anu", 2, 10);
        Device.store(me);
        Common.hfUser = Device.stored(me.getUuid());
        FriendsActivity friends = Device.open(FriendsActivity.class);
        RecyclerView list = friends.findViewById(R.id.newFriendsRecyclerView);
        // One cell is created by hand and bound to several positions in turn, as RecyclerView does
        // when it recycles a row.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(list, 0);
        ImageView image = cell.itemView.findViewById(R.id.profileImageView);

        // Bound to position 2 and then rebound to 0; clicking the root must then start nothing, so
        // no click action from position 2 may stay on the cell.
        adapter.onBindViewHolder(cell, 2);
        adapter.onBindViewHolder(cell, 0);
        cell.itemView.findViewById(R.id.rootLinearLayout).performClick();
        assertNull(Device.nextScreen());
        // After rebinding to position 1, the image must be the blank drawable, not one set for an
        // earlier binding; getCreatedFromResId names the resource it was made from.
        adapter.onBindViewHolder(cell, 1);
        assertEquals(R.drawable.blank_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Clicking that image neither closes the friends screen nor starts another one.
        image.performClick();
        assertFalse(friends.isFinishing());
        assertNull(Device.nextScreen());

        RecyclerView chats = friends.findViewById(R.id.chatsRecyclerView);
        RecyclerView.ViewHolder chatRow = chats.getAdapter().onCreateViewHolder(chats, 0);
        ImageView chatImage = chatRow.itemView.findViewById(R.id.profileImageView);
        // The chat row's image is preset to another drawable, so the assertion below proves that
        // binding Anu's row, which has no icon, sets blank_image itself.
        chatImage.setImageResource(R.drawable.profile);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) chats.getAdapter()).onBindViewHolder(chatRow, 0);
        assertEquals(R.drawable.blank_image, shadowOf(chatImage.getDrawable()).getCreatedFromResId());
    }

    /**
     * Stores a conversation, under the combined id, in which Priya liked Ravi 5 minutes ago, with
     * Priya as first person and Ravi as second, then opens the chat with that id; the single LIKED
     * message gives a baseline count of 1.
     */
    private ChatActivity openChatWithPriya() {
        HfChat chat = new HfChat();
        chat.setUuid(Common.getCombinedUuid(me.getUuid(), priya.getUuid()));
        chat.setFirstPersonUuid(priya.getUuid());
        chat.setFirstPersonUsername("Priya");
        chat.setFirstPersonImageUrl(Device.photo("Priya"));
        chat.setSecondPersonImageUrl(Device.photo("Ravi"));
        chat.setSecondPersonUuid(me.getUuid());
        chat.setSecondPersonUsername("Ravi");
        chat.getHfMessages().add(message(priya.getUuid(), "LIKED", 5));
        FirebaseFirestore.getInstance().collection("conversations").document(chat.getUuid()).set(chat);
        return Device.open(ChatActivity.class, new Intent().putExtra("UUID", chat.getUuid()));
    }

    @Test
    public void chatSendUpdatesTheConversationAndBothUsersNotices() {
        ChatActivity chat = openChatWithPriya();
        // The prompt names the other person, Priya, not the signed-in user.
        assertEquals("Send Priya a message", ((TextView) chat.findViewById(R.id.sendUsernameMessageTextView)).getText().toString());

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Hi Priya, how are you?");
        chat.sendOnClick(null);
        Device.settle();

        String chatId = Common.getCombinedUuid(me.getUuid(), priya.getUuid());
        HfChat stored = FirebaseFirestore.getInstance().collection("conversations").document(chatId).get().getResult().toObject(HfChat.class);
        // The count of 2 is the LIKED message plus this send.
        assertEquals(2, stored.getHfMessages().size());
        // After a send, the sender's notice for the chat has type 2, and the receiver's has type 1
        // and carries the sent text.
        assertEquals(2, Device.stored(me.getUuid()).getHfNoticeMap().get(chatId).getType());
        HfNotice theirs = Device.stored(priya.getUuid()).getHfNoticeMap().get(chatId);
        assertEquals(1, theirs.getType());
        assertEquals("Hi Priya, how are you?", theirs.getHfMessage().getContent());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.messagesRecyclerView).getVisibility());

        // Neither the send right after nor resending the same text adds to the conversation, so
        // the count stays at 2.
        chat.sendOnClick(null);
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Hi Priya, how are you?");
        chat.sendOnClick(null);
        Device.settle();
        assertEquals(2, FirebaseFirestore.getInstance().collection("conversations").document(chatId).get().getResult()
                .toObject(HfChat.class).getHfMessages().size());
    }

    @Test
    public void chatSendKeepsTheMessagesThatArrivedWhileTheScreenWasOpen() {
        ChatActivity chat = openChatWithPriya();
        String chatId = Common.getCombinedUuid(me.getUuid(), priya.getUuid());
        // Appends a message from Priya to the stored conversation after the screen has loaded it,
        // as her phone would.
        HfChat stored = FirebaseFirestore.getInstance().collection("conversations").document(chatId).get().getResult().toObject(HfChat.class);
        stored.getHfMessages().add(message(priya.getUuid(), "Are you there?", 1));
        FirebaseFirestore.getInstance().collection("conversations").document(chatId).set(stored);

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Yes, hi Priya");
        chat.sendOnClick(null);
        Device.settle();
        stored = FirebaseFirestore.getInstance().collection("conversations").document(chatId).get().getResult().toObject(HfChat.class);
        // A count of 3 means the send appended to the latest stored list and kept Priya's message
        // between LIKED and the new one, rather than writing back the list the screen loaded.
        assertEquals(3, stored.getHfMessages().size());
        assertEquals("Are you there?", stored.getHfMessages().get(1).getContent());
        assertEquals("Yes, hi Priya", stored.getHfMessages().get(2).getContent());
    }

    @Test
    public void chatMenuViewsProfileAndUnmatches() {
        ChatActivity chat = openChatWithPriya();
        // Opening the menu shows its layout; view profile then starts a screen that carries
        // Priya's uuid.
        chat.menuOnClick(null);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.menuLinearLayout).getVisibility());
        chat.viewProfileOnClick(null);
        assertEquals(priya.getUuid(), shadowOf(chat).getNextStartedActivity().getStringExtra("UUID"));

        // Unmatch keeps the conversation document but marks it deleted, adds Priya to Ravi's
        // unmatcheds and finishes the chat screen.
        chat.unmatchOnClick(null);
        Device.settle();
        String chatId = Common.getCombinedUuid(me.getUuid(), priya.getUuid());
        assertTrue(FirebaseFirestore.getInstance().collection("conversations").document(chatId).get().getResult()
                .toObject(HfChat.class).isDeleted());
        assertTrue(Device.stored(me.getUuid()).getUnmatcheds().contains(priya.getUuid()));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void offensiveAndOverlongMessagesAreRefused() {
        // Banned texts live in Common and boot clears them, so this entry lasts only for this
        // test.
        Common.bannedMessages.add("you idiot");
        ChatActivity chat = openChatWithPriya();
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("you idiot");
        chat.sendOnClick(null);
        assertEquals(chat.getString(R.string.kindly_dont_use_offensive_words), Device.popupMessage());

        // Appends five characters at a time until the length passes Config.maxCharsInMessage, so
        // the text ends up between max+1 and max+5 characters long.
        StringBuilder longText = new StringBuilder();
        while (longText.length() <= Config.maxCharsInMessage) {
            longText.append("word ");
        }
        ((EditText) chat.findViewById(R.id.messageEditText)).setText(longText);
        chat.sendOnClick(null);
        assertEquals(chat.getString(R.string.max_d_chars_allowed, Config.maxCharsInMessage), Device.popupMessage());
        // Only the LIKED message remains, so neither refused text reached Firestore.
        Device.settle();
        String chatId = Common.getCombinedUuid(me.getUuid(), priya.getUuid());
        assertEquals(1, FirebaseFirestore.getInstance().collection("conversations").document(chatId).get().getResult()
                .toObject(HfChat.class).getHfMessages().size());
    }

    @Test
    public void profileComesFromTheBackend() {
        // Moves Priya 0.1 degree of latitude north of Ravi, about 11.1 km, which the screen shows
        // as 11 km away.
        priya.setAbout("Loves hiking");
        priya.getHfLocation().setLatitude(13.0716);
        Device.store(priya);
        // Opened without a UUID extra, the profile screen stays open rather than finishing.
        assertFalse(Device.open(ProfileActivity.class, new Intent()).isFinishing());
        ProfileActivity profile = Device.open(ProfileActivity.class, new Intent().putExtra("UUID", priya.getUuid()));
        // Name and age are joined as Priya, 25; the age comes from the birth date that user() set
        // 25 years and 10 days back.
        assertEquals("Priya, 25", ((TextView) profile.findViewById(R.id.nameAgeTxt)).getText().toString());
        assertEquals("Loves hiking", ((TextView) profile.findViewById(R.id.aboutTextView)).getText().toString());
        assertEquals("11 " + profile.getString(R.string.km_away), ((TextView) profile.findViewById(R.id.locationNameTxt)).getText().toString());

        profile.chatOnClick(null);
        // Chat from the profile uses the combined id with Priya's uuid given first.
        assertEquals(Common.getCombinedUuid(priya.getUuid(), me.getUuid()), shadowOf(profile).getNextStartedActivity().getStringExtra("UUID"));
        profile.reportUserOnClick(null);
        assertEquals(priya.getUuid(), shadowOf(profile).getNextStartedActivity().getStringExtra("UUID"));
    }
}
