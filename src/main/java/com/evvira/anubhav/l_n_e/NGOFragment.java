/*
 * Shows one image from the college site in a WebView by loading a short HTML snippet that points
 * to it. NGOWebClient shows a progress bar and loading text in place of the WebView while the
 * snippet loads. The floating button refreshes by rebuilding the fragment's view, which loads the
 * snippet again. onStart shows either the WebView or a connection message, depending on mobile and
 * Wi-Fi state.
 */
package com.evvira.anubhav.l_n_e;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NGOFragment extends Fragment {

    private WebView ngoWeb;
    private ProgressBar ngoProBar;
    private TextView ngoLoadText;
    private Handler ngoUiHandler = new Handler();
    private boolean connected = false;

    private View ngoView;
    private FloatingActionButton ngoRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ngoView = inflater.inflate(R.layout.fragment_ngo, container, false);
        ngoProBar = ngoView.findViewById(R.id.ngo_pro_bar);
        ngoLoadText = ngoView.findViewById(R.id.ngo_load_text);
        ngoWeb = ngoView.findViewById(R.id.ngo_frag_web);

        // Only JavaScript and smooth transition are set here, so this WebView keeps its default
        // cache mode.
        WebSettings webSettings = ngoWeb.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setEnableSmoothTransition(true);
        ngoWeb.setWebViewClient(new NGOWebClient());
        // The snippet has no head. Its width and height of 100% size the image to the WebView's
        // page, and the WebView fetches the image from the network when the snippet renders.
        ngoWeb.loadData("<img src=\"https://www.college.example/storage/about_us/ngo.jpg\" id=\"ourngo\" class=\"img-responsive img-fluid\" width=\"100%\" height=\"100%\">", "text/html", null);
        ngoRef = ngoView.findViewById(R.id.ngo_ref);
        ngoRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        return ngoView;
    }

    @Override
    public void onStart() {
        super.onStart();
        showNetworkInfo();
    }
    private class NGOWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ngoProBar.setVisibility(View.VISIBLE);
            ngoLoadText.setVisibility(View.VISIBLE);
            ngoWeb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ngoWeb.setVisibility(View.VISIBLE);
            ngoLoadText.setVisibility(View.INVISIBLE);
            ngoProBar.setVisibility(View.INVISIBLE);
        }
    }
    private void refresh() {
        // Detaching and reattaching destroys and rebuilds the view, so onCreateView runs again and
        // reloads the snippet.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.detach(this).attach(this).commit();
    }
    private void showNetworkInfo() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network of either type in CONNECTED state counts, and null is checked because
        // getNetworkInfo can return it. For example, mobile null and Wi-Fi DISCONNECTED give the
        // else branch, which hides the WebView and shows the message.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            ngoProBar.setVisibility(View.INVISIBLE);
            ngoLoadText.setVisibility(View.INVISIBLE);
            ngoWeb.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            ngoProBar.setVisibility(View.INVISIBLE);
            ngoLoadText.setVisibility(View.VISIBLE);
            ngoLoadText.setText("Please check your connection...");
            ngoWeb.setVisibility(View.INVISIBLE);
        }

    }
}
