/*
 * Lists the device's contact groups and lets the user browse them, hand one to the contact list,
 * or return one to the caller, chosen by the "invoke_type" extra. onCreate enters a first level
 * whose loader, groupLoader, fills the shared items list from the Groups provider. Tapping a group
 * stores it in selectedGroup and either leaves at once (modes 1 and 2) or enters a second level of
 * operations. Those operations read selectedGroup, so a group must be picked first. Adding or
 * removing members goes through ContactList for a result, and onActivityResult writes or deletes
 * the membership rows.
 */
package com.elvator.phonepackage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;
import app.dialog.InputDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

import java.util.Iterator;

public class ContactGroups extends ListTouchFormActivity implements OnItemClickListener {

    /**
     * 0 browses and manages groups, 1 opens the picked group in ContactList with InvokeType 7, 2
     * returns the picked group's id to the caller; other values act like 0 except that no
     * add-group entry is shown.
     */
    private int invokeType = 0;
    /**
     * Set only when a group row is tapped; the edit, remove and member actions all read it, so it
     * must be non-null before the operations level is reachable.
     */
    private ContactGroupItem selectedGroup = null;

    /**
     * Rebuilds items from scratch each time it runs, so calling it again after an insert refreshes
     * the list without duplicates.
     */
    ListTouchFormActivity.LevelCallback groupLoader = new ListTouchFormActivity.LevelCallback() {

        @Override
        public void invoke() {
            items.clear();
            // The filter skips groups whose DELETED flag is set, which the provider may keep until
            // they are purged.
            Cursor groups = getContentResolver()
                    .query(Groups.CONTENT_URI, new String[]{
                            Groups._ID, Groups.TITLE
                    }, Groups.DELETED + "=0", null, null);
            while (groups.moveToNext()) {
                ContactGroupItem item = new ContactGroupItem();
                item.setId(groups.getInt(0));
                item.setTitle(groups.getString(1));
                items.add(item);
            }
            groups.close();

            // Only the browsing and selecting modes offer creating a new group
            if (invokeType == 0 || invokeType == 2) {
                items.add(new ActionListItem(R.string.add_group, getString(R.string.add_group)));
            } else {
                // With no add entry, an empty list means there is nothing to pick, so the screen
                // announces this and closes instead of showing a blank list.
                if (items.isEmpty()) {
                    SpeakManager.getInstance().speak(getString(R.string.you_haven_t_added_a));
                    finish();
                }
            }
        }
    };

    /**
     * One list row per provider group; the title is both spoken and displayed, and the id is the
     * Groups _ID used in every later query.
     */
    private class ContactGroupItem extends CommonListItem {

        private String title;
        private int id;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        protected String getSpeakString() {
            return title;
        }

        @Override
        protected String getItem() {
            return title;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child returns silently, with no spoken feedback.
        if (resultCode == Activity.RESULT_OK) {
            int tips;

            // The request code is the string resource id of the tapped action, passed as
            // startActivityForResult's code below, so it identifies which operation finished.
            if (requestCode == R.string.add_members) {
                ContentResolver cr = getContentResolver();
                // The chosen contacts come from the static ContactList.selectedContacts
                // collection, not from the result intent.
                Iterator<ContactList.ContactItem> it = ContactList.selectedContacts.iterator();
                while (it.hasNext()) {
                    ContactList.ContactItem contact = it.next();
                    ContentValues values = new ContentValues();
                    // Membership rows belong to raw contacts, so each contact id is first mapped
                    // to its raw contact id.
                    values.put(Data.RAW_CONTACT_ID, SimContactManager2.getRawContactId(getContentResolver(), contact.contactId));
                    values.put(GroupMembership.GROUP_ROW_ID, selectedGroup.getId());
                    values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
                tips = R.string.added_successfully;
            } else if (requestCode == R.string.remove_members) {
                ContentResolver cr = getContentResolver();
                Iterator<ContactList.ContactItem> it = ContactList.selectedContacts.iterator();
                while (it.hasNext()) {
                    ContactList.ContactItem contact = it.next();
                    long rawContactId = SimContactManager2.getRawContactId(getContentResolver(), contact.contactId);
                    // GroupMembership stores the group row id in data1, so this selects only that
                    // contact's membership row for the chosen group and leaves its other data rows
                    // alone.
                    cr.delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id=? and data1=? and mimetype=?",
                            new String[]{String.valueOf(rawContactId), String.valueOf(selectedGroup.getId()),
                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE});
                }
                tips = R.string.removed_successfull;
            } else {
                // Unknown request codes return before speaking, since tips has no value for them.
                return;
            }
            AppHelper.speak(getString(tips));
        }
    }

