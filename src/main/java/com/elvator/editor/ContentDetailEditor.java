/*
 * A gesture, key and speech driven Android editor activity that opens either a passed string
 * (blank new text, the input-method clipboard or a cloud clip) or a text file, and saves back to a
 * file, a note, the clipboard or the cloud clipboard. Files longer than 50,000 characters are held
 * whole in contentBuilder while only the slice [windowOffset, windowEnd) sits in the edit view.
 * Navigation, search, replace and selection therefore convert between window-relative and absolute
 * offsets and call setWindow to slide that slice. Moving by character or by split segment speaks
 * what was reached through SpeakManager, and a chain of finished-speech callbacks gives continuous
 * reading. Nested ListNavDialog states drive copying, cutting, find and replace, splitting,
 * extraction and saving. The unsaved-change state in contentModified, clipboardSource and
 * originalText decides what the back and open actions ask before leaving.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.common.AppHelper;
import app.common.SignatureHelper;
import app.core.common.cloud.CloudResponse;
import app.core.common.cloud.LoginCallback;
import app.core.common.cloud.ReflectionUtil;
import app.core.common.cloud.notes.NoteStore;
import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog.ResultListener;
import app.dialog.HttpRequestDialog;
import app.dialog.HttpRequestDialog.ResponseHandler;
import app.dialog.InputDialog;
import app.dialog.InputDialog.OnInputListener;
import app.dialog.InputValidator;
import app.core.common.dialog.RequestResult;
import app.keys.KeyLongPressDetector;

import com.alibaba.fastjson.JSON;

import com.elvator.common.ActionListItem;
import com.elvator.common.AppFinder;
import com.elvator.common.DeviceUtil;
import com.elvator.common.CommonListItem;
import com.elvator.common.EffectPlayer;
import com.elvator.common.FileExplorer;
import com.elvator.common.KeyConfig;
import com.elvator.common.ResultCallback;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.prompt.PromptType;
import com.elvator.common.gesture.GestureController;
import com.elvator.dmoption.IFileOperation;
import com.elvator.editor.ListNavDialog.NavState;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.support.ui.ListPage;
import com.elvator.support.ui.CallbackItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is also the DMEditText edit listener, so edits, cursor moves and finished edits in
 * the view come back here to keep the large-file buffer in step. It is also the dismiss listener
 * that menus pass in, so closing a menu speaks the screen title again.
 */
public class ContentDetailEditor extends TouchFormActivity implements DMEditText.OnEditActionListener, DialogInterface.OnDismissListener {

    /**
     * 每个大文件窗口最大的字符数（50k）
     */
    private static final int READ_WINDOW_SIZE = 50000;
    /**
     * 光标距窗口边界不足MAX_AUGMENT_SIZE字符时，窗口向前或者往后扩充的字符数
     */
    private static final int AUGMENT_SIZE = 10000;
    /**
     * 光标距窗口边界小于该字符数时扩充窗口
     */
    private static final int MAX_AUGMENT_SIZE = 5000;
    /**
     * 点明选项提供的文件操作服务
     */
    private static final Intent OPTION_SERVICE_INTENT = new Intent("com.elvator.SystemOptionService.fordownload");
    // 保存到所选目录时使用的文件名
    String defaultFileName;
    // 文件分割管理
    SplitManager splitManager;
    /**
     * Text of the last segment spoken by manual segment navigation. moveChar clears it, and the
     * main menu offers the two copy-last-read items only while it is non-empty.
     */
    private String lastReadText;
    // 编辑文本区
    DMEditText editText;
    // 当前笔记ID，-1表示未关联笔记
    private int noteId;

