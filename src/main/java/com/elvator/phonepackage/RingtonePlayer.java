/*
 * Plays one notification sound through a fresh MediaPlayer, chosen from the ringtone URI stored
 * under the key Sms_key_ringtone in SpeakManager. hasDataPath decides whether that URI points at a
 * playable media row; if not, the system default notification sound is used instead. The instance
 * registers itself as completion and error listener so each player is released once it finishes or
 * fails.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.elvator.common.SpeakManager;

public class RingtonePlayer implements OnCompletionListener, OnErrorListener {
    /**
     * Single shared instance handed out by getInstance.
     */
    private static RingtonePlayer instance = null;
    private Context context;

    private MediaPlayer player;

    private RingtonePlayer(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on first use; later calls replace the stored context, so
     * playDefaultRingtone resolves URIs with the most recent caller's context.
     */
    public static RingtonePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new RingtonePlayer(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Returns true when the URI can be played: null gives false, API levels below 11 and internal
     * media URIs give true without a query, and any other URI is true only if its DATA column has
     * a non-empty path.
     */
    public static boolean hasDataPath(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 11) {
            return true;
        }
        // Matches by string prefix, so any item URI under the internal audio table qualifies.
        if (uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
            return true;
        }

        String path = null;

        Cursor cursor = null;

        boolean result = false;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                path = cursor.getString(column_index);
                // A row with a null or empty DATA path is treated as unplayable.
                if (path == null || "".equals(path)) {
                    return false;
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes the cursor on every exit, including the early returns
            // above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void playDefaultRingtone() {
        SpeakManager sm = SpeakManager.getInstance();
        // If nothing is stored, the system default notification URI is used as the value.
        String ringtoneUri = sm.getString("Sms_key_ringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.reset();
        try {
            Uri uri = null;
            // The value "sms_key_ringtone_unset" means silence: uri stays null and the player is
            // released without playing.
            if (!ringtoneUri.equals("sms_key_ringtone_unset")) {
                uri = Uri.parse(ringtoneUri);
            }
            // A stored URI that no longer resolves to a file path falls back to the default
            // notification sound.
            if (uri != null && !hasDataPath(context, uri)) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            if (uri != null) {
                player.setDataSource(context, uri);
                // prepare() is synchronous and blocks the calling thread until the source is
                // ready.
                player.prepare();
                player.start();
            } else {
                player.release();
            }
        } catch (Exception e) {
            // Any failure in setting the source, preparing or starting releases the player.
            player.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Frees the player once playback ends.
        mp.release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.release();
        return false;
    }

}
