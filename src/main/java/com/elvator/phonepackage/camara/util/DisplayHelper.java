package com.elvator.phonepackage.camara.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayHelper
{
   /**
    * The screen's width and height in pixels, as the display metrics give them.
    */
   public static Point getScreenSize(Context ctx)
   {
      DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
      return new Point(metrics.widthPixels, metrics.heightPixels);
   }
}
