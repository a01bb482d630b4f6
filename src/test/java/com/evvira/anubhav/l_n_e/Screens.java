package com.evvira.anubhav.l_n_e;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInSite;

/**
 * Test helpers: the stand-in site, waiting for the fragments' fetches, what a WebView shows and
 * the tabs of a screen.
 */
final class Screens {

    static final Path SITE = Paths.get("stubs", "site");

    /** What a fetch threw since serve(); on a device it would end the app. */
    private static volatile Throwable crash;

    private Screens() {
    }

    /** Serves root through the JVM's https proxy setting until the returned site is closed. */
    static StandInSite serve(Path root) throws IOException {
        StandInSite site = new StandInSite(root);
        System.setProperty("https.proxyPort", String.valueOf(site.port()));
        crash = null;
        ShadowPausedAsyncTask.overrideExecutor(task -> AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                crash = e;
            }
        }));
        return site;
    }

    /** A site under root whose pages hold none of the blocks that the screens keep. */
    static Path withoutBlocks(Path root) throws IOException {
        for (String page : new String[] {"www.coaching-site.example/index.html", "www.college.example/index.html", "www.college.example/mission_vission",
                "www.institute.example/jobs/index.html", "www.lnepatna.org/jobs/index.html", "www.lnepatna.org/contact_us"}) {
            Path file = root.resolve(page);
            Files.createDirectories(file.getParent());
            Files.write(file, "<p>No blocks here</p>".getBytes("UTF-8"));
        }
        return root;
    }

    /**
     * The fetches run one after another on AsyncTask's serial executor: a task queued behind them
     * ends after them. A fetch that threw fails the test. Then the main looper runs what they
     * posted.
     */
    static void await() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(60, TimeUnit.SECONDS);
        if (crash != null) {
            throw new AssertionError("A fetch crashed", crash);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fetched HTML last loaded into the WebView webId of the view, or null. */
    static String shown(View view, int webId) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view.findViewById(webId)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** The fixed snippet last loaded with loadData into the WebView webId of the view. */
    static String snippet(View view, int webId) {
        return shadowOf((WebView) view.findViewById(webId)).getLastLoadData().data;
    }

    /** The view of the activity's fragment of the given class. */
    static View viewOf(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    /** The screen's toolbar and its tabs, titled in order, each with its page's fragment class. */
    static void assertTabs(AppCompatActivity activity, String title, String subtitle, int tabsId, int pagerId, String[] titles, Class<?>[] pages) {
        assertEquals(title, activity.getSupportActionBar().getTitle());
        assertEquals(subtitle, activity.getSupportActionBar().getSubtitle());
        TabLayout tabs = activity.findViewById(tabsId);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(pagerId)).getAdapter();
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertEquals(pages[i], adapter.getItem(i).getClass());
        }
    }

    /** Neither mobile data nor Wi-Fi connected. */
    static void goOffline() {
        ConnectivityManager connMan = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connMan).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** A device without mobile data hardware, on Wi-Fi. */
    static void wifiOnly() {
        ConnectivityManager connMan = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connMan).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connMan).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
