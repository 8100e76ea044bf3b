/*
 * Shows the terms of use in a WebView by loading a PDF link through the Google Docs viewer, with a
 * blocking progress dialog while pages load. onCreate records the current app language. Every
 * onResume rebuilds the back button, dialog and WebView settings and reloads the page. Leaving
 * through the back arrow or system back writes the recorded language back with LocaleHelper before
 * finishing. With no connection only a toast is shown and nothing loads.
 */
package com.obdetro.kavalansos.signup.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;

import core.AppUtils;
import core.DataStore;
import core.LocaleHelper;

public class TermsAndCondition extends AppCompatActivity implements View.OnClickListener {

    private DataStore dataStore;
    private  WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Language captured in onCreate and written back through LocaleHelper when the screen is left.
     */
    private String currentLanguage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_termsandconditions);
            resetFontScale(getResources().getConfiguration());
            currentLanguage = LocaleHelper.getLanguage(this);
            Log.v("Lang", currentLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume fetches the document again whenever the user returns to this
        // screen.
        loadTerms();
    }

    private void loadTerms() {
        dataStore = DataStore.getInstance(this);
        webView = findViewById(R.id.webview);
        ImageView backButton = findViewById(R.id.back_terms_and_conditions);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("Lang after", currentLanguage);

                LocaleHelper.setLanguage(TermsAndCondition.this, currentLanguage);
                finish();
            }
        });
        // A dialog still showing from a load that a pause cut short goes before its replacement.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A fresh dialog per load that neither back nor outside taps can cancel.
        // TermsWebViewClient shows and dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Check network availability and display message to the user.
        if (!AppUtils.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        // JavaScript is on for the viewer page. Wide viewport and overview mode fit the page to
        // the screen width, and zoom works by gesture only because the built-in controls are off.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        String tocLink = null;
        // Falls back to the built-in link when DataStore holds none.
        if (dataStore.getShareContentTocLink() == null) {
            tocLink = "http://terms.example/terms_of_use.pdf";
        } else {
            tocLink = dataStore.getShareContentTocLink();
        }
        Log.v("TOC", tocLink);

        webView.getSettings().setJavaScriptEnabled(true);

        // The PDF link is URL-encoded so its own "?" and "&" stay inside the viewer's url
        // parameter instead of becoming extra viewer parameters.
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url="
                + Uri.encode(tocLink));
        webView.setWebViewClient(new TermsWebViewClient());

    }

    /**
     * The progress dialog shows when a page starts and is dismissed when it finishes. Because it can't be
     * cancelled, it blocks the screen until loading ends.
     */
    private class TermsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.myprofile_tv_male:
                    LocaleHelper.setLanguage(TermsAndCondition.this, currentLanguage);
                    finish();
                    onBackPressed();
                    break;
            }
        }
        catch (Exception ex) {
            Log.d("TermsAndConditions:", "onClick: " + ex.getMessage());
        }
    }

    /**
     * Overridden so system back also writes the saved language back before finishing, as the
     * on-screen back arrow does.
     */
    @Override
    public void onBackPressed() {
        Log.v("Lang after", currentLanguage);
        LocaleHelper.setLanguage(TermsAndCondition.this, currentLanguage);
        finish();
    }

    /**
     * Same font pinning as in Register: font scale 1 and scaledDensity equal to density, so text
     * ignores the system font size.
     */
    public void resetFontScale(Configuration configuration) {

        try{
            configuration.fontScale = 1;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
