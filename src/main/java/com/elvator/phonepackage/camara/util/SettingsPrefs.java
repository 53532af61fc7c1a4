/*
 * Reads two on/off settings from the app's default shared preferences. Both default to true until
 * the key has been written.
 */
package com.elvator.phonepackage.camara.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsPrefs
{
   public static boolean isPictureSoundEnabled(Context ctx)
   {
      return getDefaultPrefs(ctx).getBoolean("PICTURE_SOUND", true);
   }

   /**
    * Shared accessor for the default store. isSpeakPromptEnabled reads the same store directly
    * instead.
    */
   public static SharedPreferences getDefaultPrefs(Context ctx)
   {
      return PreferenceManager.getDefaultSharedPreferences(ctx);
   }

   public static boolean isSpeakPromptEnabled(Context ctx)
   {
      SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
      return defaultPrefs.getBoolean("SPEAK_PROMPT", true);
   }
}
