/*
 * Fetches a jobs web page on a background thread with Jsoup, cuts its body down to the first
 * panel-body block, and shows the result in a WebView. onCreateView sets up the WebView's settings
 * and client, starts the AsyncTask and wires the refresh button. The finished HTML returns to the
 * main thread through a Handler created with the fragment. onStart sets the progress, text and
 * WebView visibility from mobile and Wi-Fi state, and the web client's page callbacks switch them
 * again as pages load. Refresh detaches and re-attaches the fragment, which rebuilds the view and
 * starts a new fetch.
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
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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

public class jobsFragment extends Fragment
{
    private View jobsView;
    private WebView jobsWeb;
    private ProgressBar jobsProBar;
    private TextView jobsLoadText;
    private FloatingActionButton jobsRef;
    private boolean connected = false;
    /**
     * This handler is created when the fragment is constructed on the main thread, so it is bound
     * to the main looper. getJobs posts its WebView call through it because views may only be
     * touched on that thread.
     */
    private Handler jobsUiHandler = new Handler();

    public jobsFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        jobsView = inflater.inflate(R.layout.fragment_jobs, container, false);
        jobsProBar = jobsView.findViewById(R.id.jobs_pro_bar);
        jobsLoadText = jobsView.findViewById(R.id.jobs_load_text);
        jobsWeb = jobsView.findViewById(R.id.jobs_web);
        jobsWeb.getSettings().setJavaScriptEnabled(true);
        jobsWeb.getSettings().setEnableSmoothTransition(true);
        // Settings are applied before the client is set and before any content is loaded.
        improvePerformance();
        jobsWeb.setWebViewClient(new JobsWebClient());
        // The fetch runs off the main thread because Jsoup's connect().get() does blocking network
        // I/O, which Android does not allow on the main thread.
        JobsBackground jobsBackground = new JobsBackground();
        jobsBackground.execute();
        jobsRef = jobsView.findViewById(R.id.jobs_ref);
        jobsRef.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                refresh();
            }
        });
        return jobsView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        showNetworkInfo();
    }

    private class JobsWebClient extends WebViewClient
    {
        /**
         * Clicked links are loaded in this same WebView rather than handed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return false;
        }

        /**
         * This is the same handling for the request-based variant that the platform calls from
         * Lollipop onward.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            view.loadUrl(request.getUrl().toString());
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Every page that starts loading, including followed links, hides the WebView until
            // onPageFinished runs.
            jobsProBar.setVisibility(View.VISIBLE);
            jobsLoadText.setVisibility(View.VISIBLE);
            jobsWeb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            jobsWeb.setVisibility(View.VISIBLE);
            jobsLoadText.setVisibility(View.INVISIBLE);
            jobsProBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Either type in CONNECTED state counts as online. A null NetworkInfo, meaning the device has
     * no such network type, counts as offline.
     */
    private void showNetworkInfo()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo data = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((data != null && data.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED))
        {
            connected = true;
            jobsProBar.setVisibility(View.INVISIBLE);
            jobsLoadText.setVisibility(View.INVISIBLE);
            jobsWeb.setVisibility(View.VISIBLE);
        }
        else
        {
            connected = false;
            jobsProBar.setVisibility(View.INVISIBLE);
            jobsLoadText.setVisibility(View.VISIBLE);
            jobsLoadText.setText("Please check your connection...");
            jobsWeb.setVisibility(View.INVISIBLE);
        }
    }


    // Rebuilds the fragment's view by detaching and re-attaching it
    private void refresh()
    {
        // Re-running onCreateView also starts a new JobsBackground, so each tap makes a new
        // network request.
        getFragmentManager().beginTransaction().detach(jobsFragment.this).attach(jobsFragment.this).commit();
    }

    /**
     * No progress or result values are used. doInBackground returns null, and the page reaches the
     * UI through jobsUiHandler rather than onPostExecute.
     */
    private class JobsBackground extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            getJobs();
            return null;
        }

        // Fetches the jobs page, keeps only the panel body and shows it in the WebView
        private void getJobs()
        {
            try
            {
                // This is a blocking GET that parses the response into a Document. A network
                // failure or HTTP error status throws IOException, which is caught below.
                Document document = Jsoup.connect("https://www.institute.example/jobs/").get();
                // The attribute selector matches only divs whose class attribute is exactly
                // panel-body, so a div with more classes does not match. Only the first match is
                // kept.
                Element jobsContent = document.select("div[class=panel-body]").first();
                // With none the page is left as on a failed fetch.
                if (jobsContent == null)
                {
                    return;
                }
                // The head stays, and the page's address is the base URL, so the page's own
                // stylesheets and scripts still apply to the kept block.
                document.body().empty().append(jobsContent.toString());
                // The page is serialized here on the background thread, so the posted Runnable
                // only passes a finished string to the WebView.
                final String output = document.toString();
                jobsUiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This runs on the main thread. Relative links inside the kept block
                        // resolve against document.location(), the fetched page's address.
                        jobsWeb.loadDataWithBaseURL(document.location(), output, "text/html", "UTF-8", null);
                    }
                });
            }
            catch (IOException e)
            {
                // A failure is only logged. Nothing is loaded, and the views keep the visibility
                // that onStart set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns on database, DOM storage, app cache and form saving. LOAD_CACHE_ELSE_NETWORK uses a
     * cached resource whenever one exists, even an expired one, and goes to the network only
     * otherwise.
     */
    private void improvePerformance()
    {
        WebSettings settings = jobsWeb.getSettings();
        settings.setDatabaseEnabled(true);
        jobsWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        jobsWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        jobsWeb.getSettings().setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With a wide viewport, the page lays out to the width its viewport meta tag declares
        // rather than the WebView's width.
        settings.setUseWideViewPort(true);
        settings.setEnableSmoothTransition(true);
        settings.setSaveFormData(true);
    }
}
