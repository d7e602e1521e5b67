/*
 * Runs the Vuforia lifecycle for a SampleApplicationControl and calls back into it at each stage.
 * initAR comes first: it initialises Vuforia, then the control's trackers and their data, and
 * reports the outcome through onInitARDone. startAR opens and starts the camera and then the
 * trackers. stopAR stops them only if startAR succeeded, and then tears down tracker data,
 * trackers and Vuforia. After a successful initAR, every Vuforia update is passed on to the
 * control's onQCARUpdate.
 */
package com.garlano.vuforia;

import android.app.Activity;

import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Vuforia;

/**
 * Drives Vuforia for a SampleApplicationControl: init, camera, trackers and their updates.
 */
public class SampleApplicationSession implements Vuforia.UpdateCallbackInterface {

    private SampleApplicationControl mSessionControl;
    /**
     * True only between a successful startAR and the next stopAR, so stopAR never stops a camera
     * that was not started.
     */
    private boolean mStarted = false;

    public SampleApplicationSession(SampleApplicationControl sessionControl) {
        mSessionControl = sessionControl;
    }

    public void initAR(Activity activity, int screenOrientation) {
        SampleApplicationException vuforiaException = null;
        activity.setRequestedOrientation(screenOrientation);

        // Each step runs only if the one before it succeeded, so the exception holds the first
        // failure, and the update callback is registered only when all three pass.
        if (Vuforia.init() < 0) {
            vuforiaException = new SampleApplicationException(SampleApplicationException.INITIALIZATION_FAILURE, "Failed to initialize Vuforia.");
        } else if (!mSessionControl.doInitTrackers()) {
            vuforiaException = new SampleApplicationException(SampleApplicationException.TRACKERS_INITIALIZATION_FAILURE, "Failed to initialize trackers.");
        } else if (!mSessionControl.doLoadTrackersData()) {
            vuforiaException = new SampleApplicationException(SampleApplicationException.LOADING_TRACKERS_FAILURE, "Failed to load tracker data.");
        } else {
            Vuforia.registerCallback(this);
        }

        // Also called on success, with null, so the control learns the outcome either way.
        mSessionControl.onInitARDone(vuforiaException);
    }

    public void startAR(int camera) throws SampleApplicationException {
        if (!CameraDevice.getInstance().init(camera)) {
            throw new SampleApplicationException(SampleApplicationException.CAMERA_INITIALIZATION_FAILURE, "Unable to open camera device: " + camera);
        }
        // The camera opened by init is deinitialised before throwing, so a failed start does not
        // leave it open.
        if (!CameraDevice.getInstance().start()) {
            CameraDevice.getInstance().deinit();
            throw new SampleApplicationException(SampleApplicationException.CAMERA_INITIALIZATION_FAILURE, "Unable to start camera device: " + camera);
        }

        mSessionControl.doStartTrackers();
        mStarted = true;
    }

    public void stopAR() throws SampleApplicationException {
        if (mStarted) {
            mSessionControl.doStopTrackers();
            CameraDevice.getInstance().stop();
            CameraDevice.getInstance().deinit();
            mStarted = false;
        }

        // Both teardown steps run and Vuforia is deinitialised before either result is checked, so
        // a failure still ends in a full teardown; if both fail, only the unload error is thrown.
        boolean unloadTrackersResult = mSessionControl.doUnloadTrackersData();
        boolean deinitTrackersResult = mSessionControl.doDeinitTrackers();
        Vuforia.deinit();

        if (!unloadTrackersResult) {
            throw new SampleApplicationException(SampleApplicationException.UNLOADING_TRACKERS_FAILURE, "Failed to unload trackers' data.");
        }
        if (!deinitTrackersResult) {
            throw new SampleApplicationException(SampleApplicationException.TRACKERS_DEINITIALIZATION_FAILURE, "Failed to deinitialize trackers.");
        }
    }

    public boolean isARRunning() {
        return mStarted;
    }

    /**
     * Vuforia calls this on each update once initAR has registered this session.
     */
    @Override
    public void Vuforia_onUpdate(State state) {
        mSessionControl.onQCARUpdate(state);
    }
}
