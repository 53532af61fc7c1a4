/*
 * Handles incoming SMS broadcasts along two paths and raises the new-message alert. For the
 * SMS_RECEIVED action it only checks the sender against the blacklist and aborts the broadcast
 * when the sender is blocked. Other intents that carry pdus, or an SMS_RECEIVED intent whose check
 * throws, go on to resolve a contact name and confirm that a new inbox message exists. Only then
 * does it play the ringtone, vibrate as the system settings direct and send an in-app new-SMS
 * broadcast.
 */
package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsMessage;

import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;

public class SMSReceiver extends BroadcastReceiver
{

  /**
   * Removes the prefix only when it is non-empty and leads the number: ("+86", "+86123") gives
   * "123", while ("+86", "123") comes back unchanged.
   */
  public static final String stripPrefix(String strPrefix, String strNumber)
  {
    if (strPrefix.length() > 0 && strNumber.startsWith(strPrefix))
    {
      return strNumber.substring(strPrefix.length());
    }
    return strNumber;
  }

  public static void alertNewSms(Context context, String number, String body)
  {
    AudioManager am = ((AudioManager) context.getSystemService("audio"));
    int vibrateSetting = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    // Either the stored slientMode flag or the system silent ringer mode counts as silent, and
    // either one suppresses the ringtone.
    boolean systemSilent = SpeakManager.getInstance().getBoolean("slientMode", false) || am.getRingerMode() == AudioManager.RINGER_MODE_SILENT; // 系统的静音状态
    boolean appSilent = systemSilent;
    
    if (!appSilent)
    {
      RingtonePlayer.getInstance(context).playDefaultRingtone();
    }
    boolean needVibrate = false;
    switch (vibrateSetting)
    {
    case AudioManager.VIBRATE_SETTING_OFF: // 始终关闭
      needVibrate = false;
      break;
    case AudioManager.VIBRATE_SETTING_ON: // 始终打开
    {
      int vibrateInSilent = 0;
      int vibrateInNormal = -1;
      try {
        // If the first setting is missing, the second is never read, which leaves vibrateInSilent
        // at 0 and vibrateInNormal at -1.
        vibrateInSilent = Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_IN_SILENT);
        vibrateInNormal = Settings.System.getInt(context.getContentResolver(), "vibrate_in_normal");
      } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
      }
      // -1 means vibrate_in_normal could not be read; then the phone vibrates when
      // vibrate-in-silent is on, or otherwise only when not silent. When the value was read, the
      // setting for the current mode decides.
      if(vibrateInNormal==-1) {
        if(vibrateInSilent==1) {
          needVibrate = true;
        }else {
          if(!systemSilent) {
            needVibrate = true;
          }else {
            needVibrate = false;
          }
        }
      }else {
        //获取VIBRATE_IN_NORMAL的值的机型
        if (systemSilent) { // 静音模式
          needVibrate = (vibrateInSilent == 1);
        }else {
          needVibrate = (vibrateInNormal == 1);
        }
      }
      break;
    }
    case AudioManager.VIBRATE_SETTING_ONLY_SILENT: // 静音时震动
    {
      try
      {
        // Vibrates if vibrate_in_normal is 1 or the phone is silent; when the setting is missing,
        // only silence triggers it.
        int flag = Settings.System.getInt(context.getContentResolver(), "vibrate_in_normal");
        needVibrate = (flag == 1) || systemSilent;
      }
      catch (Settings.SettingNotFoundException e)
      {
        e.printStackTrace();
        needVibrate = systemSilent;
      }
      break;
    }
    default:
      // Any other vibrate setting falls back to vibrating.
      needVibrate = true;
      break;
    }

    if (needVibrate)
    {
      Vibrator vibrator = ((Vibrator) context.getSystemService("vibrator"));
      // Starts at once, vibrates 500 ms, pauses 100 ms, then vibrates 500 ms; repeat index -1
      // plays the pattern once.
      long[] pattern = new long[] { 0, 500, 100, 500 };
      vibrator.vibrate(pattern, -1);
    }

  }

  public static final SmsMessage[] getSmsMessagesFromIntent(Intent intent)
  {
    // Each entry of the pdus extra is cast to a raw PDU and decoded in order, giving one
    // SmsMessage per part.
    Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
    byte[][] pduObjs = new byte[messages.length][];

    for (int i = 0; i < messages.length; i++)
    {
      pduObjs[i] = (byte[]) messages[i];
    }
    byte[][] pdus = new byte[pduObjs.length][];
    int pduCount = pdus.length;
    SmsMessage[] msgs = new SmsMessage[pduCount];
    for (int i = 0; i < pduCount; i++)
    {
      pdus[i] = pduObjs[i];
      msgs[i] = SmsMessage.createFromPdu(pdus[i]);
    }
    return msgs;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent == null)
    {
      return;
    }
    try {
      // This path ends here whether or not the sender is blocked; abortBroadcast stops
      // lower-priority receivers of an ordered broadcast. An exception falls through to the
      // generic handling below.
      if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
          final SmsMessage[] msgs = getSmsMessagesFromIntent(intent);
          String title = msgs[0].getOriginatingAddress();
          title = stripPrefix("+86", title);
          if (BlacklistManager.getInstance(context).isBlocked(title, 1)) {
              abortBroadcast();
          }
          return;
      }
    }catch(Exception e) {}
    
    Bundle bundle = intent.getExtras();
    if (bundle == null)
    {
      return;
    }

    Object[] pdus = (Object[]) bundle.get("pdus");
    if (pdus == null)
    {
      return;
    }

    SmsMessage[] msgs = new SmsMessage[pdus.length];
    for (int i = 0; i < pdus.length; i++)
    {
      // Null PDUs leave null slots; only the first message is checked before use.
      if (pdus[i] != null)
      {
        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
      }
    }
    if (msgs[0] == null)
    {
      return;
    }
    String title;
    try
    {
      title = msgs[0].getOriginatingAddress();
    }
    catch (Exception e)
    {
      return;
    }
    String contactName = DeviceUtil.getContactName(context, title);
    // A non-blank contact name replaces the raw address as the title.
    if (contactName != null && contactName.trim().length() != 0)
    {
      title = contactName;
    }

    // The alert is raised only when a new inbox message exists.
    if (!SmsSendUtil.isNewInboxMessage(context))
    {
      return;
    }

    alertNewSms(context, title, msgs[0].getMessageBody());

    Intent newSmsIntent = new Intent("com.elvator.action.newsms");
    // Setting the package limits delivery of the new-SMS signal to this app.
    newSmsIntent.setPackage(context.getPackageName());
    context.sendBroadcast(newSmsIntent);
  }
}
