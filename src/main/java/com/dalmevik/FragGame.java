/*
 * Hosts a JavaScript-enabled WebView that loads a remote page for the stored user id.
 * onActivityCreated sets the title and back icon once, then initViews finds the WebView and
 * progress bar, setUpWebView enables JavaScript, starts the load and installs a WebViewClient, and
 * last a WebChromeClient feeds load progress into the bar. The WebViewClient shows the bar when a
 * page starts, hides it when the page finishes, and turns certificate errors into a dialog whose
 * buttons cancel the load.
 */
package com.dalmevik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmevik.commonutility.PreferenceConnector;

public class FragGame extends Fragment {

    /**
     * Guards the setup in onActivityCreated so the WebView is configured and loaded once per
     * fragment instance.
     */
    private boolean mAlreadyLoaded;
    private Context aiContext;
    private View rootView;

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the WebView keeps its loaded page when the
        // fragment view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_game, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            aiContext = getActivity();

            ((TextView) rootView.findViewById(R.id.txttitle)).setText("GAME");
            ((ImageView) rootView.findViewById(R.id.imgshowmenu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActivityMain) aiContext).onBackPressed();
                }
            });

            // initViews must come first, because setUpWebView and the chrome client use mWebView
            // and mProgressBar.
            initViews();
            setUpWebView();

            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // WebView reports progress as 0 to 100, which feeds straight into the bar.
                    mProgressBar.setProgress(newProgress);
                }
            });
        }
    }

    private void initViews() {
        mWebView = (WebView) rootView.findViewById(R.id.webview);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.horizontalProgressBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);

        System.out.println("Test ======= https://app-backend.example/spinWheel/index.php?user_id="+PreferenceConnector.readString(aiContext, "userid", ""));

        // The user id from preferences is appended as is; with no stored id the query ends in
        // "user_id=" with an empty value.
        mWebView.loadUrl("https://app-backend.example/spinWheel/index.php?user_id="+PreferenceConnector.readString(aiContext, "userid", ""));

        mWebView.setHorizontalScrollBarEnabled(false);
        // A transparent background lets the layout behind the WebView show through.
        mWebView.setBackgroundColor(ContextCompat.getColor(aiContext, R.color.transparent));
        mWebView.setWebViewClient(new WebViewClient() {

            // Returns the superclass result, so links keep opening inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The message starts generic, is replaced for the four known primary errors, and
            // always gets the suffix; an expired certificate shows "The certificate has expired.
            // The page was not opened."
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                final AlertDialog alertDialog = new AlertDialog.Builder(aiContext).create();
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " The page was not opened.";

                alertDialog.setTitle("SSL Certificate Error");
                alertDialog.setMessage(message);

                // Both buttons call handler.cancel(), so either choice stops the load and the page
                // is not shown.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each page start, including links followed inside the view.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden when loading finishes, whether or not an error was reported.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only passes the error on; no message is shown to the user here.
                super.onReceivedError(view, request, error);
            }
        });
    }
}
