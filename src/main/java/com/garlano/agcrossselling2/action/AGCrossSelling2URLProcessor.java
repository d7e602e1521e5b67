/*
 * Opens a URL string; implementations decide how to open it.
 */
package com.garlano.agcrossselling2.action;

public interface AGCrossSelling2URLProcessor {
    void openURL(String url);
}
