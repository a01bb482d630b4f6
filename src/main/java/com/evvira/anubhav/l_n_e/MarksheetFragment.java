/*
 * Loads a marks verification web page into a WebView and hides the site's own header, navigation,
 * loader and footer once the page loads. onCreateView sets up the WebView, starts the load and
 * wires the floating button to refresh, which rebuilds the view. MarkWebClient shows a progress
 * bar and loading text while a page loads and reads pageError, which its error callbacks set when
 * a host lookup fails. onStart checks mobile and Wi-Fi state and shows either the WebView or a
 * connection message.
 */
package com.evvira.anubhav.l_n_e;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MarksheetFragment extends Fragment {

    private WebView markWeb;
    private ProgressBar marksProBar;
    private TextView marksLoadText;
    private Handler markUiHandler = new Handler();
    private boolean connected = false;
    /**
     * Set by MarkWebClient when a host lookup fails and read in onPageFinished. Only onCreateView
     * clears it, so after one failure every later page finish in this view shows the connection
     * message.
     */
    private boolean pageError = false;
    private View markView;
    private FloatingActionButton markRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        markView = inflater.inflate(R.layout.fragment_marksheet, container, false);
        marksProBar = markView.findViewById(R.id.marks_pro_bar);
        marksLoadText = markView.findViewById(R.id.marks_load_text);
        markWeb = markView.findViewById(R.id.mark_frag_web);
        // The javascript: URL that onPageFinished loads needs JavaScript on, as do the site's own
        // scripts.
        markWeb.getSettings().setJavaScriptEnabled(true);
        markWeb.getSettings().setEnableSmoothTransition(true);
        improvePerformance();
        // A reload starts without the error of an earlier load.
        pageError = false;
        markWeb.loadUrl("https://www.college.example/marksheet_verify");
        markWeb.setWebViewClient(new MarkWebClient());
        markRef = markView.findViewById(R.id.mark_ref);
        markRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        return markView;
    }

    @Override
    public void onStart() {
        super.onStart();
        showNetworkInfo();
    }
    /**
     * LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired and goes to the
     * network only when nothing is cached, so a page seen once can open offline but may be old.
     */
    private void improvePerformance () {
        WebSettings webSettings = markWeb.getSettings();
        webSettings.setDatabaseEnabled(true);
        markWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        markWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        markWeb.getSettings().setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(true);
    }
    private class MarkWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            marksProBar.setVisibility(View.VISIBLE);
            marksLoadText.setVisibility(View.VISIBLE);
            markWeb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // With pageError set, the progress bar and WebView are hidden, and the loading text
            // that onPageStarted made visible is reused for the connection message.
            if (pageError) {
                marksProBar.setVisibility(View.INVISIBLE);
                markWeb.setVisibility(View.GONE);
                marksLoadText.setText("Please check your connection...");
            } else {
                markWeb.setVisibility(View.VISIBLE);
                marksLoadText.setVisibility(View.INVISIBLE);
                marksProBar.setVisibility(View.INVISIBLE);
                // Hide the site's header, navigation, loader and footer
                markWeb.loadUrl("javascript:(function(){"
                        + "document.getElementsByClassName('fixed-top')[0].style.display='none';"
                        + "document.getElementsByClassName('loader loader-default is-active')[0].style.display='none';"
                        + "document.getElementsByClassName('navbar navbar-expand-lg navbar-dark')[1].style.display='none';"
                        + "document.getElementsByTagName('footer')[0].style.display='none';"
                        + "document.getElementsByTagName('header')[0].style.display='none';"
                        + "})()");
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError (WebView view, WebResourceRequest
                request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed host name lookup marks the load as failed. Any other error code leaves
            // pageError as it was, so onPageFinished still shows the WebView. Devices before
            // Marshmallow report errors through the int overload below instead.
            if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
                pageError = true;
            }
        }
        @Override
        public void onReceivedError (WebView view,           int errorCode, String
                description,
                                     String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                pageError = true;
            }
        }

    }
    private void refresh() {
        // Detaching and reattaching in one transaction destroys and rebuilds this fragment's view,
        // so onCreateView runs again, clears pageError and reloads the page.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.detach(this).attach(this).commit();
    }
    private void showNetworkInfo() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network of either type in CONNECTED state counts, and null is checked because
        // getNetworkInfo can return it for a type. For example, mobile null and Wi-Fi DISCONNECTED
        // make both sides false, which gives the else branch. onStart runs this after the load has
        // started, so MarkWebClient may later change the visibility set here.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            marksProBar.setVisibility(View.INVISIBLE);
            marksLoadText.setVisibility(View.INVISIBLE);
            markWeb.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            marksProBar.setVisibility(View.INVISIBLE);
            marksLoadText.setVisibility(View.VISIBLE);
            marksLoadText.setText("Please check your connection...");
            markWeb.setVisibility(View.INVISIBLE);
        }

    }
}
