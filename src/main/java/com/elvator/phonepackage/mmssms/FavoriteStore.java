package com.elvator.phonepackage.mmssms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 重要信息（收藏）的标记：键为 "sms_ID" 或 "mms_ID"，值为信息所在的会话 id。
 */
public class FavoriteStore {
    private final SharedPreferences prefs;

    public FavoriteStore(Context context) {
        prefs = context.getSharedPreferences("important_messages", Context.MODE_PRIVATE);
    }

    private static String key(long msgId, boolean isMms) {
        return (isMms ? "mms_" : "sms_") + msgId;
    }

    public boolean isImportant(long msgId, boolean isMms) {
        return prefs.contains(key(msgId, isMms));
    }

    public void markImportant(long msgId, long threadId, boolean isMms) {
        prefs.edit().putLong(key(msgId, isMms), threadId).apply();
    }

    public void unmarkImportant(long msgId, boolean isMms) {
        prefs.edit().remove(key(msgId, isMms)).apply();
    }

    /** Marks every copy of a bulk message. */
    public void markImportantAll(List<Long> msgIds, long threadId, boolean isMms) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Long id : msgIds) {
            editor.putLong(key(id, isMms), threadId);
        }
        editor.apply();
    }

    public void unmarkImportantAll(List<Long> msgIds, boolean isMms) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Long id : msgIds) {
            editor.remove(key(id, isMms));
        }
        editor.apply();
    }

    private List<Long> getImportantIds(long threadId, String prefix) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && ((Long) entry.getValue()) == threadId) {
                ids.add(Long.parseLong(entry.getKey().substring(prefix.length())));
            }
        }
        return ids;
    }

    public List<Long> getImportantSmsIds(long threadId) {
        return getImportantIds(threadId, "sms_");
    }

    public List<Long> getImportantMmsIds(long threadId) {
        return getImportantIds(threadId, "mms_");
    }

    public int importantCount(long threadId) {
        return getImportantSmsIds(threadId).size() + getImportantMmsIds(threadId).size();
    }

    public boolean hasImportantInThread(long threadId) {
        return importantCount(threadId) > 0;
    }
}
