/*
 * Shows one block scraped from the jobs page in a WebView, with a spinner and a connection message
 * around it. onCreateView sets up the WebView and starts CompanyBackground, which downloads the
 * page with Jsoup off the UI thread, keeps only the second "panel-body" div in the body and posts
 * the trimmed HTML to the UI thread through compUiHandler. CompanyWebClient and showNetworkInfo
 * both switch the spinner, load text and WebView between visible and invisible, so whichever runs
 * last decides what is shown. The refresh button detaches and reattaches the fragment, which
 * rebuilds the view and repeats the whole sequence.
 */
package com.evvira.anubhav.l_n_e;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CompanyFragment extends Fragment {

    private View compView;
    private ProgressBar compProBar;
    private TextView compLoadText,jobsite;
    private WebView compWeb;
    /**
     * Built with the fragment, so it is bound to that thread's Looper; the background task posts
     * its WebView call here because the WebView must be used on the UI thread.
     */
    private Handler compUiHandler = new Handler();
    private boolean connected = false;
    private FloatingActionButton compRef;

    public CompanyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        compView = inflater.inflate(R.layout.fragment_company, container, false);
        compProBar = compView.findViewById(R.id.comp_pro_bar);
        compLoadText = compView.findViewById(R.id.comp_load_text);
        jobsite = compView.findViewById(R.id.jobsite);
        compWeb = compView.findViewById(R.id.comp_web);
        compWeb.getSettings().setJavaScriptEnabled(true); // enable javascript
        compWeb.getSettings().setEnableSmoothTransition(true);
        improvePerformance();

        compWeb.setWebViewClient(new CompanyWebClient());
        // Started on every view creation, so each refresh fetches the page again; the task touches
        // compWeb only inside its posted Runnable.
        new CompanyBackground().execute();

        compRef=compView.findViewById(R.id.comp_ref) ;

        compRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

       // Makes links in the jobsite text react to taps; without a movement method they show but
       // cannot be followed.
       jobsite.setMovementMethod(LinkMovementMethod.getInstance());


        return compView;

    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the views it toggles are already found, and after a refresh
        // it runs again on the new views.
        showNetworkInfo();
    }

    private void showNetworkInfo(){
        ConnectivityManager connMgr= (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile= connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi= connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // a device may lack one of the network types, in which case its info is null
        if ((mobile!=null && mobile.getState()==NetworkInfo.State.CONNECTED)
                || (wifi!=null && wifi.getState()==NetworkInfo.State.CONNECTED))
        {
            // Shows the WebView at once, even before content arrives; onPageStarted hides it again
            // when a load begins.
            connected=true;
            compProBar.setVisibility(View.INVISIBLE);
            compLoadText.setVisibility(View.INVISIBLE);
            compWeb.setVisibility(View.VISIBLE);
        }
        else{
            connected=false;
            compProBar.setVisibility(View.INVISIBLE);
            compLoadText.setVisibility(View.VISIBLE);
            compLoadText.setText("Please check your connection...");
            compWeb.setVisibility(View.INVISIBLE);
        }
    }


    private class CompanyWebClient extends WebViewClient{
        //this method will allow opening other links from webview in our app instead of default browser
        @SuppressWarnings("deprecation")
        @Override
        //a very simple call back mechanism
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        //a very simple call back mechanism
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return false;
        }

        //this method used to show a spinner on the user screen while the page is loading
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            compProBar.setVisibility(View.VISIBLE);
            compLoadText.setVisibility(View.VISIBLE);
            compWeb.setVisibility(View.INVISIBLE);
        }

        //this method used to hide spinner when the page stops loading
        @Override
        public void onPageFinished(WebView view, String url) {
            compWeb.setVisibility(View.VISIBLE);
            compLoadText.setVisibility(View.INVISIBLE);
            compProBar.setVisibility(View.INVISIBLE);
        }
    }

    private class CompanyBackground extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            getComp();
            return null;
        }
        private void getComp() {
            try {
                // get() blocks until the page is downloaded and parsed, which is why this runs in
                // doInBackground; network and HTTP errors end up in the IOException handler.
                Document doc = Jsoup.connect("https://www.lnepatna.org/jobs/").get();
                // Needs at least two matches. With fewer, get(1) throws IndexOutOfBoundsException,
                // and the handler below leaves the page as on a failed fetch.
                Element compdiv = doc.select("div[class=panel-body]").get(1);
                // Empties the body but keeps the head, so the site's stylesheets still apply to
                // the kept div. For example, with three panel-body divs the body ends up holding
                // only the second.
                doc.body().empty().append(compdiv.toString());
                final String content = doc.toString();
                compUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // doc.location() is the fetched URL, used as base so relative links and
                        // images in the block resolve against the jobs page.
                        compWeb.loadDataWithBaseURL(doc.location(), content, "text/html", "UTF-8", null);
                    }

                });
            } catch (IOException | IndexOutOfBoundsException e) {
                // Nothing is posted on failure, so the WebView gets no content and the views stay
                // as showNetworkInfo left them.
                e.printStackTrace();
            }
        }
    }

    private void refresh(){
        // Detaching destroys the view and reattaching creates it again, so onCreateView and
        // onStart run anew: fresh views, a new fetch and a new connection check.
        getFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }
    //method used to set cache control and improve the performance
    private void improvePerformance() {
        final WebSettings webSettings = compWeb.getSettings();
        webSettings.setDatabaseEnabled(true);
        compWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // In this mode a cached copy is used even when expired, so a stored page can show without
        // the network.
        compWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //use cached data when available
        compWeb.getSettings().setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setSaveFormData(true);
    }

}
