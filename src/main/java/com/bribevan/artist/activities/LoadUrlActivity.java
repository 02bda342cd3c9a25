/*
 * Shows a web page whose URL arrives in the pagesId extra, with a loading dialog until the page
 * finishes. When offline it shows a no-internet dialog instead, whose Retry reaches onClick, which
 * dismisses it and tries the load again. The toolbar title is chosen once in init from the URL.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;

public class LoadUrlActivity extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    Dialog loadingDialog, noInternetDialog;
    /**
     * Empty until init copies the extra, and stays empty when the extra is absent.
     */
    String pageUrl = "";
    MyDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_url);

        init();

        callGetTermsOfServices();
    }

    public void init() {
        webView = findViewById(R.id.webView);
        myDialog = new MyDialog(this);

        if (getIntent().hasExtra("pagesId")) {
            pageUrl = getIntent().getStringExtra("pagesId");
        }
        // Only the exact terms URL gives the terms title; any other value, including an empty one,
        // gives the privacy title.
        SetUpToolbar.setToolbar(this, pageUrl.equals(Constants.BASE_URL + "/terms-condition") ? "Terms and Conditions" : "Privacy Policy" , true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtRetry :
                noInternetDialog.dismiss();
                callGetTermsOfServices();
                break;
        }
    }

    private void callGetTermsOfServices() {

        if (CheckNetwork.isConnected(getApplicationContext())){
            // Shown before loading starts; the client's onPageFinished dismisses it.
            loadingDialog = myDialog.showLoadingDialog();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            // Keeps links inside this WebView by loading them itself and returning true.
            // onPageFinished runs for each page that finishes, and the isShowing check makes the
            // later calls do nothing.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            });

            webView.loadUrl(pageUrl);

        } else {
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = noInternetDialog.findViewById(R.id.txtRetry);

            txtRetry.setOnClickListener(this);
        }
    }

    public class WebViewController extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
