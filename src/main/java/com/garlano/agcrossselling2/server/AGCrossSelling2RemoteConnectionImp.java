/*
 * Runs each GET request on its own new thread, reads the response body as a string, parses it as
 * JSON and hands the parsed element, or the failure, back to the delegate by posting a runnable to
 * the AGCrossSelling2 queue. The delegate is held through a weak reference in a single shared
 * field, so a later call replaces it for any request still running. Callbacks are skipped once
 * that delegate has been collected.
 */
package com.garlano.agcrossselling2.server;

import com.garlano.agcrossselling2.AGCrossSelling2;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;
import com.garlano.agcrossselling2.utils.JSONUtils;
import com.garlano.agcrossselling2.utils.RemoteConnUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;

/**
 * Basic implementation of the {@link AGCrossSelling2RemoteConnection} interface.
 * <p/>
 * Each request is executed on a new thread; its response, or its failure, is delivered to the delegate
 * through the AGCrossSelling2 queue.
 */
public class AGCrossSelling2RemoteConnectionImp implements AGCrossSelling2RemoteConnection {

    private WeakReference<AGCrossSelling2RemoteConnectionDelegate> delegate;

    public AGCrossSelling2RemoteConnectionImp() {
    }

    @Override
    public void sendGetRequestToUrlWithDelegate(final String urlToSend,
                                                AGCrossSelling2RemoteConnectionDelegate delegate) {
        AGCrossSelling2Logger.log("Sending request to url " + urlToSend);

        // Stored before the thread starts, so the runnables posted from it read this delegate
        // unless a newer call has replaced it.
        this.delegate = new WeakReference<>(delegate);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from the request, reading the body or parsing it lands in the
                // catch and is reported as an unreachable server.
                try {
                    HttpResponse serverResponse = RemoteConnUtils
                            .executeGetRequestAndGetResponse(urlToSend);
                    final String response = JSONUtils.getStringFromHttpResponse(serverResponse);
                    AGCrossSelling2Logger.log("Received response " + response);

                    final JsonElement responseJson = new JsonParser().parse(response);
                    // Results are handed over through the queue rather than on the worker thread.
                    AGCrossSelling2.postSafeRunnableInAGCS2Queue(new Runnable() {
                        @Override
                        public void run() {
                            receivedServerResponse(responseJson);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    AGCrossSelling2.postSafeRunnableInAGCS2Queue(new Runnable() {
                        @Override
                        public void run() {
                            unableToReachServer();
                        }
                    });
                }
            }
        }).start();
    }

    private void receivedServerResponse(JsonElement result) {
        // A null result is dropped without notifying the delegate.
        if (delegate.get() != null && result != null) {
            delegate.get().receivedResponseFromTheServer(result);
        }
    }

    private void unableToReachServer() {
        if (delegate.get() != null) {
            delegate.get().unableToReachToServer();
        }
    }
}
