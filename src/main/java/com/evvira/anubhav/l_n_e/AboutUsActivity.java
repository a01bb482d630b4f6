/*
 * Hosts the About Us screen: a toolbar with an up arrow and a home action above four tabs whose
 * pages and titles come from AboutVPAdapter. Linking the TabLayout to the ViewPager makes the tabs
 * follow swipes and select pages, so that link is made only after the adapter is set.
 */
package com.evvira.anubhav.l_n_e;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class AboutUsActivity extends AppCompatActivity {

    // Widgets
    private Toolbar aboutToolbar;
    private TabLayout aboutTabLayout;
    private ViewPager aboutViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Toolbar
        initToolbar();

        // Tab layout
        aboutTabLayout = findViewById(R.id.about_us_tabs);

        // View pager
        aboutViewPager = findViewById(R.id.about_us_pager);

        // Adapter
        AboutVPAdapter aboutVPAdapter = new AboutVPAdapter(getSupportFragmentManager());

        // Setting the adapter
        aboutViewPager.setAdapter(aboutVPAdapter);

        // Setting view pager to tab layout
        aboutTabLayout.setupWithViewPager(aboutViewPager);
    }

    /**
     * Has to run after setContentView, because the toolbar view must exist before it becomes the
     * action bar that the title calls change.
     */
    private void initToolbar() {
        aboutToolbar = findViewById(R.id.about_toolbar);
        setSupportActionBar(aboutToolbar);
        getSupportActionBar().setTitle("L-n-E Center");
        getSupportActionBar().setSubtitle("About Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.refresh_menu, menu);

        // The shared refresh menu also contains a reload item; it is hidden here so that only the
        // home action shows.
        menu.findItem(R.id.refresh_reload).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh_home) {
            Intent home = new Intent(AboutUsActivity.this, MainActivity.class);
            // Clearing the task drops this screen and any others in that task, so MainActivity
            // starts as the only activity.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
