/*
 * Robolectric tests of BCCActivity check its toolbar and the syllabus viewer it loads with
 * loadData. They also check how its WebViewClient hides and shows the WebView around page loads
 * and host-lookup errors, and cover the reload item, recreation and the connectivity toast. No
 * site is served: the client's callbacks are called directly, in the order a real load would call
 * them.
 */
package com.evvira.anubhav.l_n_e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BCCActivityTest {

    /**
     * This is the part of the viewer address that must appear in the HTML the activity loads.
     */
    private static final String VIEWER = "viewerng/viewer?url=https://www.coaching-site.example/storage/niliet/bcc_syllabus.pdf";

    @Test
    public void loadsTheSyllabusViewerAndShowsTheConnectionTextAfterAHostLookupError() {
        BCCActivity activity = Robolectric.buildActivity(BCCActivity.class).setup().get();
        assertEquals("NEILIT", activity.getSupportActionBar().getTitle());
        assertEquals("BCC Syllabus", activity.getSupportActionBar().getSubtitle());
        WebView web = activity.findViewById(R.id.bcc_web);
        assertTrue(shadowOf(web).getLastLoadData().data.contains(VIEWER));
        // With Robolectric's default connectivity there is no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The WebView is GONE while a page is loading and becomes VISIBLE when the page finishes,
        // unless an error came first.
        client.onPageStarted(web, "about:blank", null);
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, "about:blank");
        assertEquals(View.VISIBLE, web.getVisibility());

        // The host-lookup error is remembered until the next onPageFinished. That call then leaves
        // the WebView GONE and puts the connection text in bcc_loading_text.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "about:blank");
        client.onPageFinished(web, "about:blank");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("Please check your connection...", ((TextView) activity.findViewById(R.id.bcc_loading_text)).getText().toString());
    }

    @Test
    public void reloadRestartsTheScreen() {
        BCCActivity activity = Robolectric.buildActivity(BCCActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.refresh_reload);
        assertTrue(activity.isFinishing());
        // filterEquals compares action, data, type, component and categories but not extras. The
        // restart therefore has to use an intent matching the screen's own.
        assertTrue(activity.getIntent().filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void recreationKeepsTheWebViewInsteadOfLoadingAgain() {
        ActivityController<BCCActivity> controller = Robolectric.buildActivity(BCCActivity.class).setup();
        // After recreate the new WebView has no loaded data and no client. This shows that
        // onCreate skips the load when state is being restored.
        controller.recreate();
        WebView web = controller.get().findViewById(R.id.bcc_web);
        assertNull(shadowOf(web).getLastLoadData());
        assertNull(shadowOf(web).getWebViewClient());
    }

    @Test
    public void aWifiOnlyDeviceCountsAsConnected() {
        // With the mobile network info set to null and Wi-Fi connected, the device must not count
        // as offline.
        Screens.wifiOnly();
        Robolectric.buildActivity(BCCActivity.class).setup();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsNoInternetToast() {
        // With both mobile and Wi-Fi disconnected, the screen shows "No internet" as a toast.
        Screens.goOffline();
        Robolectric.buildActivity(BCCActivity.class).setup();
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }
}
