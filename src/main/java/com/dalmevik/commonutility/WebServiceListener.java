package com.dalmevik.commonutility;

/**
 * Receives the body of a WebService request and the address it was sent to, on the main thread.
 */
public interface WebServiceListener {

    void onWebServiceActionComplete(String result, String url);
}
