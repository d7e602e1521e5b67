/*
 * Connects Vuforia image tracking to a Cocos2d-x game through native callbacks. The static
 * startAugmentedReality, stopAugmentedReality and update wrappers run on the main thread against
 * one lazily created instance. start splits the data-set paths and opens a
 * SampleApplicationSession with this object as its control, and the tracker hooks create, activate
 * and later destroy the data sets. onQCARUpdate turns each frame's tracking results into found and
 * lost events, and updateInstance copies the RGB888 camera image. Both hand their data to native
 * code by queuing runnables on the Cocos GL view, so the native callbacks run on the GL thread.
 */
package com.garlano.vuforia;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garlano.utils.lib.GarlanoUtils;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.DataSet;
import com.qualcomm.vuforia.Frame;
import com.qualcomm.vuforia.Image;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.TrackableResult;
import com.qualcomm.vuforia.Tracker;
import com.qualcomm.vuforia.TrackerManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GarlanoVuforiaAdapter implements SampleApplicationControl {
	
	private static final String LOGTAG = "GarlanoVuforiaAdapter";
    
    /**
     * Created on the first getSingletonObject call; the static wrappers reach it only from
     * main-thread tasks.
     */
    private static GarlanoVuforiaAdapter singletonObject = null;

    private SampleApplicationSession vuforiaAppSession;
    /**
     * Reused buffer for camera pixels, allocated once with the size of the first RGB888 frame.
     */
    private byte[] pixelArray;
    
    /**
     * One entry per non-empty path, filled by doLoadTrackersData and emptied by
     * doUnloadTrackersData.
     */
    private List<DataSet>  		 				dataSets                = new ArrayList<>();
    /**
     * Holds the state of every trackable across all loaded data sets; onQCARUpdate scans it each
     * frame to detect lost trackables.
     */
    private List<TrackableState> 				currentTrackableStates  = new ArrayList<>();
    
    private String[] 							xmlFilePaths;
    
    /**
     * Attached to each Vuforia trackable as user data, so a tracking result leads back to its
     * state. isVisible means seen in the current frame, wasVisible means seen in the previous one,
     * and index is the position counted over all data sets, which the native callbacks receive.
     */
    private class TrackableState {
    	boolean isVisible;
    	boolean wasVisible;
    	int     index;
    }
    
    private boolean   shouldReportNewCameraFrames = true;
    private Handler   mainLooperHandler           = null;
    /**
     * Starts at -1, so the first frame read always passes the 500 ms check in updateInstance.
     */
    private long      lastUpdateTime              = -1l;
    
    private GarlanoVuforiaAdapter() { }
    
    public static GarlanoVuforiaAdapter getSingletonObject() {
    	if (singletonObject == null) {
    		singletonObject = new GarlanoVuforiaAdapter();
    	}
		return singletonObject;
	}

    public static void startAugmentedReality(final String dataSet) {
    	new Handler(Looper.getMainLooper()).post(
    			new Runnable() {
					@Override
					public void run() {
						getSingletonObject().start(dataSet);
					}
    			}
    			);
    }
    
    public static void stopAugmentedReality() {
    	new Handler(Looper.getMainLooper()).post(
    			new Runnable() {
					@Override
					public void run() {
						getSingletonObject().stop();
					}
    			}
    			);
    }
    
    /** filePaths is a comma-separated list of data set XML paths
     * */
    public void start(String filePaths) {
    	// For example "a.xml,/sdcard/b.xml" gives two paths; an empty piece, such as the middle of
    	// "a.xml,,b.xml", is later skipped by doLoadTrackersData.
    	xmlFilePaths = filePaths.split(",");
    	WeakReference<Cocos2dxActivity> activityWeakReference = GarlanoUtils.getCocosActivityWeakReference();
    	Cocos2dxActivity activity = activityWeakReference.get();
    	// If the activity has been collected, nothing is started, even though xmlFilePaths already
    	// holds the new paths.
    	if (activity != null) {
    		// An existing session is stopped before its reference is replaced.
    		if (vuforiaAppSession != null) {
    			stop();
    		}
    		vuforiaAppSession = new SampleApplicationSession(this);
    		// The AR session is opened in landscape orientation.
    		vuforiaAppSession.initAR(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    }
    
    public void stop() {
    	try {
			// A failure to stop is only logged, and the session reference is kept.
			vuforiaAppSession.stopAR();
		} catch (SampleApplicationException e) {
			Log.e(LOGTAG, e.getString());
		}
    }
    
    @Override
    public boolean doInitTrackers() {
    	boolean result = true;
        
        // Indicate if the trackers were initialized correctly
        TrackerManager trackerManager = TrackerManager.getInstance();
        Tracker tracker = trackerManager.initTracker(ImageTracker.getClassType());
        if (tracker == null) {
        	Log.d(LOGTAG, "Failed to initialize ImageTracker.");
            result = false;
        } else {
            Log.d(LOGTAG,"Successfully initialized ImageTracker.");
        }
        
        return result;
    }

    @Override
    public boolean doLoadTrackersData() {
        // Get the image tracker:
        TrackerManager trackerManager = TrackerManager.getInstance();
        ImageTracker imageTracker = (ImageTracker) trackerManager.getTracker(
            ImageTracker.getClassType());
        if (imageTracker == null) {
        	Log.d(LOGTAG, "Failed to load tracking data set because the ImageTracker has not been initialized.");
            return false;
        }
        
        // Counts trackables across every data set, so indices are global: if the first file holds
        // 3 trackables, they get 0 to 2 and the second file starts at 3.
        int trackableNumber = 0;
        for(String filePath: xmlFilePaths) {
        	
	        if (!filePath.equals("")) {
		        // Create the data set:
		        DataSet dataSetUserDef = imageTracker.createDataSet();
		        dataSets.add(dataSetUserDef);
		        if (dataSetUserDef == null) {
		        	Log.d(LOGTAG, "Failed to create a new tracking data.");
		            return false;
		        }
		        
			    int storageType = DataSet.STORAGE_TYPE.STORAGE_APPRESOURCE;
				// Paths beginning with "/" are loaded as absolute file paths; anything else, such
				// as "books/x.xml", is loaded as an app resource.
				if (filePath.startsWith("/")) {
					storageType = DataSet.STORAGE_TYPE.STORAGE_ABSOLUTE;
				}
				
		        dataSetUserDef.load(filePath, storageType);
		
		        // Activate the data set:
		        if (!imageTracker.activateDataSet(dataSetUserDef)) {
		        	Log.d(LOGTAG, "Failed to activate data set.");
		            return false;
		        }

		        // Create the state info for each of the trackables
				for (int i = 0; i < dataSetUserDef.getNumTrackables(); i++) {
				    Trackable trackable = dataSetUserDef.getTrackable(i);
				    // A null trackable gets no state but still uses up an index, so indices stay
				    // aligned with trackable positions.
				    if (trackable != null) {
				    	TrackableState curTrackableState = new TrackableState();
				        curTrackableState.isVisible = false;
				        curTrackableState.wasVisible = false;
				        curTrackableState.index = trackableNumber;
				        currentTrackableStates.add(curTrackableState);
				        // Storing the state on the trackable lets onQCARUpdate reach it directly
				        // from a TrackableResult.
				        trackable.setUserData(curTrackableState);
				        
				    }
				    
				    // Increment the trackable number
				    trackableNumber++;
				}
	        }
        }
        
        Log.d(LOGTAG, "Successfully loaded and activated data set.");
        return true;
    }
    
    @Override
    public boolean doStartTrackers() {
        // Both the start and stop hooks report success even when no image tracker exists.
        boolean result = true;
        Tracker imageTracker = TrackerManager.getInstance().getTracker(
            ImageTracker.getClassType());
        
        if(imageTracker != null) {
        	imageTracker.start();
        }
        
        return result;
    }

    @Override
    public boolean doStopTrackers() {
        boolean result = true;
        Tracker imageTracker = TrackerManager.getInstance().getTracker(
            ImageTracker.getClassType());
            
        if(imageTracker != null) {
        	imageTracker.stop();
        }
        
        return result;
    }

    @Override
    public boolean doUnloadTrackersData() {
        boolean result = true;

        // Get the image tracker:
        TrackerManager trackerManager = TrackerManager.getInstance();
        ImageTracker imageTracker = (ImageTracker) trackerManager.getTracker(
            ImageTracker.getClassType());
        if (imageTracker == null) {
            result = false;
            Log.d(
                LOGTAG,
                "Failed to destroy the tracking data set because the ImageTracker has not"
                    + " been initialized.");
        }
        
        for (DataSet dataSet : dataSets) {
	        // Deactivate the data set:
	        if (imageTracker.getActiveDataSet() != null && !imageTracker.deactivateDataSet(dataSet)) {
	            result = false;
	            Log.d(
	                LOGTAG,
	                "Failed to destroy the tracking data set because the data set could not be"
	                    + " deactivated.");
	        }
	        
	        // Destroy the data set:
	        if (!imageTracker.destroyDataSet(dataSet)) {
	            result = false;
	            Log.d(LOGTAG, "Failed to destroy the tracking data set.");
	        }
	        
	        Log.d(LOGTAG, "Successfully destroyed the data set.");
        }
        
        // Clearing both lists lets a later load count indices from 0 again.
        dataSets.clear();
        currentTrackableStates.clear();
        
        return result;
    }
    
    @Override
    public boolean doDeinitTrackers() {
        // Reports success whatever deinitTracker does.
        boolean result = true;
        // Indicate if the trackers were deinitialized correctly
        TrackerManager tManager = TrackerManager.getInstance();
        tManager.deinitTracker(ImageTracker.getClassType());
        
        return result;
    }
    
    @Override
    public void onInitARDone(SampleApplicationException e) {

    	if (e == null) {
        	try {
        		// Passes 0 to startAR; a failure there is only logged, and continuous autofocus is
        		// still requested afterwards.
        		vuforiaAppSession.startAR(0);
			} catch (SampleApplicationException e1) {
				Log.e(LOGTAG, e1.getString());
			}

			CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
    	} else {
            Log.e(LOGTAG, e.getString());
    	}

    }
    
    @Override
    public void onQCARUpdate(State state) {
    	int numResults = state.getNumTrackableResults();
    	
    	final Cocos2dxGLSurfaceView glView = GarlanoUtils.getGlViewWeakReference().get();
    	// Every state is first marked invisible, so only trackables with a result in this frame
    	// end up visible.
    	for(TrackableState s: currentTrackableStates) {
    		s.isVisible = false;
    	}
    	
    	for (int i = 0; i < numResults; i++) {
    	    final TrackableResult tResult = state.getTrackableResult(i);
    	    // The cast depends on doLoadTrackersData having attached a TrackableState to each
    	    // trackable that can produce a result.
    	    TrackableState curTrackableState = (TrackableState)tResult.getTrackable().getUserData();
    	    final int trackableIndex = curTrackableState.index;
    	    
    	    curTrackableState.isVisible = true;
    	    // Because isVisible was just set, this fires only on the frame where the trackable
    	    // appears after being absent; the index is copied into a final local for the GL-thread
    	    // runnable.
    	    if (curTrackableState.isVisible && !curTrackableState.wasVisible && glView != null) {
    	    	glView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GarlanoVuforiaAdapter.trackableWasFoundWithIndex(trackableIndex);
					}
				});
    	    }
    	    
    	    curTrackableState.wasVisible = true;
    	}	
    	
        // Trackables that are no longer visible but were visible before have been lost
    	for(final TrackableState trackableState: currentTrackableStates) {
    		// Example: a trackable with index 2 that is seen in frame N but not in N+1 has
    		// isVisible false and wasVisible true in N+1, so trackableWasLostWithIndex(2) is
    		// queued and wasVisible is cleared, which prevents a repeat in N+2.
    		if (!trackableState.isVisible && trackableState.wasVisible) {
    			trackableState.wasVisible = false;
    			// wasVisible is cleared even when no GL view exists, so a lost event missed at
    			// that point is never sent later.
    			if (glView != null) {
    				glView.queueEvent(new Runnable() {
						
						@Override
						public void run() {
							GarlanoVuforiaAdapter.trackableWasLostWithIndex(trackableState.index);
						}
					});
    			}
    		}
    	}
    }
    
    public void updateInstance() {
    	final long timeNow = System.currentTimeMillis();
        // Requires start to have created a session; no frame is read while AR is not running.
        if (!vuforiaAppSession.isARRunning()) {
            return;
        }
        
        if (shouldReportNewCameraFrames) {
        	Cocos2dxGLSurfaceView glView = GarlanoUtils.getGlViewWeakReference().get();
        	
        	
        	// begin and end bracket access to the frame; end still runs when no RGB888 image is
        	// found.
        	State state = Renderer.getInstance().begin();
        	Image targetImage = null;
            Frame frame = state.getFrame();
            for (int i = 0; i < frame.getNumImages(); ++i) {
                Image image = frame.getImage(i);
                // The first RGB888 image is used; if the frame has none, no pixels are sent.
                if (image.getFormat() == Image.PIXEL_FORMAT.RGB888) {
                    targetImage = image;
                    break;
                }
            }
        	
            if (targetImage != null) {
            	ByteBuffer pixels = targetImage.getPixels();
            	final int imageWidth = targetImage.getWidth();
            	final int imageHeight = targetImage.getHeight();
                final int bufferSize = pixels.remaining();
                // pixelArray keeps the first frame's size, and ByteBuffer.get(byte[]) reads
                // exactly that many bytes, throwing BufferUnderflowException if fewer remain.
                if (pixelArray == null) {
                	pixelArray = new byte[bufferSize];
                }
                
                pixels.get(pixelArray);
                // the GL thread gets its own copy, as the next frame is read into pixelArray meanwhile
                final byte[] framePixels = pixelArray.clone();
                if (glView != null) {
                	glView.queueEvent(new Runnable() {
						
						@Override
						public void run() {
							GarlanoVuforiaAdapter.onVuforiaCameraImageAvailable(framePixels, imageWidth, imageHeight);
						}
					});
                }
            }
            
            Renderer.getInstance().end();
            // Garbage collection is requested at most about every 500 ms: with lastUpdateTime at
            // 1000, a frame at 1400 skips it and one at 1501 triggers it.
            if (timeNow - lastUpdateTime > 500) {
            	System.gc();
            	lastUpdateTime = timeNow;
            }
        }
    }
    
    /**
     * Can be called from any thread; each call posts one frame read to the main thread.
     */
    public static void update() {
    	new Handler(Looper.getMainLooper()).post(
    			new Runnable() {
					@Override
					public void run() {
						getSingletonObject().updateInstance();
					}
    			}
    			);
    }
    
    /**
     * Implemented in native code and called on the GL thread through queued runnables, using the
     * global trackable index.
     */
    private static native void trackableWasFoundWithIndex(int ID);
    private static native void trackableWasLostWithIndex(int ID);
    private static native void onVuforiaCameraImageAvailable(byte[] imageAsByteArray, int width, int height);
}
