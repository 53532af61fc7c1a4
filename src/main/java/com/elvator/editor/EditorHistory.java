/*
 * Keeps a most-recent-first list of opened file paths and a reading position for each file. The
 * constructor loads both as JSON from SpeakManager, and save writes both back in full after every
 * change. addToHistory moves a path to the front and caps the list at 50, dropping the oldest
 * path's position record with it. open sends .txt files to the built-in editor and records them,
 * and hands any other file to an external notepad app. remove and clearAll also delete a folder
 * that sits beside a PDF path.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import com.elvator.common.AppFinder;
import com.elvator.common.SpeakManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 编辑器历史记录管理类。
 * 管理最近打开的文件历史，并记录每个文件的阅读位置。
 * 历史记录通过 SpeakManager 保存。
 */
public class EditorHistory {
    /** 打开历史记录列表，最近打开的文件排在最前面 */
    private final List<String> history;
    /** 阅读位置记录，key 为文件绝对路径，value 为以逗号分隔的三个整数 */
    private final Map<String, String> readRecords;

    public EditorHistory() {
        // A missing or empty stored value gives a fresh empty collection, so neither field is null
        // after construction.
        String historyText = SpeakManager.getInstance().getString("supperedit_open_history", (String) null);
        if (TextUtils.isEmpty(historyText)) {
            this.history = new ArrayList<>();
        } else {
            this.history = JSON.parseArray(historyText, String.class);
        }
        String recordText = SpeakManager.getInstance().getString("supperedit_read_record", (String) null);
        if (TextUtils.isEmpty(recordText)) {
            this.readRecords = new HashMap<>();
        } else {
            this.readRecords = JSON.parseObject(recordText, new TypeReference<HashMap<String, String>>() {
            });
        }
    }

    /**
     * For a path ending in .pdf in any letter case, strips the four-character extension. If that
     * path is a directory, it deletes the directory's direct children and then the directory
     * itself; e.g. /books/a.PDF targets /books/a. Non-PDF paths and paths that are not directories
     * are left alone.
     */
    private void deletePdfCache(String filePath) {
        if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
            File textFile = new File(filePath.substring(0, filePath.length() - 4));
            if (textFile.isDirectory()) {
                File[] children = textFile.listFiles();
                if (children != null) {
                    for (File child : children) {
                        child.delete();
                    }
                }
                textFile.delete();
            }
        }
    }

    /**
     * Both collections are rewritten whole on each call, so every mutating method ends here to
     * keep storage in step with memory.
     */
    private void save() {
        SpeakManager.getInstance().putString("supperedit_open_history", JSON.toJSONString(this.history));
        SpeakManager.getInstance().putString("supperedit_read_record", JSON.toJSONString(this.readRecords));
    }

    public void clearAll() {
        for (String item : this.history) {
            deletePdfCache(item);
        }
        this.history.clear();
        this.readRecords.clear();
        save();
    }

    public void saveReadPosition(File file, int selectedLine, int firstVisiblePosition, int baseLineOffset) {
        String joined = selectedLine + "," + firstVisiblePosition + "," + baseLineOffset;
        this.readRecords.put(file.getAbsolutePath(), joined);
        save();
    }

    public void addToHistory(String abs) {
        // Removing first keeps each path in the list at most once, so re-adding a path already
        // present only moves it to the front.
        this.history.remove(abs);
        this.history.add(0, abs);
        // At most one entry can overflow per call: with 50 entries a new path makes 51, and the
        // last (oldest) path is dropped together with its read record.
        if (this.history.size() > 50) {
            this.readRecords.remove(this.history.remove(this.history.size() - 1));
        }
        save();
    }

    public boolean open(Activity context, String filePath) {
        if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
            File file = new File(filePath);
            SpeakManager.getInstance().putString("super_editor_last_folder", file.getParent());
            addToHistory(filePath);
            ContentDetailEditor.start(context, file);
            return true;
        }
        // Returns false when no matching notepad package is found, so the caller can report that
        // the file was not opened.
        String packageName = AppFinder.getInstalledPackage(context, "com.elvator.notepad", 4120, true);
        if (packageName == null) {
            return false;
        }
        ComponentName name = new ComponentName(packageName, "com.elvator.notepad.Notepad");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.putExtra("BookPathName", filePath);
        intent.setComponent(name);
        context.startActivity(intent);
        return true;
    }

    public int[] getReadPosition(File file) {
        String value = this.readRecords.get(file.getAbsolutePath());
        try {
            // A path with no record gives a null value whose split throws, and a malformed entry
            // throws while parsing or indexing; both cases are caught and return null.
            String[] positions = value.split(",");
            return new int[]{Integer.valueOf(positions[0]).intValue(), Integer.valueOf(positions[1]).intValue(), Integer.valueOf(positions[2]).intValue()};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes show up here but are stored only by
     * the next save.
     */
    public List<String> getHistory() {
        return this.history;
    }

    public void remove(String filePath) {
        deletePdfCache(filePath);
        this.history.remove(filePath);
        // Read records are keyed by absolute path, so this removal matches only when filePath is
        // given in that form.
        this.readRecords.remove(filePath);
        save();
    }

    public boolean isHistoryEmpty() {
        return this.history.isEmpty();
    }
}
