package com.garlano.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.garlano.EngineShadows;
import com.garlano.TestSupport;
import com.garlano.kidsbookreader.KidsBookReader;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class GarlanoTextToSpeechTest {

	@Test
	public void textSaidBeforeInitIsSplitSpokenAndItsEndReported() throws Exception {
		KidsBookReader reader = Robolectric.buildActivity(KidsBookReader.class, new Intent().putExtra("bookpath", "/books/tts")).setup().get();
		EngineShadows.clear();

		// leading, doubled and trailing '*': silence 1 s, "Hello", silence 2 s, "world", silence 2 s
		GarlanoTextToSpeech.ttsSpeakString("*Hello**world*", "pt-BR", 1.0f, 1.0f, 1.0f);
		// Text said before initialize is held back.
		GarlanoTextToSpeech.ttsInitialize();
		shadowOf(Looper.getMainLooper()).idle();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		ShadowTextToSpeech engine = shadowOf(tts);
		// Nothing is spoken until the engine reports a successful init.
		assertTrue(engine.getSpokenTextList().isEmpty());

		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Hello", "world"), engine.getSpokenTextList());
		// "pt-BR" becomes language "pt" with country "BR".
		assertEquals(new Locale("pt", "BR"), engine.getCurrentLanguage());

		// the engine reports the two spoken fragments done; the test plays the silences' ends
		shadowOf(Looper.getMainLooper()).idle();
		UtteranceProgressListener progress = engine.getUtteranceProgressListener();
		// Every piece shares one utterance id. The end is reported only on the third onDone, not
		// after two.
		String batch = ShadowTextToSpeech.getLastParams().getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
		progress.onDone(batch);
		progress.onDone(batch);
		// Draining the GL queue makes any pending report visible before the empty check.
		TestSupport.flushGL(reader.getGLSurfaceView());
		assertTrue(EngineShadows.calls().isEmpty());
		progress.onDone(batch);
		EngineShadows.await("ttsServiceFinishedSpeaking [GL]");

		// stopping while speaking reports the end at once, and only then
		EngineShadows.clear();
		GarlanoTextToSpeech.ttsSpeakString("Again", "en", 1.0f, 1.0f, 1.0f);
		GarlanoTextToSpeech.ttsStopSpeaking();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Again", engine.getLastSpokenText());
		assertTrue(engine.isStopped());
		TestSupport.flushGL(reader.getGLSurfaceView());
		// Stopping reports the end exactly once, and not through the GL queue.
		assertEquals(Arrays.asList("ttsServiceFinishedSpeaking"), EngineShadows.calls());

		// new text while speaking: the old text's end at once, the new one's when it is spoken
		EngineShadows.clear();
		GarlanoTextToSpeech.ttsSpeakString("One", "en", 1.0f, 1.0f, 1.0f);
		GarlanoTextToSpeech.ttsSpeakString("Two", "en", 1.0f, 1.0f, 1.0f);
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.flushGL(reader.getGLSurfaceView());
		// The replaced text's end is reported directly, and the new text's end arrives through the
		// GL queue once it is spoken.
		assertEquals(Arrays.asList("ttsServiceFinishedSpeaking", "ttsServiceFinishedSpeaking [GL]"), EngineShadows.calls());

		GarlanoTextToSpeech.ttsShutdown();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(engine.isShutdown());

		// text said after the shutdown: a new engine says it once it is ready
		GarlanoTextToSpeech.ttsSpeakString("After", "en", 1.0f, 1.0f, 1.0f);
		// After a shutdown, speaking creates a new engine instance.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTextToSpeech next = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		next.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("After", next.getLastSpokenText());
	}
}
