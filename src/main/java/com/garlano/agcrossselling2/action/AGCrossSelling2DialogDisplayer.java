/*
 * Shows a titled dialog with a list of options and reports the chosen index, or that no choice was
 * made, to a delegate.
 */
package com.garlano.agcrossselling2.action;

import java.util.List;

public interface AGCrossSelling2DialogDisplayer {
    void displayDialog(String title, String message, List<String> options, AGCrossSelling2DialogDisplayerDelegate delegate);

    interface AGCrossSelling2DialogDisplayerDelegate {
        void optionWasChosenWithIndex(int optionIndex);
        void noOptionWasChosen();
    }
}
