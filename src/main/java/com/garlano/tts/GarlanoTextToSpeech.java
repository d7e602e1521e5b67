package com.garlano.tts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.garlano.utils.lib.GarlanoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

// Wrapper around the Android TextToSpeech engine that notifies native code when speaking has finished.
public class GarlanoTextToSpeech implements TextToSpeech.OnInitListener 
{
	// singleton instance
    private static GarlanoTextToSpeech singletonInstance = null;

    // Android-compatible wrapper for a cocos2dx activity.
    private static Cocos2dxActivity appContext = null;

	// Android TTS engine instance 
	private static TextToSpeech ttsService = null;

	// Handler used to queue work to be done synchronously with the main (UI) thread
	private Handler mainLooperHandler = null;

	// keeps track of how many utterances are pending to play in the queue
	private static int utterancesLeftToPlay = 0; 

	// set when the service starts the play process, and remains true while the service is still playing
	private static boolean isTTSServiceSpeaking = false;

	// utterance id of the batch being spoken; a stopped batch's callbacks carry an older one
	private static int utteranceBatch = 0;

	private static final String LOGTAG ="GarlanoTextToSpeech";

	// implemented in native code
	private static native void ttsServiceFinishedSpeaking();

	// member holding parameters
	private static HashMap<String, String> ttsParams = null;

	// set whether the ttsService was initialized completely or not
	private static boolean ttsServiceWasInitialized = false;

	// pre-initialization cache queue to keep track of string(s) we need to voice 
	// as soon TTS is finally initialized
	private static Queue<GarlanoTTSUtterance> preInitMessages = new LinkedList<GarlanoTTSUtterance>();

	////////////////////////////////
	////         Methods        ////
	////////////////////////////////

	// only instantiated internally
	private GarlanoTextToSpeech()
	{	
	}

