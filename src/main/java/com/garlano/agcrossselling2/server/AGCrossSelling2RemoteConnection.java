package com.garlano.agcrossselling2.server;

import com.google.gson.JsonElement;

/**
 * Remote connection interface.
 * <p/>
 * Performs the GET requests and reports their result to a delegate.
 */
public interface AGCrossSelling2RemoteConnection {

    /**
     * Delegate informed of the result of a request.
     */
    interface AGCrossSelling2RemoteConnectionDelegate {
        /**
         * Receives the parsed body of a successful request.
         */
        void receivedResponseFromTheServer(JsonElement response);

        /**
         * Called when the request, reading its body or parsing it as JSON threw. The URL is not
         * passed back.
         */
        void unableToReachToServer();
    }

    /**
     * Sends a GET request to the provided URL
     *
     * @param url      the url being sent, already encoded
     * @param delegate the delegate called on the result
     */
    void sendGetRequestToUrlWithDelegate(String url, AGCrossSelling2RemoteConnectionDelegate delegate);
}
