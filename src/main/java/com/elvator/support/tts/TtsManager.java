/*
 * Singleton holder for text-to-speech reading; its enabled check always reports false.
 */
package com.elvator.support.tts;

/**
 * TTS 朗读管理器
 */
public class TtsManager {

	private static final TtsManager INSTANCE = new TtsManager();

	private TtsManager() {}

	public static TtsManager getInstance() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		return false;
	}
}
