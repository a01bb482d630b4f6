/*
 * MainActivity is the home screen: a toolbar titled "L-n-E Center" above a container that holds
 * one section fragment at a time. onCreate puts News into the container only on a first start.
 * After that, each options-menu item either swaps the container's fragment through showSection or
 * starts a separate activity for BCC, About Us or Contact Us. Both paths run from
 * onOptionsItemSelected, which hands every item on to the superclass for its return value.
 */
package com.evvira.anubhav.l_n_e;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The home screen: shows News first and, from its menu, the other sections in the same container
 * or the BCC, About Us and Contact Us screens.
 */
public class MainActivity extends AppCompatActivity {

    // Widgets
    private Toolbar mainToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initToolbar, because findViewById there looks the
        // toolbar up in it.
        setContentView(R.layout.activity_main);

        // Toolbar
        initToolbar();

        // After recreation the fragment manager restores the section that was shown.
        if (savedInstanceState == null) {
            showSection(new NewsFragment());
        }
    }

    /**
     * getSupportActionBar returns this toolbar only after setSupportActionBar has run, so the
     * title can only be set after the toolbar is installed.
     */
    private void initToolbar() {
        mainToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setTitle("L-n-E Center");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated main_menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An id that matches none of the branches does nothing here.
        int id = item.getItemId();
        if (id == R.id.menu_news) {
            showSection(new NewsFragment());
        } else if (id == R.id.menu_jobs) {
            showSection(new jobsFragment());
        } else if (id == R.id.menu_companies) {
            showSection(new CompanyFragment());
        } else if (id == R.id.menu_marksheet) {
            showSection(new MarksheetFragment());
        } else if (id == R.id.menu_bcc) {
            startActivity(new Intent(MainActivity.this, BCCActivity.class));
        } else if (id == R.id.menu_about) {
            startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
        } else if (id == R.id.menu_contact) {
            startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
        }
        // The result comes from the superclass for every item, whether or not a branch above
        // handled it.
        return super.onOptionsItemSelected(item);
    }

    private void showSection(Fragment section) {
        // replace removes whatever fragment the container holds and adds the new one. commit only
        // schedules the change, which runs later on the main thread. The transaction is never
        // added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, section).commit();
    }
}
