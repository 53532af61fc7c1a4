/*
 * Raises the speech stream to its maximum while a call is active and puts it back afterwards,
 * driven by a Handler loop that start begins and that reposts itself every restoreDelayMs. Between
 * calls, each tick keeps a two-entry history of the speech and ring volumes in SharedPreferences.
 * raiseCallVolume sets the ChangedVolumeInCall flag and records the raised levels in
 * savedMusicVolume and savedRingVolume. The first idle tick after the call sees the flag and runs
 * restoreSavedVolumes, which picks the history entry that is not the raised level. All state is
 * static, so start must run before the loop or either volume method is used.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;

import app.keys.StorageHelper;

import com.elvator.common.SpeakManager;

public class CallVolumeManager {
	
    /**
     * Set by start; the runnable and both volume methods read preferences through it.
     */
    private static Context context;
    private static int volumeStream = AudioManager.STREAM_MUSIC;
    private static AudioManager audioManager;
    /**
     * Delay between ticks. Each tick that takes the idle branch resets it to 2000 ms before
     * reposting, so a value from setRestoreDelay lasts only through ticks that skip that branch.
     */
    private static long restoreDelayMs = 2000L;
    /**
     * Levels read back after the raise, or -1 until raiseCallVolume first runs;
     * restoreSavedVolumes compares the history against them.
     */
    private static int savedMusicVolume = -1;
    private static int savedRingVolume = -1;

    /**
     * 绑定语音服务
     * @param context - 上下文
     */
    public static void initVolumeSettings(Context context) {
        SpeakManager.getInstance().bindSpeakService(context, PhoneCallManager.speakServiceConnection);
    }

    /**
     * 设置音量恢复延迟时间（毫秒）
     * @param ms - 延迟时间(毫秒)
     */
    public static void setRestoreDelay(long ms) {
        restoreDelayMs = ms;
    }

    /** 
     * 延时循环线程，定时轮询来同步系统通话状态与应用内部的通话状态
     */
    private static final Handler handler = new Handler();
    private static Runnable restoreRunnable = new Runnable() {

        @Override
        public void run() {
            // Clearing pending posts first keeps only one tick queued, even if start posted the
            // runnable again in the meantime.
            handler.removeCallbacks(restoreRunnable);
            // 如果正在开始通话，优先将音量调大
            if (PhoneUtil.isInCall(context)) {
                applyCallVolume();
            // 如果在系统开始通话前已经开始通话了，则不降低音量
            } else if (StorageHelper.isInCall(context)) {
            	
            // 否则恢复通话设置
            } else {
                // 先恢复音量属性
                SharedPreferences preferences = context.getSharedPreferences("com.elvator.phonepackages", 0);
                // The flag is cleared only after restoring, so each raised call is restored once,
                // and the history is not touched on the restoring tick.
                if (preferences.getBoolean("ChangedVolumeInCall", false)) {
                    restoreCallVolume();
                    preferences.edit().putBoolean("ChangedVolumeInCall", false).commit();
                    
                // 音量有变化时，记录最近两次的音量值
                } else if (preferences.getInt("MusicVolume0", -1) != preferences.getInt("MusicVolume1", -1) 
                        || preferences.getInt("MusicVolume1", -1) != audioManager.getStreamVolume(volumeStream) 
                        || preferences.getInt("RingVolume0", -1) != preferences.getInt("RingVolume1", -1) 
                        || preferences.getInt("RingVolume1", -1) != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
                    // Shifts the history one place: entry 0 takes entry 1, and entry 1 takes the
                    // current level. With history 5,5 and a new level of 8, one tick gives 5,8 and
                    // the next gives 8,8, after which the condition stays false until a level
                    // changes again.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("MusicVolume0", preferences.getInt("MusicVolume1", -1));
                    editor.putInt("MusicVolume1", audioManager.getStreamVolume(volumeStream));
                    editor.putInt("RingVolume0", preferences.getInt("RingVolume1", -1));
                    editor.putInt("RingVolume1", audioManager.getStreamVolume(AudioManager.STREAM_RING));
                    editor.commit();
                }

                // Runs on every idle tick, whether or not anything was restored.
                PhoneUtil.restoreVoiceState(context);
                
                restoreDelayMs = 2000L;
            }
            handler.postDelayed(restoreRunnable, restoreDelayMs);
        }
    };

    /**
     * 启动通话状态同步线程循环
     * @param context - 上下文
     */
    public static void start(Context context) {
        CallVolumeManager.context = context;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // raiseCallVolume repeats this choice, so a change to the setting after start is picked up
        // when a call raises the volume.
        volumeStream = SpeakManager.getInstance().getBoolean("ENABLE_ACCESSIBILITY_VOLUME", true) ? 
                AudioManager.STREAM_ACCESSIBILITY : AudioManager.STREAM_MUSIC;

        // Removing before posting means repeated start calls restart the loop instead of running
        // two loops.
        handler.removeCallbacks(restoreRunnable);
        handler.post(restoreRunnable);
    }

    /**
     * 将通话音量设置为最大值
     */
    static void applyCallVolume() {
        raiseCallVolume();
    }
    
    /**
     * 将通话音量设置为通话前的值
     */
    static void restoreCallVolume() {
        restoreSavedVolumes();
    }

    private static void restoreSavedVolumes() {
        // Nothing is restored before start has set up the audio manager.
        if (audioManager == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("com.elvator.phonepackages", 0);
        int musicVolume0 = preferences.getInt("MusicVolume0", -1);
        int musicVolume1 = preferences.getInt("MusicVolume1", -1);
        int rightMusicVolume = -1;

        // Both halves reduce to "newest entry differs from the raised level", which restores the
        // newest entry. If the newest entry equals the raised level, the older entry is used. If
        // both entries equal it, nothing is set, and a chosen entry of -1 is skipped below.
        // Example with 15 raised: history 5,15 restores 5, and history 7,7 restores 7.
        if ((musicVolume0 == musicVolume1 && musicVolume1 != savedMusicVolume) ||
                (musicVolume0 != musicVolume1 && musicVolume1 != savedMusicVolume)) {
        	rightMusicVolume = musicVolume1;
        } else if (musicVolume0 != musicVolume1 && musicVolume1 == savedMusicVolume) {
        	rightMusicVolume = musicVolume0;
        }

        // 恢复媒体音量
        if (rightMusicVolume != -1) {
        	audioManager.setStreamVolume(volumeStream, rightMusicVolume, 0);
        }
        
        // 恢复铃声音量
        if (PhoneUtil.isDeviceExcluded()) {
            int ringVolume0 = preferences.getInt("RingVolume0", -1);
            int ringVolume1 = preferences.getInt("RingVolume1", -1);
            int rightRingVolume = -1;

            if ((ringVolume0 == ringVolume1 && ringVolume1 != savedRingVolume) ||
                    (ringVolume0 != ringVolume1 && ringVolume1 != savedRingVolume)) {
                rightRingVolume = ringVolume1;
            } else if (ringVolume0 != ringVolume1 && ringVolume1 == savedRingVolume) {
                rightRingVolume = ringVolume0;
            }

            if (rightRingVolume != -1 &&
                    audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 
                        Math.min(rightRingVolume, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
            }
        }
    }

    private static void raiseCallVolume() {
        SharedPreferences preferences = context.getSharedPreferences("com.elvator.phonepackages", 0);
        // Returning while the flag is set limits the raise to once per call, although each in-call
        // tick calls it.
        if (preferences.getBoolean("ChangedVolumeInCall", false)) {
            return;
        }

        // The accessibility stream is used unless the speech setting turns it off. The volume
        // history, the raised value and restoreSavedVolumes all use this same stream.
        volumeStream = SpeakManager.getInstance().getBoolean("ENABLE_ACCESSIBILITY_VOLUME", true) ? 
                AudioManager.STREAM_ACCESSIBILITY : AudioManager.STREAM_MUSIC;

        // 将音量调到最大
        int volumeMax = audioManager.getStreamMaxVolume(volumeStream);
        audioManager.setStreamVolume(volumeStream, volumeMax, 0);

        // The ring stream gets the speech stream maximum capped at its own maximum, and is left
        // alone in silent mode or where isDeviceExcluded is false.
        if ((audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) && PhoneUtil.isDeviceExcluded()) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 
                    Math.min(volumeMax, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
        }
        // Reading the levels back, instead of storing volumeMax, records what the device actually
        // applied; restoreSavedVolumes treats these as the raised levels.
        savedMusicVolume = audioManager.getStreamVolume(volumeStream);
        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        audioManager.setMicrophoneMute(false);

        if (!preferences.getBoolean("ChangedVolumeInCall", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ChangedVolumeInCall", true);
            editor.commit();
        }
    }
}
