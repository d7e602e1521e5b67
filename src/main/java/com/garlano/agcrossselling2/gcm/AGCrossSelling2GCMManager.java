package com.garlano.agcrossselling2.gcm;

/**
 * Obtains a push notification token, which is delivered through the delegate instead of being
 * returned by the call.
 */
public interface AGCrossSelling2GCMManager {

    public interface AGCrossSelling2GCMManagerDelegate {

        /**
         * Notifies the delegate that a new push notification token was received.
         *
         * @param token The push notification token.
         */
        public void newTokenReceived(String token);
    }

    /**
     * Registers the delegate for receiving the push notification token and the sender associated with the token.
     *
     * @param delegate The object that will be notified about the push notification token.
     * @param senderID The sender identifier used for the registration.
     */
    public void registerForTokenWithDelegateAndSenderID(AGCrossSelling2GCMManagerDelegate delegate, String senderID);
}
