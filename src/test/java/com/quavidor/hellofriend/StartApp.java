package com.quavidor.hellofriend;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: boots the app on Robolectric as a phone would (permissions granted, a GPS fix, the
 * backend stand-in running), opens the launcher screen and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.boot();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Device.settle();
        for (Activity next = Device.follow(); next != null; next = Device.follow()) {
            screen = next;
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        for (String text : Device.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
