/*
 * Sends one text to a series of recipients, one send at a time, as a foreground service.
 * onStartCommand reads the content, send type and recipients, and sendSms sends to the first
 * recipient. Each later step, a NextSendTask, moves to the next recipient and sends again. It
 * skips empty numbers or, when invokeType is 5, removes the head of the shared selected-contact
 * list. When no recipient remains, it announces completion, calls SmsSendUtil.notifyComposeSent
 * and stops the service.
 */
package com.elvator.phonepackage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phonepackage.kc.R;

/**
 * 发送短信的后台服务.
 * 
 * 
 */
public class SMSSender extends Service
{
  /** 待发送的短信内容. */
  private String smsContent;

  private String phoneNumber; //多个号码同时群发时
  /**
   * Holds phoneNumber split on ';'; empty entries are skipped while sending.
   */
  private String[] phoneNumbers;
  /**
   * 5 takes recipients from ContactList.selectedContacts; any other value uses phoneNumbers.
   */
  private int invokeType = 0;
  /**
   * Clamped to 0..2 in onStartCommand and passed unchanged to each send.
   */
  private int sendType = 0;
  /**
   * Index in phoneNumbers of the recipient last sent to.
   */
  private int currentIndex = 0;

  /** {@inheritDoc} */
  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public void onCreate()
  {
    // Runs as a foreground service so it is not stopped while sending. The sent-result receiver
    // lives exactly as long as the service.
    // From Android 8 the notification needs a channel, and from Android 10 the service type
    // declared in the manifest.
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(
          new NotificationChannel("smssender", getString(R.string.sending), NotificationManager.IMPORTANCE_MIN));
      builder = new Notification.Builder(this, "smssender");
    } else {
      builder = new Notification.Builder(this);
    }
    Notification notification = builder.setContentTitle(getString(R.string.sending))
        .setSmallIcon(R.drawable.sms)
        .build();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    } else {
      startForeground(1, notification);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(SmsSendUtil.sendResultReceiver, new IntentFilter(SmsSendUtil.sentAction), Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(SmsSendUtil.sendResultReceiver, new IntentFilter(SmsSendUtil.sentAction));
    }
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in onCreate.
    unregisterReceiver(SmsSendUtil.sendResultReceiver);
    super.onDestroy();
  }

  class NextSendTask implements Runnable
  {
    @Override
    public void run()
    {
      String phoneNumber = null;
      if(invokeType != 5) {
        // Sending is done when the last index sent to is at or past the final entry, for example
        // index 2 of three entries.
        if(currentIndex >= phoneNumbers.length - 1) { //已经发送完毕
          SpeakManager.getInstance().queueSpeak(getString(R.string.message_sent_comple));
          SmsSendUtil.notifyComposeSent();
          stopSelf();
          return;
        }
        
        // Advances at least once, then past empty entries: "111;;222" splits into three, so index
        // 0 moves past the empty index 1 to index 2.
        do {                 //未发送，发送下一条
          currentIndex++;
        }while(currentIndex < phoneNumbers.length && (phoneNumbers[currentIndex] == null || phoneNumbers[currentIndex].length() <= 0));
        if(currentIndex >= phoneNumbers.length) {
          SpeakManager.getInstance().queueSpeak(getString(R.string.message_sent_comple));
          SmsSendUtil.notifyComposeSent();
          stopSelf();
          return;
        }
        SpeakManager.getInstance().queueSpeak(getString(R.string.sending_message_to));
        
        // Each step replaces sendTask with a fresh instance before sending.
        sendTask = new NextSendTask();
        phoneNumber = phoneNumbers[currentIndex];
      }else {
        // The head contact has already been sent to, so it is removed and the new head's first
        // number is used. With contacts A, B and C, the runs send to B, then to C, then clear the
        // list and finish.
        if(ContactList.selectedContacts.size() > 1) {
          ContactList.selectedContacts.remove(0);
          SpeakManager.getInstance().queueSpeak(getString(R.string.sending_message_to));
          sendTask = new NextSendTask();
          phoneNumber = ContactList.selectedContacts.get(0).firstNumber;
        } else {
          ContactList.selectedContacts.clear();
          SpeakManager.getInstance().queueSpeak(getString(R.string.message_sent_comple));
          SmsSendUtil.notifyComposeSent();
          stopSelf();
          return;
        }
      }
      SmsSendUtil.sendSms(SMSSender.this, phoneNumber, smsContent, sendType);
    }
  }

  Runnable sendTask = new NextSendTask();

  private void sendSms() {
    // Speech parameters are changed only when the speak service is bound; a remote failure is
    // logged and sending goes on.
    ISpeakService spService = SpeakManager.getInstance().getService();
    if (spService != null) {
      try {
        spService.SpeakEffectWithMoreParameters(50, 1, 1, false);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    
    SpeakManager.getInstance().queueSpeak(getString(R.string.sending));
    String number;
    if(invokeType != 5) {
      currentIndex = 0;
      // String.split drops trailing empty entries, so "111;" gives one entry. Leading ones, as in
      // ";111", remain and are skipped below.
      phoneNumbers = phoneNumber.split(";");
      // Skip leading empty entries.
      while(currentIndex < phoneNumbers.length) {
        if(phoneNumbers[currentIndex] != null && phoneNumbers[currentIndex].length() > 0) 
          break;
        else
          currentIndex++;
      }
      
      // If every entry is empty, nothing is sent; the user hears that no contact is selected and
      // the service stops.
      if(currentIndex < phoneNumbers.length)
        number = phoneNumbers[currentIndex];
      else {
        SpeakManager.getInstance().queueSpeak(getString(R.string.no_contact_selected));
        SmsSendUtil.notifyComposeSent();
        stopSelf();
        return;
      }
    }else {
      // The first selected contact gets the first send; NextSendTask removes it later.
      if(ContactList.selectedContacts.size() > 0) {
        number = ContactList.selectedContacts.get(0).firstNumber;
      }
      else {
        SpeakManager.getInstance().speak(getString(R.string.no_contact_selected));
        SmsSendUtil.notifyComposeSent();
        stopSelf();
        return;
      }
    }
    SmsSendUtil.sendSms(SMSSender.this, number, smsContent, sendType);
  }

  /** {@inheritDoc} */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A null intent starts no send, and the fields keep their earlier values.
    if (intent != null)
    {
      smsContent = intent.getStringExtra("smsContent");
      sendType = intent.getIntExtra("sendType", 0);
      if(sendType > 2 || sendType < 0) {
        sendType = 0;
      }
      phoneNumber = intent.getStringExtra("phoneNumber");
      invokeType = intent.getIntExtra("invokeType", 0);

      sendSms();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
