/*
 * Lists the actions an in-call key can be assigned, each mapped to a string resource for its name.
 * UNDEFINE stands for no action and shows the no_set text.
 */
package com.elvator.shortcut.bean;

import android.content.Context;

import app.res.strings.StringIds;

public enum InCallSTFuntions {

	UNDEFINE(StringIds.no_set),
	SWITCH_ONOFF_MUTE(StringIds.switch_onoff_mute),//切换静音开关静音
    SWITCH_ONOFF_SPEAKER(StringIds.switch_onoff_speaker),//切换免提开关免提
    ADD_CALL(StringIds.add_call),//添加通话
    SWITCH_ONOFF_RECORDER(StringIds.switch_onoff_recorder),//切换录音开关录音
    HOLD_THE_LINE(StringIds.hold_the_line),//保持通话
    SWAP_VIDEO_VOICE(StringIds.swap_video_voice),//切换视频语音
    MERGE_CALLS(StringIds.merge_calls),//合并通话
    SWAP_CALLS(StringIds.swap_call),//交换通话
    MANAGE_CALLS(StringIds.manage_call),//管理通话
    SWITCH_ONOFF_CAMERA(StringIds.switch_onoff_camera),//切换摄像开关摄像
    SWAP_FRONT_REAR_CAMERA(StringIds.swap_front_rear_camera)//切换前后摄像头
    		;
    
	/**
	 * Set once in the constructor and read only by getName, which resolves it through the given
	 * context on each call.
	 */
	private int nameResId;

	private InCallSTFuntions(int res) {
		nameResId = res;
	}
	
	public String getName(Context context) {
		return context.getString(nameResId);
	}

}
