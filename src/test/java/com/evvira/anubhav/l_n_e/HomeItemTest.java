/*
 * For each of the About Us, Contact Us and BCC screens, checks that the reload item is visible
 * only on BCC. It also checks that the home item starts MainActivity with NEW_TASK and CLEAR_TASK
 * and finishes the screen, so MainActivity becomes the only activity.
 */
package com.evvira.anubhav.l_n_e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeItemTest {

    @Test
    public void homeReturnsToMainActivityAsTheOnlyActivityAndReloadShowsOnlyOnBcc() {
        List<Class<? extends AppCompatActivity>> screens = Arrays.asList(AboutUsActivity.class, ContactUsActivity.class, BCCActivity.class);
        for (Class<? extends AppCompatActivity> screen : screens) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            // Idling lets pending work on the main thread, such as fragment transactions, run
            // before the options menu is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen == BCCActivity.class, shadowOf(activity).getOptionsMenu().findItem(R.id.refresh_reload).isVisible());

            shadowOf(activity).clickMenuItem(R.id.refresh_home);
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            // Masking compares only these two bits, so the intent may carry other flags as well.
            assertEquals(flags, home.getFlags() & flags);
            assertTrue(activity.isFinishing());
        }
    }
}
