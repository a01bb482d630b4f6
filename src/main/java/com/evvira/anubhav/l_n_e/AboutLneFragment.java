/*
 * Shows a web page's first card-body section inside a WebView, as the first tab of the About Us
 * pager. onCreateView sets up the WebView and starts AboutLneBackground, which fetches the page
 * with Jsoup off the main thread, cuts the body down to that card and posts the result through
 * aboutLneUiHandler to the WebView. AboutLneWebClient swaps the progress bar and loading text for
 * the WebView as each page starts and finishes. onStart shows a connection message instead when
 * neither mobile nor Wi-Fi is connected, and the floating button reloads everything by detaching
 * and reattaching the fragment.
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

public class AboutLneFragment extends Fragment {

    // Widgets
    private FloatingActionButton aboutLneRef;
    private TextView aboutLneLoadText;
    private ProgressBar aboutLneProBar;
    private WebView aboutLneWeb;
    private View aboutLneView;

    // Managed attributes
    private Handler aboutLneUiHandler = new Handler();

    /**
     * Set by showNetworkInfo on each onStart; true when mobile or Wi-Fi reported CONNECTED at that
     * moment.
     */
    private boolean connected = false;

    public AboutLneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflater
        aboutLneView = inflater.inflate(R.layout.fragment_about_lne, container, false);

        // Widgets
        aboutLneProBar = aboutLneView.findViewById(R.id.about_lne_pro_bar);
        aboutLneLoadText = aboutLneView.findViewById(R.id.about_lne_load_text);
        aboutLneWeb = aboutLneView.findViewById(R.id.about_frag_web);
        aboutLneWeb.getSettings().setJavaScriptEnabled(true);
        aboutLneWeb.getSettings().setEnableSmoothTransition(true);
        // Applies the remaining storage and cache settings before the client is attached and
        // before any content is loaded.
        improvePerformance();
        // The client has to be attached before the background task posts its content, so that its
        // start and finish callbacks drive the loading widgets.
        aboutLneWeb.setWebViewClient(new AboutLneWebClient());
        // Executing thread
        new AboutLneBackground().execute();

        aboutLneRef = aboutLneView.findViewById(R.id.about_lne_ref);
        aboutLneRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilding the view also starts a fresh fetch of the page.
                refresh();
            }
        });

        return aboutLneView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the widgets it toggles already exist; the WebViewClient
        // callbacks override these visibilities later, once a page loads.
        showNetworkInfo();
    }

    private class AboutLneWebClient extends WebViewClient {

        /**
         * Loads any clicked link in this same WebView instead of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        /**
         * Handles links the same way through the request-based callback, which exists only from
         * Lollipop on.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return false;
        }

        /**
         * Hides the WebView and shows the loading widgets while any page is loading, including
         * every link that is followed.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Visibility
            aboutLneProBar.setVisibility(View.VISIBLE);
            aboutLneLoadText.setVisibility(View.VISIBLE);
            aboutLneWeb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Visibility
            aboutLneWeb.setVisibility(View.VISIBLE);
            aboutLneLoadText.setVisibility(View.INVISIBLE);
            aboutLneProBar.setVisibility(View.INVISIBLE);
        }
    }

    private class AboutLneBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread because Jsoup's network fetch must not block the main
            // thread.
            getAbout();
            return null;
        }

        private void getAbout() {
            Document aboutLneDoc;
            try {
                // Keep only the first card body of the page
                aboutLneDoc = Jsoup.connect("https://www.coaching-site.example/").get();
                // The attribute selector compares the whole class value, so it matches only divs
                // whose class is exactly card-body and not divs with extra classes; first()
                // returns null when none match.
                Element aboutLneCard = aboutLneDoc.select("div[class=card-body]").first();
                // Without one the page is left as on a failed fetch.
                if (aboutLneCard == null) {
                    return;
                }
                // The head is kept, so styles and scripts the page references still apply to the
                // card; a page with three cards ends up with only the first one inside an
                // otherwise unchanged document.
                aboutLneDoc.body().empty().append(aboutLneCard.toString());
                final String retrievedAboutLne = aboutLneDoc.toString();
                // A WebView may only be touched on the main thread, so the load is posted to the
                // handler that was created along with the fragment.
                aboutLneUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Using the page location as the base URL lets relative links and
                        // resources inside the card resolve against the fetched site.
                        aboutLneWeb.loadDataWithBaseURL(aboutLneDoc.location(), retrievedAboutLne, "text/html", "UTF-8", null);
                    }
                });
            } catch (IOException e) {
                // A failed fetch is only logged; the WebView stays empty and the widgets keep
                // whatever state onStart or the client last gave them.
                e.printStackTrace();
            }
        }
    }

    /**
     * Tunes the WebView's storage and caching; LOAD_CACHE_ELSE_NETWORK serves cached resources
     * when they exist, even expired ones, and uses the network only otherwise.
     */
    private void improvePerformance() {
        WebSettings webSettings = aboutLneWeb.getSettings();
        webSettings.setDatabaseEnabled(true);
        aboutLneWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        aboutLneWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        aboutLneWeb.getSettings().setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setSaveFormData(true);
    }

    private void refresh() {
        // Detaching and reattaching the same instance destroys and recreates its view, so
        // onCreateView runs again with new widgets and a new background fetch.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    private void showNetworkInfo() {
        ConnectivityManager connMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Counts as connected if mobile or Wi-Fi reports CONNECTED. A device
        // may lack one of them, in which case its info is null.
        NetworkInfo mobile = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() ==
                        NetworkInfo.State.CONNECTED)) {
            connected = true;
            // When connected, the loading widgets are hidden here and shown again by onPageStarted
            // once content begins to load.
            aboutLneProBar.setVisibility(View.INVISIBLE);
            aboutLneLoadText.setVisibility(View.INVISIBLE);
            aboutLneWeb.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            aboutLneProBar.setVisibility(View.INVISIBLE);
            aboutLneLoadText.setVisibility(View.VISIBLE);
            aboutLneLoadText.setText("Please check your connection...");
            aboutLneWeb.setVisibility(View.INVISIBLE);
        }

    }
}