    @Override
    public void onBackPressed() {
        // Above the first level, Back returns to the group list instead of closing the screen.
        if (level > 1) {
            goBack(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invokeType = getIntent().getIntExtra("invoke_type", 0);
        // The same loader is passed for both callback slots of the group level.
        Level groupLevel = new Level(null, this, groupLoader, groupLoader);
        int title = invokeType == 0 ? R.string.group_interface : R.string.group_selection_int;
        groupLevel.setLabels(getString(title), getString(title));
        enterLevel(this, groupLevel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CommonListItem item = items.get(position);
        if (item instanceof ContactGroupItem) {
            selectedGroup = (ContactGroupItem) item;
            Intent intent = null;
            // Mode 0 falls through the switch to the operations level; for example in mode 2,
            // picking a group with id 5 returns groupId=5 and finishes.
            switch (invokeType) {
                case 1:
                    intent = new Intent(this, ContactList.class);
                    intent.putExtra("GroupId", selectedGroup.getId());
                    intent.putExtra("InvokeType", 7);
                    startActivity(intent);
                    return;
                case 2:
                    intent = new Intent();
                    intent.putExtra("groupId", selectedGroup.getId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
            }
            Level groupLevel;
            // Each operation is identified by its string resource id, which the ActionListItem
            // branch below switches on.
            groupLevel = new Level(new int[]{
                    R.string.groups_sms, R.string.add_members, R.string.view_members, R.string.remove_members, R.string.edit_group, R.string.remove_group},
                    this, null, null);
            groupLevel.setLabels(getString(R.string.contact_group_opera), getString(R.string.contact_group_opera));
            enterLevel(this, groupLevel);
        } else if (item instanceof ActionListItem) {
            final int action = ((ActionListItem) item).itemId;
            switch (action) {
                case R.string.edit_group:
                    // The dialog is prefilled with the group's current title, and the row is
                    // updated by _ID.
                    InputDialog.show(this, getString(R.string.please_enter_a_grou), null, selectedGroup.title, 1, null, new InputDialog.OnInputListener() {
                        @Override
                        public void onInput(String rst) {
                            ContentValues values = new ContentValues();
                            values.put(Groups.TITLE, rst);
                            getContentResolver().update(Groups.CONTENT_URI, values, Groups._ID + "=" + selectedGroup.getId(), null);
                            AppHelper.speak(getString(R.string.edit_succeeded));
                        }
                    });
                    break;
                case R.string.remove_group:
                    ConfirmDialog.show(this, getString(R.string.are_you_sure_you_wa_17), new FlingDialog.ResultListener() {
                        @Override
                        public void onResult(boolean rst) {
                            if (rst) {
                                getContentResolver().delete(Groups.CONTENT_URI, Groups._ID + "=" + selectedGroup.getId(), null);
                                AppHelper.speak(getString(R.string.deleted_successfull));
                                // After deletion the operations level refers to a group that no
                                // longer exists, so the screen steps back to the list.
                                goBack(ContactGroups.this);
                            }
                        }
                    });
                    break;
                case R.string.add_group:
                    // Unlike renaming, a new title goes through InputDialog.defaultValidator.
                    InputDialog.show(this, getString(R.string.please_enter_a_grou), null, null, 1, InputDialog.defaultValidator, new InputDialog.OnInputListener() {
                        @Override
                        public void onInput(String rst) {
                            ContentValues values = new ContentValues();
                            values.put(Groups.TITLE, rst);
                            Uri uri = getContentResolver().insert(Groups.CONTENT_URI, values);

                            AppHelper.speak(getString(R.string.added_successfully));
                            // Reloading the list and notifying the adapter makes the new group
                            // appear at once.
                            groupLoader.invoke();
                            adapter.notifyDataSetChanged();

                            if (invokeType == 2) {
                                // In mode 2 the new group becomes the answer: its _ID is read back
                                // through the URI returned by the insert and returned as the
                                // picked group.
                                Cursor cursor = getContentResolver().query(uri, new String[]{
                                        Groups._ID
                                }, null, null, null);

                                cursor.moveToFirst();
                                int id = cursor.getInt(0);
                                cursor.close();
                                Intent intent = new Intent();
                                intent.putExtra("groupId", id);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                    break;
                case R.string.view_members:
                    Intent intent = new Intent(this, ContactList.class);
                    intent.putExtra("GroupId", selectedGroup.getId());
                    intent.putExtra("InvokeType", 10);
                    startActivity(intent);
                    break;
                case R.string.add_members:
                    intent = new Intent(this, ContactList.class);
                    intent.putExtra("GroupId", selectedGroup.getId());
                    intent.putExtra("InvokeType", 8);
                    // Started for a result so onActivityResult can apply the chosen contacts;
                    // removal below follows the same path.
                    startActivityForResult(intent, action);
                    break;
                case R.string.remove_members:
                    intent = new Intent(this, ContactList.class);
                    intent.putExtra("GroupId", selectedGroup.getId());
                    intent.putExtra("InvokeType", 9);
                    startActivityForResult(intent, action);
                    break;
                case R.string.groups_sms:
                    intent = new Intent(this, ContactList.class);
                    intent.putExtra("GroupId", selectedGroup.getId());
                    intent.putExtra("InvokeType", 7);
                    startActivity(intent);
                    break;
            }
        }
    }
}
