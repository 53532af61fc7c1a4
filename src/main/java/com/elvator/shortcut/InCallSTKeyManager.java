/*
 * Maps in-call shortcut keys to the functions they trigger: each key's setting is stored as JSON
 * under a prefixed config key, parsed back here, and replaced by a per-key default when missing or
 * unreadable. The other methods expose every key and every function choice for building selection
 * lists.
 */
package com.elvator.shortcut;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import com.elvator.shortcut.bean.InCallKeyListItem;
import com.elvator.shortcut.bean.InCallKeys;
import com.elvator.shortcut.bean.InCallSTFuntions;

public class InCallSTKeyManager {

    public String getConfigKey(InCallKeys keys) {
        // Prefixing keeps in-call settings apart from other key settings, e.g. STDpadLeft gives
        // incall_STDpadLeft.
        return "incall_"+keys.name();
    }
    
    /**
     * Both an empty string and a parse error fall back to the key's default item.
     */
    public InCallKeyListItem getKeyListItemByStr(InCallKeys k, String stKeyInfo) {
    	if(TextUtils.isEmpty(stKeyInfo))
    		return getDefaultSTFuntions(k);
		try {
			return JSON.parseObject(stKeyInfo, InCallKeyListItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return getDefaultSTFuntions(k);
    }


    private InCallKeyListItem getDefaultSTFuntions(InCallKeys k) {
    	// Keys not listed in the switch keep UNDEFINE as their function.
    	InCallKeyListItem keyListItem = new InCallKeyListItem(k, InCallSTFuntions.UNDEFINE);
    	switch (k) {
		case STDpadLeft:
			keyListItem.setFun(InCallSTFuntions.SWITCH_ONOFF_MUTE);
			break;
		case STDpadRight:
			keyListItem.setFun(InCallSTFuntions.SWITCH_ONOFF_SPEAKER);
			break;
		case STF2KeyPlus1:
			keyListItem.setFun(InCallSTFuntions.ADD_CALL);
			break;
		case STF2KeyPlus2:
			keyListItem.setFun(InCallSTFuntions.SWITCH_ONOFF_RECORDER);
			break;
		case STF2KeyPlus3:
			keyListItem.setFun(InCallSTFuntions.HOLD_THE_LINE);
			break;
		case STF2KeyPlus4:
			keyListItem.setFun(InCallSTFuntions.SWAP_VIDEO_VOICE);
			break;
		case STF2KeyPlus5:
			keyListItem.setFun(InCallSTFuntions.MERGE_CALLS);
			break;
		case STF2KeyPlus6:
			keyListItem.setFun(InCallSTFuntions.SWAP_CALLS);
			break;
		case STF2KeyPlus7:
			keyListItem.setFun(InCallSTFuntions.MANAGE_CALLS);
			break;
		case STF2KeyPlus8:
			keyListItem.setFun(InCallSTFuntions.SWITCH_ONOFF_CAMERA);
			break;
		case STF2KeyPlus9:
			keyListItem.setFun(InCallSTFuntions.SWAP_FRONT_REAR_CAMERA);
			break;
		default:
			break;
		}
    	return keyListItem;
    }


	public InCallKeys[] getKeys() {
    	return InCallKeys.values();

    }

    public InCallSTFuntions[] getSTFuntionsOptions() {
        return InCallSTFuntions.values();
    }

}
