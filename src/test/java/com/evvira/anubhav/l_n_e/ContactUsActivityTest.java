/*
 * Robolectric tests of ContactUsActivity check its toolbar and four tabs, and that each tab keeps
 * its own single block of the contact page. They also check the first two tabs when the page lacks
 * those blocks. Fetches run inside the try block that serves a site and are awaited before it
 * closes. assertOnly checks both that the wanted block is present and that the body holds no other
 * element with a class attribute.
 */
package com.evvira.anubhav.l_n_e;

import static com.evvira.anubhav.l_n_e.Screens.SITE;
import static com.evvira.anubhav.l_n_e.Screens.assertTabs;
import static com.evvira.anubhav.l_n_e.Screens.await;
import static com.evvira.anubhav.l_n_e.Screens.serve;
import static com.evvira.anubhav.l_n_e.Screens.shown;
import static com.evvira.anubhav.l_n_e.Screens.viewOf;
import static com.evvira.anubhav.l_n_e.Screens.withoutBlocks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsFourTabsInOrderWithTheirFragments() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertTabs(activity, "Contact Info", "Contact & Office Addresses", R.id.contact_us_tabs, R.id.contact_us_pager,
                new String[] {"Contact Us", "Address", "Patna Branch Office", "Darbhanga Branch Office"},
                new Class<?>[] {ContactFormFragment.class, ContactAddressFragment.class, BranchOfficePatnaFragment.class, BranchOfficeDarbhangaFragment.class});
    }

    @Test
    public void eachTabShowsItsOwnBlockOfTheContactPage() throws Exception {
        ContactUsActivity activity;
        try (StandInSite site = serve(SITE)) {
            activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
            // Pages 0 and 1 are made at once; the third brings the fourth as its neighbour.
            ((ViewPager) activity.findViewById(R.id.contact_us_pager)).setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            // Idling first runs the transactions that create pages 2 and 3. await then waits for
            // their fetches and those of pages 0 and 1.
            await();
        }
        assertOnly(shown(viewOf(activity, ContactFormFragment.class), R.id.contact_form_web), "First card-body: contact form");
        // The branch-office fragments reuse address_frag_web. viewOf matches the exact class, so
        // ContactAddressFragment's view is never confused with theirs.
        assertOnly(shown(viewOf(activity, ContactAddressFragment.class), R.id.address_frag_web), "Second col-sm-6: head office address");
        assertOnly(shown(viewOf(activity, BranchOfficePatnaFragment.class), R.id.address_frag_web), "Third col-sm-6: Patna branch office");
        assertOnly(shown(viewOf(activity, BranchOfficeDarbhangaFragment.class), R.id.address_frag_web), "Fourth col-sm-6: Darbhanga branch office");
    }

    @Test
    public void aPageWithoutTheBlocksLeavesTheFormAndAddressAsTheyWere() throws Exception {
        ContactUsActivity activity;
        try (StandInSite site = serve(withoutBlocks(folder.getRoot().toPath()))) {
            activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
            await();
        }
        // Without setCurrentItem only pages 0 and 1 exist, so only those two tabs are checked.
        assertNull(shown(viewOf(activity, ContactFormFragment.class), R.id.contact_form_web));
        assertNull(shown(viewOf(activity, ContactAddressFragment.class), R.id.address_frag_web));
    }

    /** The page's body holds the block and no other block of the contact page. */
    private static void assertOnly(String page, String block) {
        // The failure message is the whole page, so a failing test shows what was loaded.
        assertTrue(page, page.contains(block));
        // Cutting at "<body>" leaves out class attributes in the head. A page without "<body>"
        // makes indexOf return -1 and substring throw.
        String body = page.substring(page.indexOf("<body>"));
        // A limit of -1 keeps trailing empty pieces, so a count of pieces minus one gives the
        // occurrences even when "class=" ends the text. For example, "<body><div
        // class=\"x\">a</div>" splits into 2 pieces, which gives 1 occurrence.
        assertEquals(page, 1, body.split("class=", -1).length - 1);
    }
}
