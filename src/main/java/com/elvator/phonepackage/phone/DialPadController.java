/*
 * Dial-pad page that filters contacts as the user types and places calls. Each edit of the input
 * field clears the shared items list, refills it from a phone-number query and reloads the page,
 * and loadItems copies that list into the page. Key presses from the custom keyboard arrive as
 * label text and are matched against localized strings to choose an action: call, delete, exit,
 * paste or plain insert. Calls go through PhoneUtil, using either the selected contact or the
 * typed text.
 */
package com.elvator.phonepackage.phone;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.AppHelper;

import com.elvator.common.DeviceUtil;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.DialpadManager;
import com.elvator.phonepackage.PhoneUtil;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.keyboard.KeyboardView;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.ArrayList;
import java.util.List;

public class DialPadController extends ListPage {
    /**
     * Shared between queryContacts, which fills it, and loadItems, which copies it into the page;
     * onFilterChanged clears it before every refill, so results never pile up across edits.
     */
    private final List<ContactItem> items = new ArrayList<>();
    private final EditText inputField;
    private final KeyboardView keyboard;
    private final TextView pasteHint;

    private void queryContacts(String input) {
        // Matches phone rows whose number or display name contains the input anywhere. For input
        // "12", both arguments become "%12%". Column 0 is the name and column 1 is the number,
        // which the loop below relies on.
        Cursor cursor = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? OR "
                        + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?",
                new String[]{"%" + input + "%", "%" + input + "%"},
                null
        );

