/*
 * Hosts the contact screens: a toolbar with title and up arrow, and a four-tab pager whose
 * fragments and titles come from ContactVPAdapter. Its menu offers a home entry that restarts
 * MainActivity as the only activity in the task.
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

public class ContactUsActivity extends AppCompatActivity {
    private Toolbar contactToolbar;
    private TabLayout contactTabLayout;
    private ViewPager contactViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initToolbar();
        contactTabLayout= findViewById(R.id.contact_us_tabs);
        contactViewPager=findViewById(R.id.contact_us_pager);
        ContactVPAdapter contactVPAdapter= new ContactVPAdapter(getSupportFragmentManager());
        contactViewPager.setAdapter(contactVPAdapter);

        // Builds one tab per adapter page, titled from getPageTitle, so it must follow setAdapter.
        contactTabLayout.setupWithViewPager(contactViewPager);
    }

    private void initToolbar() {
        contactToolbar=findViewById(R.id.contact_toolbar);
        setSupportActionBar(contactToolbar);
        getSupportActionBar().setTitle("Contact Info");
        getSupportActionBar().setSubtitle("Contact & Office Addresses");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.refresh_menu,menu);
        // Hides the reload entry, since each tab has its own refresh button.
        menu.findItem(R.id.refresh_reload).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.refresh_home){
            Intent intent= new Intent(ContactUsActivity.this,MainActivity.class);
            // CLEAR_TASK with NEW_TASK removes every activity in the task and makes MainActivity
            // its new root; finish() then ends this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
