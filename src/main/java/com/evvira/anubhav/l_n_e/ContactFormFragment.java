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
 * Shows the first "card-body" block of the contact page in a WebView. The same page is downloaded
 * separately by the address tab.
 */
public class ContactFormFragment extends Fragment {
    private WebView contactFormWeb;
    private TextView formLoadText;
    /**
     * The handler is bound to the looper of the thread that builds the fragment. The fetch posts
     * through it so the WebView is only touched on that thread.
     */
    private Handler contactFormuiHandler= new Handler();
    private ProgressBar formProBar;
    private boolean connected=false;
    private FloatingActionButton formRef;
    private View formView;
    public ContactFormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        formView = inflater.inflate(R.layout.fragment_contact_form, container, false);

        formLoadText = formView.findViewById(R.id.con_form_load_text);
        formProBar = formView.findViewById(R.id.con_form_pro_bar);

        contactFormWeb = formView.findViewById(R.id.contact_form_web);
        contactFormWeb.getSettings().setJavaScriptEnabled(true);    //to enable javascript
        contactFormWeb.getSettings().setDomStorageEnabled(true);   //to enable DOM storage
        contactFormWeb.getSettings().setDatabaseEnabled(true);    //to use database sql
        contactFormWeb.getSettings().setEnableSmoothTransition(true);//to enable smooth transition
        improvePerformance();       //to set the cache and enable functional storage

        contactFormWeb.setWebViewClient(new FormWebClient());  //sets the web client to our own defined
        // The download starts on every view creation, so each refresh or recreated page fetches
        // the contact page again.
        new FormBackground().execute();

        formRef=formView.findViewById(R.id.con_form_ref);

        formRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        return formView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // This runs after onCreateView, so when offline the connection message replaces the
        // layout's initial state. A failed fetch only prints a stack trace, so the message stays.
        showNetworkInfo();      //to check the availability of user internet connection
    }

    private class FormBackground  extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            getForm();
            return null;
        }

        private void getForm() {
            try {
                Document doc = Jsoup.connect("https://www.lnepatna.org/contact_us").get();
                // first() returns null when nothing matches, and the page is then left as on a
                // failed fetch.
                Element formdiv = doc.select("div[class=card-body]").first();
                if (formdiv == null) {
                    return;
                }
                // Keeps the original head but leaves the chosen block as the body's only content.
                // Any other blocks on the page are dropped.
                doc.body().empty().append(formdiv.toString());
                final String content = doc.toString();
                // Jsoup runs on the worker thread, and loading the result into the WebView is
                // handed back through the handler.
                contactFormuiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        contactFormWeb.loadDataWithBaseURL(doc.location(), content, "text/html", "UTF-8", null);
                    }

                });
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    //web client that keeps links inside the app and toggles the loading views
    private class FormWebClient extends WebViewClient{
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
            // The WebView stays hidden until onPageFinished, so the form is never shown half
            // rendered.
            formProBar.setVisibility(View.VISIBLE);
            formLoadText.setVisibility(View.VISIBLE);
            contactFormWeb.setVisibility(View.INVISIBLE);
        }

        //this method used to hide spinner when the page stops loading
        @Override
        public void onPageFinished(WebView view, String url) {
            contactFormWeb.setVisibility(View.VISIBLE);
            formLoadText.setVisibility(View.INVISIBLE);
            formProBar.setVisibility(View.INVISIBLE);
        }
    }

    //method used to set cache control and improve the performance
    private void improvePerformance() {
        final WebSettings webSettings = contactFormWeb.getSettings();
        webSettings.setDatabaseEnabled(true);
        contactFormWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached resources are used even when stale, and the network only when nothing is cached.
        contactFormWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //use cached data when available
        contactFormWeb.getSettings().setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setSaveFormData(true);
    }
    //to refresh the current fragment
    private void refresh(){
        // Detaching and reattaching re-creates this fragment's view, which reruns onCreateView and
        // starts a new download.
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
            formProBar.setVisibility(View.INVISIBLE);
            formLoadText.setVisibility(View.INVISIBLE);
            contactFormWeb.setVisibility(View.VISIBLE);
        }
        else{
            connected=false;
            formProBar.setVisibility(View.INVISIBLE);
            formLoadText.setVisibility(View.VISIBLE);
            formLoadText.setText("Please check your connection...");
            contactFormWeb.setVisibility(View.INVISIBLE);
        }
    }

}
