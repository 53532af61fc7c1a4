/*
 * Lists the quick-call shortcut keys and lets the user assign one of them to a SIM card. loadItems
 * builds one row per key of type 9 from the stored settings. Clicking a row pushes a nested page
 * with two card options; if the row already holds data, the user must confirm replacing it first.
 * Choosing a card fills a KeyConfig with the key and the slot and hands it to this page's result
 * listener. KeyConfig can also format a slot, a name and a number into one string.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.text.TextUtils;

import app.dialog.ConfirmDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.shortcut.STKeyManager;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

public class QuickCallList extends ListPage {
    private final STKeyManager keyManager;

    /**
     * Result handed back to the caller; keys and slot are set only by the card page built in
     * showCardSelection.
     */
    public static class KeyConfig {
        private Keys keys;
        int slot;

        public Keys getKeys() {
            return keys;
        }

        /**
         * Joins the fields with '#': slot 1, name "Home" and number "123" give "1#Home#123". An
         * empty or null number drops the last part, giving "1#Home".
         */
        public String buildConfigString(String phoneName, String phoneNumber) {
            StringBuilder striBuilder = new StringBuilder();
            if (TextUtils.isEmpty(phoneNumber)) {
                striBuilder.append(this.slot).append("#").append(phoneName);
            } else {
                striBuilder.append(this.slot).append("#").append(phoneName).append("#").append(phoneNumber);
            }
            return striBuilder.toString();
        }
    }

    public QuickCallList(CommonListActivity activity, ResultCallback callback) {
        super(activity, callback);
        keyManager = new STKeyManager();
    }

    /**
     * Reads the current string config (null when unset) and the legacy int config (-1 when unset),
     * then lets the key manager build the row from them. It is static so it can be called without
     * a page instance.
     */
    public static KeyListItem buildKeyListItem(Context context, STKeyManager keyManager, Keys key) {
        String keyName = keyManager.getConfigKey(key);
        String key_config = SpeakManager.getInstance().getString(keyName, (String) null);
        String oldKeyName = keyManager.getOldConfigKey(key);
        int oldKeyConfig = SpeakManager.getInstance().getInt(oldKeyName, -1);
        KeyListItem keyItem = keyManager.getKeyListItemByStr(context, key, key_config, oldKeyConfig);
        return keyItem;
    }

    @Override
    public void onItemClicked(CommonListItem listItem) {
        KeyListItem keyListItem = (KeyListItem) listItem;
        // A row with data already has an assignment, so the user must confirm the replacement;
        // declining leaves it unchanged.
        if (!TextUtils.isEmpty(keyListItem.getData())) {
            ConfirmDialog.show(activity, activity.getString(R.string.quik_call_replace_confirm), confirmed -> {
                if (!confirmed) {
                    return;
                }
                showCardSelection(keyListItem.getmKeys());
            });
        } else {
            showCardSelection(keyListItem.getmKeys());
        }
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        Keys[] mKeys = Keys.values();
        for (int i = 0; i < mKeys.length; i++) {
            Keys key = mKeys[i];
            int keyType = key.getKeyType();
            // Only keys whose type is 9 appear in this list.
            if (keyType == 9) {
                KeyListItem keyItem = buildKeyListItem(activity, keyManager, key);
                items.add(keyItem);
            }
        }
    }

    @Override
    public String getDefaultTitle() {
        return activity.getString(R.string.quik_call_settings_s);
    }

    private void showCardSelection(Keys keys) {
        activity.pushPage(new ListPage(activity) {

            @Override
            public void onCommonItemClick(ActionListItem item) {
                QuickCallList.KeyConfig config = new KeyConfig();
                // The card row id, 0 or 1 as added in loadItems below, becomes the slot.
                config.slot = item.itemId;
                config.keys = keys;
                // The result goes through the outer page's listener, not through this nested page.
                QuickCallList.this.listener.onResult(config);
                // The result is delivered first; goBack then gets 2, covering the card page and
                // the list page beneath it.
                activity.goBack(activity, 2);
            }

            @Override
            public void loadItems(List<CommonListItem> items) {
                items.add(new ActionListItem(0, activity.getString(R.string.ka_i)));
                items.add(new ActionListItem(1, activity.getString(R.string.card_two)));
            }

            @Override
            public String getDefaultTitle() {
                return activity.getString(R.string.sim_card_selection);
            }
        });
    }
}
