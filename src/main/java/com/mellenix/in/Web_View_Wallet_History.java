/*
 * Shows the logged-in user's wallet history as a web page addressed by their session user id. A
 * progress bar is visible while each page loads, and Back returns to MyWallet.
 */
package com.mellenix.in;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Web_View_Wallet_History extends Activity {
    public WebView webView;
    public SessionManager sessionManager;
    public String userId;
    public ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, opens MyWallet and closes this screen.
        Intent intent  =new Intent(this, MyWallet.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_wallet_history);
        webView = (WebView) findViewById(R.id.webgetbussiness);
        sessionManager = new SessionManager(Web_View_Wallet_History.this);
        userId = sessionManager.getUserDetails().get("eid");

        progressBar=findViewById(R.id.loadingBar);

        // Shows the progress bar at every page start, raised above the web view with bringToFront,
        // and hides it when the page finishes. Setting a client also keeps link navigation inside
        // this WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The session user id is appended as the last path segment. JavaScript is enabled just
        // before loading so the page's scripts run.
        webView.loadUrl("https://www.payments-backend.example/recharge/App_json/user_wallet_history/"+userId);
    }
}
