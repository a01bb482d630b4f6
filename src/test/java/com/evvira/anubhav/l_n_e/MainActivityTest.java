/*
 * Robolectric tests of MainActivity and its sections cover menu navigation, which block each
 * fetching section keeps from a served page, and the base URL and link TextViews. They also cover
 * refresh fetching again, pages that are missing or lack their blocks, the offline text, and the
 * marksheet WebView's client callbacks. Each test calls start to set the shared activity field
 * before using pick or section. fetched starts the activity while a site is served, opens a
 * section and awaits all queued fetches before the site closes.
 */
package com.evvira.anubhav.l_n_e;

import static com.evvira.anubhav.l_n_e.Screens.SITE;
import static com.evvira.anubhav.l_n_e.Screens.await;
import static com.evvira.anubhav.l_n_e.Screens.serve;
import static com.evvira.anubhav.l_n_e.Screens.shown;
import static com.evvira.anubhav.l_n_e.Screens.withoutBlocks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This field is set by start. pick and section read it, so they need start to have run first.
     */
    private MainActivity activity;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a menu item and lets the fragment transaction it commits run. */
    private void pick(int menuId) {
        // The click goes through onOptionsItemSelected. The replace it commits runs only when the
        // main looper is idled.
        shadowOf(activity).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View section() {
        // This is the view of whichever fragment the container holds now, after any committed
        // replace has run.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    /** Starts the app with the stand-in site serving, opens a section and waits for its fetch. */
    private View fetched(int menuId) throws Exception {
        try (StandInSite site = serve(SITE)) {
            // News is fetched here too, so await below also waits for that fetch. For menu_news,
            // pick then replaces News with a new News.
            start();
            pick(menuId);
            await();
        }
        return section();
    }

    private static String link(View view, int id) {
        TextView text = view.findViewById(id);
        // Links only respond to taps with LinkMovementMethod. The URL returned is that of the
        // first URLSpan, and text without spans makes the index throw.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        return ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void opensOnNewsAndItsMenuShowsEachSectionOrScreen() {
        start();
        assertEquals("L-n-E Center", activity.getSupportActionBar().getTitle());
        assertEquals(NewsFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());

        // The list ends with News, so switching back to the first section is checked as well.
        int[] items = {R.id.menu_jobs, R.id.menu_companies, R.id.menu_marksheet, R.id.menu_news};
        Class<?>[] sections = {jobsFragment.class, CompanyFragment.class, MarksheetFragment.class, NewsFragment.class};
        for (int i = 0; i < items.length; i++) {
            pick(items[i]);
            assertEquals(sections[i], activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
        }

        int[] screenItems = {R.id.menu_bcc, R.id.menu_about, R.id.menu_contact};
        Class<?>[] screens = {BCCActivity.class, AboutUsActivity.class, ContactUsActivity.class};
        for (int i = 0; i < screenItems.length; i++) {
            pick(screenItems[i]);
            // getNextStartedActivity removes the intents in the order they were started. Each pick
            // starts one activity, so each call returns that pick's intent.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newsShowsTheSecondCardBodyOfTheCollegePageAndItsLinks() throws Exception {
        View section = fetched(R.id.menu_news);
        String news = shown(section, R.id.news_frag_web);
        assertTrue(news, news.contains("Second card-body: news"));
        // The kept block is wrapped with the page's own head, including its title.
        assertTrue(news.contains("<title>College home (stand-in page)</title>"));
        assertFalse(news.contains("First card-body"));
        assertFalse(news.contains("Third card-body"));
        // The page's own address resolves its relative links and styles.
        assertEquals("https://www.college.example/", shadowOf((WebView) section.findViewById(R.id.news_frag_web)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("https://www.college.example/", link(section, R.id.fullsite));
        assertEquals("https://www.facebook.com/", link(section, R.id.fbpage));
        assertEquals("https://www.youtube.com/", link(section, R.id.ytchannel));
    }

    @Test
    public void jobsShowsTheFirstPanelBodyOfTheInstituteJobsPage() throws Exception {
        View section = fetched(R.id.menu_jobs);
        String jobs = shown(section, R.id.jobs_web);
        assertTrue(jobs, jobs.contains("First panel-body: job openings"));
        assertFalse(jobs.contains("Second panel-body"));
    }

    @Test
    public void companiesShowsTheSecondPanelBodyOfTheJobSiteAndItsLink() throws Exception {
        View section = fetched(R.id.menu_companies);
        String companies = shown(section, R.id.comp_web);
        assertTrue(companies, companies.contains("Second panel-body: companies"));
        assertFalse(companies.contains("First panel-body"));
        assertFalse(companies.contains("Third panel-body"));
        assertEquals("https://www.lnepatna.org/jobs/", link(section, R.id.jobsite));
    }

    @Test
    public void refreshScreensThePageAgain() throws Exception {
        // StandInSite resolves root/host/path and serves index.html for a folder, so this becomes
        // the college home page. News keeps the second card-body, "old news".
        Path page = folder.newFolder("www.college.example").toPath().resolve("index.html");
        Files.write(page, "<div class=\"card-body\">one</div><div class=\"card-body\">old news</div>".getBytes("UTF-8"));
        try (StandInSite site = serve(folder.getRoot().toPath())) {
            start();
            await();
            assertTrue(shown(section(), R.id.news_frag_web).contains("old news"));

            Files.write(page, "<div class=\"card-body\">one</div><div class=\"card-body\">new news</div>".getBytes("UTF-8"));
            // The page changes on disk before the click, so the check below can only pass if
            // refresh fetches it again.
            section().findViewById(R.id.news_ref).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Idling runs what the click posts, and await waits for the new fetch it queues.
            await();
        }
        assertTrue(shown(section(), R.id.news_frag_web).contains("new news"));
    }

    @Test
    public void aPageTheSiteLacksLeavesTheWebViewAsItWas() throws Exception {
        // An empty root makes every request a 404. News then loads nothing, and its WebView stays
        // visible.
        try (StandInSite site = serve(folder.getRoot().toPath())) {
            start();
            await();
        }
        assertNull(shown(section(), R.id.news_frag_web));
        assertEquals(View.VISIBLE, section().findViewById(R.id.news_frag_web).getVisibility());
    }

    @Test
    public void pagesWithoutTheirBlocksLeaveTheSectionsAsTheyWere() throws Exception {
        try (StandInSite site = serve(withoutBlocks(folder.getRoot().toPath()))) {
            start();
            await();
            assertNull(shown(section(), R.id.news_frag_web));
            // Each pick starts a new fetch, so await follows every pick before the section is
            // read.
            pick(R.id.menu_jobs);
            await();
            assertNull(shown(section(), R.id.jobs_web));
            pick(R.id.menu_companies);
            await();
            assertNull(shown(section(), R.id.comp_web));
        }
    }

    @Test
    public void offlineASectionShowsTheConnectionText() {
        // The connection is turned off before start, so News sees no connection when it is
        // created. No site is needed.
        Screens.goOffline();
        start();
        TextView loadText = section().findViewById(R.id.news_load_text);
        assertEquals("Please check your connection...", loadText.getText().toString());
        assertEquals(View.VISIBLE, loadText.getVisibility());
        assertEquals(View.INVISIBLE, section().findViewById(R.id.news_frag_web).getVisibility());
    }

    @Test
    public void marksheetLoadsItsPageAndHidesTheSiteChromeWhenFinished() {
        start();
        pick(R.id.menu_marksheet);
        WebView web = section().findViewById(R.id.mark_frag_web);
        // The marksheet section loads its page by URL instead of fetching and trimming it.
        assertEquals("https://www.college.example/marksheet_verify", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.college.example/marksheet_verify", null);
        // The WebView is INVISIBLE while the page loads.
        assertEquals(View.INVISIBLE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.college.example/marksheet_verify");
        assertEquals(View.VISIBLE, web.getVisibility());
        // After onPageFinished, the last loaded URL is a javascript: script that hides the page's
        // first footer.
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("getElementsByTagName('footer')[0].style.display='none'"));
    }

    @Test
    public void marksheetShowsTheConnectionTextOnlyAfterAHostLookupErrorUntilRefreshed() {
        start();
        pick(R.id.menu_marksheet);
        WebView web = section().findViewById(R.id.mark_frag_web);
        TextView loadText = section().findViewById(R.id.marks_load_text);

        // Another error still lets the page show.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", "https://www.college.example/marksheet_verify");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.college.example/marksheet_verify");
        // An error other than a host-lookup failure does not stop onPageFinished from showing the
        // WebView.
        assertEquals(View.VISIBLE, web.getVisibility());

        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://www.college.example/marksheet_verify");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.college.example/marksheet_verify");
        assertEquals(View.GONE, web.getVisibility());
        // A host-lookup error leaves the WebView GONE and shows the connection text in
        // marks_load_text.
        assertEquals("Please check your connection...", loadText.getText().toString());

        // Back online, the refresh button shows the page again.
        section().findViewById(R.id.mark_ref).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is looked up again after the refresh, so the checks use whichever WebView
        // the section holds now.
        web = section().findViewById(R.id.mark_frag_web);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.college.example/marksheet_verify", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.college.example/marksheet_verify");
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
