/*
 * The request runs as soon as the object is constructed. The constructor may show a progress
 * dialog, builds the full address, then starts a plain thread that calls request. That thread
 * posts the body back through a main-looper Handler, which closes the dialog before calling the
 * listener. encode turns the params into one form string, used either as the query or as the POST
 * body.
 */
package com.dalmevik.commonutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalmevik.BaseRequest;
import com.dalmevik.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request to the web service on a background thread and hands the body and the address
 * to the listener on the main thread. A relative action goes under the base address (the system
 * property "salon.base_url", else BaseRequest.BASE_URL); an address starting with http is used as
 * it is. GET puts the params in the query string, POST sends them form encoded. A failed request
 * hands the listener an empty body.
 */
public class WebService {

    private static final String TAG = "WebService";

    /**
     * Set only when showProgress is true; it stays null otherwise, and the completion step checks
     * for that.
     */
    private CustomProgressDialog progressDialog;

    public WebService(Context context, String tag, String action, HashMap<String, String> params,
                      WebServiceListener listener, String method) {
        // This form always shows the progress dialog.
        this(context, tag, action, params, listener, method, true);
    }

    public WebService(Context context, String tag, String action, HashMap<String, String> params,
                      final WebServiceListener listener, final String method, boolean showProgress) {
        // The dialog is shown on the caller's thread, so constructing with showProgress needs the
        // main thread.
        if (showProgress) {
            progressDialog = new CustomProgressDialog(context, R.layout.custom_progess_dialog);
            progressDialog.show();
        }

        String address = action.startsWith("http") ? action
                : System.getProperty("salon.base_url", BaseRequest.BASE_URL) + action;
        // Any method other than GET, compared without case, is sent as POST.
        final boolean isGet = method.equalsIgnoreCase("GET");
        final String query = encode(params);
        // Example: action "list.php?x=1" with params {a=b} gives "list.php?x=1&a=b". Empty params
        // leave the address as it is.
        if (isGet && query.length() > 0) {
            address += (address.contains("?") ? "&" : "?") + query;
        }
        final String url = address;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The body starts empty, so a timeout, bad address or I/O error still reaches the
                // listener, with "" as the result.
                String body = "";
                try {
                    body = request(url, isGet ? "GET" : "POST", isGet ? null : query);
                } catch (Exception e) {
                    Log.e(TAG, url + " failed: " + e);
                }
                final String result = body;
                // The handler is made here because this worker thread has no looper; the dialog
                // and listener are touched only on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        listener.onWebServiceActionComplete(result, url);
                    }
                });
            }
        }).start();
    }

    /**
     * The order follows HashMap iteration, so parameter order is not fixed. Keys and values are
     * encoded as UTF-8 with spaces as '+', e.g. {name=a b} gives "name=a+b".
     */
    private static String encode(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static String request(String url, String method, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (form != null) {
                byte[] data = form.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // A fixed length sends Content-Length and streams the body without buffering it
                // all first.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            // For status 400 and above the error stream is read, so the listener gets the server's
            // error body, not an exception. getErrorStream can be null, which gives an empty body.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads in 4 KB chunks to the end, then decodes all the bytes at once, so a UTF-8
            // character split across two chunks stays whole.
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // Runs after both success and exception, releasing the connection.
            connection.disconnect();
        }
    }
}
