/*
 * Robolectric tests of start-up and of rules that need no screen. The start-up tests check that
 * Config keeps its field defaults and that the saved session is restored from shared preferences,
 * skipping parts that will not parse. The rest call Common helpers and model methods directly:
 * age, combined ids, clock text, second differences, message filtering, the like limit and its
 * reset, and the sort order of notices and chats.
 */
package com.quavidor.hellofriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.quavidor.hellofriend.models.HfChat;
import com.quavidor.hellofriend.models.HfMessage;
import com.quavidor.hellofriend.models.HfNotice;
import com.quavidor.hellofriend.models.HfUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupAndRulesTest {

    @Test
    public void startUpGivesConfigTheSameValuesAsItsFieldDefaults() throws Exception {
        // Loads Config again from target/classes with no parent loader, so its static fields keep
        // their declared defaults; each public static non-final field is then compared with the
        // live Config after start-up.
        URL classes = new File("target/classes").toURI().toURL();
        try (URLClassLoader plain = new URLClassLoader(new URL[]{classes}, null)) {
            Class<?> defaults = plain.loadClass(Config.class.getName());
            for (Field field : defaults.getFields()) {
                // These three backend URLs are left out of the comparison.
                boolean backendSetting = field.getName().matches("refillUrl|lookupUrl|profileApiUrl");
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !backendSetting) {
                    assertEquals(field.getName(), field.get(null), Config.class.getField(field.getName()).get(null));
                }
            }
        }
    }

    @Test
    public void startUpRestoresTheSavedSessionAndDropsUnreadableParts() {
        Application app = RuntimeEnvironment.getApplication();
        HfUser saved = Device.user("ravi@example.com", "Ravi", HfUser.MALE, 30);
        // User and location are saved as JSON and the device as broken JSON; commit() writes at
        // once, so onCreate reads all three.
        Common.sharedPreferences.edit()
                .putString("hf_user_key", new Gson().toJson(saved))
                .putString("hf_location_key", new Gson().toJson(saved.getHfLocation()))
                .putString("hf_device_key", "{not json")
                .commit();
        // Cleared so only the restore in onCreate can set it again.
        Common.hfUser = null;
        app.onCreate();
        assertEquals("Ravi", Common.hfUser.getFullName());
        assertEquals("Bengaluru", Common.hfLocation.getCity());
        // The unreadable device entry is dropped and left null, while the two readable parts are
        // still restored.
        assertNull(Common.hfDevice);
        assertNull(Common.currentFirebaseUser);
    }

    @Test
    public void commonRules() {
        Calendar dob = Calendar.getInstance();
        // Born twenty years and one day ago gives age 20; ten days later moves the birthday nine
        // days into the future, giving 19.
        dob.add(Calendar.YEAR, -20);
        dob.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(20, Common.getAge(dob.getTime()));
        dob.add(Calendar.DAY_OF_YEAR, 10);
        assertEquals(19, Common.getAge(dob.getTime()));
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_YEAR, 1);
        try {
            // A birth date in the future throws IllegalArgumentException.
            Common.getAge(future.getTime());
            throw new AssertionError("a future birth date is refused");
        } catch (IllegalArgumentException expected) {
        }

        // The combined id is the same in either order, and getOtherUuid returns the id that is not
        // passed in.
        assertEquals(Common.getCombinedUuid("a@x.com", "b@x.com"), Common.getCombinedUuid("b@x.com", "a@x.com"));
        assertEquals("b@x.com", Common.getOtherUuid(Common.getCombinedUuid("a@x.com", "b@x.com"), "a@x.com"));

        // 3725 seconds is 1 hour 2 minutes 5 seconds; 90000 seconds gives 25 hours, so hours do
        // not wrap at 24.
        assertEquals("01:02:05", Common.convertSecondsToDigitalClockString(3725));
        assertEquals("25:00:00", Common.convertSecondsToDigitalClockString(90000));
        // The later date comes first; 1999 ms gives 1, so part seconds are dropped, not rounded.
        assertEquals(1, Common.getSecsDiff(new Date(1999), new Date(0)));
        assertFalse(Common.sensorMessage(banned("idiot")));
        assertTrue(Common.sensorMessage("hello"));
        // The banned list is static and shared, so the word added for this test is cleared.
        Common.bannedMessages.clear();
    }

    private static String banned(String word) {
        Common.bannedMessages.add(word);
        return word;
    }

    @Test
    public void likeLimitStampsRefusesAndResets() {
        HfUser user = new HfUser();
        // Exactly normalMaxLikes still counts as available, with no reset time left.
        user.setTotalLikesUsed(Config.normalMaxLikes);
        assertTrue(user.isLikesAvailable());
        assertEquals(0, user.getTimeLeftInLikeLimitReset());

        // One over the limit is refused and stamps the exhausted time; a second check is still
        // refused.
        user.setTotalLikesUsed(Config.normalMaxLikes + 1);
        assertFalse(user.isLikesAvailable());
        assertNotNull(user.getLimitExhaustedTime());
        assertFalse(user.isLikesAvailable());
        long left = user.getTimeLeftInLikeLimitReset();
        // Allows up to two seconds to pass between the stamp and this read.
        assertTrue(left <= Config.limitResetSeconds && left >= Config.limitResetSeconds - 2);

        // Moving the stamp one full reset period back makes likes available again and sets the
        // used count to 0.
        user.setLimitExhaustedTime(new Date(System.currentTimeMillis() - Config.limitResetSeconds * 1000L));
        assertTrue(user.isLikesAvailable());
        assertEquals(0, user.getTotalLikesUsed());
    }

    @Test
    public void noticesSortNewestFirstWithTheUndatedPromotionFirst() {
        List<HfNotice> notices = new ArrayList<>();
        // Notices are 30, 10 and 20 minutes old; sorted with the undated promotion: promotion,
        // m10, m20, m30.
        for (int minutes : new int[]{30, 10, 20}) {
            HfNotice notice = new HfNotice();
            notice.setUsername("m" + minutes);
            notice.setDate(new Date(System.currentTimeMillis() - minutes * 60000L));
            notices.add(notice);
        }
        notices.add(Common.getPromotionHfNotice());
        Collections.sort(notices);
        assertTrue(notices.get(0).isPromotion());
        assertEquals("m10", notices.get(1).getUsername());
        assertEquals("m30", notices.get(3).getUsername());
    }

    @Test
    public void chatsOrderByTheTimeOfTheirLastMessage() {
        HfChat earlier = new HfChat();
        HfChat later = new HfChat();
        // Runs for 3 and 2 minutes ago; the last message of earlier is 2 minutes old and the last
        // reply of later is 1 minute old.
        for (int minutes = 3; minutes > 1; minutes--) {
            HfMessage message = new HfMessage();
            message.setSentTime(new Date(System.currentTimeMillis() - minutes * 60000L));
            earlier.getHfMessages().add(message);
            HfMessage reply = new HfMessage();
            reply.setSentTime(new Date(message.getSentTime().getTime() + 60000L));
            later.getHfMessages().add(reply);
        }
        assertTrue(earlier.compareTo(later) < 0);
        assertTrue(later.compareTo(earlier) > 0);
        assertEquals(0, later.compareTo(later));
    }
}
