/*
 * Shows a trademark PDF in a WebView by loading an HTML iframe string, and swaps a progress bar
 * and loading text with the WebView while it loads. onCreateView builds the view and starts the
 * load. onStart then checks mobile and Wi-Fi state and sets the three views' visibility, showing a
 * connection message when neither network is connected. The floating button rebuilds the whole
 * view with a detach/attach transaction, which runs onCreateView again and so repeats the load.
 */
package com.evvira.anubhav.l_n_e;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TrademarkFragment extends Fragment
{
    private View trademarkView;
    private WebView trademarkWeb;
    private ProgressBar tradeProBar;
    private TextView tradeLoadText;
    /**
     * Set to true or false by showNetworkInfo on each onStart.
     */
    private boolean connected = false;
    private FloatingActionButton tradRef;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TrademarkFragment()
    {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        trademarkView = inflater.inflate(R.layout.fragment_trademark, container, false);
        tradeProBar = trademarkView.findViewById(R.id.trade_pro_bar);
        tradeLoadText = trademarkView.findViewById(R.id.trade_load_text);
        trademarkWeb = trademarkView.findViewById(R.id.trademark_frag_web);
        trademarkWeb.getSettings().setJavaScriptEnabled(true);
        trademarkWeb.getSettings().setEnableSmoothTransition(true);
        // The client is set before loading so that its onPageStarted and onPageFinished callbacks
        // fire for this first load.
        trademarkWeb.setWebViewClient(new TrademarkWebClient());
        // The PDF is shown through the Google Docs viewer embedded in an iframe
        trademarkWeb.loadData("<iframe frameborder=\"0\" width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewerng/viewer?url=https://www.institute.example/storage/about_us/trademark.pdf&hl=en&embedded=true\"></iframe>", "text/html", null);

        tradRef = trademarkView.findViewById(R.id.trad_ref);
        tradRef.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap rebuilds the view from scratch, which loads the page again.
                refresh();
            }
        });

        return trademarkView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // This runs after onCreateView, so the view fields are set. Page loading is asynchronous,
        // so whichever runs last, this check or a web client callback, decides which views are
        // shown.
        showNetworkInfo();
    }

    // Rebuilds the fragment's view by detaching and re-attaching it
    private void refresh()
    {
        // commit is asynchronous, so the rebuild happens on a later main-thread pass. onStart also
        // runs again, which repeats the connection check.
        getFragmentManager().beginTransaction().detach(TrademarkFragment.this).attach(TrademarkFragment.this).commit();
    }

    /**
     * While a page loads, only the progress bar and text are visible. Once it finishes, only the
     * WebView is visible.
     */
    private class TrademarkWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            tradeProBar.setVisibility(View.VISIBLE);
            tradeLoadText.setVisibility(View.VISIBLE);
            trademarkWeb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            trademarkWeb.setVisibility(View.VISIBLE);
            tradeLoadText.setVisibility(View.INVISIBLE);
            tradeProBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only the mobile and Wi-Fi types are checked. A null NetworkInfo means the device lacks that
     * type and counts as not connected. For example, Wi-Fi CONNECTED with mobile null gives
     * connected.
     */
    private void showNetworkInfo()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo data = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((data != null && data.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED))
        {
            connected = true;
            tradeProBar.setVisibility(View.INVISIBLE);
            tradeLoadText.setVisibility(View.INVISIBLE);
            trademarkWeb.setVisibility(View.VISIBLE);
        }
        else
        {
            connected = false;
            tradeProBar.setVisibility(View.INVISIBLE);
            tradeLoadText.setVisibility(View.VISIBLE);
            tradeLoadText.setText("Please check your connection...");
            trademarkWeb.setVisibility(View.INVISIBLE);
        }
    }
}
