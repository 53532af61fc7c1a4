/*
 * Turns a local video's length into readable text. getLocalVideoDuration reads a metadata value
 * from the Uri as an integer, and formatDuration splits that millisecond count into hours, minutes
 * and seconds, each followed by a localized unit string from the application resources.
 */
package com.elvator.phonepackage.camara.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.elvator.phonepackage.PPApplication;
import com.elvator.phonepackage.kc.R;

public class VideoDurationUtil
{
   public static String formatDuration(int i)
   {
      // Example: 3,725,000 ms gives 1 hour, a 125,000 remainder, 2 minutes and 5 seconds. Parts
      // equal to zero are skipped, so anything under one second yields an empty string.
      int hours = i / 3600000;
      int key = i - hours * 3600000;
      int key2 = key / 60000;
      int key3 =(key - key2 * 60000) / 1000;
      
      StringBuilder sb = new StringBuilder();
      
      if (hours > 0)
      {
         sb.append(hours).append(PPApplication.getInstance().getString(R.string.string_ijk_player_tip_1));
      }
      if (key2 > 0)
      {
         sb.append(key2).append(PPApplication.getInstance().getString(R.string.string_ijk_player_tip_2));
      }      
      if (key3 > 0)
      {
         sb.append(key3).append(PPApplication.getInstance().getString(R.string.string_ijk_player_tip_3));
      }      
      
      return sb.toString();
   }

   public static String getLocalVideoDuration(Context ctx, Uri uri)
   {
      try
      {
         Log.e("Util_", "[getLocalVideoDuration] ---------videoUri:" + uri);
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         retriever.setDataSource(ctx, uri);
         // Any failure, such as a missing or non-numeric metadata value, is caught and makes the
         // method return null.
         int duration = Integer.parseInt(retriever.extractMetadata(9));
         Log.e("Util_", "[getLocalVideoDuration] ---------duration:" + duration);
         retriever.release();
         return formatDuration(duration);
      } catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }
   }
}