        // A null cursor leaves items empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                items.add(new ContactItem(name, number));
            }
            cursor.close();
        }
    }

    /**
     * Both branches clear the list, so empty input shows no suggestions and skips the query.
     * reload runs in either case so the page reflects the cleared or refilled list.
     */
    private void onFilterChanged(String s) {
        if (s == null || s.isEmpty()) {
            items.clear();
        } else {
            items.clear();
            queryContacts(s);
        }
        reload();
    }

    private void callTyped() {
        String number = inputField.getText().toString();
        // Looks up a contact name for the typed number so the call can be labelled with it.
        PhoneUtil.callNumber(getActivity(), DeviceUtil.getContactName(activity, number), number);
    }

    private void hideSuggestions() {
        pasteHint.setVisibility(View.GONE);
        keyboard.removePasteKey();
    }

    public DialPadController(CommonListActivity activity,
                             EditText inputEdit,
                             KeyboardView keyboard,
                             TextView pasteHint) {
        super(activity);
        this.inputField = inputEdit;
        this.keyboard = keyboard;
        this.pasteHint = pasteHint;

        // 点击显示 / 重新打开键盘
        inputEdit.setOnClickListener(v -> keyboard.setVisibility(View.VISIBLE));

        // 输入过滤联系人
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence c, int start, int count, int after) {}
            // Fires on every edit, including programmatic ones such as clearInput and the paste
            // insert, so the list always follows the current text.
            @Override public void onTextChanged(CharSequence c, int start, int before, int count) {
                onFilterChanged(c.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // 键盘点击
        keyboard.setKeyboardViewActionListener(text -> {
            if (TextUtils.equals(activity.getString(R.string.voice_dialing), text)) {
                startVoiceInput();
            } else if (TextUtils.equals(activity.getString(R.string.call), text)) {
                callTyped();
            } else if (TextUtils.equals(activity.getString(R.string.delete), text)) {
                deleteLast();
            } else if (TextUtils.equals(activity.getString(R.string.exit), text)) {
                AppHelper.speak(activity.getString(R.string.exit));
                activity.finish();
            } else if (text.toString().startsWith(activity.getString(R.string.paste))) {
                int start = inputEdit.getSelectionStart();
                Editable editable = inputEdit.getText();
                editable.insert(start,
                        text.subSequence(activity.getString(R.string.paste).length() + 1, text.length()));
                hideSuggestions();
                AppHelper.speakIfEnabled(activity.getString(R.string.pasted));
            } else {
                AppHelper.speakIfEnabled(text.toString());
                insertText(text);
            }
        });
    }

    @Override
    public void onItemClicked(CommonListItem item) {
        ContactItem contactItem = (ContactItem) item;
        PhoneUtil.callNumber(getActivity(), contactItem.name, contactItem.number);
    }

    /**
     * charAt(0) needs non-empty text, and only the first character picks the sound effect. The
     * text goes in at the selection start, not at the end, and any paste hint is dismissed.
     */
    public void insertText(CharSequence text) {
        DialpadManager.getInstance().playEffect(activity, text.charAt(0));
        int start = inputField.getSelectionStart();
        Editable editable = inputField.getText();
        editable.insert(start, text);
        hideSuggestions();
    }

    @Override
    public void loadItems(List<CommonListItem> list) {
        ((MainActivity) activity).showBottomNav();
        list.addAll(items);
    }

    @Override
    public String getDefaultTitle() {
        return activity.getString(R.string.dial_w);
    }

    public void clearInput() {
        inputField.setText("");
        keyboard.setVisibility(View.VISIBLE);
    }

    public void deleteLast() {
        // While a paste hint is showing, the first delete only dismisses it. Deleting characters
        // starts with the next press.
        if (pasteHint.getVisibility() == View.VISIBLE) {
            hideSuggestions();
            AppHelper.speakIfEnabled(activity.getString(R.string.clear_paste));
        } else {
            if (inputField.length() <= 0) {
                AppHelper.speakIfEnabled(activity.getString(R.string.you_have_not_entere));
                return;
            }
            // Deletes the character just before the cursor. With "123" and the cursor at 2, del is
            // 1, "2" is spoken and removed, and "13" is left. With the cursor at 0 nothing is
            // deleted and the start-of-input message is spoken.
            int pos = inputField.getSelectionStart();
            int del = pos - 1;
            if (del < 0) {
                AppHelper.speakIfEnabled(activity.getString(R.string.to_start));
            } else {
                AppHelper.speakIfEnabled(activity.getString(R.string.delete) + inputField.getText().charAt(del));
                inputField.getText().delete(del, pos);
            }
        }
    }

    /**
     * A selected list row takes priority. Otherwise the typed text is used as both name and
     * number, and empty input places no call.
     */
    public void callSelected() {
        CommonListItem selectedListItem = activity.gestureListView.getSelectedListItem();
        if (selectedListItem != null) {
            ContactItem item = (ContactItem) selectedListItem;
            PhoneUtil.callNumber(getActivity(), item.name, item.number);
        } else {
            if (!TextUtils.isEmpty(inputField.getText())) {
                String text = inputField.getText().toString();
                PhoneUtil.callNumber(getActivity(), text, text);
            }
        }
    }

    public void hideKeyboard() {
        keyboard.setVisibility(View.GONE);
    }

    public boolean isInputEmpty() {
        return TextUtils.isEmpty(inputField.getText());
    }

    /**
     * Asks a separate input service to start voice input. Any failure to start it is printed and
     * otherwise ignored.
     */
    void startVoiceInput() {
        try {
            Intent i = new Intent("com.elvator.inputmethod.InputServiceForApp");
            i.setPackage("com.elvator.inputmethod.kc");
            i.putExtra("InputServiceCmd", "voice_input");
            getActivity().startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleKeyboard() {
        // The spoken message is chosen from the visibility before the toggle, so going from GONE
        // to VISIBLE announces show_keyboard.
        int visibility = keyboard.getVisibility();
        keyboard.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
        AppHelper.speakIfEnabled(activity.getString(visibility == View.GONE ? R.string.show_keyboard : R.string.hide_keyboard));
    }

    /**
     * List row for one query result: the name is the main text, the number is the description, and
     * both are joined for speech.
     */
    private class ContactItem extends CommonListItem {
        private String name;
        private String number;

        @Override
        protected int getIconResourceId() {
            return R.drawable.ic_launcher_contacts;
        }

        @Override
        protected String getItem() {
            return name;
        }

        @Override
        protected String getDescription() {
            return number;
        }

        public ContactItem(String name, String number) {
            this.name = name;
            this.number = number;
        }

        @Override
        protected String getSpeakString() {
            return name + " [n1]" + number;
        }
    }
}
