/*
 * Builds the key tables for a dial pad and for in-call controls, then turns them into positioned
 * keys. initKeyboard or initCallKeys fills the shared static arrays keyChars and keyLabels. These
 * arrays are parallel: row r, column c of one describes the same key as in the other. The optional
 * last row depends on KeypadGestureHandler.hasMediaNodes() and on whether loadSimNames found any
 * preset value. layoutKeys reads those arrays, so one init method must have run first; it may
 * prepend a one-key row for PhoneCallService.pendingNumber, and it adds a KeyInfo per entry while
 * enlarging the caller's frame.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

import java.util.ArrayList;

class DialPadLayout
{
	/**
	 * Digit, star and hash codes fall outside 'a' to 'z', so layoutKeys gives them no hint or
	 * label; only lowercase letter codes carry text.
	 */
	private static final char digitsRow1[] = { '1', '2', '3' }, digitsRow2[] = { '4', '5', '6' }, digitsRow3[] = { '7','8', '9' }, digitsRow4[] = { '*', '0', '#' };
    /**
     * Letter-coded rows are appended below the digits. Each must match its label row in length
     * (dualRowLabels, singleRowLabels or the two resource strings), because layoutKeys reads
     * strs[rr][cc] for every letter key.
     */
    private static final char dualRowChars[] = {'b', 'a', 'f'};
    private static final char singleRowChars[] = {'b', 'f'};
    private static final char fastRowChars[] = {'b', 'a'};
    /**
     * Each init call replaces this array wholesale and layoutKeys reads it. Its rows are shared
     * references to the static arrays above, so they must not be modified in place.
     */
    public static char [][]keyChars;
    
    private static final String digitsRow1Labels[] = { "1", "2", "3" }, digitsRow2Labels[] = { "4", "5", "6" }, digitsRow3Labels[] = { "7","8", "9" }, digitsRow4Labels[] = { "*", "0", "#" };
    private static final String dualRowLabels[] = {"拨号盘", "快拨分机号", "功能菜单"};
    private static final String singleRowLabels[] = {"拨号盘", "功能菜单"};
    public static String [][]keyLabels;
    
    /**
     * One laid-out key: its rectangle, its code character, and, for letter keys, the same text as
     * both hint and label.
     */
    public static class KeyInfo
    {
    	Rect bounds;
    	char key;
    	
    	String hint, label;

    	KeyInfo(Rect _bounds, char _key)
    	{
    		bounds = _bounds;
    		key = _key;
    		hint = null;
    		label = null;
    	}

    	KeyInfo(Rect _bounds, char _key, char _hint, String _hintString, String _label)
    	{
    		bounds = _bounds;
    		key = _key;
    		hint = _hintString;
    		label = _label;
    	}
    }
    
    /**
     * Twelve slots refreshed by loadSimNames from presets 0 to 11; simOperators shares the length
     * so both are indexed together.
     */
    static String[] simNames = new String[12];
    static String[] simOperators = new String[simNames.length];
    
    public static void initKeyboard(Context context)
    {
        KeypadGestureHandler.modeIndex = -2;
        // True when at least one of the twelve preset values is non-empty.
        boolean hasSimCard = loadSimNames();
        // The four branches choose the bottom row: three keys with media nodes and a preset, 'b'
        // and 'f' with media nodes only, 'b' and 'a' with a preset only, and no bottom row
        // otherwise.
        if(KeypadGestureHandler.hasMediaNodes() && hasSimCard)
        {
        	keyChars = new char[][] { digitsRow1, digitsRow2, digitsRow3, digitsRow4, dualRowChars };
        	keyLabels = new String[][] { digitsRow1Labels, digitsRow2Labels, digitsRow3Labels, digitsRow4Labels, dualRowLabels };
        }
        else if(KeypadGestureHandler.hasMediaNodes()) 
        {
        	keyChars = new char[][] { digitsRow1, digitsRow2, digitsRow3, digitsRow4, singleRowChars };
        	keyLabels = new String[][] { digitsRow1Labels, digitsRow2Labels, digitsRow3Labels, digitsRow4Labels, singleRowLabels };
        }
        else if(hasSimCard)
        {
        	keyChars = new char[][] { digitsRow1, digitsRow2, digitsRow3, digitsRow4, fastRowChars };
        	// This branch takes its two labels from string resources instead of a literal label
        	// array.
        	String[] tmp = {context.getString(R.string.dial_pad), context.getString(R.string.fast_dial_extension)};
        	keyLabels = new String[][] { digitsRow1Labels, digitsRow2Labels, digitsRow3Labels, digitsRow4Labels, tmp };
        }
        else
        {
        	keyChars = new char[][] { digitsRow1, digitsRow2, digitsRow3, digitsRow4 };
        	keyLabels = new String[][] { digitsRow1Labels, digitsRow2Labels, digitsRow3Labels, digitsRow4Labels };
        }
    }
    
    public static void layoutKeys(Context context, int xOffset, ArrayList<KeyInfo> keys, Rect frame)
    {
        // Working on local references keeps the static tables unchanged when a row is prepended
        // below.
        char [][] chars = keyChars;
        String [][] strs = keyLabels;

        String number = PhoneCallService.pendingNumber;
        // With a pending number, an extra top row holds the single key 'v'. Being a lowercase
        // letter, it gets a label: the resource text followed by the number. For example, the
        // five-row dual layout becomes six rows, with the digits moved to rows 1 to 4.
        if(!TextUtils.isEmpty(number))
        {
            char [][] tmpKeyChars = new char[chars.length + 1][];
	    	String[][] tmpStrKeyChars = new String[strs.length + 1][];
	    	
	    	for (int ii = 0; ii < tmpKeyChars.length; ii++)
	    	{
	    		if(ii == 0)
	    		{
	    			tmpKeyChars[ii] = new char[]{'v'};
	    		}
	    		else
	    		{
	    			tmpKeyChars[ii] = chars[ii - 1];
	    		}
	    	}
	    	
	    	for (int ii = 0; ii < tmpStrKeyChars.length; ii++)
	    	{
	    		if(ii == 0)
	    		{
	    			tmpStrKeyChars[ii] = new String[]{context.getString(R.string.enter_sms_verificat) + number};
	    		}
	    		else
	    		{
	    			tmpStrKeyChars[ii] = strs[ii - 1];
	    		}
	    	}
	    	
	    	chars = tmpKeyChars;
	    	strs = tmpStrKeyChars;
        }

    	// The value from getPrimaryMode serves as the total width, with 2 pixels reserved at each
    	// side below.
    	int width = SpeakManager.getInstance().getPrimaryMode();
    	int nCols = chars[0].length;
    	for (int ii = 1; ii < chars.length; ii++)
    	{
    		nCols = Math.max(nCols, chars[ii].length);
    	}

    	int cellWidth = (width - 2 - 2) / nCols;
    	// Rows start at one tenth of getSecondaryMode; if that plus a 10-pixel margin does not
    	// fit, the height is shared equally. For example, with 800 and six rows, 80 each needs
    	// 490, which fits. With twelve rows, 10 + 960 exceeds 800, so each row gets (800 - 10) /
    	// 12 = 65.
    	int cellHeight = SpeakManager.getInstance().getSecondaryMode() / 10;
    	if(10 + cellHeight * chars.length > SpeakManager.getInstance().getSecondaryMode())
    	{
    		cellHeight = (SpeakManager.getInstance().getSecondaryMode() - 10) / chars.length;
    	}

    	if(cellHeight * 4 > SpeakManager.getInstance().getSecondaryMode() / 2)
    	{
    		cellHeight = SpeakManager.getInstance().getSecondaryMode() / 8;
    	}
    	// Bottom-aligns the block with a 5-pixel gap: with 800, five rows of 80 give a top of 800
    	// - 400 - 5 = 395.
    	int yOffset = SpeakManager.getInstance().getSecondaryMode() - cellHeight * chars.length - 5;

    	for (int rr = 0; rr < chars.length; rr++)
    	{
    		int x = 0;
    		// Width is recomputed per row so shorter rows stretch. With width 484, each digit key
    		// gets 480 / 3 = 160, and a one-key in-call row gets all 480.
    		cellWidth = (width - 2 - 2) / chars[rr].length;
    		for (int cc = 0; cc < chars[rr].length; cc++)
    		{
    			Rect bounds = new Rect(x + 2, yOffset + rr * cellHeight, x + 2 + cellWidth, yOffset + rr * cellHeight + cellHeight);

    			// The frame is only ever grown to include each key, so the caller's starting
    			// rectangle stays part of the result.
    			if (bounds.left < frame.left) frame.left = bounds.left;
    			if (bounds.right > frame.right) frame.right = bounds.right;
    			if (bounds.top < frame.top) frame.top = bounds.top;
    			if (bounds.bottom > frame.bottom) frame.bottom = bounds.bottom;

    			KeyInfo k;

    			// Only keys coded 'a' to 'z' take a hint and label, both from the matching entry
    			// of strs.
    			if (chars[rr][cc] >= 'a' && chars[rr][cc] <= 'z') k = new KeyInfo(bounds, chars[rr][cc], (char)0, strs[rr][cc], strs[rr][cc]);
    			else k = new KeyInfo(bounds, chars[rr][cc]);
    			keys.add(k);

    			x += cellWidth;
    		}
    	}
    }
    
    /**
     * In-call key codes. Each pair holds the action for the opposite state, so initCallKeys shows
     * stop-record while recording, unmute while muted, resume while held and speaker-off while the
     * speaker is on.
     */
    static final char BT_KEY_CALL_RECORD = 'i'; //录音
    static final char BT_KEY_CALL_STOP_RECORD = 'j'; //停止录音
    
    static final char BT_KEY_CALL_MUTE = 'l'; //静音
    static final char BT_KEY_CALL_CANCEL_MUTE = 'm'; //取消静音
    
    static final char BT_KEY_CALL_HOLD = 'n'; //保持、暂停通话
    static final char BT_KEY_CALL_CONNECT_HOLD = 'o'; //恢复通话
    
    static final char BT_KEY_CALL_OPEN_HAND_FREE = 'p'; //免提打开
    static final char BT_KEY_CALL_CLOSE_HAND_FREE = 'q'; //免提关闭
    
    static final char BT_KEY_HANG = 'r'; //挂断
    
    /**
     * Builds five one-key rows, one per in-call control, followed by the same optional bottom row
     * as initKeyboard. Unlike initKeyboard, it leaves KeypadGestureHandler.modeIndex untouched.
     * Labels are chosen by the same flags as the codes, so each row stays consistent.
     */
    public static void initCallKeys(Context context, boolean inCallRecord, boolean isMicMuted, boolean isHold, boolean isSpeakerEnabled)
    {
    	boolean hasSimCard = loadSimNames();
        if(KeypadGestureHandler.hasMediaNodes() && hasSimCard)
        {
        	keyChars = new char[][] { { inCallRecord ? BT_KEY_CALL_STOP_RECORD : BT_KEY_CALL_RECORD }, //录音
        			{ isMicMuted ? BT_KEY_CALL_CANCEL_MUTE : BT_KEY_CALL_MUTE },//静音
        			{ isHold ? BT_KEY_CALL_CONNECT_HOLD : BT_KEY_CALL_HOLD  },//保持、暂停通话
        			{ isSpeakerEnabled ? BT_KEY_CALL_CLOSE_HAND_FREE : BT_KEY_CALL_OPEN_HAND_FREE }, //免提
        			{ BT_KEY_HANG }, //挂断 
                	dualRowChars
            };
        	keyLabels = new String[][] { 
            		{ inCallRecord ? "停止录音" : "录音" },
            		{ isMicMuted ? "取消静音" : "静音"  },
            		{ isHold ? "恢复通话" : "暂停" },
            		{ isSpeakerEnabled ? "关闭免提" : "打开免提" },
                    {"挂断"},
                	dualRowLabels
            };
        }
        else if(KeypadGestureHandler.hasMediaNodes()) 
        {
        	keyChars = new char[][] { { inCallRecord ? BT_KEY_CALL_STOP_RECORD : BT_KEY_CALL_RECORD }, //录音
        			{ isMicMuted ? BT_KEY_CALL_CANCEL_MUTE : BT_KEY_CALL_MUTE },//静音
        			{ isHold ? BT_KEY_CALL_CONNECT_HOLD : BT_KEY_CALL_HOLD  },//保持、暂停通话
        			{ isSpeakerEnabled ? BT_KEY_CALL_CLOSE_HAND_FREE : BT_KEY_CALL_OPEN_HAND_FREE }, //免提
        			{ BT_KEY_HANG }, //挂断 
        			singleRowChars};
        	keyLabels = new String[][] { 
            		{ inCallRecord ? "停止录音" : "录音" },
            		{ isMicMuted ? "取消静音" : "静音"  },
            		{ isHold ? "恢复通话" : "暂停" },
            		{ isSpeakerEnabled ? "关闭免提" : "打开免提" },
        			{"挂断"},
        			singleRowLabels };
        }
        else if(hasSimCard)
        {
        	keyChars = new char[][] { { inCallRecord ? BT_KEY_CALL_STOP_RECORD : BT_KEY_CALL_RECORD }, //录音
        			{ isMicMuted ? BT_KEY_CALL_CANCEL_MUTE : BT_KEY_CALL_MUTE },//静音
        			{ isHold ? BT_KEY_CALL_CONNECT_HOLD : BT_KEY_CALL_HOLD  },//保持、暂停通话
        			{ isSpeakerEnabled ? BT_KEY_CALL_CLOSE_HAND_FREE : BT_KEY_CALL_OPEN_HAND_FREE }, //免提
        			{ BT_KEY_HANG }, //挂断 
        			fastRowChars };
        	// Labels for the 'b' and 'a' keys come from resources, matching the preset-only branch
        	// of initKeyboard.
        	String[] tmp = {context.getString(R.string.dial_pad), context.getString(R.string.fast_dial_extension)};
        	keyLabels = new String[][] { 
            		{ inCallRecord ? "停止录音" : "录音" },
            		{ isMicMuted ? "取消静音" : "静音"  },
            		{ isHold ? "恢复通话" : "暂停" },
            		{ isSpeakerEnabled ? "关闭免提" : "打开免提" },
        			{"挂断"},
        			tmp };
        }
        else
        {
        	keyChars = new char[][] { { inCallRecord ? BT_KEY_CALL_STOP_RECORD : BT_KEY_CALL_RECORD }, //录音
        			{ isMicMuted ? BT_KEY_CALL_CANCEL_MUTE : BT_KEY_CALL_MUTE },//静音
        			{ isHold ? BT_KEY_CALL_CONNECT_HOLD : BT_KEY_CALL_HOLD  },//保持、暂停通话
        			{ isSpeakerEnabled ? BT_KEY_CALL_CLOSE_HAND_FREE : BT_KEY_CALL_OPEN_HAND_FREE }, //免提
        			{ BT_KEY_HANG }, //挂断
            };
        	keyLabels = new String[][] { 
            		{ inCallRecord ? "停止录音" : "录音" },
            		{ isMicMuted ? "取消静音" : "静音"  },
            		{ isHold ? "恢复通话" : "暂停" },
            		{ isSpeakerEnabled ? "关闭免提" : "打开免提" },
        			{"挂断"} };
        }
    }
	
    /**
     * Refreshes simOperators and simNames from DialpadManager preset indices 0 to 11 and reports
     * whether any value is non-empty. The loop does not stop at the first hit, so all twelve
     * entries are rewritten.
     */
    private static boolean loadSimNames()
    {
    	boolean hasSimCard = false;
		for (int ii = 0; ii < simOperators.length; ii++) 
		{
			simOperators[ii] = DialpadManager.getInstance().getPresetNewValue(ii);
			simNames[ii] = DialpadManager.getInstance().getPresetName(ii);

			if (simOperators[ii] != null && simOperators[ii].length() > 0)
			{
				// 至少有一项已设置
				hasSimCard = true;
			}
		}
		
		return hasSimCard;
    }
}
