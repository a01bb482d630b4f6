/*
 * Shows the mission section of a college web page. A background task downloads the page with
 * Jsoup, keeps one section and passes the trimmed HTML to the WebView through a Handler.
 * MissionWebClient shows a progress bar and loading text while that HTML loads. The floating
 * button refreshes by rebuilding the fragment's view, which starts a new download. onStart checks
 * mobile and Wi-Fi state and shows either the WebView or a connection message.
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

public class MissionFragment extends Fragment {

    private WebView missionWeb;
    private ProgressBar missProBar;
    private TextView missLoadText;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * background task posts the WebView load through it because WebView calls must not run on the
     * AsyncTask worker thread.
     */
    private Handler missionUiHandler = new Handler();
    private boolean connected = false;

    private View missionView;
    private FloatingActionButton missRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        missionView = inflater.inflate(R.layout.fragment_mission, container, false);
        missProBar = missionView.findViewById(R.id.miss_pro_bar);
        missLoadText = missionView.findViewById(R.id.miss_load_text);
        missionWeb = missionView.findViewById(R.id.misison_frag_web);
        missionWeb.getSettings().setJavaScriptEnabled(true);
        missionWeb.getSettings().setEnableSmoothTransition(true);
        improvePerformance();

        // The client is set before the download starts, so the later loadDataWithBaseURL already
        // triggers the progress callbacks.
        missionWeb.setWebViewClient(new MissionWebClient());

        // A new task starts on every onCreateView, including each refresh. If the fetch fails,
        // only the stack trace is printed and nothing is loaded into the WebView.
        new MissionBackground().execute();

        missRef = missionView.findViewById(R.id.miss_ref);
        missRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        return missionView;
    }

    @Override
    public void onStart() {
        super.onStart();
        showNetworkInfo();
    }
    private void improvePerformance () {
        WebSettings webSettings = missionWeb.getSettings();
        webSettings.setDatabaseEnabled(true);
        missionWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        missionWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        missionWeb.getSettings().setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setSaveFormData(true);
    }

    private class MissionBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getMission();
            return null;
        }

        private void getMission() {
            try {
                // Jsoup.connect(...).get() is a blocking HTTP GET that parses the reply into a
                // Document. Network and HTTP failures come out as IOException and are caught
                // below.
                Document mission = Jsoup.connect("https://www.college.example/mission_vission").get();
                // Keep only the mission section of the page
                Element mis_sec = mission.select("div[class=container-fluid]").first();
                // The selector matches only divs whose class attribute is exactly container-fluid,
                // so divs with extra classes are ignored. With none, first() returns null and the
                // page is left as on a failed fetch. Only the body is cleared, and the head stays.
                if (mis_sec == null) {
                    return;
                }
                // After the body is cleared, the kept section is its only child. It is appended as
                // serialized HTML, which Jsoup parses back into nodes.
                mission.body().empty();
                mission.body().append(mis_sec.toString());

                // The document is serialized on the worker thread, so the posted Runnable only
                // passes a finished string to the WebView.
                final String content = mission.toString();

                missionUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Using the fetched page's URL as the base URL lets relative stylesheet,
                        // image and link paths in the kept HTML resolve against the site.
                        missionWeb.loadDataWithBaseURL(mission.location(), content, "text/html", "UTF-8", null);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    private class MissionWebClient extends WebViewClient {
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
            missProBar.setVisibility(View.VISIBLE);
            missLoadText.setVisibility(View.VISIBLE);
            missionWeb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This client has no error flag, so every finished load shows the WebView.
            missionWeb.setVisibility(View.VISIBLE);
            missLoadText.setVisibility(View.INVISIBLE);
            missProBar.setVisibility(View.INVISIBLE);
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
        // else branch and its message.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            missProBar.setVisibility(View.INVISIBLE);
            missLoadText.setVisibility(View.INVISIBLE);
            missionWeb.setVisibility(View.VISIBLE);

        } else {
            connected = false;
            missProBar.setVisibility(View.INVISIBLE);
            missLoadText.setVisibility(View.VISIBLE);
            missLoadText.setText("Please check your connection...");
            missionWeb.setVisibility(View.INVISIBLE);

        }
    }
}
