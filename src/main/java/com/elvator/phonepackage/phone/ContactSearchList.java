/*
 * Searches the phone's contacts as the user types and shows the matches in a spoken,
 * gesture-driven list. Each match has a menu for calling, messaging, editing, blacklisting,
 * quick-call keys, ringtones and deletion. Every text change closes the open cursors and queries
 * phone rows by number, name, sort key or Hangul initial consonants. It then collects the rows'
 * contact ids and reads one row per matching contact into the shared items list as placeholder
 * entries. A placeholder's numbers and SIM slot data are read only when it is first spoken,
 * through loadPhoneNumbers. Menus and sub-lists are pushed as pages onto the hosting activity, and
 * they read or change the same items list and the chosen contact entry.
 */
package com.elvator.phonepackage.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.dialog.DefaultTaskCallback;
import app.dialog.InputDialog;
import app.dialog.TaskProgressDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phonepackage.ContactActivity;
import com.elvator.phonepackage.ContactCompose;
import com.elvator.phonepackage.ContactItem;
import com.elvator.phonepackage.ContactList;
import com.elvator.phonepackage.ContactsOperator;
import com.elvator.phonepackage.BlacklistManager;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.MultiSelectListHandler;
import com.elvator.phonepackage.PhoneCallManager;
import com.elvator.phonepackage.PhoneUtil;
import com.elvator.phonepackage.QuickCallList;
import com.elvator.phonepackage.RingtonePickerActivity;
import com.elvator.phonepackage.SimAccountContactsOperator;
import com.elvator.phonepackage.SimContactManager;
import com.elvator.phonepackage.SimContactManager2;
import com.elvator.phonepackage.TopContactManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.shortcut.STKeyManager;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Root list page of the contact search; it holds the search text and both cursors that the nested
 * menus and entries rely on.
 */
public class ContactSearchList extends ListPage {
    /**
     * Matches of the latest search, in the order the contacts query returned them; the batch
     * delete list shows this same list, and both delete paths remove entries from it.
     */
    List<ContactEntry> items = new ArrayList<>();

    private ImageView addButton;
    /**
     * Phone-row cursor from the latest search, kept open after reading; loadPhoneNumbers and
     * ContactEntry.getSpeakString treat a null or closed cursor as the sign that placeholder data
     * can no longer be loaded.
     */
    private Cursor listCursor;
    private Cursor searchCursor = null;
    /**
     * Last text typed into the search box; it stays null until the first change, and queryContacts
     * treats null like empty text, matching every phone row.
     */
    private String searchText;

