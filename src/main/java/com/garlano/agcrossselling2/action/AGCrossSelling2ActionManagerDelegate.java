/*
 * Receives the type ordinal, identifier and chosen button of each finished action.
 */
package com.garlano.agcrossselling2.action;

public interface AGCrossSelling2ActionManagerDelegate {
    void actionDidFinishWithTypeandIdentifierwithButton(Long type, Number identifier, String button);
};
