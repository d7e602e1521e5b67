/*
 * Holds one queued piece of speech: either a text fragment with its language, pitch, rate and
 * volume, or a pause length in milliseconds.
 */
package com.garlano.tts;

class GarlanoTTSUtterance 
{
	public String textSpeech;
	public String language;
	public float pitch;
	public float rate;
	public float volume;
	/**
	 * A value above zero makes speakMyUtterance play silence instead of speaking textSpeech; the
	 * text constructors leave it zero.
	 */
	public long silenceDurationInMs;
	
	// silence constructor
	public GarlanoTTSUtterance(long silenceInMs)
	{
		textSpeech = "";
		language = "";
		silenceDurationInMs = silenceInMs;
	}
	
	// speech fragment constructor
	public GarlanoTTSUtterance(String speech)
	{
		textSpeech = speech;
		language = "";
	}

	// full utterance constructor
	public GarlanoTTSUtterance(String speech, String lang, float newPitch, float newRate, float newVolume)
	{
		textSpeech = speech;
		language = lang;
		pitch = newPitch;
		rate = newRate;
		volume = newVolume;
	}
}