    /**
     * Row id of the clip being edited, taken from the "_id" extra and -1 when absent. It is sent
     * as the "id" header to the cloud, or used in the where clause of the local clip provider
     * update.
     */
    private int clipboardId;
    /**
     * Taken from the "clipboard_type" extra and read by updateCloud. 0 updates the local clip
     * provider, 1 is sent as type SENTENCE with a 300-character cap, and 2 is sent as type CLIP
     * with a 5000-character cap.
     */
    private int clipboardType;
    // 启动Intent中的数据Uri，文件不可读时通过它复制文件
    private Uri fileUri;
    // 当前打开文件
    private File currentFile;
    /**
     * Encoding detected for currentFile in loadFile and used to decode its bytes into characters.
     */
    private String fileEncoding;
    // 大文件模式下的完整内容
    private StringBuilder contentBuilder;
    // 大文件当前窗口的起点
    private int windowOffset;
    // 大文件当前窗口的终点
    private int windowEnd;
    /**
     * Created lazily by getHistory, which only runs once a file has loaded or the history menu is
     * opened. Until then onPause has nothing to record a read position into.
     */
    private EditorHistory history;
    // 朗读服务连接后登记服务，并重新创建分割管理器
    private ServiceConnection speakServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ISpeakService speakService = ISpeakService.Stub.asInterface(service);
            SpeakManager.getInstance().onServiceConnected(speakService, ContentDetailEditor.this, speakServiceConnection);
            // Once the service is registered, a new SplitManager replaces the one built in
            // onCreate, so the split settings are read again with the service present.
            splitManager = new SplitManager(ContentDetailEditor.this, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On disconnect the manager is handed a null service together with the shared
            // DeviceUtil context rather than this activity.
            SpeakManager.getInstance().onServiceConnected(null, DeviceUtil.context,
                    speakServiceConnection);
        }
    };
    // 标志是否需要返回结果
    private boolean returnResult = false;
    // 是否为大文件模式（内容超过50000字符时分窗口显示）
    private boolean largeMode = false;
    // 当前选择区域起点
    private int selectionAnchor = -1;
    // 内容已修改且未保存
    private boolean contentModified = false;
    // 从设置或提词器返回时需重新加载分割器与文字大小
    private boolean needsRefresh = false;
    // 首次进入
    private boolean firstResume = true;
    // 判断用户是否使用了句子级别的导航
    private boolean sentenceNavigated = false;
    /**
     * 内容来源：0为空白新内容，1为剪贴板，2为云剪贴板，-1为其它
     */
    private int clipboardSource = -1;
    /**
     * 从剪贴板、云剪贴板进入时的原始内容，用于判断是否修改
     */
    private String originalText = null;
    /**
     * Receives every key down and key up from onKeyDown and onKeyUp, and turns them into the short
     * and long presses handled by the callback installed in setupKeyHandler.
     */
    private KeyLongPressDetector keyDetector = new KeyLongPressDetector();
    /**
     * Binder for file operations from the bound option service. It is null until the connection
     * arrives and again after a disconnect. While it is set, saveToFile writes through it instead
     * of a FileWriter.
     */
    private IFileOperation remoteFileOp;
    // 点明选项文件服务的连接
    private final ServiceConnection fileServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set asynchronously after bindService in onCreate, so a save made before the
            // connection arrives takes the FileWriter path.
            remoteFileOp = IFileOperation.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteFileOp = null;
        }
    };

    /**
     * Opens the editor on a file path. The "EnterString" extra becomes the title that is spoken
     * before the first segment is read.
     */
    public static void start(Context context, File file) {
        Intent intent = new Intent(context, ContentDetailEditor.class);
        intent.putExtra("ContentFile", file.getAbsolutePath());
        intent.putExtra("EnterString", context.getString(R.string.document_editor_int));
        context.startActivity(intent);
    }

    /**
     * Opens the editor on literal text. An empty string puts onCreate into blank-new-content mode
     * with the keyboard shown. A title equal to the clipboard editor string marks clipboard mode,
     * so changes are offered back to the clipboard.
     */
    public static void start(Context context, String contentDetail, String title) {
        Intent intent = new Intent(context, ContentDetailEditor.class);
        intent.putExtra("ContentDetail", contentDetail);
        intent.putExtra("EnterString", title);
        context.startActivity(intent);
    }

    @Override
    public void onEditFinished() {
        // In large mode the view holds only the window, so its text is written back over
        // [windowOffset, windowEnd) of contentBuilder and windowEnd follows the length change.
        // Example: a window 0..50000 edited down to 49,990 characters leaves windowEnd at 49,990.
        // Outside large mode the view is the whole content and nothing needs copying.
        if (largeMode) {
            Editable content = editText.getText();
            // 将窗口内的编辑同步回完整内容
            contentBuilder.replace(windowOffset, windowEnd, content.toString());
            windowEnd = windowOffset + content.length();
        }
    }

    /**
     * 防止调整窗口时重复进入
     */
    private boolean updatingWindow = false;

    @Override
    public void onSelectionUpdated(int start, int end) {
        // Only a collapsed cursor in large mode can trigger a jump. updatingWindow blocks
        // re-entry, because setWindow and setSelection below fire this same callback again.
        if (largeMode) {
            // 如果是大文件模式
            if (!updatingWindow && start == end) {
                // 如果这时进行了非选择操作
                updatingWindow = true;
                // A cursor at local 0 while the window does not begin at 0 jumps to the start of
                // the whole text: the window becomes 0..50000 and the cursor goes to 0.
                if (start == 0 && windowOffset > 0) {
                    // 光标到达窗口首端，切换到全文首端
                    setWindow(0, READ_WINDOW_SIZE);
                    editText.setSelection(0);
                } else if (end == editText.getText().length()) {
                    // 光标到达窗口末端，切换到全文末端
                    setWindow(contentBuilder.length() - READ_WINDOW_SIZE, contentBuilder.length());
                    // The other branch fires when the cursor reaches the window's end. The last
                    // READ_WINDOW_SIZE characters are shown, so local offset 50000 is the end of
                    // the text. For a 120,000-character file the window becomes 70,000..120,000.
                    editText.setSelection(READ_WINDOW_SIZE);
                }
                // Cleared after either branch, so the next user move is handled normally.
                updatingWindow = false;
            }
        }
    }

    @Override
    public void onTextEdited(CharSequence s, int start, int before, int count) {
        // Any change to the view text marks the content unsaved. The save routines and the
        // clipboard and cloud paths reset this flag or originalText.
        contentModified = true;
    }

    /**
     * Request codes handled here: 2 is a file picked in FileExplorer, 3 and 5 are a folder chosen
     * for saving (5 also quits after saving), 6 is a return from the teleprompter with a focus
     * index, and 4 is the note-save activity returning a note id. Any result other than RESULT_OK
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // 从文件管理器选取的文件
                    String filePathName = data.getStringExtra("FilePathName");
                    File file = new File(filePathName);
                    // Files ending in ".txt", in any case, are reopened in a new instance of this
                    // editor and this one finishes. Their folder is remembered for the next
                    // open-file picker.
                    if (filePathName.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
                        // 记录当前文件目录
                        SpeakManager.getInstance().putString("super_editor_last_folder", file.getParent());
                        // 如果是文本文件，则使用本类打开该文件
                        start(this, file);
                        finish();
                    } else {
                        // 否则交给点明读屏打开该文件以供阅读
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.elvator.phoneapp.kc");
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            // Only names ending in ".pdf" get the PDF MIME type. Every other
                            // non-txt file is sent as msword. The path, title and "isLocal" extras
                            // go along for the reader.
                            intent.setDataAndType(uri,
                                    filePathName.toLowerCase(Locale.ENGLISH).endsWith(".pdf") ? "application/pdf" : "application/msword");
                            // 文件路径
                            intent.putExtra("url", file.getAbsolutePath());
                            // 标题
                            intent.putExtra("title", file.getName());
                            intent.putExtra("isLocal", true);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            // If the reader package isn't installed, startActivity throws. The
                            // user is asked to install it, and the editor stays open on its
                            // current content.
                            SpeakManager.getInstance().speak(getString(R.string.please_install_a_ne_1));
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                case 5:
                    filePathName = data.getStringExtra("FilePathName");
                    // Setting firstResume makes the next onResume skip speaking the title, because
                    // saveToFile announces its own result and then speaks the title itself.
                    if (filePathName != null) {
                        // 选择文件夹之后使用默认名称保存文件
                        firstResume = true;
                        file = new File(filePathName);
                        // Only a directory result is usable. The content is written there under
                        // defaultFileName with duplicate checking on, and code 5 also finishes the
                        // activity after the save.
                        if (file.isDirectory())
                            saveToFile(new File(file, defaultFileName), true, requestCode == 5);
                        else
                            AppHelper.speak(getString(R.string.unable_to_write_to));
                    }
                    break;
                case 6:
                    // 从提词器返回后跳转到焦点位置
                    int pos = data.getIntExtra("focusIndex", -1);
                    // -1 means the teleprompter returned no focus index, so the cursor stays where
                    // it was.
                    if (pos != -1)
                        selectAt(pos);
                    break;
                case 4:
                    int noteId = data.getIntExtra("noteId", -1);
                    // Adopts the id of a note created by the external note-save activity, so later
                    // saves update that note instead of inserting another one.
                    if (noteId != -1)
                        this.noteId = noteId;
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // lastBackTime is only set when a back press leaves text input mode. A further back within
        // 1000 ms of that is swallowed, so one double press doesn't also exit the editor. The
        // initial -1 is far enough from elapsedRealtime that the first press passes.
        if (Math.abs(SystemClock.elapsedRealtime() - lastBackTime) < 1000)
            // 如果按键过快，则不处理后继事件
            return;
        // While the view accepts typing, the first back only switches it to TYPE_NULL, which is
        // navigation mode, and records the time. Nothing is saved or closed.
        if (editText.isTextInputType()) {
            lastBackTime = SystemClock.elapsedRealtime();
            editText.setInputType(InputType.TYPE_NULL);
            return;
        }
        // When the caller started the editor with "RequestResult", the view text is returned as
        // "ContentDetail" with RESULT_OK and no save prompt is shown.
        if (returnResult) {
            try {
                Intent intent = new Intent();
                intent.putExtra("ContentDetail", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                return;
            } catch (Exception e) {
            }
        }
        // Asks only when there is a file or note to save back to and something changed. Right
        // saves and quits, left discards the changes and finishes.
        if ((currentFile != null || noteId != -1) && contentModified) {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.current_content_has)) {
                @Override
                public String getLeftLabel() {
                    return ContentDetailEditor.this.getString(R.string.stroke_left);
                }

                @Override
                public String getRightLabel() {
                    return ContentDetailEditor.this.getString(R.string.right_stroke_save);
                }
            };
            dialog.setResultListener(new ResultListener() {

                @Override
                public void onResult(boolean isRight) {
                    if (isRight) {
                        // The file takes precedence over the note. saveToNote(null, ...) updates
                        // the existing note's content and modification time without changing its
                        // title.
                        if (currentFile != null)
                            saveToFile(currentFile, false, true);
                        else
                            saveToNote(null, true);
                    } else
                        finish();
                }
            });
            dialog.show();
        } else if (clipboardSource == 0 && !TextUtils.isEmpty(editText.getText())) {
            // Reached in blank-new-text mode when any text was typed. Confirming opens a choice
            // between saving to a file and saving as a note, each of which asks for a name and
            // quits after saving. Declining finishes without saving.
            ConfirmDialog.show(this, getString(R.string.dmeditor_made_chang_w), new ResultListener() {
                @Override
                public void onResult(boolean isRight) {
                    if(isRight){
                        ListNavDialog.show(ContentDetailEditor.this, getString(R.string.please_select_a_sav),
                                new NavState(){
                                    @Override
                                    public String getTitle() {
                                        return getString(R.string.save_type_selection);
                                    }

                                    @Override
                                    public void populate(List<CommonListItem> list) {
                                        list.add(new ActionListItem(R.string.save_to_file, getString(R.string.save_to_file)));
                                        list.add(new ActionListItem(R.string.save_as_note, getString(R.string.save_as_note)));
                                    }

                                    @Override
                                    public void onListItemClick(ListNavDialog listNavDialog, ActionListItem item) {
                                        // The dismiss listener is removed before dismissing, so
                                        // the title isn't spoken over the name prompt that
                                        // follows.
                                        listNavDialog.setOnDismissListener(null);
                                        listNavDialog.dismiss();
                                        int id = item.itemId;
                                        if (id == R.string.save_to_file)
                                            promptSaveAs(false, true);
                                        else if (id == R.string.save_as_note) {
                                            // Saving as a note first goes through a permission
                                            // request with code 4120. If the permission isn't
                                            // granted yet, the flow stops here and the menu is
                                            // already gone.
                                            if (!AppFinder.requestPermission(ContentDetailEditor.this, 4120, true))
                                                return;
                                            promptSaveAs(true, true);
                                        }
                                    }
                                }, ContentDetailEditor.this);
                    }
                    else
                        finish();
                }
            });
        } else if (clipboardSource == 1 || clipboardSource == 2) {
            // Compares the current text with the text on entry. Unchanged clipboard or cloud
            // content exits with a plain back announcement.
            if (!TextUtils.equals(originalText, editText.getText())) {
                ConfirmDialog dialog = new ConfirmDialog(this,getString(R.string.you_have_modified_t)) {
                    @Override
                    public String getRightLabel() {
                        // Devices with physical keys get the plain update label; touch-only
                        // devices get the right-stroke variant that names the gesture.
                        return KeyConfig.hasPhysicalKeys() ? ContentDetailEditor.this.getString(R.string.update)
                                : ContentDetailEditor.this.getString(R.string.right_stroke_update);
                    }

                    @Override
                    protected String getConfirmLabel() {
                        return ContentDetailEditor.this.getString(R.string.update);
                    }
                };
                dialog.setResultListener(new ResultListener() {

                    @Override
                    public void onResult(boolean isRight) {
                        // Right pushes the text back, clipboardSource 1 to the input-method
                        // clipboard and 2 to the cloud, and both finish afterwards. Left finishes
                        // without updating anything.
                        if (isRight)
                            if (clipboardSource == 1)
                                updateClipboard(true);
                            else
                                updateCloud(true);
                        else
                            finish();
                    }
                });
                dialog.show();
                return;
            }
            AppHelper.speak(getString(R.string.back));
            super.onBackPressed();
        } else {
            AppHelper.speak(getString(R.string.back));
            super.onBackPressed();
        }
    }

    // 1秒内重复的返回键不处理
    private long lastBackTime = -1;

    /**
     * 菜单关闭后重新朗读界面标题
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every menu opened with this activity as its listener ends here, so leaving a menu always
        // re-announces where the user is.
        speakTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmeditor_view);
        // 绑定点明选项服务
        OPTION_SERVICE_INTENT.setPackage("com.elvator.dmoption");
        // BIND_AUTO_CREATE starts the option service if needed. The binder arrives later in
        // fileServiceConnection, and saves keep using FileWriter until it does.
        bindService(OPTION_SERVICE_INTENT, fileServiceConnection, Context.BIND_AUTO_CREATE);
        editText = (DMEditText) findViewById(R.id.text);
        // Built first so the text size below can be read from it. If the speech service is bound
        // next, its connection callback replaces this instance.
        splitManager = new SplitManager(this, false);
        Intent intent = getIntent();
        // Binds only when SpeakManager doesn't already hold a service, for example one connected
        // by another screen.
        if (SpeakManager.getInstance().getSpeakService() == null)
            SpeakManager.bindSpeakService(this, speakServiceConnection);
        if (intent.hasExtra("EnterString"))
            this.title = intent.getStringExtra("EnterString");
        // 笔记ID
        noteId = intent.getIntExtra("NoteId", -1);
        returnResult = intent.getBooleanExtra("RequestResult", false);
        // An explicit "TextSize" extra overrides the size remembered by the split manager. The 14
        // is only used when the extra exists but can't be read as a float.
        float initialTextSize = intent.hasExtra("TextSize") ? intent.getFloatExtra("TextSize", 14)
                : splitManager.getTextSize();
        // 初始化文字大小
        editText.setTextSize(initialTextSize);
        if (intent.hasExtra("ContentDetail")) {
            // 如果是直接输入文字编辑
            String content = intent.getStringExtra("ContentDetail");
            // 不作大文件处理
            editText.setText(content);
            speakSegmentWhenReady();
            // Empty text marks blank-new mode (clipboardSource 0). The view is switched to text
            // input and the soft keyboard requested, so typing can start at once.
            if (TextUtils.isEmpty(content)) {
                clipboardSource = 0;
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            } else if (TextUtils.equals(getString(R.string.clipboard_editor_in), title)) {
                clipboardSource = 1;
                originalText = content;
            }
            // The "clipboard_type" extra overrides the classification above, so even empty or
            // clipboard-titled text becomes cloud-clipboard mode. The id and type are kept for
            // updateCloud.
            if (intent.hasExtra("clipboard_type")) {
                // 云剪贴板处理
                clipboardSource = 2;
                originalText = content;
                clipboardId = intent.getIntExtra("_id", -1);
                clipboardType = intent.getIntExtra("clipboard_type", -1);
            }
        } else if (intent.hasExtra("ContentFile")) {
            String filename = intent.getStringExtra("ContentFile");
            File f = new File(filename);
            // A missing path or a directory is announced and the activity finishes. The return
            // keeps gesture and key setup from running on a finishing activity.
            if (!f.isFile()) {
                AppHelper.speak(getString(R.string.file_does_not_exist));
                finish();
                return;
            }
            // 待编辑的文件
            this.currentFile = f;
            // 文件不可读时通过该Uri复制一份
            fileUri = intent.getData();
            // 异步读取文件
            loadFile();
        } else {
            // Neither a text nor a file extra was given, so there is nothing to edit.
            finish();
            return;
        }
        // 设置手势处理
        setupGesture();
        // 设置按键处理
        setupKeyHandler();
        // 设置文字编辑后的操作，如更新大文件的窗口内容
        editText.setEditActionListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while a binder is currently held.
        if (remoteFileOp != null)
            unbindService(fileServiceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the long-press detector first, which decides between short and long
        // presses, and then gets default handling.
        keyDetector.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    // 按键码为2的键抬起时退出文字输入状态
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(2 == event.getKeyCode()) {
            editText.setInputType(InputType.TYPE_NULL);
        }
        // The detector needs the matching key up to finish classifying the press as short or long.
        keyDetector.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFile != null && history != null) {
            // Stores windowOffset, windowEnd and the cursor position relative to the window.
            // loadFile restores them the next time the same file is opened.
            int editorOffset = getCursorPosition();
            // 记录当前打开的位置
            history.saveReadPosition(currentFile, windowOffset, windowEnd, editorOffset);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // needsRefresh is set when leaving for the settings or the teleprompter. The
            // SplitManager is rebuilt to pick up changed settings and text size, while keeping the
            // split mode index that was active.
            int index = splitManager != null ? splitManager.getCurrentIndex() : -1;
            splitManager = new SplitManager(this, false);
            if (index != -1)
                splitManager.setCurrentIndex(index);
            editText.setTextSize(splitManager.getTextSize());
            needsRefresh = false;
        }
        // The title is spoken on every resume except the first. On the first,
        // speakSegmentWhenReady or a save announcement already covers it.
        if (!firstResume)
            speakTitle();
        firstResume = false;
    }

    /**
     * List entry for one activity that can view a URL. The app label is both shown and spoken, and
     * packageName is later used to aim the view intent or stored as the default browser.
     */
    private class BrowserItem extends CommonListItem {
        private final String label;
        private final Drawable icon;
        private final String packageName;

        /**
         * Label and icon come from the PackageManager query in the browser chooser. The label is
         * stored as a String copy of the loaded label.
         */
        private BrowserItem(CharSequence label, Drawable icon, String packageName) {
            this.label = label.toString();
            this.icon = icon;
            this.packageName = packageName;
        }

        @Override
        public Drawable getIcon() {
            return icon;
        }

        @Override
        protected String getItem() {
            return label;
        }

        @Override
        protected String getSpeakString() {
            return label;
        }
    }

    private void deleteSelection() {
        // 删除选择内容
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // Works on the view's current selection, which is window-relative. It speaks "delete" plus
        // a description of the removed text, then replaceSelection removes it and leaves selection
        // mode.
        CharSequence selection = editText.getText().subSequence(start, end);
        AppHelper.speakIfEnabled(getString(R.string.delete)
                + DeviceUtil.describeText(ContentDetailEditor.this, selection.toString()));
        replaceSelection("");
    }

    private void showSelectionMenu() {
        // 选择区域操作菜单
        int pos = editText.getSelectionStart();
        // With no selection, findUrlAt returns the [start, end) bounds of a link-like phrase
        // around the cursor, or -1 as the start when there is none.
        if (!hasSelection()) {
            // 未选择区域时，光标在短语首尾则直接显示该短语的快捷操作
            int[] bounds = splitManager.findUrlAt(editText, pos);
            // When the cursor sits on the phrase's first or last character, the phrase's
            // quick-action menu replaces the main menu. Example: bounds 10..25 with the cursor at
            // 10 or 24.
            if (bounds[0] != -1 && (pos == bounds[0] || pos == bounds[1] - 1)) {
                showTextActions(null, editText.getText().subSequence(bounds[0], bounds[1]).toString());
                return;
            }
        }
        // In large mode the whole buffer is used, so the counts, copy-all and line jumps see the
        // entire file rather than the window.
        CharSequence content = largeMode ? contentBuilder : editText.getText();
        // Absolute offset of the selection end. windowOffset stays 0 outside large mode, so this
        // is then the plain view offset.
        final int cursor = windowOffset + editText.getSelectionEnd();
        // 确定当前行数与列号
        int[] result = EditorUtils.getLineAndColumn(content, cursor);
        int targetLine = result[0];
        int position = result[1];
        // The title is fixed when the menu opens. The items are rebuilt by populate and reflect
        // hasSelection at that time.
        final String menuTitle = getString(hasSelection() ? R.string.selection_menu : R.string.super_edit_menu);
        ListNavDialog.show(ContentDetailEditor.this, menuTitle, new NavState() {

                            @Override
                            public String getTitle() {
                                return menuTitle;
                            }

                            @Override
                            public void populate(List<CommonListItem> items) {
                                // An active selection gets the selection menu: copy, copy with
                                // append, cut, delete, edit, convert to audio, share and quit
                                // selection.
                                if (hasSelection()) {
                                    // 已选择区域时使用选择区域菜单
                                    items.add(new ActionListItem(R.string.copy_selection,
                                            getString(R.string.copy_selection)));
                                    items.add(new ActionListItem(R.string.copy_selection_with_append,
                                            getString(R.string.copy_selection_with_append)));
                                    items.add(new ActionListItem(R.string.shear_selection,
                                            getString(R.string.shear_selection)));
                                    items.add(new ActionListItem(R.string.del_selection,
                                            getString(R.string.del_selection)));
                                    items.add(new ActionListItem(R.string.edit_selection,
                                            getString(R.string.edit_selection)));
                                    items.add(new ActionListItem(R.string.texttoaudio_selection,
                                            getString(R.string.texttoaudio_selection)));
                                    items.add(new ActionListItem(R.string.share_selection,
                                            getString(R.string.share_selection)));
                                    items.add(new ActionListItem(R.string.quit_selection,getString(R.string.quit_selection)));
                                } else {
                                    // 未选择区域时使用默认菜单
                                    items.add(new ActionListItem(R.string.selection_start,
                                            getString(R.string.selection_start)));
                                    // Selecting from the start is offered only when the cursor
                                    // isn't at 0, and selecting to the end only when it isn't at
                                    // the end of the content.
                                    if (cursor != 0)
                                        items.add(new ActionListItem(R.string.selection_from_head,
                                                getString(R.string.selection_from_head)));
                                    if (content.length() != cursor)
                                        items.add(new ActionListItem(R.string.selection_to_end,
                                                getString(R.string.selection_to_end)));
                                    items.add(new ActionListItem(R.string.copy_all,
                                            getString(R.string.copy_all)));
                                    items.add(new ActionListItem(R.string.copy_all_with_append,
                                            getString(R.string.copy_all_with_append)));
                                    // The copy-last-read pair appears only after segment
                                    // navigation has stored a segment, since moveChar clears
                                    // lastReadText.
                                    if (!TextUtils.isEmpty(lastReadText)) {
                                        items.add(new ActionListItem(R.string.copy_lastread,
                                                getString(R.string.copy_lastread)));
                                        items.add(new ActionListItem(R.string.copy_lastread_with_append,
                                                getString(R.string.copy_lastread_with_append)));
                                    }
                                    // File-backed content gets open, history, save and save-as.
                                    // Other content gets an update item when the text differs from
                                    // the entry text, plus save-to-file.
                                    if (hasFile()) {
                                        // 当且仅当已经加载了文件时才显示打开其它文件、另存为子菜单
                                        items.add(new ActionListItem(R.string.open_file,
                                                getString(R.string.open_file)));
                                        items.add(new ActionListItem(R.string.open_history,
                                                getString(R.string.open_history)));
                                        items.add(new ActionListItem(R.string.save,
                                                getString(R.string.save)));
                                        items.add(new ActionListItem(R.string.save_as,
                                                getString(R.string.save_as)));
                                    } else {
                                        // Update items are tied to where the text came from: 1 is
                                        // the input-method clipboard and 2 is the cloud clipboard.
                                        if (!TextUtils.equals(originalText, editText.getText())) {
                                            if(clipboardSource == 1){
                                                items.add(new ActionListItem(R.string.update_clipboard,
                                                        getString(R.string.update_clipboard)));
                                            }
                                            else if(clipboardSource == 2){
                                                items.add(new ActionListItem(R.string.update_cloudclipboard,
                                                        getString(R.string.update_cloudclipboard)));
                                            }
                                        }
                                        items.add(new ActionListItem(R.string.save_to_file,
                                                getString(R.string.save_to_file)));
                                    }
                                    // Without a linked note the menu offers creating one. With a
                                    // note it offers saving that note and syncing to the cloud
                                    // clipboard.
                                    if (noteId == -1) {
                                        items.add(new ActionListItem(R.string.save_as_note,
                                                getString(R.string.save_as_note)));
                                    } else {
                                        items.add(new ActionListItem(R.string.save_note,
                                                getString(R.string.save_note)));
                                        items.add(new ActionListItem(R.string.save_cloudclipboard,
                                                getString(R.string.save_cloudclipboard)));
                                    }
                                    items.add(new ActionListItem(R.string.edit,
                                            getString(R.string.edit)));
                                    items.add(new ActionListItem(R.string.texttoaudio,
                                            getString(R.string.texttoaudio)));
                                    items.add(new ActionListItem(R.string.quit_edit,
                                            getString(R.string.quit_edit)));
                                    items.add(new ActionListItem(R.string.split_edit,
                                            getString(R.string.split_edit)));
                                    items.add(new ActionListItem(R.string.teleprompter,
                                            getString(R.string.teleprompter)));
                                    items.add(new ActionListItem(R.string.extract_content,
                                            getString(R.string.extract_content)));
                                    items.add(new ActionListItem(R.string.share_all,
                                            getString(R.string.share_all)));
                                    // The line-jump item speaks a different string from the one it
                                    // shows.
                                    items.add(new ActionListItem(R.string.line_switch,
                                            getString(R.string.line_switch)) {
                                        @Override
                                        public String getSpeakString() {
                                            return getString(R.string.jump_to_flight);
                                        }
                                    });
                                    items.add(new ActionListItem(R.string.word_switch,
                                            getString(R.string.word_switch)));
                                    // Info row showing the line, total length, column and absolute
                                    // cursor. Clicking it does nothing.
                                    items.add(new ActionListItem(R.string.count_line_charater,
                                            getString(R.string.lines_info, targetLine, content.length(), position, cursor)));
                                    // The current system clipboard text is shown as a report row
                                    // only when it is non-empty, and clicking it does nothing.
                                    String clipboard = EffectPlayer.getClipboardText(ContentDetailEditor.this);
                                    if (!TextUtils.isEmpty(clipboard))
                                        items.add(new ActionListItem(R.string.clipboard_report, getString(R.string.clipboard_report), clipboard));
                                }
                            }

                            @Override
                            public void onListItemClick(ListNavDialog navDialog, final ActionListItem item) {
                                int id = item.itemId;
                                // Starting a selection and quitting one both go through
                                // toggleSelectionMark, which flips the mode.
                                if (id == R.string.selection_start
                                        || id == R.string.quit_selection) {
                                    toggleSelectionMark();
                                } else if (id == R.string.selection_from_head
                                        || id == R.string.selection_to_end) {
                                    // Selecting to the start or end of the whole text: the view
                                    // selection is read before any window move changes it.
                                    int selectionEnd = editText.getSelectionEnd();
                                    int selectionStart = editText.getSelectionStart();
                                    if (item.itemId == R.string.selection_from_head) {
                                        // In large mode a selection can't span more than one
                                        // window. Cursor-to-start spans of 50,000 or more absolute
                                        // characters are refused, for example a cursor at absolute
                                        // 60,000.
                                        if (largeMode && windowOffset + selectionEnd >= 50000) {
                                            AppHelper.speakIfEnabled(getString(R.string.the_content_is_too_1));
                                            return;
                                        }
                                        // absEnd is taken before selectAt(0) moves the window. The
                                        // local end in the new window, which starts at 0, is then
                                        // absEnd - windowOffset.
                                        int absEnd = windowOffset + selectionEnd;
                                        selectAt(0);
                                        editText.setSelection(0, absEnd - windowOffset);
                                    } else {
                                        // The same one-window limit, measured from the cursor to
                                        // the end of the buffer.
                                        if (largeMode && contentBuilder.length() - (windowOffset + selectionEnd) >= 50000) {
                                            AppHelper.speakIfEnabled(getString(R.string.the_content_is_too_1));
                                            return;
                                        }
                                        int end = largeMode ? contentBuilder.length() : editText.length();
                                        int absStart = windowOffset + selectionStart;
                                        // Large mode shows the last window, ending at the file
                                        // end. Otherwise the cursor goes to the last character.
                                        // Example: length 80,000 with the cursor at absolute
                                        // 40,000 gives window 30,000..80,000 and selection
                                        // 10,000..50,000.
                                        if (largeMode)
                                            setWindow(Math.max(0, end - READ_WINDOW_SIZE), end);
                                        else
                                            selectAt(end - 1);
                                        editText.setSelection(absStart - windowOffset, editText.length());
                                    }
                                    // The anchor is the window-relative selection start, and the
                                    // red highlight marks selection mode. The menu is reopened so
                                    // the selection items appear straight away.
                                    selectionAnchor = editText.getSelectionStart();
                                    editText.setHighlightColor(0xFFFF0000);
                                    navDialog.dismiss();
                                    // 重新显示选择区域菜单
                                    showSelectionMenu();
                                    return;
                                } else if (id == R.string.copy_selection
                                        || id == R.string.copy_selection_with_append) {
                                    // The text is captured before toggleSelectionMark collapses
                                    // the view selection, which would otherwise leave one
                                    // highlighted character.
                                    CharSequence selection = getSelectedText();
                                    // 将当前用户所选文字复制到剪切板，并结束选择
                                    toggleSelectionMark();
                                    EditorUtils.copyText(ContentDetailEditor.this, selection, id == R.string.copy_selection_with_append);
                                } else if (id == R.string.copy_lastread || id == R.string.copy_lastread_with_append) {
                                    EditorUtils.copyText(ContentDetailEditor.this, lastReadText, id == R.string.copy_lastread_with_append);
                                } else if (id == R.string.copy_all || id == R.string.copy_all_with_append) {
                                    // Copying all is refused in large mode.
                                    if (largeMode) {
                                        AppHelper.speakIfEnabled(getString(R.string.content_too_long));
                                        return;
                                    }
                                    EditorUtils.copyText(ContentDetailEditor.this, content, id == R.string.copy_all_with_append);
                                } else if (id == R.string.shear_selection) {
                                    // The text is captured before replaceSelection removes it from
                                    // the view and the buffer.
                                    String selection = getSelectedText().toString();
                                    // 剪切区域，故需将该区域删除
                                    replaceSelection("");
                                    // 将选中文字复制至剪切板
                                    EffectPlayer.copyToClipboard(selection, ContentDetailEditor.this);
                                    AppHelper.speak(getString(R.string.cut));
                                } else if (id == R.string.del_selection) {
                                    // 删除当前选中文字
                                    replaceSelection("");
                                    AppHelper.speak(getString(R.string.deleted));
                                } else if (id == R.string.edit_selection
                                        || id == R.string.edit) {
                                    // The listener is cleared so dismissing the menu doesn't speak
                                    // the title over the editing prompt.
                                    navDialog.setOnDismissListener(null);
                                    startEditing(true);
                                } else if (id == R.string.texttoaudio_selection
                                        || id == R.string.texttoaudio) {
                                    navDialog.setOnDismissListener(null);
                                    convertTextToAudio();
                                } else if (id == R.string.share_selection) {
                                    String selection = getSelectedText().toString();
                                    // 分享前先结束选择
                                    toggleSelectionMark();
                                    AppHelper.speakIfEnabled("");
                                    share(selection);
                                } else if (id == R.string.share_all) {
                                    if (largeMode) {
                                        AppHelper.speakIfEnabled(getString(R.string.the_content_is_too));
                                        return;
                                    }
                                    share(content.toString());
                                } else if (id == R.string.quit_edit) {
                                    // Quick edit, split edit and extraction do nothing in the
                                    // evaluation build, and the return keeps the menu open.
                                    if (EditorUtils.isEvalVersion())
                                        return;
                                    showQuickEdit(navDialog);
                                    return;
                                } else if (id == R.string.split_edit) {
                                    if (EditorUtils.isEvalVersion())
                                        return;
                                    showSplitMenu(navDialog);
                                    return;
                                } else if (id == R.string.open_file) {
                                    // 打开其它文件前确保当前修改已处理
                                    runAfterUnsavedCheck(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 调用文件管理器选择待打开的文件
                                            Intent intent = new Intent(getApplication(),
                                                    FileExplorer.class);
                                            // The folder remembered when a .txt file was last
                                            // opened becomes the picker's start path. InvokeType 2
                                            // with request code 2 routes the pick to case 2 of
                                            // onActivityResult.
                                            String lastFolder = SpeakManager.getInstance().getString(
                                                    "super_editor_last_folder", (String) null);
                                            if (lastFolder != null)
                                                intent.putExtra("TargetPath", lastFolder);
                                            intent.putExtra("InvokeType", 2);
                                            startActivityForResult(intent, 2);
                                        }
                                    });
                                } else if (id == R.string.save) {
                                    // 直接保存当前文件
                                    navDialog.setOnDismissListener(null);
                                    // Saves in place with no duplicate prompt and no quit. The
                                    // menu is dismissed at the end of this method.
                                    saveToFile(currentFile, false, false);
                                } else if (id == R.string.open_history) {
                                    // 显示文件历史浏览菜单
                                    runAfterUnsavedCheck(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Pushed onto the still-open menu once any
                                            // unsaved-change prompt is answered. The return stops
                                            // the dismissal at the end.
                                            showHistory(navDialog);
                                        }
                                    });
                                    return;
                                } else if (id == R.string.update_clipboard) {
                                    navDialog.setOnDismissListener(null);
                                    navDialog.dismiss();
                                    updateClipboard(false);
                                    return;
                                } else if (id == R.string.update_cloudclipboard) {
                                    navDialog.setOnDismissListener(null);
                                    navDialog.dismiss();
                                    updateCloud(false);
                                    return;
                                } else if (id == R.string.save_to_file
                                        || id == R.string.save_as) {
                                    navDialog.setOnDismissListener(null);
                                    navDialog.dismiss();
                                    // Save-to-file and save-as both prompt for a new file name
                                    // rather than a note title, and both stay in the editor after
                                    // saving.
                                    promptSaveAs(false, false);
                                    return;
                                } else if(id == R.string.save_as_note){
                                    // Note creation needs the permission first, and content over
                                    // 50,000 characters is refused before the title prompt.
                                    if (!AppFinder.requestPermission(ContentDetailEditor.this, 4120, true))
                                        return;
                                    if(content.length() > 50000){
                                        AppHelper.speakIfEnabled(getString(R.string.the_content_is_too_2));
                                        return;
                                    }else {
                                        navDialog.setOnDismissListener(null);
                                        navDialog.dismiss();
                                        promptSaveAs(true, false);
                                        return;
                                    }
                                } else if (id == R.string.save_note) {
                                    navDialog.setOnDismissListener(null);
                                    navDialog.dismiss();
                                    saveToNote(null, false);
                                    return;
                                } else if(id == R.string.save_cloudclipboard){
                                    // Syncing requires a cloud login. onLoginResponse reports 200
                                    // for every response, and onLoginResult runs the sync only for
                                    // error code 200; any other code speaks the login-required
                                    // message.
                                    if (ReflectionUtil.isLoggedIn())
                                        syncToCloud();
                                    else
                                        ReflectionUtil.getInstance().login(ContentDetailEditor.this, getPackageName(), new LoginCallback() {
                                            @Override
                                            public int onLoginResponse(Context context, RequestResult entity, String pkgName) {
                                                return 200;
                                            }

                                            @Override
                                            public void onLoginResult(Context context, int errCode, String pkgName) {
                                                if (errCode == 200)
                                                    syncToCloud();
                                                else
                                                    AppHelper.speakIfEnabled(getString(R.string.you_need_to_log_in_before_sync));
                                            }
                                        });
                                    return;
                                } else if (id == R.string.teleprompter) {
                                    navDialog.setOnDismissListener(null);
                                    navDialog.dismiss();
                                    // 未分割时先按当前分割模式进行分割
                                    openTeleprompter((List<ActionListItem>) null);
                                    return;
                                } else if (id == R.string.extract_content) {
                                    // 调用提取内容菜单
                                    if (EditorUtils.isEvalVersion())
                                        return;
                                    showExtractMenu(navDialog);
                                    return;
                                } else if (id == R.string.line_switch) {
                                    InputDialog.setCheckChanges(false);
                                    // Digits-only input whose accepted range is 1 through
                                    // targetLine, the line computed for the cursor when the menu
                                    // opened.
                                    InputDialog.show(ContentDetailEditor.this, getString(R.string.please_enter_line_num), null, null, InputType.TYPE_CLASS_PHONE,
                                            new InputValidator() {
                                                @Override
                                                public String getEmptyMessage() {
                                                    return getString(R.string.input_range_1_to) + targetLine;
                                                }
                                                @Override
                                                public String validate(String input) {
                                                    if (!TextUtils.isEmpty(input)) {
                                                        try {
                                                            int num = Integer.valueOf(input);
                                                            return num < 1 || num > targetLine
                                                                    ? getString(R.string.number_of_flights_o) : null;
                                                        } catch (Exception e) {
                                                            return getString(R.string.invalid_input);
                                                        }
                                                    } else
                                                        return getString(R.string.content_cannot_be_e);
                                                }
                                                @Override
                                                public int getMaxLength() {
                                                    return 0;
                                                }
                                                @Override
                                                public boolean isMultiLine() {
                                                    return false;
                                                }
                                            }, new OnInputListener() {
                                                @Override
                                                public void onInput(String number) {
                                                    int index = Integer.valueOf(number);
                                                    int position = 0;
                                                    Matcher matcher = Pattern.compile("\n").matcher(content);
                                                    while (index > 1 && matcher.find()) {
                                                        index--;
                                                        position = matcher.end();
                                                    }
                                                    selectAt(position);
                                                    navDialog.dismiss();
                                                    AppHelper.speak(getString(R.string.jump_successfully));
                                                }
                                            });
                                    return;
                                } else if (id == R.string.word_switch) {
                                    InputDialog.setCheckChanges(false);
                                    // Character numbers are 1-based: input n selects absolute
                                    // offset n-1. The range tops out at the full buffer length.
                                    int length = largeMode ? contentBuilder.length() : editText.getText().length();
                                    InputDialog.show(ContentDetailEditor.this, getString(R.string.please_enter_the_nu_1), null, null, InputType.TYPE_CLASS_PHONE,
                                            new InputValidator() {
                                                @Override
                                                public String getEmptyMessage() {
                                                    return getString(R.string.input_range_1_to) + length;
                                                }
                                                @Override
                                                public String validate(String input) {
                                                    if (!TextUtils.isEmpty(input)) {
                                                        try {
                                                            int num = Integer.valueOf(input);
                                                            return num < 1 || num > length
                                                                    ? getString(R.string.words_out_of_range) : null;
                                                        } catch (Exception e) {
                                                            return getString(R.string.invalid_input);
                                                        }
                                                    } else
                                                        return getString(R.string.content_cannot_be_e);
                                                }

                                                @Override
                                                public int getMaxLength() {
                                                    return 0;
                                                }

                                                @Override
                                                public boolean isMultiLine() {
                                                    return false;
                                                }
                                            }, new OnInputListener() {
                                                @Override
                                                public void onInput(String number) {
                                                    int index = Integer.valueOf(number);
                                                    selectAt(index - 1);
                                                    navDialog.dismiss();
                                                    AppHelper.speak(getString(R.string.jump_successfully));
                                                }
                                            });
                                    return;
                                } else if (id == R.string.count_line_charater) {
                                    // The info and clipboard rows are display only, and the return
                                    // keeps the menu open.
                                    return;
                                } else if (id == R.string.clipboard_report) {
                                    return;
                                }
                                // Every branch that falls through to here closes the menu.
                                navDialog.dismiss();
                            }
                        }
                , ContentDetailEditor.this);
    }

    private void convertTextToAudio() {
        // A selection, or any content outside large mode, is passed to the text-to-audio activity
        // as a "content" string. Unselected large content is passed as a file path instead.
        if (hasSelection() || !largeMode) {
            String content = hasSelection() ? getSelectedText().toString()
                    : editText.getText().toString();
            try {
                Intent intent = new Intent();
                intent.setClassName("com.elvator.toolbox.kc",
                        "com.elvator.texttoaudio.TextToAudioActivity");
                intent.putExtra("content", content);
                this.startActivity(intent);
                return;
            } catch (Exception e) {
                AppHelper.speakIfEnabled(getString(R.string.please_install_a_ne_2));
                e.printStackTrace();
            }
        } else {
            // Unmodified large content uses the opened file directly. Modified content is first
            // written to a folder under external storage, using the same file name.
            File file = currentFile;
            boolean shouldDeleteFileAfterTTS = false;
            if (contentModified) {
                // 大文件已修改时先写入临时文件
                try {
                    file = new File(Environment.getExternalStorageDirectory(),
                            getString(R.string.audio_conversion));
                    file.mkdir();
                    file = new File(file, currentFile.getName());
                    // The whole buffer is written, not just the window. The "tempfile" extra tells
                    // the receiver the file was written only for this conversion.
                    FileWriter fw = new FileWriter(file);
                    fw.append(contentBuilder);
                    fw.flush();
                    fw.close();
                    shouldDeleteFileAfterTTS = true;
                } catch (Exception e) {
                    AppHelper.speakIfEnabled(getString(R.string.failed_to_save_text));
                    e.printStackTrace();
                    return;
                }
            }
            try {
                Intent intent = new Intent();
                intent.setClassName("com.elvator.toolbox.kc",
                        "com.elvator.texttoaudio.TextToAudioActivity");
                // If the toolbox package is missing, startActivity throws and an install prompt is
                // spoken instead.
                intent.putExtra("path", file.getAbsolutePath());
                intent.putExtra("tempfile", shouldDeleteFileAfterTTS);
                this.startActivity(intent);
            } catch (Exception e) {
                AppHelper.speakIfEnabled(getString(R.string.please_install_a_ne_2));
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换是否开启区域选择模式
     */
    private void toggleSelectionMark() {
        if (hasSelection()) {
            // Leaving selection mode collapses to a one-character highlight near the moving end.
            // Example: anchor 5 with selection 5..10 gives position 9, which is above the anchor
            // and becomes 8, so 8..9 is highlighted.
            int editorOffset = getCursorPosition();
            if (editorOffset > selectionAnchor)
                editorOffset--;
            selectionAnchor = -1;
            // Green is the highlight for a plain cursor; red marks an active selection.
            editText.setHighlightColor(0xFF00CC00);
            AppHelper.speakIfEnabled(getString(R.string.unselected));
            editText.setSelection(editorOffset, editorOffset + 1);
        } else {
            // Entering selection mode fixes the anchor at the current highlight start. Later moves
            // extend the selection from it in moveCursor.
            selectionAnchor = editText.getSelectionStart();
            editText.setHighlightColor(0xFFFF0000);
            AppHelper.speakIfEnabled(getString(R.string.start_point_set));
        }
    }

    /**
     * Finds every occurrence of src in the full text and builds one item per hit. Each item's id
     * is the absolute start, its label a "line, column" string and its value a context snippet.
     * With replace true the description also says whether the hit is checked. Items come out
     * ordered by line and then by offset.
     */
    private List<ActionListItem> findMatches(final boolean replace,
                                             final String src,
                                             final String dest) {
        List<ActionListItem> result = new ArrayList<ActionListItem>();
        List<Integer> startList = new ArrayList<Integer>();
        Editable content = editText.getText();
        StringBuilder contentBuffer = largeMode ? contentBuilder : new StringBuilder(content);
        int fromIndex = 0;
        // The search resumes after the end of each hit, so hits never overlap. Example: "aa" in
        // "aaaa" is found at 0 and 2.
        for (int startIndex = contentBuffer.indexOf(src, fromIndex); startIndex != -1; startIndex = contentBuffer.indexOf(
                src, fromIndex)) {
            startList.add(startIndex);
            fromIndex = startIndex + src.length();
        }
        if (!startList.isEmpty()) {
            // Lines are walked by newline. Each line spans [paragraphStart, paragraphEnd), with
            // paragraphEnd just past its newline, and every hit is tested against every line.
            int paragraphStart = 0, paragraphEnd = 0;
            // 整个文档长度
            int len = contentBuffer.length();
            // 换行符的正则表达式
            Matcher matcher = Pattern.compile("\n").matcher(contentBuffer);
            // 当前行号
            int curParagraph = 1;
            // The matcher runs over the buffer as it is at this moment, so hits and lines stay
            // consistent with each other.
            while (matcher.find()) {
                paragraphEnd = matcher.end();
                for (Integer start : startList) {
                    // 关键词起点在当前行的范围内
                    if (start >= paragraphStart && start < paragraphEnd) {
                        // 行中列号，从1计起
                        int cursor = start - paragraphStart + 1;
                        // 关键词前20个字符内遇到标点或换行则从其后截取
                        int startIndex = Math.max(0, start - 20);
                        // Context before a hit reaches back up to 20 characters and is cut to just
                        // after the nearest punctuation or newline inside that span.
                        for (int index = start - 1; index >= startIndex; index--) {
                            if (contentBuffer.substring(index, index + 1).matches("[\\p{P}\\n]")) {
                                startIndex = index + 1;
                                break;
                            }
                        }
                        // 关键词后20个字符内遇到标点或换行则截取到此
                        int endIndex = Math.min(len, start + src.length() + 20);
                        // Context after a hit reaches up to 20 characters and stops just past the
                        // first punctuation or newline, which is included.
                        for (int index = start + src.length(); index < endIndex; index++) {
                            if (contentBuffer.substring(index, index + 1).matches("[\\p{P}\\n]")) {
                                endIndex = index + 1;
                                break;
                            }
                        }
                        // Because of min(startIndex, start - 1), the prefix always holds at least
                        // the character before the hit when one exists. Example: punctuation at 14
                        // and a hit at 15 gives startIndex 15 but a prefix of 14..15.
                        CharSequence prefix = start == 0 ? ""
                                : contentBuffer.subSequence(Math.max(0, Math.min(startIndex, start - 1)),
                                start);
                        // The suffix always holds at least the character after the hit when one
                        // exists, and extends to endIndex.
                        CharSequence suffix = start + src.length() == len ? ""
                                : contentBuffer.subSequence(Math.min(len - 1, start + src.length()),
                                Math.min(len, Math.max(start + src.length() + 1, endIndex)));
                        // The line number is copied into a local for the item; curParagraph keeps
                        // changing as the loop advances.
                        int pos = curParagraph;
                        String info = prefix + src + suffix;
                        // 添加到查找结果列表中
                        result.add(new ActionListItem(start, getString(R.string.cur_line_info, pos,
                                cursor), info) {
                            @Override
                            protected String getDescription() {
                                return replace ? value + "[" + (isMultiSelected() ? getString(R.string.selected)
                                        : getString(R.string.not_selected)) + "]" : value;
                            }
                        });
                    }
                }
                // The line counter advances once per newline, after all hits on that line are
                // collected.
                curParagraph++;
                paragraphStart = paragraphEnd;
            }
            // 处理最后一行（不以换行结尾）
            if (paragraphEnd <= len - 1) {
                for (Integer start : startList) {
                    if (start >= paragraphStart && start < len) {
                        // 行中列号，从1计起
                        int cursor = start - paragraphStart + 1;
                        // 关键词前4个字符内遇到标点则从其后截取
                        int startIndex = Math.max(0, start - 4);
                        // The last line uses a narrower context of 4 characters each way, and only
                        // punctuation cuts it, not newlines.
                        for (int index = start - 1; index >= startIndex; index--) {
                            if (contentBuffer.substring(index, index + 1).matches("\\p{P}")) {
                                startIndex = index + 1;
                                break;
                            }
                        }
                        // 关键词后4个字符内遇到标点则截取到此
                        int endIndex = Math.min(len, start + src.length() + 4);
                        for (int index = start + src.length(); index < endIndex; index++) {
                            if (contentBuffer.substring(index, index + 1).matches("\\p{P}")) {
                                endIndex = index + 1;
                                break;
                            }
                        }
                        CharSequence prefix = start == 0 ? ""
                                : contentBuffer.subSequence(Math.max(0, Math.min(startIndex, start - 1)),
                                start);
                        CharSequence suffix = start + src.length() == len ? ""
                                : contentBuffer.subSequence(Math.min(len - 1, start + src.length()),
                                Math.min(len, Math.max(start + src.length() + 1, endIndex)));
                        int pos = curParagraph;
                        String info = prefix + src + suffix;
                        // 添加到查找结果列表中
                        result.add(new ActionListItem(start, getString(R.string.cur_line_info, pos,
                                cursor), info) {
                            @Override
                            protected String getDescription() {
                                return replace ? value + "[" + (isMultiSelected() ? getString(R.string.selected)
                                        : getString(R.string.not_selected)) + "]" : value;
                            }
                        });
                    }
                }
            }
        }
        return result;
    }

    private void showHistory(final ListNavDialog listNavDialog) {
        EditorHistory history = this.getHistory();
        // Empty history is announced and the menu stays on its current state.
        if (history.isHistoryEmpty()) {
            AppHelper.speakIfEnabled(getString(R.string.history_not_open));
            return;
        }
        // The history management state is pushed onto the open menu and receives the dialog so it
        // can call confirmDeleteHistory.
        listNavDialog.pushState(new HistoryManageMenu(this, history,
                listNavDialog));
    }

    void confirmDeleteHistory(final ListNavDialog listNavDialog,
                                      final EditorHistory history, final String record) {
        ConfirmDialog.show(ContentDetailEditor.this,
                getString(record != null ? R.string.are_you_sure_del_the_his
                        : R.string.are_you_sure_clear_file_histories), new ResultListener() {
                    @Override
                    public void onResult(boolean isRight) {
                        if (isRight) {
                            // A null record clears the whole history; otherwise only that entry is
                            // removed.
                            if (record != null)
                                history.remove(record);
                            else
                                history.clearAll();
                            // Goes back one menu level after deleting, and one more when the
                            // history is now empty, since its list would have nothing left.
                            listNavDialog.onBackPressed();
                            if (history.isHistoryEmpty())
                                listNavDialog.onBackPressed();
                            AppHelper.speak(getString(record != null ? R.string.deleted
                                    : R.string.empty));
                        }
                    }
                });
    }

    private void showTextActions(final ListNavDialog navDialog, final String text) {
        // A null navDialog means the actions were opened from the cursor on a phrase. A new
        // shortcut dialog is shown with a start-selection item first. Otherwise the state is
        // pushed under the extraction results.
        final boolean showStart = navDialog == null;
        // Each pattern must match the whole text. A string can match several and get several
        // action groups, and copy and share are always present.
        boolean onPhone = Pattern
                .matches(
                        "(\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})",
                        text);
        boolean onURL = Pattern
                .matches(
                        "(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))",
                        text);
        // The e-mail pattern requires a dot-separated domain after the '@'.
        boolean onEmail = Pattern.matches("[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+",
                text);
        NavState navState = new NavState() {
            @Override
            public String getTitle() {
                return getString(R.string.extracting_result_o);
            }

            @Override
            public void populate(List<CommonListItem> items) {
                // Id -1 enters selection mode at the cursor and exists only when opened from the
                // editor itself.
                if (showStart)
                    items.add(new ActionListItem(-1, getString(R.string.selection_start)));
                if (onURL) {
                    // The item ids are switch cases in onListItemClick: 0 and 1 copy, 2 calls, 3
                    // opens the default browser, 4 texts, 6 shares, 7 mails, 8 chooses a browser
                    // and 9 adds a contact.
                    items.add(new CallbackItem(3, getString(R.string.browser_open, getBrowserLabel()),
                            text));
                    items.add(new CallbackItem(8, getString(R.string.select_browser_open), text));
                }
                if (onPhone) {
                    items.add(new CallbackItem(2, getString(R.string.make_a_call), text));
                    items.add(new CallbackItem(4, getString(R.string.text), text));
                    items.add(new CallbackItem(9, getString(R.string.add_contact), text));
                }
                if (onEmail) {
                    items.add(new CallbackItem(7, getString(R.string.send_mail), text));
                }
                // Id 0 replaces the clipboard and id 1 appends to it. The flag passed to copyText
                // is true only for id 1.
                items.add(new CallbackItem(0, getString(R.string.replace_replication), text));
                items.add(new CallbackItem(1, getString(R.string.append_replication), text));
                items.add(new CallbackItem(6, getString(R.string.share), text));
            }

            @Override
            public void onListItemClick(final ListNavDialog navDialog, ActionListItem item) {
                Intent intent;
                // The ids are fixed numbers set in populate, not string resources.
                switch (item.itemId) {
                    case -1:
                        navDialog.dismiss();
                        toggleSelectionMark();
                        break;
                    case 0:
                    case 1:
                        // 替换或追加复制
                        EditorUtils.copyText(ContentDetailEditor.this, text, item.itemId == 1);
                        break;
                    case 2:
                        // 存在点明电话的情形
                        if (DeviceUtil.isPackageAvailable(ContentDetailEditor.this, "com.elvator.phonepackage.kc")) {
                            intent = new Intent("com.elvator.phonepackage.makephonecall");
                            intent.putExtra("PhoneNumber", text);
                            startActivity(intent);
                            return;
                        }
                        try {
                            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        break;
                    case 3:
                    case 8:
                        String url = text;
                        if (!Pattern.matches("^http.+$", text))
                            // 加上https://前缀
                            url = "https://" + text;
                        Uri uri = Uri.parse(url);
                        String pkgName = getDefaultBrowser();
                        Intent viewUrl = new Intent(Intent.ACTION_VIEW, uri);
                        viewUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Id 3 aims the view intent at getDefaultBrowser's package. Id 8 first
                        // lists every activity that can view the URL.
                        if (item.itemId == 3) {
                            viewUrl.setPackage(pkgName);
                            startActivity(viewUrl);
                            return;
                        }
                        // Choosing an entry opens the URL in that package. Its secondary action
                        // asks whether to make it the default browser.
                        ListNavDialog.show(ContentDetailEditor.this, getString(R.string.browser_selection_i), new NavState() {

                                    @Override
                                    public String getTitle() {
                                        return getString(R.string.in_the_browser_sele);
                                    }

                                    @Override
                                    public void onItemAction(final CommonListItem item) {
                                        // A null item means nothing is focused, and the user is
                                        // told to pick a browser first.
                                        if (item == null)
                                            AppHelper.speakIfEnabled(getString(R.string.please_select_a_bro));
                                        else {
                                            // 确认后设为默认浏览器
                                            final BrowserItem info = (BrowserItem) item;
                                            ConfirmDialog.show(ContentDetailEditor.this,
                                                    getString(R.string.set_as_default_browser_w, info.label),
                                                    new ResultListener() {
                                                        @Override
                                                        public void onResult(boolean isRight) {
                                                            if (isRight) {
                                                                setDefaultBrowser(info.packageName);
                                                                AppHelper.speakIfEnabled(getString(R.string.set_successfully));
                                                            }
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onItemChosen(ListNavDialog listNavDialog, CommonListItem item) {
                                        BrowserItem info = (BrowserItem) item;
                                        viewUrl.setPackage(info.packageName);
                                        startActivity(viewUrl);
                                    }

                                    @Override
                                    public void populate(List<CommonListItem> items) {
                                        PackageManager pm = getPackageManager();
                                        // The flags start at a literal value and are replaced by
                                        // PackageManager.MATCH_ALL read by reflection when that
                                        // field exists. A missing field is ignored.
                                        int flags = 64;
                                        try {
                                            flags = PackageManager.class.getDeclaredField("MATCH_ALL").getInt(null);
                                        } catch (Throwable tr) {
                                        }
                                        // One entry per resolved activity. A package with several
                                        // matching activities appears once for each.
                                        for (ResolveInfo info : pm.queryIntentActivities(
                                                viewUrl, flags)) {
                                            CharSequence label = info.loadLabel(pm);
                                            Drawable icon = info.loadIcon(pm);
                                            String packageName = info.activityInfo.packageName;
                                            items.add(new BrowserItem(label, icon, packageName));
                                        }
                                    }
                                }
                                , ContentDetailEditor.this);
                        break;
                    case 4:
                        // SMS follows the same order as calling: the phone package's action if
                        // installed, else ACTION_SENDTO with an smsto: Uri, ignoring failures.
                        if (DeviceUtil.isPackageAvailable(ContentDetailEditor.this, "com.elvator.phonepackage.kc")) {
                            intent = new Intent("com.elvator.phonepackage.sendsms");
                            intent.putExtra("PhoneNumber", text);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return;
                        }
                        try {
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + text));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        break;
                    case 6:
                        share(text);
                        break;
                    case 7:
                        // The address goes in EXTRA_EMAIL as a one-element array, and the system
                        // chooser lets the user pick the mail app.
                        Intent intentEmail = new Intent(Intent.ACTION_SEND);
                        intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{text});
                        intentEmail.setType("text/plain");
                        startActivity(Intent.createChooser(intentEmail, getString(R.string.select_mail_app)));
                        break;
                    case 9:
                        // The contact name is asked for first. The add-contact action is aimed at
                        // the phone package, and any failure to start it speaks an install prompt.
                        InputDialog.show(ContentDetailEditor.this, getString(R.string.please_enter_contac), null, null, InputType.TYPE_CLASS_TEXT, InputDialog.defaultValidator, new OnInputListener() {
                                    @Override
                                    public void onInput(String name) {
                                        try {
                                            Intent addContactIntent = new Intent("com.elvator.action.addcontact");
                                            addContactIntent.setPackage("com.elvator.phonepackage.kc");
                                            addContactIntent.putExtra("PhoneNumber", text);
                                            addContactIntent.putExtra("name", name);
                                            startActivity(addContactIntent);
                                        } catch (Exception e) {
                                            AppHelper.speakIfEnabled(getString(R.string.please_install_a_ne));
                                        }
                                    }
                                }
                        );
                        break;
                }
            }

        };
        // Pushing keeps back navigation to the extraction list; otherwise a fresh dialog is shown
        // with this activity as its dismiss listener.
        if (navDialog != null)
            navDialog.pushState(navState);
        else
            ListNavDialog.show(ContentDetailEditor.this, getString(R.string.shortcut_menu), navState, this);
    }

    /**
     * Each result item's id is the segment's absolute start and its label the segment text. Clicks
     * either edit one segment or toggle checks, depending on multiChoice, which the center press
     * flips.
     */
    private void showSplitResults(final ListNavDialog parentDialog,
                                  final List<ActionListItem> results) {
        parentDialog.pushState(new NavState() {
            boolean multiChoice = false;
            // Select-all row shown only in multi-choice mode. Its label flips between select all
            // and uncheck all with its own check state.
            ActionListItem selectAll = new ActionListItem(-1, getString(R.string.select_all)) {
                @Override
                protected String getItem() {
                    return isMultiSelected() ? getString(R.string.uncheck_all) : getString(R.string.select_all);
                }

                @Override
                protected String getSpeakString() {
                    return getItem();
                }
            };

            // Sets every segment's check and makes it checkable only when multi-choice is on.
            private void setAllMultiSelected(final boolean selected) {
                for (int i = 0; i < results.size(); i++) {
                    ActionListItem selected1 = results.get(i);
                    selected1.setMultiSelected(selected);
                    selected1.setMultiSelectable(multiChoice);
                }
            }

            @Override
            public String getTitle() {
                return getString(R.string.split_edit_interfac);
            }

            @Override
            public void onListItemClick(final ListNavDialog navDialog, final ActionListItem item) {
                // In multi-choice mode a click flips the item's check. Id -1 is the select-all
                // row, which applies its new state to every segment.
                if (multiChoice) {
                    boolean selected = !item.isMultiSelected();
                    item.setMultiSelected(selected);
                    if (item.itemId == -1) {
                        setAllMultiSelected(selected);
                        SpeakManager.getInstance().speak(selected ? getString(R.string.all_selected)
                                : getString(R.string.deselected));
                    } else {
                        SpeakManager.getInstance().speak(getString(selected ? R.string.selected
                                : R.string.uncheck) + item.label + "," + item.value);
                        // Scans results from index 1 onward. Select-all becomes checked when all
                        // of those are checked, and unchecked after any deselection.
                        boolean allSelected = false;
                        if (selected) {
                            allSelected = true;
                            for (int i = 1; i < results.size(); i++) {
                                if (!results.get(i).isMultiSelected()) {
                                    allSelected = false;
                                    break;
                                }
                            }
                        }
                        selectAll.setMultiSelected(allSelected);
                    }
                    navDialog.refresh();
                } else {
                    // 单选模式下编辑该段落
                    InputDialog.setCheckChanges(true);
                    InputDialog.show(ContentDetailEditor.this, "",
                            null, item.label, InputType.TYPE_CLASS_TEXT,
                            new InputValidator() {
                                @Override
                                public String getEmptyMessage() {
                                    return null;
                                }

                                @Override
                                public String validate(String input) {
                                    return null;
                                }

                                @Override
                                public int getMaxLength() {
                                    return -1;
                                }

                                @Override
                                public boolean isMultiLine() {
                                    return true;
                                }
                            },
                            new OnInputListener() {
                                @Override
                                public void onInput(String input) {
                                    // The edited segment is replaced at its absolute start. Later
                                    // segments shift by the length change. Example: a 10-character
                                    // segment at 100 edited to 15 characters moves a segment at
                                    // 200 to 205.
                                    String old = item.label;
                                    item.label = input;
                                    replaceAt(old, input, item.itemId);
                                    // 后面的段落起点随长度变化一起偏移
                                    int offset = input.length() - old.length();
                                    for (ActionListItem right : results)
                                        if (right.itemId > item.itemId)
                                            right.itemId += offset;
                                    navDialog.refresh();
                                }
                            });
                }
            }

            @Override
            public void populate(List<CommonListItem> items) {
                if (multiChoice)
                    items.add(selectAll);
                items.addAll(results);
            }

            // The alternate action sends the current segment list to the teleprompter without a
            // focus or a result request and closes the menus.
            @Override
            public void onAltAction() {
                openTeleprompter(results);
                parentDialog.dismiss();
            }

            @Override
            public void onEnter() {
                // 多选模式下只保留所选段落
                if (multiChoice) {
                    // In multi-choice mode Enter keeps only the checked segments, each followed by
                    // a newline. With nothing checked it stays in the list and says so.
                    StringBuilder builder = new StringBuilder();
                    boolean hasChoice = false;
                    for (ActionListItem result : results)
                        if (result.isMultiSelected()) {
                            hasChoice = true;
                            builder.append(result.label).append("\n");
                        }
                    if (!hasChoice) {
                        AppHelper.speakIfEnabled(getString(R.string.you_have_not_select));
                        return;
                    }
                    // In large mode the new text replaces the buffer object itself, and
                    // selectAt(0) then redraws the first window from it.
                    if (largeMode)
                        contentBuilder = builder;
                    else
                        editText.setText(builder);
                    contentModified = true;
                    selectAt(0);
                }
                parentDialog.dismiss();
            }

            @Override
            public void onCenterPress() {
                // Switching mode clears every check, including selectAll's, so no choice carries
                // over between modes.
                multiChoice = !multiChoice;
                setAllMultiSelected(false);
                AppHelper.speakIfEnabled(getString(multiChoice ? R.string.switch_to_multi_sel
                        : R.string.exit_multi_select_m));
                parentDialog.refresh();
            }

        });
    }

    private void showReplaceDialog(final ListNavDialog navDialog, final boolean replace) {
        // Asks for the search text. Blank input is rejected by AppHelper.isEmptyValue, and
        // ReplaceCallback continues with the replace flag and the open menu.
        InputDialog.setCheckChanges(false);
        InputDialog.show(this, this.getString(R.string.please_enter_what_y), null, null,
                InputType.TYPE_CLASS_TEXT, new InputValidator() {
                    @Override
                    public String getEmptyMessage() {
                        return "";
                    }

                    @Override
                    public String validate(String input) {
                        if (AppHelper.isEmptyValue((Object) input))
                            return getString(R.string.input_cannot_be_emp);
                        return null;
                    }

                    @Override
                    public int getMaxLength() {
                        return -1;
                    }

                    @Override
                    public boolean isMultiLine() {
                        return false;
                    }
                }, new ReplaceCallback(ContentDetailEditor.this, replace, navDialog));
    }

    void showFindResults(final ListNavDialog navDialog,
                                 final boolean findOnly,
                                 final String src,
                                 final String dest) {
        final List<ActionListItem> results = findMatches(findOnly, src, dest);
        // No hits speaks "not found" plus the search text, and no state is pushed.
        if (results.isEmpty())
            SpeakManager.getInstance().speak(getString(R.string.not_found) + src);
        else {
            // The hit count is queued, so it follows whatever is still being spoken.
            SpeakManager.getInstance().queueSpeak(getString(R.string.found_result_count, results.size()));
            navDialog.pushState(new NavState() {
                ActionListItem selectAll = new ActionListItem(-1, getString(R.string.select_all)) {
                    @Override
                    protected String getItem() {
                        return isMultiSelected() ? getString(R.string.uncheck_all) : getString(R.string.select_all);
                    }

                    @Override
                    protected String getSpeakString() {
                        return getItem();
                    }
                };

                @Override
                public String getTitle() {
                    // findOnly is passed to findMatches as its replace flag. When it is true the
                    // list is a checklist whose Enter replaces the checked hits; when false a
                    // click jumps to a hit.
                    return findOnly ? getString(R.string.in_the_search_resul)
                            : getString(R.string.find_results_interf);
                }

                @Override
                public void onListItemClick(final ListNavDialog navDialog, ActionListItem item) {
                    // Checklist mode: clicking flips an item's check. Id -1 is the select-all row
                    // and applies its new state to every hit.
                    if (findOnly) {
                        boolean selected = !item.isMultiSelected();
                        item.setMultiSelected(selected);
                        if (item.itemId == -1) {
                            // 点击的是全选
                            for (int i = 0; i < results.size(); i++)
                                results.get(i).setMultiSelected(selected);
                            SpeakManager.getInstance().speak(selected ? getString(R.string.all_selected)
                                    : getString(R.string.deselected));
                        } else {
                            SpeakManager.getInstance().speak(getString(selected ? R.string.selected
                                    : R.string.uncheck) + item.label + "," + item.value);
                            // 检查是否已满足全选的条件
                            if (selected) {
                                boolean allSelected = true;
                                for (int i = 0; i < results.size(); i++) {
                                    if (!results.get(i).isMultiSelected()) {
                                        allSelected = false;
                                        break;
                                    }
                                }
                                selectAll.setMultiSelected(allSelected);
                            } else {
                                selectAll.setMultiSelected(false);
                            }
                        }
                        navDialog.refresh();
                    } else {
                        // The item id is an absolute offset, so selectAt handles any window move
                        // in large mode.
                        selectAt(item.itemId);
                        AppHelper.speakIfEnabled(getString(R.string.jumped));
                        navDialog.dismiss();
                    }
                }

                @Override
                public void populate(List<CommonListItem> items) {
                    if (findOnly)
                        items.add(selectAll);
                    items.addAll(results);
                }

                @Override
                public void onEnter() {
                    // Collects the absolute offsets of the checked hits, in list order, which is
                    // ascending text order.
                    if (findOnly) {
                        final int[] selectedIds;
                        ArrayList<Integer> selected = new ArrayList<Integer>();
                        for (int i = 0; i < results.size(); i++) {
                            ActionListItem item = results.get(i);
                            if (item.isMultiSelected())
                                selected.add(item.itemId);
                        }
                        selectedIds = new int[selected.size()];
                        for (int i = 0; i < selectedIds.length; i++)
                            selectedIds[i] = selected.get(i);
                        // With nothing checked, Enter does nothing. Otherwise the count is
                        // confirmed first.
                        if (selectedIds.length != 0) {
                            // 选中至少一个内容时二次确认
                            ConfirmDialog.show(ContentDetailEditor.this,
                                    getString(R.string.replace_num_keyword_w, selectedIds.length),
                                    new ResultListener() {
                                        @Override
                                        public void onResult(boolean isRight) {
                                            if (isRight) {
                                                // replaceAt relies on the offsets ascending so its
                                                // running length change applies to each later hit.
                                                replaceAt(src, dest, selectedIds);
                                                // 替换之后自动退出
                                                navDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }
                }

            });
        }
    }

    /**
     * 将当前内容保存到文件
     * @param file 目标文件
     */
    @SuppressLint("NewApi")
    void saveToFile(final File file, final boolean checkDuplicated,
                            final boolean quit) {
        // When duplicates are checked and the file exists, FileSaveCallback takes over with the
        // same file and quit flag. Otherwise the content is written now.
        if (checkDuplicated && file.exists()) {
            ConfirmDialog.show(ContentDetailEditor.this,
                    file.getName() + getString(R.string.already_exists_ple),
                    new FileSaveCallback(this, file, quit, checkDuplicated));
        } else
            try {
                File root = file.getParentFile();
                // 检查文本文件所在目录的空间，父路径不是目录时取其上级
                File spaceRoot = !root.isDirectory() ? root.getParentFile() : root;
                // Compares free space on the parent, or on the grandparent when the parent isn't a
                // directory, with the target's current length, which is 0 for a file that doesn't
                // exist yet.
                if (spaceRoot.getUsableSpace() < file.length()) {
                    AppHelper.speak(getString(R.string.save_failed_insuff));
                    return;
                }
                // With the option service bound, the text is encoded with the platform default
                // charset and streamed through the remote open, write and close calls in chunks of
                // up to 1025 bytes.
                if (this.remoteFileOp != null) {
                    int to;
                    byte[] buffer = new byte[1025];
                    String str = (largeMode ? contentBuilder : editText.getText()).toString();
                    ByteArrayInputStream is = new ByteArrayInputStream(str.getBytes());
                    to = remoteFileOp.openRemoteFile(file.getAbsolutePath(), false);
                    int len;
                    while ((len = is.read(buffer)) != -1)
                        remoteFileOp.writeRemoteFile(to, buffer, 0, len);
                    remoteFileOp.closeRemoteFile(to);
                    is.close();
                } else {
                    // 父目录不存在时先创建
                    if (!root.exists())
                        root.mkdirs();
                    FileWriter fw = new FileWriter(file);
                    // Large mode writes the whole buffer, not the window. Missing parent folders
                    // were created just before.
                    fw.append(largeMode ? contentBuilder : editText.getText());
                    fw.flush();
                    fw.close();
                }
                // A reference comparison: saving to a different File object under a path
                // containing the note-folder string speaks an alternate success message.
                String savedString = currentFile != file
                        && root.getAbsolutePath().contains(
                        getString(R.string.point_note_1)) ? getString(R.string.saved_successfully_1)
                        : getString(R.string.saved_successfully);
                AppHelper.speak(savedString);
                contentModified = false;
                // 保存完毕将当前文件设置为刚保存的文件
                currentFile = file;
                // After saving, the content belongs to this file and leaves clipboard mode, so
                // later back and open actions use the file prompts.
                clipboardSource = -1;
                if (currentFile == null && noteId != -1)
                    noteId = -1;
                if (quit)
                    finish();
                else
                    // 保存完毕，将标题更换为“文档编辑区”
                    title = getString(R.string.document_editor_int);
            } catch (Exception e) {
                e.printStackTrace();
                AppHelper.speak(getString(R.string.save_failed));
            } finally {
                // The title is spoken on every non-quitting path, including after a failure and
                // after the early return for low space, since finally runs on return too.
                if (!quit)
                    speakTitle();
            }
    }

    /**
     * 确保当前操作内容已保存，否则弹出保存提示框，用户选择是否保存
     */
    private void runAfterUnsavedCheck(final Runnable action) {
        // && binds tighter than ||: the action runs at once when there is neither a file nor a
        // note, or when nothing changed.
        if (currentFile == null && noteId == -1 || !contentModified) {
            // 新内容或者已经保存了修改后的内容
            action.run();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(ContentDetailEditor.this,
                getString(R.string.current_content_has)) {
            @Override
            public String getLeftLabel() {
                return ContentDetailEditor.this.getString(R.string.stroke_left);
            }

            @Override
            public String getRightLabel() {
                return ContentDetailEditor.this.getString(R.string.right_stroke_save);
            }
        };
        dialog.setResultListener(new ResultListener() {
            @Override
            public void onResult(boolean isRight) {
                if (isRight) {
                    if (currentFile != null)
                        saveToFile(currentFile, false, false);
                    else
                        saveToNote(null, false);
                }
                // The action runs after either answer; the chosen save has already run by then.
                action.run();
            }
        });
        dialog.show();
    }

    /**
     * 要追踪的记录朗读请求ID
     */
    private int pendingTaskId = -1;
    /**
     * 请求朗读的文本
     */
    private String pendingTaskText = null;
    /**
     * Id of the speech request whose completion continues reading. speakFinishedCallback compares
     * it so stale completions don't advance.
     */
    private int pendingCallbackId = -1;

    /**
     * The same text is not requested again while its earlier request is still pending. The
     * callback clears the state only when its id matches the latest request.
     */
    private void speakTracked(String text) {
        // 与正在朗读的内容不同或者当前没有朗读时才朗读
        if (!TextUtils.equals(text, pendingTaskText) || pendingTaskId == -1) {
            pendingTaskText = text;
            pendingTaskId = SpeakManager.getInstance().requestPrefixedAction(
                    0, text, new ResultCallback() {
                        @Override
                        public void onFinished(int id, int result) {
                            if (pendingTaskId == id) {
                                pendingTaskId = -1;
                                pendingTaskText = null;
                            }
                        }
                    });
        }
    }

    // 替换文本，前一次替换的长度变化会影响后一次替换的偏移位置
    private void replaceAt(String old, String by, int... positions) {
        // Positions are absolute offsets and must ascend. offset carries the total length change
        // so far. Example: replacing "ab" with "xyz" at 3 and 10 edits 3..5, then 11..13.
        int offset = 0;
        for (int i = 0; i < positions.length; i++) {
            int pos = positions[i];
            // In large mode only contentBuilder is edited; the view catches up when
            // selectAt(positions[0]) redraws the window below.
            int start = pos + offset;
            int end = start + old.length();
            // 大文件直接替换contentBuilder，其它则替换编辑区文本
            if (largeMode)
                contentBuilder.replace(start, end, by);
            else
                editText.getText().replace(start, end, by);
            offset += by.length() - old.length();
        }
        contentModified = true;
        selectAt(positions[0]);
        SpeakManager.getInstance().queueSpeak(getString(R.string.replaced));
    }

    /**
     * 保存到笔记，写入失败时交由笔记应用保存
     * @param newTitle 新建笔记的标题，为null时只更新内容
     * @param quit 保存后是否退出
     */
    @SuppressLint("NewApi")
    void saveToNote(final String newTitle, final boolean quit) {
        // Writes through the note content provider. With noteId -1 a row is inserted and its id
        // parsed from the returned Uri's last segment; otherwise the row with that id is updated.
        String toolboxPackage = "com.elvator.toolbox.kc";
        CharSequence editorContent = editText.getText();
        Uri baseUri = NoteStore.getContentUri(this);
        final ContentResolver contentResolver = getContentResolver();
        ContentValues values = new ContentValues();
        int time = (int) (new Date().getTime() / 1000);
        // A new title adds the insert-only fields: the ungrouped category, the creation time, the
        // title and del 0. The times are whole seconds since the epoch cast to int.
        if (newTitle != null) {
            values.put("category", getString(R.string.ungrouped));
            values.put("cdate", time);
            values.put("title", newTitle);
            // 设置标志位为未删除
            values.put("del", 0);
        }
        values.put("content", editorContent.toString());
        values.put("mdate", time);
        try {
            // The content is the view text; save-as-note is refused above 50,000 characters before
            // reaching here.
            if (noteId != -1)
                contentResolver.update(baseUri, values, "id=" + noteId, null);
            else
                noteId = Integer.valueOf(contentResolver.insert(baseUri, values).getLastPathSegment());
            contentModified = false;
            clipboardSource = -1;
            String speakString;
            if (quit) {
                finish();
                speakString = getString(R.string.saved);
            } else {
                title = getString(R.string.note_editor_interfa);
                speakString = getString(R.string.saved) + "," + title;
            }
            AppHelper.speak(speakString);
        } catch (Exception e0) {
            e0.printStackTrace();
            // If the provider write throws, the values and id go to an external note-save activity
            // in the toolbox package, or in the notepad package when the toolbox isn't installed.
            // Its result comes back as request code 4.
            try {
                String packageName = !DeviceUtil.isPackageAvailable(this, "com.elvator.toolbox.kc") ? "com.elvator.notepad"
                        : toolboxPackage;
                Intent intent = new Intent();
                intent.setClassName(packageName, "com.elvator.notepad.NoteSaveActivity");
                intent.putExtra("note", values);
                intent.putExtra("id", noteId);
                startActivityForResult(intent, 4);
                // The content is marked saved as soon as the activity is started, without waiting
                // for its result.
                contentModified = false;
                clipboardSource = -1;
                if (quit)
                    finish();
                else {
                    title = getString(R.string.note_editor_interfa);
                    AppHelper.speak(getString(R.string.saved));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                AppHelper.speakIfEnabled(getString(R.string.failed_to_save_ple));
            }
        }
    }

    // 进入编辑：有选择区域时编辑该区域，否则进入全文输入状态
    private void startEditing(final boolean selectionOnly) {
        // With a selection, only the selected fragment is edited, in a multi-line dialog. Without
        // one, the whole view switches into text input.
        if (hasSelection()) {
            final String fragment = getSelectedText().toString();
            final int anchor = editText.getSelectionStart();
            InputDialog.setCheckChanges(true);
            InputDialog.show(this, getString(R.string.selection_editing_i), null, fragment,
                    InputType.TYPE_CLASS_TEXT, new InputValidator() {
                        @Override
                        public String getEmptyMessage() {
                            return null;
                        }

                        @Override
                        public String validate(String input) {
                            return null;
                        }

                        @Override
                        public int getMaxLength() {
                            return -1;
                        }

                        @Override
                        public boolean isMultiLine() {
                            return true;
                        }
                    }, new OnInputListener() {
                        @Override
                        public void onInput(String input) {
                            Editable text = editText.getText();
                            // anchor is the window-relative start captured when the dialog opened.
                            // The view is patched first, then the same range at windowOffset +
                            // anchor in the buffer.
                            text.replace(anchor, anchor + fragment.length(), input);
                            if (largeMode) {
                                contentBuilder.replace(windowOffset + anchor,
                                        windowOffset + anchor + fragment.length(), input);
                                // windowEnd follows the length change. Example: a 10-character
                                // fragment replaced by 4 characters lowers windowEnd by 6.
                                windowEnd = windowEnd - fragment.length() + input.length();
                            }
                            editText.setSelection(anchor, anchor + 1);
                            selectionAnchor = -1;
                            AppHelper.speak(getString(R.string.edit_complete));
                        }
                    });
        } else {
            // Back leaves this input state again, through the first branch of onBackPressed.
            AppHelper.speak(getString(R.string.enter_edit_state));
            // 编辑当前全文
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }

    private void moveCursor(final boolean forward, final int cursor) {
        moveCursor(forward, cursor, true);
    }

    /**
     * 移动到目标位置
     *
     * @param forward  是否是前进
     * @param cursor   目标位置
     * @param announce 是否播放提示音效
     */
    private void moveCursor(final boolean forward, final int cursor, final boolean announce) {
        // cursor is a window-relative target. In large mode the window may slide first, and the
        // target, the anchor and the highlight are shifted to match.
        int newCursor = cursor;
        // 大文件模式下，光标接近窗口边界时扩展窗口
        if (largeMode) {
            // 当前文件位置
            int fileCursor = windowOffset + newCursor;
            if (forward) {
                // 如果后面还有未显示的内容
                if (windowEnd < contentBuilder.length()) {
                    // 如果当前位置距离窗口末端不足MAX_AUGMENT_SIZE
                    if (windowEnd - fileCursor < MAX_AUGMENT_SIZE) {
                        // Forward: when within 5,000 characters of a window end that isn't the
                        // file end, the new end is min(length, cursor + 10,000). Example: window
                        // 0..50,000 of 120,000 with local cursor 46,000 gives window 6,000..56,000
                        // and local cursor 40,000.
                        int end = contentBuilder.length(), newEnd = 0;
                        newEnd = Math.min(end, fileCursor + AUGMENT_SIZE);
                        int start = Math.max(0, newEnd - READ_WINDOW_SIZE);
                        if (hasSelection()) {
                            // 保留选择起点所在的内容
                            start = Math.max(0,
                                    Math.min(selectionAnchor - AUGMENT_SIZE, start));
                        }
                        // offset is the old window start minus the new one. Adding it turns
                        // window-relative positions into positions in the new window.
                        int offset = windowOffset - start;
                        setWindow(start, newEnd);
                        newCursor = newCursor + offset;
                        if (hasSelection())
                            selectionAnchor = selectionAnchor + offset;
                    }
                }
            } else {
                // 如果前面还有未显示的内容
                if (windowOffset > 0) {
                    // 如果当前位置距离窗口首端不足MAX_AUGMENT_SIZE
                    if (fileCursor - windowOffset < MAX_AUGMENT_SIZE) {
                        // Backward: within 5,000 characters of the window start, the window starts
                        // 10,000 before the cursor and spans up to 50,000. Example: window start
                        // 30,000 with local cursor 3,000 gives 23,000..73,000 and local cursor
                        // 10,000.
                        int start = fileCursor - AUGMENT_SIZE;
                        start = Math.max(0, start);
                        int end = contentBuilder.length(), newEnd;
                        newEnd = Math.min(end, start + READ_WINDOW_SIZE);
                        // With a selection the end may be pushed out to the anchor plus
                        // AUGMENT_SIZE, so the window can exceed READ_WINDOW_SIZE.
                        if (hasSelection()) {
                            // 保留选择起点所在的内容
                            newEnd = Math
                                    .min(contentBuilder.length(),
                                            Math.max(selectionAnchor + AUGMENT_SIZE,
                                                    start + READ_WINDOW_SIZE));
                        }
                        // 截取相应范围的内容作为可编辑的内容
                        int offset = windowOffset - start;
                        setWindow(start, newEnd);
                        newCursor = newCursor + offset;
                        if (hasSelection())
                            selectionAnchor = selectionAnchor + offset;
                    }
                }
            }
        }
        // The highlight includes both ends. With anchor 5, a cursor at 9 highlights 5..10 and a
        // cursor at 2 highlights 2..6. Without an anchor, the single character at the cursor is
        // highlighted.
        if (hasSelection()) {
            int realEnd = selectionAnchor;
            // 右方锚点
            if (realEnd >= newCursor)
                editText.setSelection(newCursor, realEnd + 1);
            else
                // 左方锚点
                editText.setSelection(realEnd, newCursor + 1);
        } else
            editText.setSelection(newCursor, newCursor + 1);
        // Announced moves vibrate and play the line-switch effect. The silent form is used for
        // skipped characters and blank segments.
        if (announce) {
            DeviceUtil.vibrate(context);
            EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
        }
    }

    // 输入笔记标题或文件名后保存
    private void promptSaveAs(final boolean asNote, final boolean quit) {
        // The same prompt serves note titles and file names; SaveTitleCallback receives the
        // dialog, the field name and both flags.
        final String fieldName = getString(asNote ? R.string.title : R.string.file_name);
        InputDialog dialog = new InputDialog(this, getString(R.string.please_enter) + fieldName
                + getString(R.string.if_not_entered_i) + fieldName + "\u3002") {
            @Override
            public void onBackPressed() {
                AppHelper.speak(ContentDetailEditor.this.getString(R.string.back));
                dismiss();
                speakTitle();
            }
        };
        dialog.setSubtitle((String) null);
        dialog.setInitialText("");
        // Every input passes validation, including empty input.
        dialog.setValidator(new InputValidator() {
            @Override
            public String getEmptyMessage() {
                return null;
            }

            @Override
            public String validate(String input) {
                return null;
            }

            @Override
            public int getMaxLength() {
                return 0;
            }

            @Override
            public boolean isMultiLine() {
                return false;
            }
        });
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setResultListener(new SaveTitleCallback(this, dialog, fieldName, asNote, quit));
        dialog.show();
    }

    /**
     * step's sign gives the direction. findLineBounds returns the next or previous segment from
     * the cursor, or -1 as its start when there is none.
     */
    private boolean moveByUnit(int step, boolean announceOnly) {
        if (step == 0) return false;
        int cursor = getCursorPosition();
        int[] bounds = splitManager.findLineBounds(editText, cursor, step);
        // At the last segment in that direction, manual navigation first jumps to the edge and
        // speaks the rest of the current segment when there is some. The boundary message follows
        // once that speech finishes with result 0.
        if (bounds[0] == -1) {
            if (!announceOnly) {
                CharSequence content = splitManager.getSegmentText(editText, cursor);
                if (!TextUtils.isEmpty(content) && (step < 0 ? cursor != 0 : cursor != editText.length() - 1)) {
                    moveCursor(step > 0, step > 0 ? editText.getText().length() - 1 : 0);
                    pendingTaskId = SpeakManager.getInstance().speakWithPrefixCallback(
                            PromptType.DMEditer, content.toString(),
                            (id, result) -> {
                                if (result == 0)
                                    speakTracked(getString(step > 0 ? R.string.end_reached
                                            : R.string.reached_the_begin));
                                else {
                                    pendingTaskId = -1;
                                    pendingTaskText = null;
                                }
                            });
                } else
                    speakTracked(getString(step > 0 ? R.string.end_reached
                            : R.string.reached_the_begin));
            } else {
                // Continuous reading that runs out puts the cursor on the last character silently
                // and announces the end.
                moveCursor(true, editText.getText().length() - 1, false);
                AppHelper.speakIfEnabled(getString(R.string.end_reached));
            }
            return false;
        }
        if (!announceOnly)
            sentenceNavigated = true;
        String text = editText.getText().subSequence(bounds[0], bounds[1]).toString();
        // Blank segments are stepped onto silently and skipped by recursing, so only text is
        // spoken.
        if (splitManager.isBlankText(text)) {
            moveCursor(step > 0, bounds[0], false);
            return moveByUnit(step, announceOnly);
        }
        moveCursor(step > 0, bounds[0], !announceOnly);
        // Continuous reading tracks its request so speakFinishedCallback can chain the next
        // segment. Manual moves store the text for the copy-last-read items instead.
        if (announceOnly)
            pendingCallbackId = SpeakManager.getInstance().speakWithPrefixCallback(
                    PromptType.DMEditer, text, speakFinishedCallback);
        else {
            lastReadText = text;
            SpeakManager.getInstance().speakWithPrefix(
                    PromptType.DMEditer, text);
        }
        return true;
    }

    // 连续朗读：上一段读完后继续下一段
    private ResultCallback speakFinishedCallback = new ResultCallback() {
        @Override
        public void onFinished(int taskId, int result) {
            // Continues only for the latest tracked request and a result of 0. Any other result
            // stops the chain.
            if (pendingCallbackId == taskId
                    && result == 0)
                moveByUnit(1, true);
        }
    };

    // 快速编辑菜单
    private void showQuickEdit(ListNavDialog listNavDialog) {
        listNavDialog.pushState(new ListNavDialog.NavState() {

            @Override
            public String getTitle() {
                return getString(R.string.quick_edit_interfac);
            }

            @Override
            public void onListItemClick(ListNavDialog navDialog, ActionListItem item) {
                int id = item.itemId;
                if (id == R.string.replace || id == R.string.find) {
                    showReplaceDialog(navDialog, item.itemId == R.string.replace);
                } else if (id == R.string.rm_headtail_spaces) {
                    // The regex turns every run of newlines, together with the half- and
                    // full-width spaces around it, into one newline, then trims those spaces from
                    // both ends. Example: "  a \n\n b " becomes "a\nb".
                    if (largeMode) {
                        // 去掉每行首尾的半角与全角空格
                        Matcher m = Pattern.compile("[ 　]*\\n+[ 　]*").matcher(contentBuilder);
                        String str = m.replaceAll("\n");
                        int begin = 0, end = str.length();
                        for (int i = 0; i < str.length(); i++) {
                            char ch = str.charAt(i);
                            if (ch != ' ' && ch != '　') {
                                begin = i;
                                break;
                            }
                        }
                        for (int i = str.length() - 1; i >= 0; i--) {
                            char ch = str.charAt(i);
                            if (ch != ' ' && ch != '　') {
                                end = i + 1;
                                break;
                            }
                        }
                        // In large mode the buffer is rewritten and the first window redrawn; the
                        // edit applies to the whole text, not just the window.
                        contentBuilder.replace(0, contentBuilder.length(),
                                str.substring(begin, end));
                        setWindow(0, Math.min(contentBuilder.length(), READ_WINDOW_SIZE));
                    } else {
                        Editable content = editText.getText();
                        Matcher m = Pattern.compile("[ 　]*\\n+[ 　]*").matcher(content);
                        String str = m.replaceAll("\n");
                        int begin = 0, end = str.length();
                        for (int i = 0; i < str.length(); i++) {
                            char ch = str.charAt(i);
                            if (ch != ' ' && ch != '　') {
                                begin = i;
                                break;
                            }
                        }
                        for (int i = str.length() - 1; i >= 0; i--) {
                            char ch = str.charAt(i);
                            if (ch != ' ' && ch != '　') {
                                end = i + 1;
                                break;
                            }
                        }
                        content.replace(0, content.length(), str.substring(begin, end));
                    }
                    contentModified = true;
                    selectAt(0);
                    AppHelper.speakIfEnabled(getString(R.string.deleted));
                    navDialog.dismiss();
                } else if (id == R.string.rm_excessive_wrap) {
                    if (largeMode) {
                        // Collapses each run of newlines to one, which removes blank lines.
                        Matcher m = Pattern.compile("\\n+").matcher(contentBuilder);
                        String str = m.replaceAll("\n");
                        contentBuilder.replace(0, contentBuilder.length(), str);
                        setWindow(0, Math.min(contentBuilder.length(), READ_WINDOW_SIZE));
                    } else {
                        Editable content = editText.getText();
                        Matcher m = Pattern.compile("\\n+").matcher(content);
                        String str = m.replaceAll("\n");
                        content.replace(0, content.length(), str);
                    }
                    contentModified = true;
                    selectAt(0);
                    AppHelper.speakIfEnabled(getString(R.string.deleted));
                    navDialog.dismiss();
                } else {
                    // Removal patterns: half- and full-width spaces, punctuation plus a few listed
                    // symbols, ASCII letters, or all newlines. An unknown id returns with the menu
                    // open.
                    String pattern = null;
                    if (id == R.string.rm_spaces)
                        pattern = "[ 　]";
                    else if (id == R.string.rm_punctuations)
                        pattern = "[\\p{P}<>`~\\$￥\\^=]";
                    else if (id == R.string.rm_words)
                        pattern = "[a-zA-Z]";
                    else if (id == R.string.rm_all_wrap)
                        pattern = "\\n+";
                    else
                        return;
                    if (largeMode) {
                        Matcher m = Pattern.compile(pattern).matcher(contentBuilder);
                        String str = m.replaceAll("");
                        contentBuilder.replace(0, contentBuilder.length(), str);
                        setWindow(0, Math.min(contentBuilder.length(), READ_WINDOW_SIZE));
                    } else {
                        Editable content = editText.getText();
                        Matcher m = Pattern.compile(pattern).matcher(content);
                        String str = m.replaceAll("");
                        content.replace(0, content.length(), str);
                    }
                    contentModified = true;
                    selectAt(0);
                    AppHelper.speakIfEnabled(getString(R.string.deleted));
                    navDialog.dismiss();
                }
            }

            @Override
            public void populate(List<CommonListItem> items) {
                items.add(new ActionListItem(R.string.find, getString(R.string.find)));
                items.add(new ActionListItem(R.string.replace, getString(R.string.replace)));
                items.add(new ActionListItem(R.string.rm_spaces, getString(R.string.rm_spaces)));
                items.add(new ActionListItem(R.string.rm_headtail_spaces, getString(R.string.rm_headtail_spaces)));
                items.add(new ActionListItem(R.string.rm_excessive_wrap, getString(R.string.rm_excessive_wrap)));
                items.add(new ActionListItem(R.string.rm_all_wrap, getString(R.string.rm_all_wrap)));
                items.add(new ActionListItem(R.string.rm_words, getString(R.string.rm_words)));
                items.add(new ActionListItem(R.string.rm_punctuations, getString(R.string.rm_punctuations)));
            }
        });
    }

    /**
     * 用指定文本替换选择区域，并结束选择模式
     */
    private void replaceSelection(final String by) {
        // The selection is collapsed and the highlight reset before the text changes. In large
        // mode the same range is patched in the buffer at windowOffset plus the local bounds.
        int start = editText.getSelectionStart(), end = editText.getSelectionEnd();
        selectionAnchor = -1;
        editText.setSelection(start);
        editText.setHighlightColor(0xFF00CC00);
        editText.getText().replace(start, end, by);
        if (largeMode) {
            contentBuilder.replace(windowOffset + start, windowOffset + end, by);
            // windowEnd shrinks by the removed length only; every caller shown passes an empty
            // replacement.
            windowEnd -= end - start;
        }
        contentModified = true;
    }

    /**
     * 打开提词器
     * @param content360 已分割的段落，为null时按当前分割模式重新分割
     */
    private void openTeleprompter(final List<ActionListItem> content360) {
        // Does nothing in the evaluation build.
        if (EditorUtils.isEvalVersion())
            return;
        // A null list splits the current content asynchronously with the current mode and focuses
        // the segment that contains the cursor.
        if (content360 == null) {
            CharSequence content = largeMode ? contentBuilder : editText.getText();
            String regex = splitManager.currentMode().getReg();
            splitManager.splitAsync(ContentDetailEditor.this,
                    content, regex, new ListPage.ResultCallback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResult(Object result) {
                            List<ActionListItem> list = (List<ActionListItem>) result;
                            int startFocus = getCursorPosition();
                            // 查找光标所在的段落
                            int focus = -1;
                            // Example: segments at 0 with length 12 and at 12 with length 8, and a
                            // cursor at 15, give focus 1. -1 means no segment contains the cursor.
                            for (int i = 0; i < list.size(); i++) {
                                ActionListItem item = list.get(i);
                                int start = item.itemId, end = start + item.label.length();
                                if (start <= startFocus && startFocus < end) {
                                    focus = i;
                                    break;
                                }
                            }
                            // Request code 6 brings back a focus index that case 6 of
                            // onActivityResult turns into a cursor move.
                            TeleprompterActivity.start(ContentDetailEditor.this, splitManager, list, focus, 6);
                            needsRefresh = true;
                        }
                    });
        } else {
            // A ready list is shown with no focus and request code -1, so no result comes back.
            // needsRefresh reloads the settings on return.
            TeleprompterActivity.start(ContentDetailEditor.this, splitManager, content360, -1, -1);
            needsRefresh = true;
        }
    }

    private void updateClipboard(boolean quit) {
        try {
            // 删除输入法剪贴板中的原内容
            Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
            // Rows of the input-method clip provider whose content equals the entry text are
            // deleted. A failure is logged and the new text is still copied.
            getContentResolver().delete(uri, "content=?", new String[]{originalText});
        } catch (Exception e) {
            e.printStackTrace();
        }
        String currentContent = editText.getText().toString();
        EffectPlayer.copyToClipboard(currentContent, ContentDetailEditor.this);
        AppHelper.speak(getString(R.string.updated_successfull));
        // The entry text becomes the current text, so back and the menu no longer treat it as
        // changed.
        originalText = currentContent;
        if (quit)
            finish();
    }

    /**
     * Callers must keep 0 ≤ start ≤ end ≤ contentBuilder length. The whole view text is replaced
     * by that slice, so the local cursor has to be reset afterwards.
     */
    private void setWindow(int start, int end) {
        this.windowOffset = start;
        this.windowEnd = end;
        CharSequence displayedContent = contentBuilder.subSequence(windowOffset, windowEnd);
        Editable editable = editText.getEditableText();
        editable.replace(0, editable.length(), displayedContent);
    }

    private void showSplitMenu(ListNavDialog listNavDialog) {
        NavState navState = new NavState() {
            @Override
            public String getTitle() {
                return getString(R.string.split_edit_interfac);
            }

            @Override
            public void onListItemClick(final ListNavDialog navDialog, ActionListItem item) {
                int index = item.itemId;
                // The item id is the index of the split mode. Choosing one also makes it the
                // current mode before the asynchronous split.
                String regex = splitManager.getModes().get(index).getReg();
                splitManager.setCurrentIndex(index);
                CharSequence content = largeMode ? contentBuilder : editText.getText();
                splitManager.splitAsync(ContentDetailEditor.this, content, regex,
                        new ListPage.ResultCallback() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(Object result) {
                                showSplitResults(navDialog, (List<ActionListItem>) result);
                            }
                        });
            }

            @Override
            public void populate(List<CommonListItem> items) {
                List<SplitMode> modes = splitManager.getModes();
                for (int i = 0; i < modes.size(); i++) {
                    SplitMode mode = modes.get(i);
                    if (mode.isValid()) {
                        // Only valid modes are listed. Mode index 1 has its own shown and spoken
                        // labels; the others use the mode name plus a suffix.
                        if (i == 1) {
                            items.add(new ActionListItem(i, getString(R.string.split_by_row)) {
                                @Override
                                protected String getSpeakString() {
                                    return getString(R.string.split_by_flight);
                                }
                            });
                        } else {
                            items.add(new ActionListItem(i, mode.getName() + getString(R.string.split)));
                        }
                    }
                }
            }
        };
        // Without a parent dialog a new ListNavDialog is constructed for the state.
        if (listNavDialog == null)
            new ListNavDialog(this, navState);
        else
            listNavDialog.pushState(navState);
    }

    /**
     * Stored under the preference key that getDefaultBrowser and getBrowserLabel read.
     */
    private void setDefaultBrowser(String pkgName) {
        SpeakManager.getInstance().putString("dm_default_browser", pkgName);
    }

    private void updateCloud(boolean quit) {
        final String content = editText.getText().toString();
        // Types other than 0 go to the cloud clipboard over HTTP. Type 0 updates the local clip
        // provider row by id.
        if (clipboardType != 0) {
            if ((clipboardType == 2 && content.length() > 5000)
                    || (clipboardType == 1 && content.length() > 300)) {
                AppHelper.speakIfEnabled(clipboardType == 2 ? getString(R.string.synchronization_fai_1)
                        : getString(R.string.synchronization_fai));
                return;
            }
            HttpRequestDialog requestDialog = new HttpRequestDialog(ContentDetailEditor.this,
                    null, getString(R.string.update));
            requestDialog.addHeader("content", content);
            requestDialog.addHeader("id", String.valueOf(clipboardId));
            requestDialog.addHeader("type", clipboardType == 1 ? "SENTENCE" : "CLIP");
            requestDialog.addHeader("token", ReflectionUtil.getInstance().getToken());
            requestDialog.addHeader("temp", String.valueOf(System.currentTimeMillis()));
            // The signature is computed over the headers added so far, so it has to be added after
            // all of them.
            requestDialog.addHeader("secret_key", SignatureHelper.buildSignedQuery(ContentDetailEditor.this,
                    requestDialog.getHeaders()));
            requestDialog.startRequest(cloudUrl("/mcloud/api/cloud/addorupdateclip.do"), new ResponseHandler() {

                @Override
                public boolean shouldShowFailure() {
                    return false;
                }

                @Override
                public int handleResponse(String json) {
                    return JSON.parseObject(json, CloudResponse.class)
                            .getCode();
                }

                // Used as the success hook: it records the new entry text, sets the result and
                // finishes when asked. Returning false stops the dialog's own success message.
                @Override
                public boolean shouldShowSuccess() {
                    originalText = content;
                    Intent intent = new Intent();
                    intent.putExtra("ContentDetail", content);
                    setResult(RESULT_OK, intent);
                    if (quit)
                        finish();
                    return false;
                }
            });
        } else {
            ContentValues values = new ContentValues();
            values.put("content", content);
            Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
            // A count of 0 leaves everything unchanged, with no announcement and no finish.
            int count = getContentResolver().update(uri, values, "id=" + clipboardId, null);
            if (count > 0) {
                originalText = content;
                AppHelper.speak(getString(R.string.update_succeeded));
                Intent intent = new Intent();
                intent.putExtra("ContentDetail", content);
                setResult(RESULT_OK, intent);
                if (quit)
                    finish();
            }
        }
    }

    /**
     * @param step 正数表示向下一段
     * @return 是否移动了光标位置
     */
    private boolean moveLineBy(int step) {
        // Manual segment navigation marks sentenceNavigated, which makes DEL remove whole segments
        // until moveChar runs.
        return moveByUnit(step, false);
    }

    /**
     * 向前或者向后移动一个字符
     * @param step 向后移动为正数
     * @return 成功移动至了上或下一个字符
     */
    private boolean moveChar(final int step) {
        if (step == 0) return false;
        // Example: a cursor at the last index moving +1 reaches the view length and speaks the end
        // message with that length. Moving -1 from 0 speaks the start message.
        int cursor = getCursorPosition() + step;
        if (cursor >= editText.getText().length())
            speakTracked(getString(R.string.ended_of, editText.getText().length()));
        else if (cursor < 0)
            speakTracked(getString(R.string.start_reached));
        else {
            sentenceNavigated = false;
            lastReadText = null;
            char c = editText.getText().charAt(cursor);
            // A '\r' is skipped by stepping onto it silently and recursing, so a CRLF pair is
            // passed in one step.
            if (c == '\r') {
                // 跳过回车符，继续前进/后退一个字符
                moveCursor(step > 0, cursor, false);
                return moveChar(step);
            }
            boolean completePhrase = false;
            moveCursor(step > 0, cursor);
            // On the first or last character of a link-like phrase, the whole phrase is spoken;
            // otherwise the character's name is spoken.
            if (!hasSelection()) {
                int pos = editText.getSelectionStart();
                int[] bounds = splitManager.findUrlAt(editText, pos);
                if (bounds[0] != -1 && (pos == bounds[0] || pos == bounds[1] - 1)) {
                    CharSequence segment = editText.getText().subSequence(bounds[0], bounds[1]);
                    SpeakManager.getInstance().speakWithPrefix(PromptType.DMEditer,
                            segment.toString());
                    completePhrase = true;
                }
            }
            if (!completePhrase)
                SpeakManager.getInstance().speakWithPrefix(PromptType.DMEditer,
                        DeviceUtil.getCharName(ContentDetailEditor.this, c));
            return true;
        }
        return false;
    }

    // 根据当前文件阅读模式，读取适当窗口范围并置光标至指定位置
    private void selectAt(int pos) {
        // pos is absolute. In large mode the window is centred on it: start = pos - 25,000,
        // clamped at 0. Example: pos 70,000 in a 150,000-character file gives window
        // 45,000..95,000 and local 25,000.
        if (largeMode) {
            // 大文件模式
            int start = Math.max(0, pos - READ_WINDOW_SIZE / 2);
            setWindow(start,
                    Math.min(contentBuilder.length(), start + READ_WINDOW_SIZE));
            pos = pos - start;
        }
        editText.setSelection(pos, pos + 1);
    }

    private void showExtractMenu(final ListNavDialog navDialog) {
        navDialog.pushState(new NavState() {
            @Override
            public String getTitle() {
                return getString(R.string.extract_content_int);
            }

            @Override
            public void onListItemClick(ListNavDialog listNavDialog, ActionListItem item) {
                // Phone, ID and bank extraction share the combined default pattern and keep only
                // matches that fully match their own checkRegex. URL and e-mail use their own
                // pattern without a check.
                String checkRegex = null;
                // 默认匹配身份证号、银行卡号与电话号码，再用checkRegex筛选
                String regex = "((\\d{6}-?\\d{7})|([1-9]{1})(\\d{18}|\\d{15})|((\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})))";
                int id = item.itemId;
                // The URL and e-mail patterns are the same ones showTextActions uses to decide
                // which actions to offer.
                if (id == R.string.extract_url)
                    regex = "(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))";
                else if (id == R.string.extract_email)
                    regex = "[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+";
                else if (id == R.string.extract_id)
                    checkRegex = "\\d{6}-?\\d{7}";
                else if (id == R.string.extract_bank_num)
                    checkRegex = "([1-9]{1})(\\d{18}|\\d{15})";
                else if (id == R.string.extract_tel)
                    checkRegex = "(\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})";
                Matcher matcher = Pattern.compile(regex).matcher(
                        largeMode ? contentBuilder : editText.getText());
                final List<ActionListItem> set = new ArrayList<ActionListItem>();
                while (matcher.find()) {
                    String group = matcher.group();
                    if (checkRegex != null && !Pattern.matches(checkRegex, group))
                        continue;
                    ActionListItem item2 = new ActionListItem();
                    // The item id is the absolute match start; choosing an item opens its text's
                    // actions under this list.
                    item2.itemId = matcher.start();
                    item2.label = group;
                    set.add(item2);
                }
                if (set.isEmpty())
                    AppHelper.speakIfEnabled(getString(R.string.unable_to_retrieve));
                else {
                    listNavDialog.pushState(new NavState() {
                        @Override
                        public String getTitle() {
                            return getString(R.string.extraction_result_i);
                        }

                        @Override
                        public void onListItemClick(final ListNavDialog navDialog, final ActionListItem item) {
                            String text = item.label;
                            showTextActions(navDialog, text);
                        }

                        @Override
                        public void populate(List<CommonListItem> items) {
                            items.addAll(set);
                        }
                    });
                }
            }

            @Override
            public void populate(List<CommonListItem> items) {
                items.add(new ActionListItem(R.string.extract_tel, getString(R.string.extract_tel)));
                items.add(new ActionListItem(R.string.extract_url, getString(R.string.extract_url)));
                items.add(new ActionListItem(R.string.extract_email, getString(R.string.extract_email)));
                items.add(new ActionListItem(R.string.extract_id, getString(R.string.extract_id)));
                items.add(new ActionListItem(R.string.extract_bank_num, getString(R.string.extract_bank_num)));
            }
        });
    }

    private void share(String content) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_a_way_to_sha)));
    }

    /**
     * 删除整个选择区域（若有），否则删除光标前的字符或句子
     */
    private void deleteChar() {
        // An active selection is deleted whole. Otherwise the unit depends on the last navigation:
        // a whole segment after segment moves, one character after character moves.
        if (!hasSelection()) {
            // 未选择区域
            int pos = editText.getSelectionStart(), end = editText.getSelectionEnd();
            if (sentenceNavigated) {
                // 如果以句子为删除单位
                if (pos == end) {
                    if (pos == 0) {
                        AppHelper.speakIfEnabled(getString(R.string.to_start));
                        return;
                    }
                    // A collapsed cursor uses the character before it, so the segment that ends at
                    // the cursor is the one deleted.
                    pos--;
                }
                int[] bounds = splitManager.getSegmentAt(editText, pos);
                if (bounds[0] == -1) {
                    AppHelper.speakIfEnabled(getString(R.string.to_start));
                    return;
                }
                // The segment is selected so deleteSelection speaks and removes exactly its
                // bounds.
                editText.setSelection(bounds[0], bounds[1]);
            } else {
                if (end <= pos) {
                    if (pos <= 0) {
                        AppHelper.speakIfEnabled(getString(R.string.to_start));
                        return;
                    }
                    // Only a collapsed cursor selects the previous character. A one-character
                    // highlight, as left by moveCursor, has end > pos and deletes the highlighted
                    // character itself.
                    editText.setSelection(pos - 1, pos);
                }
            }
        }
        deleteSelection();
    }

    private int getCursorPosition() {
        // The highlight includes both ends, so the moving end is the start when it is left of the
        // anchor, otherwise end - 1. Example: anchor 5 gives 2 for highlight 2..6 and 9 for
        // highlight 5..10.
        if (hasSelection()) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            return start < selectionAnchor ? start : end - 1;
        } else
            return editText.getSelectionStart();
    }

    private String getBrowserLabel() {
        String pkgName = getDefaultBrowser();
        String label = AppHelper.getAppLabel(this, pkgName);
        return label == null ? getString(R.string.point_browser) : label;
    }

    private String getDefaultBrowser() {
        // A stored package that is no longer installed falls back to the default browser package.
        String pkgName = SpeakManager.getInstance().getString(
                "dm_default_browser", "com.elvator.browser.kc");
        if (!DeviceUtil.isPackageAvailable(this, pkgName))
            pkgName = "com.elvator.browser.kc";
        return pkgName;
    }

    private EditorHistory getHistory() {
        if (history == null)
            history = new EditorHistory();
        return history;
    }

    private CharSequence getSelectedText() {
        return editText.getText().subSequence(editText.getSelectionStart(),
                editText.getSelectionEnd());
    }

    private boolean hasFile() {
        return currentFile != null;
    }

    // 判断当前内容是否已标记区域
    private boolean hasSelection() {
        return selectionAnchor != -1;
    }

    @SuppressLint("NewApi")
    private void loadFile() {
        AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
            private StringBuilder builder = new StringBuilder();

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // An unreadable file that came with a data Uri is copied through that Uri
                    // first. A null copy keeps the original file.
                    if (ContentDetailEditor.this.fileUri != null && !ContentDetailEditor.this.currentFile.canRead()) {
                        // 文件不可读时通过Uri复制一份
                        File file = EditorUtils.saveUriToFile(ContentDetailEditor.this,
                                ContentDetailEditor.this.fileUri,
                                ContentDetailEditor.this.currentFile.getName());
                        if(file != null)
                            ContentDetailEditor.this.currentFile = file;
                    }
                    // The bytes are decoded with the detected encoding and read in 1024-character
                    // chunks. Any failure makes the task return false.
                    fileEncoding = DeviceUtil.detectEncoding(currentFile);
                    InputStreamReader read = new InputStreamReader(
                            new FileInputStream(currentFile), fileEncoding);
                    BufferedReader bufferedReader = new BufferedReader(read);
                    char[] temp = new char[1024];
                    int length;
                    while ((length = bufferedReader.read(temp)) > 0)
                        builder.append(temp, 0, length);
                    bufferedReader.close();
                    // A file whose path ends in "contentdetail.temp" is deleted after reading.
                    // currentFile becomes null, so the content isn't tied to a file and no history
                    // entry is made.
                    if (currentFile.getAbsolutePath().endsWith("contentdetail.temp")) {
                        currentFile.delete();
                        currentFile = null;
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // More than 50,000 characters switches to large mode, with the first window
                    // 0..50,000 shown; windowOffset stays 0.
                    if (builder.length() > 50000) {
                        // 超过50000字符时进入大文件模式，只显示第一个窗口
                        largeMode = true;
                        contentBuilder = builder;
                        editText.append(builder, 0, 50000);
                        windowEnd = 50000;
                    } else
                        editText.append(builder);
                    if (currentFile != null) {
                        // 添加到打开历史记录中
                        EditorHistory history = getHistory();
                        history.addToHistory(currentFile.getAbsolutePath());
                        // 恢复上次的窗口与光标位置
                        int[] info = history.getReadPosition(currentFile);
                        if (info != null) {
                            int start = info[0];
                            int end = info[1];
                            int editorOffset = info[2];
                            // The saved window is reapplied only in large mode, and only when
                            // start > 0, end > start and end fits the buffer. Example: (60,000,
                            // 110,000, 120) on a 150,000-character file.
                            if (start > 0 && end > start && contentBuilder != null && contentBuilder.length() >= end) {
                                setWindow(start, end);
                            }
                            if (editText.length() > editorOffset)
                                editText.setSelection(editorOffset, editorOffset + 1);
                        }
                    }
                    speakSegmentWhenReady();
                } else {
                    AppHelper.speak(getString(R.string.failed_to_read_file));
                    finish();
                }
            }
        };
        // From Ice Cream Sandwich on, the read runs on its own thread pool rather than the shared
        // serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            task.executeOnExecutor(Executors.newCachedThreadPool());
        else
            task.execute();
    }

    private void setupGesture() {
        // 手势编号由GestureController定义
        GestureController gestureController = new GestureController(this, editText) {
            private int lastX, lastY, currentX, currentY;
            private boolean lockY = false, lockX = false;

            @Override
            protected void onGesture(int type, MotionEvent event) {
                // Gesture numbers handled here: 1 and 2 move to the previous or next segment, 3 is
                // back, 4 reads on, 20 speaks the selection or character, 21 edits, 23 opens the
                // menu, 25 drags, -8 opens the teleprompter, -9 deletes, -10 and -11 switch the
                // split mode, and -13 opens the settings.
                switch (type) {
                    case -13:
                        DMEditorSettings.start(ContentDetailEditor.this, false);
                        needsRefresh = true;
                        break;
                    case 1:
                        moveLineBy(-1);
                        break;
                    case 2:
                        moveLineBy(1);
                        break;
                    case 3:
                        ContentDetailEditor.this.onBackPressed();
                        break;
                    case 4:
                        speakCurrentSegment();
                        break;
                    case 20:
                        if (hasSelection())
                            speakSelection();
                        else
                            speakCharAtCursor();
                        break;
                    case 21:
                        if (!TextUtils.isEmpty(ContentDetailEditor.this.title))
                            startEditing(false);
                        break;
                    case 23:
                        showSelectionMenu();
                        break;
                    case 25:
                        // Horizontal drags of more than 50 pixels move one character and vertical
                        // ones one segment. lastX and lastY advance only when a move succeeds, so
                        // a failed move is retried on the next event.
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();
                        // 横向滑动按字移动，纵向滑动按段移动，一次触摸只锁定一个方向
                        if (Math.abs(currentY - lastY) < Math.abs(currentX - lastX)
                                && Math.abs(currentX - lastX) > 50) {
                            // The first direction taken locks out the other until ACTION_UP clears
                            // both locks.
                            if (!lockY) {
                                lockX = true;
                                if (moveChar(currentX > lastX ? 1 : -1))
                                    lastX = currentX;
                            }
                        } else if (Math.abs(currentY - lastY) > Math.abs(currentX - lastX)
                                && Math.abs(currentY - lastY) > 50 && !lockX) {
                            lockY = true;
                            if (moveLineBy(currentY > lastY ? 1 : -1))
                                lastY = currentY;
                        }
                        break;
                    case -11:
                    case -10:
                        splitManager.switchMode(type == -10 ? 1 : -1);
                        break;
                    case -9:
                        deleteChar();
                        break;
                    case -8:
                        openTeleprompter(null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_DOWN sets the reference point for the drag steps in case 25.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    lockY = false;
                    lockX = false;
                }
                return super.onTouch(view, event);
            }
        };
        gestureController.setInterceptTouch(false);
        gestureController.setGestureEnabled(true);
    }

    private void setupKeyHandler() {
        keyDetector.setCallback(new KeyLongPressDetector.Callback() {
            // 确认键单击延时1秒朗读，1秒内再次按下则进入编辑
            @SuppressLint("HandlerLeak")
            private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Runs one second after a single center or Enter press that wasn't followed by
                    // a second press.
                    switch (msg.what) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (hasSelection())
                                speakSelection();
                            else
                                speakCharAtCursor();
                            break;
                    }
                }
            };

            @Override
            public boolean onKeyShortPress(int keyCode) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // A second press within one second cancels the pending speech and enters
                        // full-text editing; otherwise speech is scheduled for one second later.
                        if (handler.hasMessages(keyCode)) {
                            handler.removeMessages(keyCode);
                            startEditing(false);
                        } else
                            handler.sendEmptyMessageDelayed(keyCode, 1000);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        moveLineBy(keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1
                                : 1);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        moveChar(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        deleteChar();
                        break;
                }
                return false;
            }

            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                // Long presses: center opens the menu, up and down switch the split mode, left
                // opens the settings, and right reads on from the cursor.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        showSelectionMenu();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        splitManager.switchMode(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1
                                : -1);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        DMEditorSettings.start(ContentDetailEditor.this, false);
                        // 设置可能改变了文字大小，返回时需要刷新
                        needsRefresh = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        speakCurrentSegment();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 朗读光标处的字符，没有现成说明时交由朗读服务解释
     */
    private void speakCharAtCursor() {
        int offset = getCursorPosition();
        // The cursor is window-relative, so this reads from the view. Characters without a ready
        // description are sent to the speech service with a request for an explanation.
        if (offset < editText.getText().length()) {
            char c = editText.getText().charAt(offset);
            String info = DeviceUtil.describeChar(this, c, true, true, true);
            if (info != null)
                SpeakManager.getInstance().speakWithPrefix(PromptType.DMEditer, info);
            else {
                Intent intent = SpeakManager.createSpeakIntent();
                intent.putExtra("speakNowWithExplanation", String.valueOf(c));
                intent.putExtra("MainVoiceScene", PromptType.DMEditer.name());
                startService(intent);
            }
        }
    }

    private void speakTitle() {
        // 标题截取到“界面”为止
        if (title != null) {
            // The title is overwritten with the shortened text, so the cut persists for later
            // announcements.
            int pos = title.indexOf(getString(R.string.interface_w));
            if (pos > 0)
                title = title.substring(0, pos + 2);
        }
        SpeakManager.getInstance().speakQueued(title);
    }

    private void speakSelection() {
        if (hasSelection()) {
            SpeakManager.getInstance().speakWithPrefix(PromptType.DMEditer,
                    getSelectedText().toString());
        }
    }

    private void speakSegmentWhenReady() {
        // Retries every 300 ms until the speech service exists, then speaks the title and reads
        // the first segment once the title finishes with result 0.
        if (SpeakManager.getInstance().getService() == null) {
            // 朗读服务未就绪时稍后重试
            editText.postDelayed(this::speakSegmentWhenReady, 300);
            return;
        }
        if (TextUtils.isEmpty(title))
            speakCurrentSegment();
        else
            SpeakManager.getInstance().speakWithPrefixCallback(
                    PromptType.DMEditer, title, (id, result) -> {
                        if (result == 0)
                            speakCurrentSegment();
                    });
    }

    /**
     * 从光标处开始朗读当前段落，读完后继续朗读后面的段落
     */
    private void speakCurrentSegment() {
        if (hasSelection())
            toggleSelectionMark();
        int pos = editText.getSelectionStart();
        // Reading starts at the cursor, not at the segment start, and speakFinishedCallback
        // continues with the following segments.
        int[] bounds = splitManager.getSegmentAt(editText, pos);
        if (bounds[0] != -1) {
            CharSequence text = editText.getText().subSequence(
                    Math.max(bounds[0], pos), bounds[1]);
            pendingCallbackId = SpeakManager.getInstance().speakWithPrefixCallback(
                    PromptType.DMEditer, text.toString(), speakFinishedCallback);
        } else
            AppHelper.speakIfEnabled(getString(R.string.end_reached));
    }

    // 云剪贴板服务器地址，设置“cloud_server”可指向其它主机
    private String cloudUrl(String path) {
        // The "cloud_server" preference overrides the built-in base address, and the path is
        // appended to it.
        return SpeakManager.getInstance().getString("cloud_server", "http://203.0.113.5:8080") + path;
    }

    private void syncToCloud() {
        // Refused in large mode or above 5,000 characters. The request is sent as type CLIP with
        // no id header.
        if (largeMode || editText.getText().length() > 5000) {
            AppHelper.speakIfEnabled(getString(R.string.synchronization_fai_1));
            return;
        }
        HttpRequestDialog dialog = new HttpRequestDialog(ContentDetailEditor.this, null,
                getString(R.string.sync_to_cloud_clipb));
        dialog.addHeader("content", editText.getText().toString());
        dialog.addHeader("type", "CLIP");
        dialog.addHeader("token", ReflectionUtil.getInstance().getToken());
        dialog.addHeader("temp", String.valueOf(System.currentTimeMillis()));
        dialog.addHeader("secret_key", SignatureHelper.buildSignedQuery(this, dialog.getHeaders()));
        // handleResponse returns the JSON response code, and both success and failure messages are
        // suppressed.
        dialog.startRequest(cloudUrl("/mcloud/api/cloud/addorupdateclip.do"),
                new ResponseHandler() {
                    @Override
                    public int handleResponse(final String response) {
                        return JSON.parseObject(response, CloudResponse.class).getCode();
                    }

                    @Override
                    public boolean shouldShowSuccess() {
                        return false;
                    }

                    @Override
                    public boolean shouldShowFailure() {
                        return false;
                    }
                });
    }

}
