// Stand-in for the notepad app's note store contract (provider com.elvator.notepad).
package app.core.common.cloud.notes;

import android.content.Context;
import android.net.Uri;

public class NoteStore {
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://com.elvator.notepad/notes");
    }
}
