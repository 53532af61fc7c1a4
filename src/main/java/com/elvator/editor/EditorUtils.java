/*
 * Static helpers for the editor: copying a content URI into a folder on external storage,
 * stripping full-width punctuation for non-Chinese locales, copying text to the clipboard with
 * spoken feedback, reading an evaluation flag from the speech service, and counting lines around a
 * caret. The methods share no state and read what they need from the passed Context or the
 * SpeakManager singleton.
 */
package com.elvator.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import app.common.AppHelper;

import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditorUtils - 编辑器工具类
 * 包含各种编辑相关的工具方法
 */
public class EditorUtils {

    /**
     * 保存URI到文件
     * @param context 上下文
     * @param uri 要保存的URI
     * @param fileName 保存的文件名
     * @return 返回保存的文件，保存失败返回null
     */
    public static File saveUriToFile(Context context, Uri uri, String fileName) {
        File file = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The folder lives under the external storage root and is named by a string resource;
            // if mkdirs fails, opening the output stream throws and the method returns null.
            file = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.alert_notes_super_e));
            if (!file.exists()) {
                file.mkdirs();
            }
            File outFile = new File(file, fileName);
            inputStream = context.getContentResolver().openInputStream(uri);
            // An existing file whose length equals the stream's available() count is returned as
            // is, without copying again.
            if(outFile.exists() && inputStream.available() == outFile.length())
            {
                return outFile;
            }
            outputStream = new FileOutputStream(outFile);
            byte[] sBuffer = new byte[1024];
            int length = 0;
            // Copies in 1 KB chunks and overwrites the file rather than appending to it.
            while ((length = inputStream.read(sBuffer)) > 0){  
                outputStream.write(sBuffer, 0, length);  
            }
            outputStream.flush();
            return outFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) { 
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { 
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 根据系统语言移除中文标点符号
     * @param context 上下文
     * @param string 需要处理的字符串
     * @return 处理后的字符串
     */
    public static String stripChinesePunctuation(Context context, String string) {
        // Only the first configured locale is checked; for Chinese the string is returned
        // unchanged.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if(!TextUtils.equals("zh", locale.getLanguage())) {
            string = string.replaceAll("[，。、？！；：“”‘’（）《》【】「」]", "");
        }
        return string;
    }
    
    /**
     * 复制文本到剪贴板
     */
    public static void copyText(Context context, CharSequence text, boolean append) {
        String s = text.toString();
        if(append) {
            EffectPlayer.appendToClipboard(s, context);
        } else {
            EffectPlayer.copyToClipboard(s, context);
        }
        // The copied or appended notice is spoken first; the callback then announces the text and
        // its length, and AppHelper only speaks when speech is enabled.
        SpeakManager.getInstance().speakThen(
            context.getString(append ? R.string.append_copied : R.string.copied), 
            () -> {
                AppHelper.speakIfEnabled(context.getString(R.string.content_with_len, text, text.length()));
            }
        );
    }
    
    /**
     * 检查是否为评估版本
     */
    public static boolean isEvalVersion() {
        ISpeakService speakService = SpeakManager.getInstance().getSpeakService();
        // Defaults to true, so a missing service or a RemoteException both report an evaluation
        // version; only an explicit false from the service clears it.
        boolean evalVersion = true;
        try {
            if(speakService != null && !speakService.IsEvalVersion()) evalVersion = false;
        } catch (RemoteException ex) {ex.printStackTrace();}
        return evalVersion;
    }
    
    /**
     * 计算文本的总行数及指定位置所在的行号
     * @param cs 文本
     * @param pos 位置
     * @return {总行数, 当前行号}
     */
    public static int[] getLineAndColumn(CharSequence cs, int pos) {
        // Each newline adds a line, and the total adds one more when the text does not end in a
        // newline. The current line is one plus the count of newlines ending at or before pos. For
        // "a\nb", pos 2 gives {2, 2} and pos 0 gives {2, 1}.
        if(TextUtils.isEmpty(cs)) return new int[]{0,0};
        int line = 0;
        int position = 0;
        Pattern pattern = Pattern.compile("\n");
        Matcher matcher = pattern.matcher(cs);
        while(matcher.find()) {
            line++;
            if(pos >= matcher.end()) {
                position = line;
            }
        }
        return new int[]{cs.charAt(cs.length() - 1) != '\n' ? line + 1 : line, position == 0 ? 1 : position + 1};
    }
}
