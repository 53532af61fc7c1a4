/*
 * Keeps the engine, voice and locale parameter strings in static fields so other code can read
 * them without a TtsSettings. Until load runs, the getters return the empty defaults. load calls
 * buildParams before copying the three strings.
 */
package com.elvator.support.tts;

public class TtsConfig {
	public static String ttsVoice = "";
	public static String ttsEngine = "";
	public static String ttsLocale = "";
	
	public static String getVoice(){
		return ttsVoice;
	}
	
	public static void load(TtsSettings settings) {
		settings.buildParams();
		ttsEngine = settings.getParamsDefault();
		ttsVoice = settings.getParamsCn();
		ttsLocale = settings.getParamsEn();
	}

	public static String getLocale() {
		return ttsLocale;
	}
	
	public static String getEngine(){
		return ttsEngine;
	}
}
