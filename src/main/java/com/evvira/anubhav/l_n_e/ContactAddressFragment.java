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

/**
 * Shows the second "col-sm-6" block of the contact page in a WebView, with a spinner and a
 * connection message around it. The branch office tabs show later blocks through blockIndex.
 */
public class ContactAddressFragment extends Fragment {
    private WebView addressFragWeb;
    private TextView conAddLoadText;
    private View addressView;
    private FloatingActionButton addref;
    private ProgressBar conAddProBar;
    /**
     * The handler is bound to the looper of the thread that builds the fragment. The fetch posts
     * through it so the WebView is only touched on that thread.
     */
    private Handler addressUiHandler= new Handler();
    private boolean connected;

    public ContactAddressFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        addressView = inflater.inflate(R.layout.fragment_contact_address, container, false);
        conAddProBar = addressView.findViewById(R.id.con_add_pro_bar);
        conAddLoadText = addressView.findViewById(R.id.con_add_load_text);


        addressFragWeb = addressView.findViewById(R.id.address_frag_web);
        addressFragWeb.getSettings().setJavaScriptEnabled(true);  //enable javascript
        addressFragWeb.getSettings().setEnableSmoothTransition(true);
        improvePerformance();

        addressFragWeb.setWebViewClient(new AddressFragWebClient());   //sets the web client to our own defined
        // The download starts on every view creation, so each refresh or recreated page fetches
        // the contact page again.
        new AddressFragBackground().execute();

        addref = addressView.findViewById(R.id.con_add_ref);

        addref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        return addressView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // This runs after onCreateView, so when offline the connection message replaces the
        // layout's initial state. A failed fetch only prints a stack trace, so the message stays.
        showNetworkInfo();
    }

    // will display the address and contact number
    private class AddressFragBackground extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            getAddress();
            return null;
        }
        private void getAddress() {
            try {
                Document doc = Jsoup.connect("https://www.lnepatna.org/contact_us").get();
                // Needs more matches than blockIndex(). With fewer, get throws
                // IndexOutOfBoundsException, and the handler leaves the page as on a failed fetch.
                Element contactdiv = doc.select("div[class=col-sm-6]").get(blockIndex());
                // Keeps the original head but leaves only the chosen block in the body. For
                // example, with four matching blocks only the one at blockIndex() is shown.
                doc.body().empty().append(contactdiv.toString());
                final String content = doc.toString();
                // The document is built on the worker thread, and loading it into the WebView is
                // handed back through the handler.
                addressUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addressFragWeb.loadDataWithBaseURL(doc.location(),content,"text/html","UTF-8",null);
                    }
                });

            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    //to customize the various states of page by using AddressFragWebClient
    private class AddressFragWebClient extends WebViewClient{
        //this method will allow opening other links from webview in our app instead of default browser
    @SuppressWarnings("deprecation")
    @Override
    //a very simple call back mechanism
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return false;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    //a very simple call back mechanism
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return false;
    }

    //this method used to show a spinner on the user screen while the page is loading
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The WebView stays hidden until onPageFinished, so the user never sees a partly loaded
        // page.
        conAddProBar.setVisibility(View.VISIBLE);
        conAddLoadText.setVisibility(View.VISIBLE);
        addressFragWeb.setVisibility(View.INVISIBLE);
    }

    //this method used to hide spinner when the page stops loading
    @Override
    public void onPageFinished(WebView view, String url) {
        addressFragWeb.setVisibility(View.VISIBLE);
        conAddLoadText.setVisibility(View.INVISIBLE);
        conAddProBar.setVisibility(View.INVISIBLE);
    }
}

    /**
     * Position of the shown block among the page's "col-sm-6" blocks: the second, the address.
     */
    protected int blockIndex() {
        return 1;
    }

    //method used to set cache control and improve the performance
    private void improvePerformance() {
        final WebSettings webSettings = addressFragWeb.getSettings();
        webSettings.setDatabaseEnabled(true);
        addressFragWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached resources are used even when stale, and the network only when nothing is cached.
        addressFragWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //use cached data when available
        addressFragWeb.getSettings().setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(true);
    }

    private void refresh(){
        // Detaching and reattaching re-creates this fragment's view, which reruns onCreateView and
        // so starts a new download.
        getFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }

    //to check the network connectivity of the user
    private void showNetworkInfo(){
        ConnectivityManager connMgr= (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile= connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi= connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // a device may lack one of the network types, in which case its info is null
        if ((mobile!=null && mobile.getState()==NetworkInfo.State.CONNECTED)
                || (wifi!=null && wifi.getState()==NetworkInfo.State.CONNECTED))
        {
            connected=true;
            conAddProBar.setVisibility(View.INVISIBLE);
            conAddLoadText.setVisibility(View.INVISIBLE);
            addressFragWeb.setVisibility(View.VISIBLE);
        }
        else{
            connected=false;
            conAddProBar.setVisibility(View.INVISIBLE);
            conAddLoadText.setVisibility(View.VISIBLE);
            conAddLoadText.setText("Please check your connection...");
            addressFragWeb.setVisibility(View.INVISIBLE);
        }
    }
}
