/*
 * A transient activity that, 500 ms after its first resume, either flips the speakerphone or shows
 * the in-call screen with the dial pad, then finishes itself. In the second case it also schedules
 * a delayed message on CustomBroadcastReceiver.callHandler. The static visible flag lets isAlive
 * report whether an instance is between onCreate and onDestroy.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;

import com.elvator.common.TouchFormActivity;

public class EmptyActivity extends TouchFormActivity{
	/**
	 * Makes only the first onResume of an instance schedule the action, so later resumes before
	 * finish do nothing.
	 */
	private boolean posted = false;
	private boolean startFor;
	static Handler handler = new Handler();
	private static boolean visible;
	public static boolean keepAlive;
	
	/**
	 * Starts this activity: with startFor true it toggles the speaker, otherwise it brings up the
	 * in-call screen with its dial pad and then the keypad mask.
	 */
	public static void toggleSpeaker(Context context, boolean startFor) {
		Intent intent = new Intent(context, EmptyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("START_FOR", startFor);
		context.startActivity(intent);
	}

	public static boolean isAlive(){
		return visible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		visible = true;
		// When the extra is missing, START_FOR defaults to true, which selects the speaker toggle.
		startFor = getIntent().getBooleanExtra("START_FOR", true);
	}
	
	@Override
	protected void onDestroy() {
		visible = false;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!posted){
			posted = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(startFor){
						AudioManager localAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
						// The new speaker state is the inverse of the one read just before.
						boolean isSpeakerOn = localAudioManager.isSpeakerphoneOn();
						PhoneUtil.setSpeakerphone(EmptyActivity.this, !isSpeakerOn, false);
					}else{
						PhoneUtil.showInCallScreen(context);
						PhoneUtil.showInCallScreenWithDialpad(context);
						CustomBroadcastReceiver.callHandler.sendDelayed(500L, true, "", "", 2);
					}
					finish();
				}
				
			}, 500);
		}
	}

}
