/*
 * Lets the user pick a ringtone through a stack of list pages and hands the choice back to the
 * calling activity as its result. The first page offers three actions: return no URI, browse for a
 * local audio file, or open a list of system ringtones. Each system ringtone previews through the
 * single currentRingtone when its entry is spoken. A browsed file is first test-prepared with
 * MediaPlayer, then registered or updated in MediaStore as a ringtone, and its content URI is
 * returned.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.FileExplorer;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class RingtonePickerActivity extends CommonListActivity {
  
  /**
   * Created in onCreate and limited to ringtone-type sounds. The system ringtone page reads both
   * its cursor and its row URIs from this manager.
   */
  private RingtoneManager ringtoneManager;
  
  /**
   * Holds the preview that may be playing; playRingtone stops the previous one before replacing
   * it, so at most one plays at a time.
   */
  private Ringtone currentRingtone;
  
  private void stopRingtone()
  {
    if (currentRingtone != null)
    {
      currentRingtone.stop();
      currentRingtone = null;
    }
  }
  
  /**
   * Finishes with RESULT_OK and puts the URI under the standard picked-URI extra; a null URI is
   * passed through as is.
   */
  private void returnPickedUri(Uri uri)
  {
    Intent intent = new Intent();
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
    setResult(RESULT_OK, intent);
    finish();
  }
  
  private void playRingtone(Uri uri)
  {
    stopRingtone();
    // The null check covers a URI for which no Ringtone can be obtained; in that case nothing
    // plays.
    currentRingtone = RingtoneManager.getRingtone(this, uri);
    if (currentRingtone != null)
    {
      currentRingtone.play();
    }
  }
  
  private void openFileExplorer()
  {
    Intent intent = new Intent(this, FileExplorer.class);
    intent.putExtra("InvokeType", 1);
    // Request code 1 must match the check in onActivityResult, or the chosen file is ignored.
    startActivityForResult(intent, 1);
  }
  
  private void loadSystemRingtones()
  {
    pushPage(new ListPage(this) {
      @Override
      public void loadItems(List<CommonListItem> items)
      {
        Cursor cursor = ringtoneManager.getCursor();
        int idx = 0;
        if (cursor.moveToNext()) {
          do {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // getRingtoneUri is asked by row position, so idx advances in step with the cursor:
            // row 0 gives position 0, row 1 gives position 1, and so on.
            Uri uri = ringtoneManager.getRingtoneUri(idx++);
            items.add(new RingtoneItem(uri, title));
          } while (cursor.moveToNext());
        }
      }
      
      @Override
      public void onItemClicked(CommonListItem currentItem) {
    	  RingtoneItem item = (RingtoneItem)currentItem;
          returnPickedUri(item.uri);
      } 
      

      @Override
      public String getDefaultTitle() {
        return getString(R.string.system_ringtone_lis);
      }

      @Override
      public boolean hasUnsavedChanges()
      {
        // Stops any preview whenever this page is asked about unsaved changes, then gives the
        // default answer.
        stopRingtone();
        return super.hasUnsavedChanges();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only a successful result for request code 1, the file browser started by openFileExplorer,
    // is handled.
    if (resultCode != RESULT_OK || requestCode != 1)
    {
      return;
    }
    
    String path = data.getStringExtra("FilePathName");
    if (path == null)
    {
      return;
    }
    
    // Selects the MediaStore audio table for the file's storage location; the lookup, update and
    // insert below all use this URI.
    Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
    boolean validAudio = false;
    MediaPlayer mp = null;
    FileInputStream fis = null;
    try
    {
      mp = new MediaPlayer();
      fis = new FileInputStream(path);
      mp.setDataSource(fis.getFD());
      // Preparing the player only tests that the file decodes as audio; any exception leaves
      // validAudio false.
      mp.prepare();
      validAudio = true;
    }
    catch (Exception e)
    {
      // The file cannot be played; reported below.
    }
    finally
    {
      // The player and the stream are released on every path, whether or not preparation
      // succeeded.
      if (mp != null)
      {
        mp.release();
      }
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    if (!validAudio)
    {
      // An unplayable file is announced by speech and no result is set, so the picker stays open.
      SpeakManager.getInstance().queueSpeak(getString(R.string.setup_failed_file));
      return;
    }
    Uri newUri;
    Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
        new String[] { path }, null);
    ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
    // An existing row for this path is flagged as a ringtone, and its URI is built from its _ID;
    // for example, the table URI with id 42 gives that URI ending in /42.
    if (cursor.moveToFirst() && cursor.getCount() > 0)
    {
      String ringtoneID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
      getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
      newUri = ContentUris.withAppendedId(uri, Long.valueOf(ringtoneID));
    }
    else
    {
      // Otherwise a new row is inserted with the path, the bare file name as title (/sdcard/a.mp3
      // becomes a.mp3) and a generic audio MIME type.
      File file = new File(path);
      values.put(MediaStore.MediaColumns.DATA, path);
      values.put(MediaStore.Audio.AudioColumns.TITLE, file.getName());
      values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/*");
      newUri = getContentResolver().insert(uri, values);
    }
    returnPickedUri(newUri);
  }

  /** {@inheritDoc} */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    ringtoneManager = new RingtoneManager(this);
    ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
    pushPage(new ListPage(this) {
      @Override
      public void loadItems(List<CommonListItem> items)
      {
        items.add(new ActionListItem(0, getString(R.string.system_call_rington)));
        items.add(new ActionListItem(1, getString(R.string.select_local_music)));
        items.add(new ActionListItem(2, getString(R.string.list_of_system_ring)));
      }

      @Override
      public void onCommonItemClick(ActionListItem item)
      {
        // Ids follow the order of loadItems: 0 returns a null URI, 1 opens the file browser and 2
        // pushes the system ringtone page.
        switch (item.itemId)
        {
        case 0:
          returnPickedUri(null);
          break;
        case 1:
          openFileExplorer();
          break;
        case 2:
          loadSystemRingtones();
          break;
        }
      }
      
      @Override
      public String getDefaultTitle() {
        return getString(R.string.ring_tone_classific);
      }
    });
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Stops a preview so it does not keep sounding after the activity leaves the foreground.
    stopRingtone();
  }

  private class RingtoneItem extends CommonListItem
  {
    String title;

    @Override
    protected String getSpeakString()
    {
      // Speaking an entry also starts its preview, so moving through the list plays each tone in
      // turn.
      playRingtone(uri);
      return title;
    }

    Uri uri;

    RingtoneItem(Uri uri, String title)
    {
      this.title = title;
      this.uri = uri;
    }

    /** {@inheritDoc} */
    @Override
    protected String getItem()
    {
      return title;
    }

    /** {@inheritDoc} */
    @Override
    protected String getDescription()
    {
      return "";
    }
  }
}
