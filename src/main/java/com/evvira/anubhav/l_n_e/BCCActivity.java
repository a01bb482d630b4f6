/*
 * Shows a syllabus PDF by embedding Google Docs' online viewer in an iframe inside a WebView,
 * below a toolbar with reload and home actions. BCCWebClient swaps the progress bar and loading
 * text for the WebView as loads start and finish. It shows a connection message instead when its
 * onReceivedError handlers have set pageError after a host-lookup failure. onStart checks mobile
 * and Wi-Fi connectivity and shows a toast when neither is connected, while the save and restore
 * callbacks carry the WebView's history across recreation.
 */
package com.evvira.anubhav.l_n_e;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class BCCActivity extends AppCompatActivity {

    // Widgets
    private Toolbar bccToolbar;
    private TextView bccLoadText;
    private ProgressBar bccProbar;
    private WebView bccWeb;

    private boolean connected = false;
    /**
     * Only ever set to true, by either onReceivedError overload on a host-lookup failure, and read
     * in onPageFinished.
     */
    private boolean pageError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bcc);

        // Toolbar
        initToolbar();

        // Widgets
        bccLoadText = findViewById(R.id.bcc_loading_text);
        bccProbar = findViewById(R.id.bcc_progress_bar);
        bccWeb = findViewById(R.id.bcc_web);
        bccWeb.getSettings().setJavaScriptEnabled(true);
        bccWeb.getSettings().setEnableSmoothTransition(true);
        // Only a fresh start loads the iframe; after recreation the WebView's content comes back
        // through onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            bccWeb.loadData("<iframe frameborder=\"0\" width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewerng/viewer?url=https://www.coaching-site.example/storage/niliet/bcc_syllabus.pdf&hl=en&embedded=true\"></iframe>", "text/html", null);
            bccWeb.setWebViewClient(new BCCWebClient());
        }

    }

    private void initToolbar() {
        bccToolbar = findViewById(R.id.bcc_toolbar);
        setSupportActionBar(bccToolbar);
        getSupportActionBar().setTitle("NEILIT");
        getSupportActionBar().setSubtitle("BCC Syllabus");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh_reload) {
            // Finishing and then restarting with the same intent rebuilds the activity from
            // scratch; the two zero transitions suppress the exit and enter animations, so the
            // reload looks like it happens in place.
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
        if (item.getItemId() == R.id.refresh_home) {
            Intent home = new Intent(BCCActivity.this, MainActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class BCCWebClient extends WebViewClient {

        /**
         * Runs for the wrapper page and again for any page it navigates to, hiding the WebView
         * each time.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Visibility
            bccProbar.setVisibility(View.VISIBLE);
            bccLoadText.setVisibility(View.VISIBLE);
            bccWeb.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Once pageError is set it stays true; the loading text is still visible from
            // onPageStarted, so only its wording changes here.
            if (pageError) {
                // Visibility
                bccProbar.setVisibility(View.INVISIBLE);
                bccWeb.setVisibility(View.GONE);
                bccLoadText.setText("Please check your connection...");
            } else {
                // Visibility
                bccWeb.setVisibility(View.VISIBLE);
                bccProbar.setVisibility(View.INVISIBLE);
                bccLoadText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only a failed DNS lookup, the usual result of being offline, marks the page as
            // failed; other error codes leave pageError unchanged.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                pageError = true;
            }
        }

        /**
         * The request-based variant exists from Marshmallow on; both overloads record the same
         * condition.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
                pageError = true;
            }
        }
    }

    @Override
    protected void onPostResume() {
        // Tells the WebView to resume any processing it had paused before the base post-resume
        // work runs.
        bccWeb.onResume();
        super.onPostResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen checks connectivity again; the result
        // drives only the toast, not the loading.
        checkNetwork();
    }

    private void checkNetwork() {
        ConnectivityManager connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A device may lack one of the network types, in which case its info is null.
        NetworkInfo mobile = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Counts as connected when either type reports CONNECTED; for example, Wi-Fi off but
        // mobile data up still counts.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() ==
                        NetworkInfo.State.CONNECTED)) {
            connected = true;
        } else {
            connected = false;
            Toast.makeText(this, "No internet", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back and forward list in the same bundle, so a rotation keeps the
        // loaded page history.
        bccWeb.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, which skipped loading because the bundle was not null, so the
        // restored history supplies the page.
        bccWeb.restoreState(savedInstanceState);
    }
}
