/*
 * Contact screen with a back handler, a chat link opener and a terms dialog that loads a remote
 * page in a WebView. onCreate loads the layout, creates the session manager kept in the public
 * field, reads the stored mobile entry and then inspects the app's own signing certificate. WebTC
 * builds a cancellable dialog whose progress bar is driven by the page load callbacks of its
 * WebView client.
 */
package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.mellenix.in.R;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

public class ContactUs extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_contact_us);

        // The session manager is created with this activity as its context before any details are
        // read. The "mob" lookup on the returned HashMap yields null if that key is absent.
        sessionManager = new SessionManagerSpotMoneyC(ContactUs.this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        String mobile = user.get("mob");


        // Every step here sits inside one try. A missing package, an empty signatures array or a
        // key that is not RSA ends in a caught exception that is only printed, so the screen still
        // opens.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            // Reads the modulus of the first signing certificate's public key
            Signature signature = info.signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            RSAPublicKey k = (RSAPublicKey) c.getPublicKey();
            k.getModulus().hashCode();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public SessionManagerSpotMoneyC sessionManager;

    public void bk(View v){
        finish();
    }

    public void wa(View view){
        Uri uri = Uri.parse("https://wa.me/+910000000000");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);

        startActivity(intent);
    }

    public void WebTC(View v){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View views = getLayoutInflater().inflate(R.layout.sp_webtc,null);
            builder.setView(views);
            final AlertDialog dialog = builder.create();
            // The dialog is shown before the WebView is set up. Its views already exist because
            // they were inflated above, so the lookups and the page load still work after show.
            dialog.show();
            WebView webView = (WebView) views.findViewById(R.id.webv);
            final ProgressBar progressBar = (ProgressBar) views.findViewById(R.id.loadingBar);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());

            webView.setWebViewClient(new WebViewClient() {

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
            webView.loadUrl("https://payments.example/terms_condition.php");



            ImageView canc = (ImageView) views.findViewById(R.id.canc);
            canc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Back presses and outside touches also close this dialog, besides the close icon,
            // which dismisses it.
            dialog.setCancelable(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