	// this method speaks
	public static void ttsSpeakString(final String textToBeSpoken, final String languageCode, final float pitch, 
		final float rate, final float volume ) 
	{
		// The pre-init queue and the engine are only touched from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if(!ttsServiceWasInitialized) {
						// TTS isn't initialized in full yet. Let's queue up the input and say it later.
						preInitMessages.add(new GarlanoTTSUtterance(textToBeSpoken, languageCode, pitch, rate, volume));
						// Starts the engine if needed. The queued text is spoken from onInit.
						sharedInstance();
					}
					else {
						// TTS service is fully initialized
						speakMyUtterance(textToBeSpoken, languageCode, pitch, rate, volume, TextToSpeech.QUEUE_FLUSH);
					}
				}
			});	
	}

	// this method stops speaking
	public static void ttsStopSpeaking()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					synchronized (GarlanoTextToSpeech.class) {
						if( ttsService != null ) {
							if( isTTSServiceSpeaking ) {
								isTTSServiceSpeaking = false;
								// Native code is told before stop(). Stale callbacks are then
								// dropped by the batch increment below.
								ttsServiceFinishedSpeaking();
							}

							utterancesLeftToPlay = 0;
							// Completion callbacks from the stopped batch carry the old id and are
							// ignored.
							utteranceBatch++;
							ttsService.stop();
						}
					}
				}
			});
	}

	// this method avoids deffered initialization
	public static void ttsInitialize()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					sharedInstance();
				}
			});
	}

	// this method does instance cleanup
	public static void ttsShutdown()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if( ttsService != null ) {
						if( ttsService.isSpeaking() )
							ttsService.stop();

						ttsService.shutdown();
						ttsService = null;	
						// Cleared so later requests queue again and recreate the engine.
						ttsServiceWasInitialized = false;
					}
				}
			});
	}

	private static Locale localeFromString(String languageCode)
	{
    	// "en-US" gives Locale("en", "US") and "fr" gives Locale("fr"). Parts after the second are
    	// ignored.
    	String[] languageCodeParts = languageCode.split("-");
    	Locale chosenLocale = null;
		if( languageCodeParts.length > 1 )
			chosenLocale = new Locale(languageCodeParts[0], languageCodeParts[1]);
		else
			chosenLocale = new Locale(languageCodeParts[0]);
		return chosenLocale;
    }

	// splits the text on '*' into speech fragments and silences, and queues them all on the TTS engine
    private static synchronized void speakMyUtterance(String textToBeSpoken, String languageCode, float pitch, float rate, float volume, int queueMode)
    {
    	// Report the interrupted batch as finished, so native code gets one finish for every
    	// start.
    	if( isTTSServiceSpeaking ) {
	    	isTTSServiceSpeaking = false;
			ttsServiceFinishedSpeaking();
		}

		utterancesLeftToPlay = 0;

		// Pre-init requests use QUEUE_ADD. Each one still bumps the batch, so only the last queued
		// request's completion reaches native code.
		if( queueMode == TextToSpeech.QUEUE_FLUSH )
			ttsService.stop();

		sharedInstance().setLanguage( localeFromString(languageCode) );
		sharedInstance().setPitch(pitch);
		sharedInstance().setSpeechRate(rate);

		// The volume parameter is only set on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
		}
               
		// The -1 limit keeps trailing empty parts, so a trailing '*' still yields a final silence.
		String[] speechComponents = textToBeSpoken.split("\\*", -1);
		long silenceCounterInMs = 0;
		ArrayList<GarlanoTTSUtterance> utterancesList = new ArrayList<GarlanoTTSUtterance>();

		for(int i=0; i<speechComponents.length; i++) {
			String currentString = speechComponents[i];
			
			// Each empty part adds 1000 ms. After text the counter restarts at 1000, so one '*'
			// between texts gives 1000 ms. For "a**b" the fragments are silence 0, "a", silence
			// 2000, "b".
			if( currentString.isEmpty() ) {
				silenceCounterInMs += 1000;
			}
			else {
				GarlanoTTSUtterance speech = new GarlanoTTSUtterance(currentString);
				// For the first text this silence is 0. It fails the > 0 test below and is sent to
				// speak() as empty text, so it still counts as a fragment and triggers a callback.
				utterancesList.add( new GarlanoTTSUtterance(silenceCounterInMs) );
				utterancesList.add( speech );
				silenceCounterInMs = 1000;
			}
		}

		// For "a*" the parts are ["a", ""], so the trailing silence is 2000 ms.
		if( silenceCounterInMs > 0 && speechComponents[ speechComponents.length - 1 ].isEmpty() ) {
			utterancesList.add( new GarlanoTTSUtterance(silenceCounterInMs) );				
		}

		utterancesLeftToPlay = utterancesList.size();
		isTTSServiceSpeaking = true;
		// The last callback must find the counter at 0 to notify native code. For "a*b" there are
		// 4 fragments, the counter starts at 3, and the fourth callback finishes.
		utterancesLeftToPlay--;
		// Every fragment shares this id, so callbacks from older batches can be told apart and
		// ignored.
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(++utteranceBatch));

		for (GarlanoTTSUtterance eachFragment : utterancesList) {
			if( eachFragment.silenceDurationInMs > 0 ) {
				ttsService.playSilence( eachFragment.silenceDurationInMs, TextToSpeech.QUEUE_ADD, ttsParams);
			}
			else {
				ttsService.speak(eachFragment.textSpeech, TextToSpeech.QUEUE_ADD, ttsParams);
			}
		}
    }

  	public static void purgeInstanceIfNecessary()
  	{
  		// documentation for this method: http://developer.android.com/reference/android/speech/tts/TextToSpeech.html#shutdown()
  		
  		if( ttsService != null ) {
			ttsService.stop();
			ttsService.shutdown();
			ttsService = null;
			// Cleared so later requests queue again and recreate the engine.
			ttsServiceWasInitialized = false;
  		}
  	}

	@SuppressLint("NewApi")
  	private static TextToSpeech sharedInstance()
  	{
  		// we still have no instance of TTS to work with, so let's create one
		if( ttsService == null ) {            
			singletonInstance = new GarlanoTextToSpeech();
			
			// context needed to create the TTS engine
	        appContext = GarlanoUtils.getCocosActivityWeakReference().get();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	// use the Google TTS engine for Android 4.0 and higher
				ttsService = new TextToSpeech(appContext, singletonInstance, "com.google.android.tts");
			}
			else {
				ttsService = new TextToSpeech(appContext, singletonInstance);
			}
			
			// The parameter map only exists once the engine exists, and speakMyUtterance relies on
			// it.
			ttsParams = new HashMap<String, String>();

			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "dummyId");
		}

		return ttsService;
  	}

	////////////////////////////////////////
	////            Listeners           ////
	////////////////////////////////////////

 	/**
     * interface for a callback to be invoked after TTS engine initialization  
     */
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS)
		{
			// This is only a default, since each speakMyUtterance call sets the requested
			// language.
			ttsService.setLanguage(Locale.US);

			Log.d(LOGTAG, "==================================================");
			Log.d(LOGTAG, "Android TTS engine initialized successfully");

			printTTSDebugInfo();
    
			// Android API 15 introduces a new callback method, addressed below.
    
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				ttsService.setOnUtteranceProgressListener(new AppgenUtteranceProgressListener());
			}
        	else {
            	ttsService.setOnUtteranceCompletedListener(new AppgenOldUtteranceListener());
        	}

			// Set before draining, because speakMyUtterance needs the engine ready.
			ttsServiceWasInitialized = true;

			// TTS is fully operational, so let's dump whatever was waiting for it to start up...
			while(preInitMessages.size() > 0) {
				GarlanoTTSUtterance utt = preInitMessages.remove();
				speakMyUtterance(utt.textSpeech, utt.language, utt.pitch, utt.rate, utt.volume, TextToSpeech.QUEUE_ADD );
			}
		}
		else {
			Log.e(LOGTAG, "Android TTS engine couldn't be initialized");
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private void printTTSDebugInfo()
	{
        Log.d(LOGTAG, "NKB TTS Engine (API="+Build.VERSION.SDK_INT+")");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            List<TextToSpeech.EngineInfo> installedEngines = ttsService.getEngines();

            Log.d(LOGTAG, "NKB installed TTS engines:");

            for (Iterator<TextToSpeech.EngineInfo> it = installedEngines.iterator(); it.hasNext();) {
                TextToSpeech.EngineInfo engineInfo = it.next();

                Log.d( LOGTAG, ">>>"+engineInfo.toString() );
            }
        }

        Log.d(LOGTAG, "NKB default TTS engine: "+ttsService.getDefaultEngine() );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Log.d(LOGTAG, "NKB TTS engine features (API >= 15):");

            Locale languageForTTS = ttsService.getLanguage();

            // These early returns still print the closing separator line.
            if( languageForTTS == null ) {
                Log.d(LOGTAG, ">>> ERROR: ttsService.getLanguage returned null");
                Log.d(LOGTAG, "==================================================");
                return;
            }

            Set<String> defaultEngineFeatures = ttsService.getFeatures(languageForTTS);

            if( defaultEngineFeatures == null ) {
                Log.d(LOGTAG, ">>> ERROR: ttsService.getFeatures returned null");
                Log.d(LOGTAG, "==================================================");
                return;
            }

            for (String eachFeature : defaultEngineFeatures) {
                Log.d(LOGTAG, ">>>"+eachFeature);
            }
        }

        Log.d(LOGTAG, "==================================================");
	}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private class AppgenUtteranceProgressListener extends UtteranceProgressListener 
    {
        @Override public void onStart(String utteranceId) {}
        /**
         * An error counts as a completion, so a failed fragment cannot leave native code waiting.
         */
        @Override public void onError(String utteranceId) { onDone(utteranceId); }

        @Override
        public void onDone(String utteranceId) 
        {
			// the same ending as the listener of older APIs
			new AppgenOldUtteranceListener().onUtteranceCompleted(utteranceId);
        }
    }

    private class AppgenOldUtteranceListener implements TextToSpeech.OnUtteranceCompletedListener
    {
		@Override
		public void onUtteranceCompleted(final String utteranceId) 
		{
        	Cocos2dxGLSurfaceView cocosSurfaceView = GarlanoUtils.getGlViewWeakReference().get();
			// If the GL view is gone the callback is dropped, the counter does not move and native
			// code is not notified.
			if(cocosSurfaceView != null)
			{
				cocosSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						// This is the same lock as speakMyUtterance and ttsStopSpeaking, so the
						// batch id and counter change together. The work runs on the GL thread.
						synchronized (GarlanoTextToSpeech.class) {
							if( !String.valueOf(utteranceBatch).equals(utteranceId) ) {
								// a callback of a batch that was already cancelled: the current batch goes on
								return;
							}

							if( utterancesLeftToPlay > 0 ) {
								--utterancesLeftToPlay;
							}
							else {		
								isTTSServiceSpeaking = false;
								ttsServiceFinishedSpeaking();
							}
						}
					}
				});
			}
		}
    }
}
