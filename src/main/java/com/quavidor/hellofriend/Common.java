/*
 * Process-wide static state and small helpers shared across the app. The mutable fields hold the
 * signed-in user, device, location, match list, preference handles and an application context.
 * Whatever code assigns them must do so before any reader runs: quickToast needs appContext, and
 * other screens read the user fields directly. The methods are stateless helpers for text, dates,
 * random numbers and joining two uuids into one key for a pair of users.
 */
package com.quavidor.hellofriend;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.quavidor.hellofriend.models.HfDevice;
import com.quavidor.hellofriend.models.HfLocation;
import com.quavidor.hellofriend.models.HfMessage;
import com.quavidor.hellofriend.models.HfNotice;
import com.quavidor.hellofriend.models.HfProfile;
import com.quavidor.hellofriend.models.HfUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Common {

    public static final String myPreferencesName = "hello_friend_pref_name_xxx";

    public static final String CHABI = "where should we go? Let's plan.";

    public static String myFireStoreId = "";
    public static String tokenId = "";
    public static String sharedUuidThroughDeeplink = "";

    /**
     * Null until assigned elsewhere; DebugActivity reads currentFirebaseUser and hfUser without a
     * null check.
     */
    public static FirebaseUser currentFirebaseUser;
    public static HfUser hfUser;
    public static HfLocation hfLocation;
    public static HfDevice hfDevice;

    public static List<HfProfile> matchProfilesList = new ArrayList<>();

    public static int screenWidth = 600;
    public static int screenHeight = 800;
    public static boolean superLiked = false;

    /**
     * Exact, case-sensitive strings that sensorMessage rejects; the list starts empty, so every
     * message passes until entries are added.
     */
    public static List<String> bannedMessages = new ArrayList<>();


    /**
     * Returns true when the message may be sent, that is when it is not an exact element of
     * bannedMessages; a message that differs only by case or surrounding spaces still passes.
     */
    public static boolean sensorMessage(String message) {


        return !bannedMessages.contains(message);

    }

    /**
     * Only strips leading and trailing whitespace; a null message throws NullPointerException.
     */
    public static String processMessage(String message) {
        return message.trim();

    }


    /**
     * appContext must be set before quickToast is called, since Toast.makeText needs a context;
     * sharedPreferences and editor are likewise null until assigned.
     */
    public static Context appContext = null;
    public static SharedPreferences sharedPreferences = null;
    public static SharedPreferences.Editor editor = null;

    public static String dateFormat = "dd-MM-yyyy";
    public static String dateTimeFormat = "dd-MM-yyyy hh:mm a";

    /**
     * Single shared formatters built from the patterns above; the date-time one uses a 12-hour
     * clock with an AM/PM marker, e.g. 05-03-2024 02:30 PM.
     */
    public static DateFormat dateFormatter = new SimpleDateFormat(dateFormat);
    public static DateFormat dateTimeFormatter = new SimpleDateFormat(dateTimeFormat);

    /**
     * Shows a short toast and writes the same text to the debug log under HfTag.
     */
    public static void quickToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        Log.d("HfTag", msg);
    }

    public static void debugToast(String msg) {

    }

    /**
     * Asks the content resolver for the uri's MIME type and maps it to an extension, so image/png
     * gives png; the result is null when the type has no known extension.
     */
    public static String getFileExtension(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
        return extension;
    }

    /**
     * Puts the delimiter between elements but not after the last, so [a, b, c] with ", " gives "a,
     * b, c"; a null or empty list gives the empty string and a single element comes back alone.
     */
    public static String stringJoin(String delimiter, List<String> list) {
        if (list != null && list.size() > 0) {
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                data.append(list.get(i));
                if (!(i == list.size() - 1)) {
                    data.append(delimiter);
                }

            }
            return data.toString();
        } else {
            return "";
        }
    }

    /**
     * min 1 and max 6 call nextInt(6) and add 1, giving 1 through 6. Equal bounds also throw, and
     * max - min + 1 must fit in an int or nextInt receives a non-positive bound and throws.
     */
    public static int getRandomIntInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        // both bounds inclusive
        return new Random().nextInt((max - min) + 1) + min;
    }


    /**
     * Each call returns a new notice flagged as a promotion, with the app name as its username.
     */
    public static HfNotice getPromotionHfNotice() {

        HfNotice hfNotice = new HfNotice();
        hfNotice.setPromotion(true);
        hfNotice.setUsername("Hello Friend");
        return hfNotice;

    }

    /**
     * Returns count default-constructed users; zero or a negative count gives an empty list.
     * getDummyMessages below works the same way for messages.
     */
    public static List<HfUser> getDummyNewFriends(int count) {
        List<HfUser> followUsers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            followUsers.add(new HfUser());
        }
        return followUsers;
    }

    public static List<HfMessage> getDummyMessages(int count) {
        List<HfMessage> hfMessages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            hfMessages.add(new HfMessage());
        }
        return hfMessages;
    }

    /**
     * Starts from the difference in calendar years, then subtracts one when the birthday is still
     * ahead this year. With today 5 March 2024: born 10 March 2000 gives 24, then day-of-year 70
     * minus 65 is over 3, so 23; born 7 March 2000 differs by only 2 days, so the second branch
     * sees the same month with 7 > 5 and also gives 23. A date after now throws.
     */
    public static int getAge(Date dateOfBirth) {

        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();

        int age = 0;

        birthDate.setTime(dateOfBirth);
        if (birthDate.after(today)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }

        age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        // If the birthday falls more than 3 days later in the year, or in a later month, then decrement age one year

        if ((birthDate.get(Calendar.DAY_OF_YEAR) - today
                .get(Calendar.DAY_OF_YEAR) > 3)
                || (birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH))) {
            age--;

            // If birth date and today's date are of same month and birth day of month is > to that of current day of month then decrement age
        } else if ((birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                && (birthDate.get(Calendar.DAY_OF_MONTH) > today
                .get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Subtracts date2 from date1 in milliseconds and truncates toward zero at each division, so
     * 5400 seconds gives 1 hour, and a date1 earlier than date2 gives zero or a negative count.
     */
    public static long getHoursDiff(Date date1, Date date2) {

        long diff = date1.getTime() - date2.getTime();
        long secs = diff / 1000;

        long hours = secs / 3600;
        return hours;
    }

    /**
     * Same subtraction as getHoursDiff, stopping at whole seconds, so 2999 ms gives 2.
     */
    public static long getSecsDiff(Date date1, Date date2) {

        long diff = date1.getTime() - date2.getTime();
        long secs = diff / 1000;

        return secs;
    }

    /**
     * Splits a second count into hours, minutes and seconds padded to two digits: 3725 gives
     * 01:02:05. Hours do not wrap at 24, so 90000 gives 25:00:00.
     */
    public static String convertSecondsToDigitalClockString(
            long input) {

        long hour = input / 3600;
        long min = (input % 3600) / 60;
        long sec = input % 60;

        return String.format("%02d:%02d:%02d", hour, min, sec);

    }

    /**
     * Concatenates the two uuids with the lexicographically greater one first, so both users get
     * the same key whichever order they pass: ("a1", "b2") and ("b2", "a1") both give "b2a1".
     */
    public static String getCombinedUuid(String uuid1, String uuid2) {

        if (uuid1.compareTo(uuid2) > 0) return uuid1 + uuid2;
        else return uuid2 + uuid1;

    }

    /**
     * Recovers the partner's uuid by deleting every occurrence of myUuid from the combined key:
     * "b2a1" with "a1" gives "b2"; if myUuid is absent the key comes back unchanged.
     */
    public static String getOtherUuid(String combinedUuid, String myUuid) {

        return combinedUuid.replace(myUuid, "");

    }

}