    /**
     * Wires the search box, the add button and the more button; every text change stores the new
     * text and re-queries with a page reload, so the results follow each keystroke.
     */
    public ContactSearchList(final CommonListActivity activity, EditText txtSearch, final ImageView addButton,
                             ImageView moreBtn) {
        super(activity);
        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ContactSearchList.this.searchText = s.toString();
                reloadContacts(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.addButton = addButton;
        addButton.setOnClickListener(v -> addNewContact());

        moreBtn.setOnClickListener(view -> ContactActivity.launchMoreOperations(activity));
    }
    @SuppressLint("InlinedApi")
    private String buildSortKeyClause(String currentLetter, String match) {
        StringBuilder query = new StringBuilder();
        String upperCase = currentLetter.toLowerCase(Locale.ENGLISH);
        int count = upperCase.length();
        for (int i = 0; i < count; i++) {
            query.append(upperCase.substring(i, i + 1).replace("'", "''") + match);
        }
        String clause = "sort_key like '" + query.toString().trim() + "%' or sort_key like '% " + query.toString().trim() + "%'";
        return clause;
    }

    /**
     * Each contact menu gets a fresh STKeyManager, which its quick-call lookups and saves share.
     */
    private void openContactMenu(ContactEntry entry) {
        final STKeyManager keyManager = new STKeyManager();
        activity.pushPage(new ContactMenu(activity, entry, keyManager));
    }

    /**
     * Closes the old cursors and empties items before querying, so results never mix with a
     * previous search. A non-empty search that is not Hangul initials and finds nothing is retried
     * through the provider's filter URI; for example "kim" with no match by number, name or sort
     * key is sent again as a filter query. The page is redrawn only when reloadList is true.
     */
    private void reloadContacts(boolean reloadList) {
        closeCursors();
        items.clear();
        boolean hangulInitials = isHangulInitials(searchText);
        int count = queryContacts(hangulInitials);
        if (count == 0 && !hangulInitials && !TextUtils.isEmpty(searchText)) {
            queryContacts(true);
        }

        if (reloadList) {
            this.reload();
        }
    }

    /**
     * Runs the two-step search and returns how many entries items now holds: step one reads phone
     * rows, step two reads the matching contacts with their name and custom ringtone, sorted
     * starred first and then by localized name.
     */
    private int queryContacts(boolean hangulInitials) {
        String selection = null;
        ContentResolver resolver = activity.getContentResolver();
        // Plain text becomes a SQL selection with single quotes doubled: an equal phone number, a
        // name containing the text, the sort-key pattern and, for digit-only text of at most 13
        // characters, the extra number patterns. Empty text leaves selection null, so every phone
        // row is read.
        if (!hangulInitials && !TextUtils.isEmpty(searchText)) {
            String escapedText = searchText.replace("'", "''");
            selection = "PHONE_NUMBERS_EQUAL(" + Phone.NUMBER + ", '" + escapedText + "', 0) or " + Contacts.DISPLAY_NAME + " like '%" + escapedText + "%' or " + buildSortKeyClause(searchText, "% _ ") + (isNumeric(searchText) && searchText.length() <= 13 ? buildNumberQuery(searchText) : "");
        }
        Uri uri = Phone.CONTENT_URI;
        // Hangul initials are matched by the filter URI instead of a selection, so selection stays
        // null on this path.
        if (hangulInitials) {
            uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(searchText));
        }
        String[] projection = ContactList.PROJECTION;

        // With a SIM operator present, plain searches use its projection, while filter queries
        // keep the default ContactList projection.
        ContactsOperator contactsOperator = SimContactManager2.getSimOperator();
        if (contactsOperator != null) {
            if (!hangulInitials) {
                listCursor = resolver.query(uri, contactsOperator.getProjection(), selection, null, "display_name COLLATE LOCALIZED ASC");
            } else {
                listCursor = resolver.query(uri, projection, selection, null, "display_name COLLATE LOCALIZED ASC");
            }
        } else {
            listCursor = resolver.query(uri, projection, selection, null, "display_name COLLATE LOCALIZED ASC");
        }
        if (listCursor.getCount() > 0) {
            final StringBuilder inBuilder;
            final String inClause;

            // Selection is non-null exactly when the text was non-empty and not initials, so this
            // branch covers every narrowed search; only an empty search skips the id list and
            // takes all contacts that have a phone number.
            if (null != selection || hangulInitials) {
                inBuilder = new StringBuilder();
                inBuilder.append(ContactsContract.Contacts._ID);
                inBuilder.append(" in (");
                boolean first = true;
                int columnIndex = listCursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
                // Collects the contact id of each phone row into an IN list; a contact with
                // several matching numbers adds its id more than once, which the IN clause
                // tolerates. The cursor starts before its first row, so the loop reads them all
                // and leaves it past the last row.
                while (listCursor.moveToNext()) {
                    String id = listCursor.getString(columnIndex);
                    if (first) {
                        first = false;
                    } else {
                        inBuilder.append(",");
                    }
                    inBuilder.append(id);
                }
                inBuilder.append(")");
                inBuilder.append(" and ").append(ContactsContract.Contacts.HAS_PHONE_NUMBER).append("=1");
                inClause = inBuilder.toString();
            } else {
                inClause = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
            }

            // Reads each listed contact once from the contacts table; contacts without a phone
            // number are excluded by the HAS_PHONE_NUMBER condition.
            searchCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                            ContactsContract.Contacts._ID,    //contactId
                            ContactsContract.Contacts.DISPLAY_NAME,            //name
                            ContactsContract.Contacts.CUSTOM_RINGTONE},//ringtone
                    inClause, null, "starred DESC, display_name COLLATE LOCALIZED ASC");
            Cursor cursor = searchCursor;
            if (cursor != null && !cursor.isClosed()) {
                while (searchCursor.moveToNext()) {
                    String id = searchCursor.getString(0);
                    String name = searchCursor.getString(1);
                    String ringtone = searchCursor.getString(2);
                    // Placeholder entry; its numbers are filled in later by loadPhoneNumbers
                    ContactEntry entry = new ContactEntry(id, name, ringtone);
                    items.add(entry);
                }
            }
        }

        // items was emptied by reloadContacts before this call, so the size is this query's match
        // count.
        return items.size();
    }

    /**
     * Returns true only when the text consists of English letters and characters from ㄱ through ㅎ,
     * with at least one of the latter. For example "ㄱㅁ" and "kㅁ" give true, "kim" gives false for
     * lacking such a character, and "ㄱ1" gives false at the digit.
     */
    private boolean isHangulInitials(String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return false; // 快速返回
        }
        boolean containsHangulPattern = false;

        for (int i = 0; i < searchText.length(); i++) {
            char c = searchText.charAt(i);

            // 检测是否是字母（英文首字母）
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                continue; // 英文字母继续检测
            }
            // 检测是否是韩文字母（初声）
            else if (c >= 'ㄱ' && c <= 'ㅎ') {
                containsHangulPattern = true;
                continue; // 韩文字母继续检测
            }
            // 如果既不是字母也不是韩文，返回false
            else {
                return false;
            }
        }

        return containsHangulPattern;
    }

    /**
     * Asks for a name, then after a 200 ms delay posted on the add button opens a second dialog
     * for the number, both checked by the same validator. Confirming the number opens
     * ContactCompose with the name, the number and add type 4; cancelling the number dialog starts
     * again from the name dialog.
     */
    private void addNewContact() {
        InputDialog.show(this, activity.getString(R.string.input_contact_name), null, null, 1, SimContactManager2.inputValidator,
                object -> {
                    addButton.postDelayed(() -> {
                        InputDialog setNumberDialog = new InputDialog(activity, activity.getString(R.string.input_contact_phonenumber));
                        setNumberDialog.setInitialText("");
                        setNumberDialog.setValidator(SimContactManager2.inputValidator);
                        setNumberDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
                        setNumberDialog.setResultListener(hasInputValue -> {
                            if (hasInputValue) {
                                String input = setNumberDialog.getInputText();
                                Intent it = new Intent(activity, ContactCompose.class);
                                it.getIntExtra("InvokeType", 0);
                                it.putExtra("PhoneNumber", input);
                                it.putExtra("name", object);
                                it.putExtra("AddcontactType", 4);
                                activity.startActivity(it);
                            } else {
                                addNewContact();
                            }
                        });
                        setNumberDialog.show();
                    }, 200);
                });
    }

    /**
     * Returns extra OR clauses, each prefixed with "or ", matching the digits typed whole or split
     * into groups by spaces or by dashes. The first group takes 1 to 4 leading digits, and the
     * rest is cut into groups of 4 while more than 4 remain. Tracing "13812345678": j=3 gives "138
     * 1234 5678" and j=4 gives "1381 2345 678", each searched as written and with dashes, such as
     * "138-1234-5678". The set drops repeats; for "12", j=2 trims back to "12".
     */
    public String buildNumberQuery(String search) {
        HashSet<String> names = new HashSet<>();
        names.add(search);
        if (search.length() == 1) {
            names.add(search);
        }
        for (int j = 1; j <= Math.min(4, search.length()); j++) {
            StringBuilder searchName = new StringBuilder();
            searchName.append(search.substring(0, j)).append(' ');

            if (search.length() - j > 4) {
                searchName.append(search.substring(j, j + 4)).append(' ');
                if (search.length() - j - 4 > 4) {
                    searchName.append(search.substring(j + 4, j + 8)).append(' ');
                    searchName.append(search.substring(j + 8));
                } else {
                    searchName.append(search.substring(j + 4));
                }
            } else {
                searchName.append(search.substring(j));
            }
            names.add(searchName.toString().trim());
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names.toArray(new String[names.size()])) {
            sb.append("or ");
            sb.append(Phone.NUMBER + " like '%" + name + "%' ");
            sb.append("or ");
            sb.append(Phone.NUMBER + " like '%" + name.replace(' ', '-') + "%' ");
        }
        String numberQuery = sb.toString();
        return numberQuery;
    }


    // Fills in numbers and SIM data for the placeholder entries from visibleStart up to visibleEnd
    protected void loadPhoneNumbers(int visibleStart, int visibleEnd) {
        // A missing or closed phone-row cursor ends the hosting activity instead of loading
        // anything.
        if (listCursor == null || listCursor.isClosed()) {
            activity.finish();
            return;
        }
        List<CommonListItem> items = getItems();
        int i = visibleStart;
        // The do-while runs at least once, so visibleStart must be a valid index even for an empty
        // range; only placeholder contact entries are queried, and each is marked loaded
        // afterwards so it is not queried again.
        do {
            CommonListItem item = items.get(i);
            if (item.isDummy && item instanceof ContactEntry) {
                ContactEntry entry = (ContactEntry) item;
                String contactId = entry.contactId;
                Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI,
                        new String[]{Phone.NUMBER},
                        Phone.CONTACT_ID + " = " + contactId,
                        null, null);
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    if (!TextUtils.isEmpty(number)) {
                        // Spaces and dashes are stripped, so "138-1234 5678" is stored as
                        // "13812345678".
                        number = number.replaceAll("[ -]", "");
                        entry.addNumber(number);
                        // 获取SIM索引
                        try {
                            int accountType = -1; //代表从系统帐户中取出来的  初始值-1 跟从SIM卡取出来的保持一致
                            int groupId = -1;

                            // The SIM operator supplies both slot values; otherwise the older SIM
                            // manager supplies only the index. A failure here is printed and keeps
                            // the number already added. Every number of the contact overwrites
                            // these values, so the last number read decides them.
                            if (SimContactManager2.getSimOperator() != null) {
                                accountType = SimContactManager2.getSimOperator().parseSlotFromCursor(cursor);
                                groupId = SimContactManager2.getSimOperator().getCursorSlot(cursor);

                            } else if (SimContactManager.getInstance(activity) != null) {
                                groupId = SimContactManager.getInstance(activity).getSimIndex(cursor);
                            }
                            entry.setAccountType(accountType);
                            entry.setGroupId(groupId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cursor.close();
                // A contact with no non-empty number gets an empty string added as its number, so
                // it does not stay without one.
                if (entry.firstNumber == null) {
                    entry.addNumber("");
                }
                entry.isDummy = false;
            }
        } while (++i < visibleEnd);

    }


    /**
     * Any row of this page opens the contact menu; the cast assumes every row is a ContactEntry.
     */
    @Override
    public void onItemClicked(CommonListItem item) {
        openContactMenu((ContactEntry) item);
    }

    @Override
    public void loadItems(List<CommonListItem> list) {
        // 显示底部tab
        ((MainActivity) activity).showBottomNav();
        list.addAll(items);
    }

    /**
     * Re-runs the search with the current text; reloadList chooses whether the page is redrawn
     * too.
     */
    public void refresh(boolean reloadList) {
        reloadContacts(reloadList);
    }

    /**
     * Matches digits only; the pattern also accepts an empty string, which queryContacts rules out
     * before calling.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    @Override
    public String getDefaultTitle() {
        return activity.getString(R.string.contact_w);
    }


    /**
     * Closes each cursor only if it is open; the fields keep pointing at the closed cursors, which
     * the load paths detect through isClosed.
     */
    void closeCursors() {
        Cursor cursor = this.listCursor;
        if (cursor != null && !cursor.isClosed()) {
            this.listCursor.close();
        }
        cursor = this.searchCursor;
        if (cursor != null && !cursor.isClosed()) {
            this.searchCursor.close();
        }
    }

    /**
     * Nothing is pushed when the search found no contacts.
     */
    public void batchDelete() {
        if (!items.isEmpty()) {
            activity.pushPage(new BatchDeleteList(activity));
        }
    }

    /**
     * Re-queries into items without redrawing the page.
     */
    public void refreshList() {
        reloadContacts(false);
    }

    /**
     * Opens the menu for the row under the gesture list's selection, and does nothing when that
     * row is not a contact entry.
     */
    public void openSelectedContact() {
        CommonListItem listItem = activity.getGestureListView().getSelectedListItem();
        if (!(listItem instanceof ContactEntry)) {
            return;
        }
        openContactMenu((ContactEntry) listItem);
    }

    /**
     * 批量删除联系人列表
     */
    class BatchDeleteList extends MultiSelectListHandler {

        BatchDeleteList(CommonListActivity activity) {
            super(activity);
        }

        @Override
        public void loadItems(List<CommonListItem> list) {
            list.addAll(items);
            super.loadItems(list);
        }

        @Override
        public void onSelectionChanged() {
            List<ContactEntry> selected = new ArrayList<>();
            for (CommonListItem item : this.getItems()) {
                if (item.isSelected() && item instanceof ContactEntry) {
                    selected.add((ContactEntry) item);
                }
            }
            if (!selected.isEmpty()) {
                ConfirmDialog.show(activity, activity.getString(R.string.are_you_sure_you_wa_12), (boolean finished) -> {
                    if (finished) {
                        TaskProgressDialog.showTask(activity, null, activity.getString(R.string.delete), new BatchDeleteTask(selected));
                    }
                });
            } else {
                AppHelper.speak(activity.getString(R.string.you_have_not_select));
            }
        }

        /**
         * Deletes the chosen contacts from their SIM store where they have one, and from the
         * phone's raw contacts.
         */
        class BatchDeleteTask extends DefaultTaskCallback {
            /**
             * Count of raw-contact delete operations applied so far.
             */
            int deletedCount = 0;
            ContentResolver contentResolver = activity.getContentResolver();
            final List<ContactEntry> selected;

            BatchDeleteTask(List<ContactEntry> selected) {
                this.selected = selected;
            }

            @Override
            public Integer runTask(TaskProgressDialog dlg) {
                try {
                    ArrayList<android.content.ContentProviderOperation> operationList =
                            new ArrayList<>();
                    for (ContactEntry m : selected) {
                        // 1.删除卡里面的联系人
                        if (m.accountType != -1) { //>系统帐户为-1
                            if (SimContactManager2.getSimOperator() != null) {
                                SimContactManager2.getSimOperator().deleteContact(activity, m.name, m.firstNumber, m.accountType, m.groupId);
                            }
                        } else {
                            if (m.groupId != -1) {
                                if (SimContactManager.getInstance(activity) != null) {
                                    SimContactManager.getInstance(activity).deleteContact(activity, m.name, m.firstNumber);
                                }
                            }
                        }

                        // 2.删除联系人
                        String contactId = m.contactId;
                        // Deletes every raw contact of the contact by its id. Operations are
                        // applied in batches of 50, so 120 entries are applied as 50, 50 and then
                        // the last 20, leaving deletedCount at 120.
                        operationList.add(android.content.ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId})
                                .build());
                        if (operationList.size() >= 50) {
                            contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                            deletedCount += operationList.size();
                            operationList.clear();
                        }

                    }
                    if (!operationList.isEmpty()) {
                        contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                        deletedCount += operationList.size();
                    }
                    // 200 reports success and -1 any exception; batches applied before an
                    // exception stay applied.
                    return 200;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return -1;
            }

            @Override
            public boolean shouldShowSuccess() {
                items.removeAll(selected);
                activity.goBack();
                return super.shouldShowSuccess();
            }

        }
    }

    /**
     * 联系人菜单
     */
    class ContactMenu extends ListPage {
        /**
         * Shared with the quick-call lookups and saves of this menu and its sub-lists.
         */
        final STKeyManager keyManager;
        final ContactEntry entry;
        /**
         * Blocked state per number, filled by loadItems only for contacts with several numbers and
         * updated when numbers are added to or removed from the blacklist; the manage list reads
         * it.
         */
        Map<String, Boolean> blacklistStates = new HashMap<>();

        ContactMenu(CommonListActivity activity, ContactEntry entry, STKeyManager keyManager) {
            super(activity);
            this.entry = entry;
            this.keyManager = keyManager;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (2 == requestCode) {
                if (data != null) {
                    // The picked URI, or null when none was returned, is saved as the contact's
                    // ringtone and kept in lookupUri, from which loadItems shows the ringtone
                    // title after the reload.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    String ringtoneUri = (uri == null ? null : uri.toString());
                    SimContactManager2.setContactRingtone(activity, ringtoneUri, entry.contactId);
                    entry.lookupUri = ringtoneUri;

                    SpeakManager.getInstance().queueSpeak(activity.getString(R.string.set_successfully));
                    reload();
                }
            } else if (1 == requestCode) {
                //操作完联系人信息之后关闭菜单
                if (resultCode == Activity.RESULT_OK) {
                    activity.goBack();
                }
            }
        }

        @Override
        public void onCommonItemClick(ActionListItem listItem) {
            // 1. 黑名单条目点击处理
            if (listItem instanceof BlacklistItem) {
                BlacklistItem bItem = (BlacklistItem) listItem;
                int position = getItems().indexOf(listItem);
                handleBlacklistItem(bItem, position);
                return;
            }

            // 2. 常用按钮点击处理
            switch (listItem.itemId) {
                case R.string.contactmakecall:
                case R.string.sendmms:
                case R.string.contactsendmessage:
                case R.string.callwithsim1:
                case R.string.callwithsim2:
                    // A contact with several numbers chooses one first; the chooser passes the
                    // action id through to dispatchAction.
                    if (entry.numbers.size() > 1) {
                        activity.pushPage(new NumberChooserList(activity, listItem.itemId));
                    } else {
                        dispatchAction(entry.firstNumber, listItem.itemId);
                    }
                    break;

                case R.string.quik_call_settings:
                    List<String> numbers = entry.numbers;
                    if (numbers.size() > 1) {
                        activity.pushPage(new QuickCallSettingList(activity, numbers));
                    } else {
                        setQuickCall(entry.firstNumber);
                    }
                    break;

                case R.string.copy_contaxt:
                    // Copies the name, followed by each number on its own line.
                    StringBuilder sb = new StringBuilder();
                    sb.append(entry.name);
                    for (String number : entry.numbers) {
                        sb.append("\n");
                        sb.append(number);
                    }
                    EffectPlayer.copyToClipboard(sb.toString(), activity);
                    Toast.makeText(activity, activity.getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    SpeakManager.getInstance().speak(activity.getString(R.string.copied));
                    break;

                case R.string.share_contaxt:
                    try {
                        // Shares only the numbers, joined by line breaks with none after the last;
                        // a failure to start the chooser is spoken.
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < entry.numbers.size(); i++) {
                            builder.append(entry.numbers.get(i));
                            if (i < entry.numbers.size() - 1) {
                                builder.append("\n");
                            }
                        }
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                        sendIntent.setType("text/plain");
                        Intent shareIntent = Intent.createChooser(sendIntent, activity.getString(R.string.choose_a_way_to_sha));
                        activity.startActivity(shareIntent);
                    } catch (Exception e) {
                        SpeakManager.getInstance().speak(activity.getString(R.string.there_is_no_way_to));
                    }
                    break;

                case R.string.top_contacts:
                    TopContactManager.getInstance().toggleTopContact(activity, entry);
                    reload();
                    break;

                case R.string.contactdetail:
                    // Only the second buffer filled by appendContactInfo is shown in the detail
                    // editor.
                    StringBuilder sb1 = new StringBuilder();
                    StringBuilder sb2 = new StringBuilder();
                    ContactList.appendContactInfo(activity, entry, sb1, sb2);
                    ContentDetailEditor.start(activity, sb2.toString(), "");
                    break;

                case R.string.contactedit:
                    // Add type 0 is sent for a contact whose account type came from a SIM slot,
                    // and 1 for a phone account entry. A missing name, company or title is looked
                    // up first, and the name lookup parses contactId as a long. The result returns
                    // through request 1, which closes this menu on success.
                    Intent intent = new Intent(activity, ContactCompose.class);
                    intent.putExtra("InvokeType", 1);
                    if (entry.accountType >= 0) {
                        intent.putExtra("AddcontactType", 0);
                    } else {
                        intent.putExtra("AddcontactType", 1);
                    }
                    if (entry.name == null)
                        entry.name = DeviceUtil.getContactName(activity, Long.valueOf(entry.contactId));
                    if (entry.company == null)
                        entry.company = DeviceUtil.getCompany(activity, entry.contactId);
                    if (entry.title == null)
                        entry.title = DeviceUtil.getTitle(activity, entry.contactId);

                    PhoneCallManager.getInstance().setCallListener(entry);
                    activity.startActivityForResult(intent, 1);
                    break;

                case R.string.blacklist_menu_manage:
                    // Without recorded states, which loadItems leaves empty for a single-number
                    // contact, an unblocked row for the first number is appended and the list
                    // refreshed; otherwise the manage list is opened.
                    if (blacklistStates == null || blacklistStates.isEmpty()) {
                        SpeakManager.getInstance().speak(activity.getString(R.string.no_blacklist_number));
                        getItems().add(new BlacklistItem(entry.firstNumber, null, false));
                        this.refresh();
                    } else {
                        SpeakManager.getInstance().queueSpeak(activity.getString(R.string.multi_number_blackl));
                        activity.pushPage(new BlacklistManageList(activity));
                    }
                    break;

                case R.string.contactringtone:
                    Intent intent2 = new Intent(activity, RingtonePickerActivity.class);
                    activity.startActivityForResult(intent2, 2);
                    break;

                case R.string.contactdelete:
                    // On a confirmed success the entry leaves the search results and the menu
                    // closes; a result other than 1 is spoken as a failure.
                    ConfirmDialog.show(activity, activity.getString(R.string.delete_contact_w, entry.getName()), (boolean finished) -> {
                        if (finished) {
                            if (ContactList.deleteContact(activity, entry) == 1) {
                                SpeakManager.getInstance().queueSpeak(activity.getString(R.string.deleteok));
                                items.remove(entry);
                                activity.goBack();
                            } else {
                                SpeakManager.getInstance().queueSpeak(activity.getString(R.string.deletefailed));
                            }
                        }
                    });
                    break;
                case R.string.batch_delete:
                    // Closes this menu first so the batch list is pushed over the search page;
                    // batchDelete does nothing when no contacts were found.
                    activity.goBack();
                    batchDelete();
                    break;
                case R.string.delete_all_contacts:
                    // Uses the single-key confirmation before deleting every SIM and phone contact
                    // in a background task.
                    ConfirmDialog.showSingleKey(activity, activity.getString(R.string.delete_all_contacts_confirm), (boolean finished) -> {
                        if (finished) {
                            TaskProgressDialog.showTask(activity, null, activity.getString(R.string.delete), new DeleteAllContactsTask());
                        }
                    });
                    break;
            }
        }

        // --- 内部辅助方法 ---

        private void handleBlacklistItem(BlacklistItem bItem, int position) {
            // Unblocked numbers go to the block mode chooser. Blocked numbers are removed: a
            // negative result is spoken as a failure and nothing else changes, and a success sets
            // the state map to false.
            if (!bItem.blocked) {  // 添加
                activity.pushPage(new ContactMenu.AddBlacklistList(activity, bItem.number));
            } else {  // 已经添加的 移除
                if (BlacklistManager.getInstance(activity).removeFromBlacklist(bItem.number) < 0) {
                    SpeakManager.getInstance().speak(activity.getString(R.string.failed_to_remove_bl));
                    return;
                }
                blacklistStates.put(bItem.number, false);
                SpeakManager.getInstance().speak(activity.getString(R.string.remove_blacklist_su));
                // A non-negative `position` is a row in this menu's list and is swapped for an
                // unblocked row. The map is updated too, so a reloaded manage list agrees.
                if (position >= 0) {
                    getItems().set(position,
                            new BlacklistItem(bItem.number, null, false));
                    this.refresh();
                }
            }
        }

        private void setQuickCall(String number) {
            // Opens the key chooser; when a key is picked, a call action carrying the number and
            // contact name is serialized to JSON with the item filter and stored under that key's
            // config name, then success is spoken.
            activity.pushPage(new QuickCallList(activity, configObject -> {
                QuickCallList.KeyConfig config = (QuickCallList.KeyConfig) configObject;
                Keys key = config.getKeys();
                KeyListItem item = new KeyListItem(key, STFuntions.CALL_SOMEONE);
                String keyString = keyManager.getConfigKey(item.getmKeys());
                item.setData(config.buildConfigString(number, entry.name));
                SpeakManager.getInstance().putString(keyString,
                        (com.alibaba.fastjson.JSON.toJSONString(item, KeyListItem.jsonFilter, new SerializerFeature[0])));
                AppHelper.speak(activity.getString(R.string.set_successfully));
            }));

        }

        // 辅助方法：遍历所有按键，看是不是这个号码
        final Keys findKeyForNumber(String number) {
            // Only keys of type 9 are checked, in enum order. It returns the first whose stored
            // data ends with "#" plus the number or contains the number between two "#"; data
            // ending "#10086" matches 10086, while data ending "#100861" matches neither form.
            for (Keys keys : Keys.values()) {
                if (keys.getKeyType() == 9) {
                    String itemdata = QuickCallList.buildKeyListItem(activity, keyManager, keys).getData();
                    if (itemdata != null && (itemdata.endsWith("#" + number) || itemdata.contains("#" + number + "#"))) {
                        return keys;
                    }
                }
            }
            return null;
        }

        private void dispatchAction(String number, int actionId) {
            // Both message actions open the same message screen, and the SIM call actions pass
            // slot 0 or 1; other action ids do nothing.
            switch (actionId) {
                case R.string.sendmms:
                case R.string.contactsendmessage:
                    MMSActivity.startMessage(activity, number, -1L);
                    break;
                case R.string.contactmakecall:
                    PhoneUtil.callNumber(activity, entry.name, number);
                    break;
                case R.string.callwithsim1:
                    PhoneUtil.selectSimForCall(activity, number, 0);
                    break;
                case R.string.callwithsim2:
                    PhoneUtil.selectSimForCall(activity, number, 1);
                    break;
            }
        }


        @Override
        public void loadItems(List<CommonListItem> list) {
            // Builds the menu from a fixed order of ids; SIM contacts get a shorter list without
            // calling, messaging, quick call, ringtone or batch delete.
            int[] contactMenuItems = {
                    R.string.contactmakecall,
                    R.string.sendmms,
                    R.string.contactedit,
                    R.string.quik_call_settings,
                    R.string.copy_contaxt,
                    R.string.share_contaxt,
                    R.string.contactdetail,
                    R.string.contactringtone,
                    R.string.contactdelete,
                    R.string.batch_delete,
                    R.string.delete_all_contacts
            };

            if (DeviceUtil.isSimContact(activity)) {
                int[] contactItems = {
                        R.string.contactedit,
                        R.string.copy_contaxt,
                        R.string.share_contaxt,
                        R.string.contactdetail,
                        R.string.contactdelete,
                        R.string.delete_all_contacts
                };
                contactMenuItems = contactItems;
            }

            for (int id : contactMenuItems) {
                ActionListItem item = null;

                // A single call row, its title formatted with an empty argument, appears when dual
                // SIM is not active or a default slot is saved; a dual-SIM phone with no default
                // gets one row per SIM.
                if (id == R.string.contactmakecall) {
                    // 1. 获取用户时一直双卡之前选过的卡还是选择每次手动选的
                    int simIndex = SpeakManager.getInstance().getInt("sim_default", -1);
                    // 2.未双卡功能之前的设置默认走无卡处理
                    if (!PhoneUtil.isDualSimActive(activity) || simIndex != -1) {
                        String title = activity.getString(id, "");
                        item = (new ActionListItem(id, title));
                        list.add(item);
                        // 3.双卡并选了手动
                    } else {
                        String title = activity.getString(R.string.callwithsim1);
                        list.add(new ActionListItem(R.string.callwithsim1, title));
                        item = (new ActionListItem(R.string.callwithsim2, activity.getString(R.string.callwithsim2)));
                        list.add(item);
                    }
                } else if (id == R.string.contactringtone) {
                    // 不支持铃声的
                    if (!DeviceUtil.isRingtoneSupported()) {
                        continue;
                    }
                    String ringtoneTitle = activity.getString(R.string.system_call_rington);
                    // A stored ringtone URI replaces the default title with that ringtone's title.
                    if (!TextUtils.isEmpty(entry.lookupUri)) {
                        Uri uri = Uri.parse(entry.lookupUri);
                        ringtoneTitle = SimContactManager2.getTitleFromUri(activity, uri);
                    }
                    list.add(new ActionListItem(id, activity.getString(id), ringtoneTitle));
                } else if (id == R.string.quik_call_settings) { // 预加载数字对应的快捷键
                    String hint = "";
                    StringBuilder sb = null;
                    // The hint lists each number that has a quick-call key as "key:number; ", and
                    // stays empty when none has one.
                    for (String num : entry.numbers) {
                        Keys keys = this.findKeyForNumber(num);
                        if (keys != null) {
                            if (sb == null) sb = new StringBuilder();
                            sb.append(keys.getName(activity));
                            sb.append(":");
                            sb.append(num);
                            sb.append("; ");
                        }
                    }
                    if (sb != null) {
                        hint = sb.toString();
                    }
                    list.add(new ActionListItem(R.string.quik_call_settings,
                            activity.getString(R.string.quik_call_settings),
                            hint));

                } else if (id == R.string.contactdelete && !DeviceUtil.isSimContact(activity)) {
                    //黑名单过滤
                    ActionListItem blacklistItem;
                    // For phone contacts a blacklist row is placed just before the delete row. A
                    // single number gets its own row, showing the block mode when blocked. Several
                    // numbers are summarized by a manage row, with blacklistStates cleared and
                    // refilled so numbers from an earlier load do not linger.
                    if (entry.numbers.size() == 1) {  // 单号码独立条目
                        if (BlacklistManager.getInstance(activity).isBlocked(entry.firstNumber, -1)) {
                            String str = BlacklistManager.getInstance(this.activity).getBlockModeLabel(activity, entry.firstNumber);
                            blacklistItem = new BlacklistItem(entry.firstNumber, str, true);
                            list.add(blacklistItem);
                        } else {
                            blacklistItem = new BlacklistItem(entry.firstNumber, null, false);
                            list.add(blacklistItem);
                        }
                    } else {   // 多号码进入黑名单管理
                        this.blacklistStates.clear();
                        for (String number : entry.numbers) {
                            if (BlacklistManager.getInstance(activity).isBlocked(number, -1)) {
                                blacklistStates.put(number, true);
                            } else {
                                blacklistStates.put(number, false);
                            }
                        }
                        blacklistItem = new ActionListItem(R.string.blacklist_menu_manage, activity.getString(R.string.blacklist_menu_manage));
                        list.add(blacklistItem);
                    }
                    // Delete and the remaining rows use NumberSpeakItem, with titles formatted
                    // with the contact's name.
                    item = new NumberSpeakItem(id, activity.getString(id, entry.getName()));
                    list.add(item);

                } else {
                    item = new NumberSpeakItem(id, activity.getString(id, entry.getName()));
                    list.add(item);
                }

            }
        }

        @Override
        public String getDefaultTitle() {
            return activity.getString(R.string.contactlistmenu_w);
        }

        /**
         * 选择号码列表
         */
        class NumberChooserList extends ListPage {
            /**
             * Menu action to run on the chosen number.
             */
            private final int actionId;

            NumberChooserList(CommonListActivity activity, int actionId) {
                super(activity);
                this.actionId = actionId;
            }

            @Override
            public void onCommonItemClick(ActionListItem listItem) {
                // Item ids are positions in entry.numbers, set by loadItems below.
                String number = entry.numbers.get(listItem.itemId);
                dispatchAction(number, actionId);
            }

            @Override
            public void loadItems(List<CommonListItem> list) {
                int index = 0;
                for (String number : entry.numbers) {
                    list.add(new ActionListItem(index++, number));
                }
            }

            @Override
            public String getDefaultTitle() {
                return activity.getString(R.string.select_number_inter);
            }
        }

        /**
         * 多号码黑名单管理列表
         */
        class BlacklistManageList extends ListPage {

            BlacklistManageList(CommonListActivity activity) {
                super(activity);
            }

            @Override
            public void onCommonItemClick(ActionListItem listItem) {
                BlacklistItem bItem = (BlacklistItem) listItem;
                boolean wasBlocked = bItem.blocked;
                handleBlacklistItem(bItem, -1);
                if (wasBlocked) {
                    reload();
                }
            }

            @Override
            public void loadItems(List<CommonListItem> list) {
                // Rows follow HashMap order, not the contact's number order; blocked numbers also
                // show their block mode label.
                for (Map.Entry<String, Boolean> entry : blacklistStates.entrySet()) {
                    if (!entry.getValue()) {
                        list.add(new BlacklistItem(entry.getKey(), null, entry.getValue()));
                    } else {
                        String str = BlacklistManager.getInstance(this.activity).getBlockModeLabel(activity, entry.getKey());
                        list.add(new BlacklistItem(entry.getKey(), str, entry.getValue()));
                    }
                }
            }

            @Override
            public String getDefaultTitle() {
                return activity.getString(R.string.multi_number_blackl);
            }
        }

        /**
         * 选择开启快捷键界面
         */
        class QuickCallSettingList extends ListPage {
            /**
             * The contact's number list; item ids index into it.
             */
            private final List<String> numbers;

            QuickCallSettingList(CommonListActivity activity, List<String> numbers) {
                super(activity);
                this.numbers = numbers;
            }

            @Override
            public void onCommonItemClick(ActionListItem listItem) {
                String phoneNum = numbers.get(listItem.itemId);
                setQuickCall(phoneNum);
            }

            @Override
            public void loadItems(List<CommonListItem> list) {
                for (int i = 0; i < numbers.size(); i++) {
                    String num = numbers.get(i);
                    Keys keys = findKeyForNumber(num);
                    // Each number shows the name of the key already bound to it, if any.
                    list.add(new ActionListItem(i, num, keys == null ? null : keys.getName(activity)));
                }
            }

            @Override
            public String getDefaultTitle() {
                return activity.getString(R.string.select_number_inter);
            }
        }

        /**
         * 添加黑名单类型选择列表
         */
        class AddBlacklistList extends ListPage {
            private final String number;

            AddBlacklistList(CommonListActivity activity, String number) {
                super(activity);
                this.number = number;
            }

            @Override
            public void onCommonItemClick(ActionListItem listItem) {
                // An empty number is refused with speech. On success the state map marks the
                // number blocked and the chooser closes; a null result from addToBlacklist is
                // spoken as a failure.
                if (TextUtils.isEmpty(number)) {
                    SpeakManager.getInstance().speak(this.activity.getString(R.string.the_number_is_empty));
                } else {
                    int mode = listItem.itemId;  //0-来电 1-信息 2-来电信息都屏蔽
                    if (BlacklistManager.getInstance(this.activity).addToBlacklist(number,
                            ContactMenu.this.entry.name, mode) != null) {  // 屏蔽添加成功
                        ContactMenu.this.blacklistStates.put(number, true);
                        SpeakManager.getInstance().speak(
                                this.activity.getString(R.string.add_blacklist_succe));
                        this.activity.goBack();
                    } else {
                        SpeakManager.getInstance().speak(this.activity.getString(R.string.add_failed));
                    }
                }
            }

            @Override
            public void loadItems(List<CommonListItem> list) {
                // Row ids 0, 1 and 2 follow the order of these labels and are passed on as the
                // block mode.
                int[] blockModeLabels = {
                        R.string.blacklist_contacts_type_tele,
                        R.string.blacklist_contacts_type_msg,
                        R.string.blacklist_contacts_type_all
                };

                for (int i = 0; i < blockModeLabels.length; i++) {
                    list.add(new ActionListItem(i, activity.getString(blockModeLabels[i])));
                }

            }

            @Override
            public String getDefaultTitle() {
                return activity.getString(R.string.blacklist_blocking);
            }
        }

        /**
         * 删除所有联系人任务
         */
        class DeleteAllContactsTask extends DefaultTaskCallback {
            @Override
            public Integer runTask(TaskProgressDialog dlg) {
                // SIM contacts are removed only when the operator is account-based; a failure
                // there is printed, and the phone deletion still runs.
                try {
                    //删除SIM卡联系人
                    if (SimContactManager2.getSimOperator() instanceof SimAccountContactsOperator) {
                        ((SimAccountContactsOperator) SimContactManager2.getSimOperator()).deleteAllContacts(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Deleting raw contacts with no selection removes all of them; 200 means success
                // and -1 an exception.
                try {
                    //删除手机联系人
                    activity.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
                    return 200;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return -1;
            }

            @Override
            public boolean shouldShowSuccess() {
                activity.goBack();
                return super.shouldShowSuccess();
            }
        }


        /**
         * 联系人无名称时在号码前加 [n1] 标记
         */
        class NumberSpeakItem extends ActionListItem {

            NumberSpeakItem(int id, String descr) {
                super(id, descr);
            }

            @Override
            protected String getSpeakString() {
                String label = super.getSpeakString();

                if (TextUtils.isEmpty(entry.name))
                    label = label.replace(entry.firstNumber, "[n1]" + entry.firstNumber);
                return label;
            }
        }

    }

    /**
     * Search result entry created as a placeholder: the constructor marks it dummy, so its numbers
     * and SIM data load only when it is spoken or loadPhoneNumbers reaches it.
     */
    class ContactEntry extends ContactItem {
        ContactEntry(String contactId, String name, String ringtone) {
            super(contactId, name, ringtone);
            this.isDummy = true;
        }

        @Override
        protected String getItem() {
            // Selectable entries, as in the batch delete list, are prefixed with their selected or
            // not-selected label in brackets.
            if (isSelectable()) {
                return "[" + (isSelected() ? activity.getString(R.string.selected) : activity.getString(R.string.not_selected)) + "]" +
                        super.getItem();
            }
            return super.getItem();
        }

        @Override
        protected String getSpeakString() {
            // Phone numbers are loaded lazily when a placeholder entry is first spoken
            if (isDummy) {
                // Loads the row at the list's current selection rather than searching for this
                // entry, then speaks that row; an out-of-range selection or a missing or closed
                // cursor gives an empty string.
                int selectedIndex = activity.gestureListView.getSelectedPosition();
                List<CommonListItem> items = getItems();
                if (selectedIndex < 0 || selectedIndex >= items.size() ||
                        listCursor == null || listCursor.isClosed()) {
                    return "";
                }
                loadPhoneNumbers(selectedIndex, selectedIndex + 1);
                if (items.size() > selectedIndex) {
                    return items.get(selectedIndex).getCommonSpeakString(activity);
                } else {
                    return "";
                }
            } else {
                // Loaded entries speak their item text and description separated by ",[n1]".
                return getItem() + ",[n1]" + getDescription();
            }
        }
    }

    /**
     * 黑名单勾选实体
     */
    class BlacklistItem extends ActionListItem {

        protected String number;
        /**
         * Block mode label to show; null for an unblocked number or one whose label was not looked
         * up.
         */
        protected String currentSetting;
        /**
         * Whether the number is on the blacklist; handleBlacklistItem removes it when true and
         * adds it when false.
         */
        protected boolean blocked;

        public BlacklistItem(String number, String setting, boolean blocked) {
            this.number = number;
            this.currentSetting = setting;
            this.blocked = blocked;
        }

        @Override
        protected String getDescription() {
            // The block mode appears only for a blocked number with a known label.
            if (!blocked || currentSetting == null) {
                return number;
            } else {
                return number + activity.getString(R.string.current_settings) + currentSetting;
            }
        }

        @Override
        protected String getItem() {
            // Shows the remove action only for a blocked number with a label, and the add action
            // otherwise.
            if (blocked && currentSetting != null) {
                return activity.getString(R.string.remove_blacklist);
            } else {
                return activity.getString(R.string.add_to_blacklist);
            }
        }

        @Override
        protected String getSpeakString() {
            // Spoken as the action and the description joined by a full-width comma.
            return this.getItem() + "，" + this.getDescription();
        }
    }

}
