package com.garlano.vuforia;

import com.qualcomm.vuforia.State;

/**
 * What a SampleApplicationSession asks of the application that drives it.
 */
public interface SampleApplicationControl {

    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    void onInitARDone(SampleApplicationException e);

    void onQCARUpdate(State state);
}
