/*
 * Robolectric tests of AboutUsActivity cover its toolbar and four tabs, and which HTML block the
 * L-n-E and Mission tabs keep from the site pages. They also cover what those tabs do when a page
 * has none of those blocks, how a Wi-Fi-only device is handled, and the fixed snippets of the NGO
 * and Trademark tabs. The fetching tests start the activity inside a try-with-resources block that
 * serves a site, and they call await before the block closes, so every fetch completes against
 * that site. The TemporaryFolder rule gives each test a fresh, empty root for withoutBlocks to
 * fill.
 */
package com.evvira.anubhav.l_n_e;

import static com.evvira.anubhav.l_n_e.Screens.SITE;
import static com.evvira.anubhav.l_n_e.Screens.assertTabs;
import static com.evvira.anubhav.l_n_e.Screens.await;
import static com.evvira.anubhav.l_n_e.Screens.serve;
import static com.evvira.anubhav.l_n_e.Screens.shown;
import static com.evvira.anubhav.l_n_e.Screens.snippet;
import static com.evvira.anubhav.l_n_e.Screens.viewOf;
import static com.evvira.anubhav.l_n_e.Screens.withoutBlocks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsFourTabsInOrderWithTheirFragments() {
        // setup() takes the activity through create, start and resume, so the pager builds its
        // first pages.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTabs(activity, "L-n-E Center", "About Us", R.id.about_us_tabs, R.id.about_us_pager,
                new String[] {"L-n-E", "Mission & Vision", "Our NGO", "Trademark"},
                new Class<?>[] {AboutLneFragment.class, MissionFragment.class, NGOFragment.class, TrademarkFragment.class});
    }

    @Test
    public void lneAndMissionTabsShowTheFirstBlockOfTheirPages() throws Exception {
        AboutUsActivity activity;
        try (StandInSite site = serve(SITE)) {
            activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            // The wait happens while the site is still up. After close, only the WebView shadows
            // are read.
            await();
        }
        // shown returns the data of the last loadDataWithBaseURL call. The page has two card-body
        // blocks, and the test checks that only the first one is kept.
        String lne = shown(viewOf(activity, AboutLneFragment.class), R.id.about_frag_web);
        assertTrue(lne, lne.contains("First card-body: about L-n-E"));
        assertFalse(lne.contains("Second card-body"));
        String mission = shown(viewOf(activity, MissionFragment.class), R.id.misison_frag_web);
        assertTrue(mission, mission.contains("First container-fluid: mission and vision"));
        assertFalse(mission.contains("Second container-fluid"));
    }

    @Test
    public void lneAndMissionPagesWithoutTheirBlocksLeaveTheTabsAsTheyWere() throws Exception {
        AboutUsActivity activity;
        // withoutBlocks writes "<p>No blocks here</p>" for every page. assertNull below means the
        // tab never called loadDataWithBaseURL at all.
        try (StandInSite site = serve(withoutBlocks(folder.getRoot().toPath()))) {
            activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            await();
        }
        assertNull(shown(viewOf(activity, AboutLneFragment.class), R.id.about_frag_web));
        assertNull(shown(viewOf(activity, MissionFragment.class), R.id.misison_frag_web));
    }

    @Test
    public void onAWifiOnlyDeviceTheLneTabCountsAsConnected() {
        // wifiOnly removes the mobile network info and reports Wi-Fi as connected. No site is
        // served, because only visibility is checked: the WebView must be visible and the
        // connection text invisible.
        Screens.wifiOnly();
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        View lne = viewOf(activity, AboutLneFragment.class);
        assertEquals(View.VISIBLE, lne.findViewById(R.id.about_frag_web).getVisibility());
        assertEquals(View.INVISIBLE, lne.findViewById(R.id.about_lne_load_text).getVisibility());
    }

    @Test
    public void ngoAndTrademarkTabsLoadTheirSnippets() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.about_us_pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        // snippet reads loadData rather than loadDataWithBaseURL, because these two tabs load
        // fixed HTML instead of a fetched page.
        assertTrue(snippet(viewOf(activity, NGOFragment.class), R.id.ngo_frag_web).contains("src=\"https://www.college.example/storage/about_us/ngo.jpg\""));
        String trademark = snippet(viewOf(activity, TrademarkFragment.class), R.id.trademark_frag_web);
        assertTrue(trademark.contains("<iframe"));
        assertTrue(trademark.contains("viewer?url=https://www.institute.example/storage/about_us/trademark.pdf"));
    }
}
