/*
 * Shows the news section of a college home page, with three link text views beside it. A
 * background task downloads the page with Jsoup, keeps the second card body and passes the trimmed
 * HTML to the WebView through a Handler. NewsWebClient shows a progress bar and loading text while
 * that HTML loads. The floating button refreshes by rebuilding the fragment's view, which starts a
 * new download. onStart checks mobile and Wi-Fi state and shows either the WebView or a connection
 * message.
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
import android.support.v4.app.FragmentTransaction;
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

public class NewsFragment extends Fragment {

    private WebView newsWeb;
    private ProgressBar newsProBar;
    /**
     * No text is set on fullsite, fbpage or ytchannel here; onCreateView only makes the links in
     * their text respond to taps.
     */
    private TextView newsLoadText, fullsite, fbpage, ytchannel;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. getNews
     * posts the WebView load through it because WebView calls must not run on the AsyncTask worker
     * thread.
     */
    private Handler newsUiHandler = new Handler();
    private boolean connected = false;

    private View newsView;
    private FloatingActionButton newsRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        newsView = inflater.inflate(R.layout.fragment_news, container, false);
        newsProBar = newsView.findViewById(R.id.news_pro_bar);
        newsLoadText = newsView.findViewById(R.id.news_load_text);
        fullsite = newsView.findViewById(R.id.fullsite);
        fbpage = newsView.findViewById(R.id.fbpage);
        ytchannel = newsView.findViewById(R.id.ytchannel);
        newsWeb = newsView.findViewById(R.id.news_frag_web);
        newsWeb.getSettings().setJavaScriptEnabled(true);
        newsWeb.getSettings().setEnableSmoothTransition(true);
        improvePerformance();
        // The client is set before the download starts, so the later loadDataWithBaseURL triggers
        // the progress callbacks.
        newsWeb.setWebViewClient(new NewsWebClient());

        // A new task starts on every onCreateView, including each refresh. If the fetch fails,
        // only a stack trace is printed and nothing is loaded into the WebView.
        new NewsBackground().execute();

        newsRef = newsView.findViewById(R.id.news_ref);
        newsRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // LinkMovementMethod makes link spans in these views' text respond to taps. Without it, a
        // link is drawn but does nothing when tapped.
        fullsite.setMovementMethod(LinkMovementMethod.getInstance());
        fbpage.setMovementMethod(LinkMovementMethod.getInstance());
        ytchannel.setMovementMethod(LinkMovementMethod.getInstance());
        return newsView;
    }

    @Override
    public void onStart() {
        super.onStart();
        showNetworkInfo();

    }
    private void improvePerformance () {
        WebSettings webSettings = newsWeb.getSettings();
        webSettings.setDatabaseEnabled(true);
        newsWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, and goes to the
        // network only when nothing is cached.
        newsWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        newsWeb.getSettings().setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setSaveFormData(true);
    }

    private class NewsBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getNews();
            return null;
        }
        private void getNews() {
            try {
                // Jsoup.connect(...).get() is a blocking HTTP GET that parses the home page into a
                // Document. Network and HTTP failures come out as IOException.
                Document news = Jsoup.connect("https://www.college.example/").get();
                // Keep only the second card body, which holds the news
                Element new_sec = news.select("div[class=card-body]").get(1);
                // get(1) picks the second match, so the page needs at least two divs whose class
                // is exactly card-body. With fewer, get(1) throws IndexOutOfBoundsException, and the
                // page is left as on a failed fetch. Only the body is replaced, and the head stays.
                news.body().empty();
                // The kept card is appended as serialized HTML, which Jsoup parses back into nodes
                // as the body's only child.
                news.body().append(new_sec.toString());

                final String content = news.toString();

                newsUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Using the fetched page's URL as the base URL lets relative stylesheet,
                        // image and link paths in the kept card resolve against the site.
                        newsWeb.loadDataWithBaseURL(news.location(), content, "text/html", "UTF-8", null);
                    }
                });
            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
    private class NewsWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Followed links load inside this WebView. Devices before Lollipop call the String
            // overload, and later ones call the request overload.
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
            newsProBar.setVisibility(View.VISIBLE);
            newsLoadText.setVisibility(View.VISIBLE);
            newsWeb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This client has no error flag, so every finished load shows the WebView.
            newsWeb.setVisibility(View.VISIBLE);
            newsLoadText.setVisibility(View.INVISIBLE);
            newsProBar.setVisibility(View.INVISIBLE);
        }
    }
    private void refresh() {
        // Detaching and reattaching rebuilds the view, so onCreateView runs again and starts a new
        // download task.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.detach(this).attach(this).commit();
    }
    private void showNetworkInfo() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network of either type in CONNECTED state counts, and null is checked because
        // getNetworkInfo can return it. For example, mobile null and Wi-Fi DISCONNECTED give the
        // else branch. The link text views are not changed by either branch.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            newsProBar.setVisibility(View.INVISIBLE);
            newsLoadText.setVisibility(View.INVISIBLE);
            newsWeb.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            newsProBar.setVisibility(View.INVISIBLE);
            newsLoadText.setVisibility(View.VISIBLE);
            newsLoadText.setText("Please check your connection...");
            newsWeb.setVisibility(View.INVISIBLE);
        }

    }
}
