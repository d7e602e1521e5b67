package com.garlano.agcrossselling2.server;

import com.garlano.agcrossselling2.ping.AGCrossSelling2Ping;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Gson;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.agcrossselling2.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Server bridge used for all the remote communication between AGCrossSelling2 and the server
 * associated with it.
 * <p/>
 * This class is responsible of the following functionality:
 * <ul>
 * <li>Sending {@link AGCrossSelling2Ping}s</li>
 * <li>Holding all the requests that are not performed.<br/>
 * This includes cases of:
 * <ul>
 * <li>{@link AGCrossSelling2ServerBridge} request already in progress.</li>
 * <li>{@link AGCrossSelling2ServerBridge} sending request, but the request fail due to
 * communication error</li>
 * </ul>
 * </li>
 * <li>Keeping failed requests for a later execution</li>
 * <li>Persisting the pending requests to a file</li>
 * </ul>
 * <p/>
 * This class is constructed with a {@link AGCrossSelling2RemoteConnection} as parameter and
 * provides a single abstraction around it, taking care of all the logic involving communication
 * with the external. Then it communicates back the state of the asynchronous request
 * with the delegate.
 */
public class AGCrossSelling2ServerBridge implements
        AGCrossSelling2RemoteConnection.AGCrossSelling2RemoteConnectionDelegate {

    private WeakReference<AGCrossSelling2ServerBridgeDelegate> delegate;

    private AGCrossSelling2RemoteConnection remoteConnection;

    /**
     * Pending URLs in FIFO order. The URL in progress is kept apart in currentURLBeingProcessed.
     */
    private LinkedList<String> unprocessedURLs;

    private String currentURLBeingProcessed = null;


    /**
     * load() may replace the empty list with the persisted one.
     */
    public AGCrossSelling2ServerBridge(AGCrossSelling2RemoteConnection remoteConnection) {
        super();
        this.unprocessedURLs = new LinkedList<>();
        this.remoteConnection = remoteConnection;

        load();
    }

    public WeakReference<AGCrossSelling2ServerBridgeDelegate> getDelegate() {
        return delegate;
    }

    public void setDelegate(AGCrossSelling2ServerBridgeDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    /**
     * Send ping to the parameter {@link AGCrossSelling2Ping} received.
     * <p/>
     * Returns a boolean indicating if the request was started.<br/>
     * The request could be scheduled for future execution if another request was in execution or if
     * there are pending requests.
     *
     * @param ping The {@link AGCrossSelling2Ping} being sent to the server.
     * @return a boolean indicating if the request was started.
     */
    public boolean sendPing(AGCrossSelling2Ping ping) {
        boolean wasRequestMade = false;

        // Pings without attributes are dropped, and false is returned.
        if (ping.getAttributes() != null) {//we don't want to send without an attribute dict
            String baseURL = AGCrossSelling2Utils.AGCS2_REMOTE_URL;

            String queryString = getQueryStringFromBaseURLWithAttributes(baseURL,
                    ping.getAttributes());
            String totalURL = baseURL + "?" + queryString;

            wasRequestMade = sendRequestWithURL(totalURL, false);
        }

        return wasRequestMade;
    }

    /**
     * firstPersistedRequest is true only for a URL just polled from the queue. It skips the
     * "others are waiting" check, so that URL is sent instead of being queued again behind the
     * rest.
     */
    private boolean sendRequestWithURL(String totalURL, boolean firstPersistedRequest) {
        boolean wasRequestMade = false;

        // A URL that is already in progress or queued is ignored, and false is returned.
        if (!isRequestWithUrlAlreadyPresent(totalURL)) {
            if (isRequestInProgress()) {
                addURLToUnprocessed(totalURL);
            } else if (!firstPersistedRequest && areUnprocessedRequests()) {
                addURLToUnprocessed(totalURL);
                executePendingRequests();
            } else {
                markRequestInProgressWithURL(totalURL);
                // Saved before sending so the in-progress URL is on disk if the process dies
                // mid-request.
                save();
                remoteConnection.sendGetRequestToUrlWithDelegate(totalURL, this);// Send URL
                wasRequestMade = true;
            }
        }

        return wasRequestMade;
    }

    private boolean isRequestWithUrlAlreadyPresent(String totalURL) {
        return (currentURLBeingProcessed != null && currentURLBeingProcessed.equals(totalURL))
                || unprocessedURLs.contains(totalURL);
    }

    private boolean areUnprocessedRequests() {
        return unprocessedURLs.size() > 0;
    }

    private boolean isRequestInProgress() {
        return currentURLBeingProcessed != null;
    }

    private void addURLToUnprocessed(String URL) {
        unprocessedURLs.add(URL);
    }

    private void markRequestInProgressWithURL(String URL) {
        currentURLBeingProcessed = URL;
    }

    /**
     * Executes the next pending request that this server bridge has.
     * <p/>
     * This method will only do something if:
     * <ul>
     * <li>There are unprocessed requests.</li>
     * <li>There is no request currently in progress.</li>
     * </ul>
     */
    public void executePendingRequests() {
        // At most one request is in flight at a time.
        if (!isRequestInProgress()) {
            String nextURLToProcess = fetchNextRequestURL();

            if (nextURLToProcess != null) {
                sendRequestWithURL(nextURLToProcess, true);
            }
        }
    }

    public String fetchNextRequestURL() {
        // Removes the head, or returns null when empty.
        return unprocessedURLs.poll();
    }

    /**
     * Transform the provided dictionary into a key=value&key1=value1... string, with the values
     * URL encoded.
     *
     * @param baseURL    the base URL to which the query param string should be attached to.
     * @param attributes the dictionary containing all the representation of the provided key-values
     *                   in the query param string.
     *                   The keys in this dictionary should be instances of {@link String} class and
     *                   the values instances of {@link Object}.
     * @return a string containing all the query string.
     */
    public String getQueryStringFromBaseURLWithAttributes(String baseURL, AbstractMap<String, Object> attributes) {
        String result = "";

        Iterator it = attributes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String value = null;
            try {
                value = pairs.getValue().toString();
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //ignored
            }

            result += pairs.getKey().toString() + "=" + value;
            if (it.hasNext()) {
                result += "&";
            }
        }

        return result;
    }


    @Override
    public void receivedResponseFromTheServer(JsonElement serverResponse) {
        // Cleared before executePendingRequests so that the next URL can start.
        urlBeingProcessedFinished();
        save();

        executePendingRequests();

        if (delegate.get() != null) {
            HashMap<String, Object> responseAsMap = new HashMap<>();
            // Expects a JSON object. Gson gives its numbers as Double.
            responseAsMap = new Gson().fromJson(serverResponse, responseAsMap.getClass());

            delegate.get().receivedResponseFromServer(responseAsMap);
        }
    }

    private void urlBeingProcessedFinished() {
        currentURLBeingProcessed = null;
    }

    @Override
    public void unableToReachToServer() {
        // The failed URL goes to the back of the queue and is not retried here. It waits for the
        // next executePendingRequests or sendPing.
        addURLToUnprocessed(currentURLBeingProcessed);

        urlBeingProcessedFinished();
    }

    private void save() {
        // A copy, so the in-progress URL can be prepended without touching the queue.
        LinkedList<String> objectsToSave = (LinkedList) unprocessedURLs.clone();
        if (currentURLBeingProcessed != null) {
            // Put first so that after a reload it is retried before the others.
            objectsToSave.add(0, currentURLBeingProcessed);
        }
        String stringToSave = AGCrossSelling2Gson.getSingleton().toJson(objectsToSave);

        FileUtils.saveStringToFileWithName(stringToSave,
                AGCrossSelling2Utils.AGCS2_REMOTE_REQUESTS_FILENAME);
    }

    private void load() {
        String loadedJSON = FileUtils
                .loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_REMOTE_REQUESTS_FILENAME);

        if (loadedJSON != null) {
            // Every loaded URL becomes pending. Nothing is in progress after a load.
            unprocessedURLs = AGCrossSelling2Gson.getSingleton().fromJson(loadedJSON,
                    LinkedList.class);
        }
    }

    public void reset() {
        unprocessedURLs = new LinkedList<>();
        currentURLBeingProcessed = null;
        // Clears both the memory and the persisted file.
        FileUtils.deleteFileWithName(AGCrossSelling2Utils.AGCS2_REMOTE_REQUESTS_FILENAME);
    }

    public LinkedList<String> getUnprocessedURLs() {
        return unprocessedURLs;
    }

    public String getCurrentURLBeingProcessed() {
        return currentURLBeingProcessed;
    }
}
