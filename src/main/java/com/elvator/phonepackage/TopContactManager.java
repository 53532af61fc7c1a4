/*
 * Keeps a list of pinned contacts in memory. The list is loaded once from the config file key
 * "top_contacts", stored as a JSON array, when the class is initialized. Adding, toggling and
 * removing change the list and then write the whole list back through save, which serializes with
 * TopContactItem.PROPERTY_FILTER and commits. Entries are matched by contact id. If the stored
 * JSON cannot be parsed, it is reset to an empty array and the list starts empty.
 */
package com.elvator.phonepackage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import com.elvator.common.ConfigFile;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

import java.util.ArrayList;
import java.util.List;

public class TopContactManager {
    /**
     * Built when the class is initialized, so ConfigFile.getInstance must already be usable by
     * then.
     */
    private static final TopContactManager INSTANCE = new TopContactManager();

    /**
     * This initializer runs before the constructor body, which is why the constructor can replace
     * a null result from a failed parse with an empty list.
     */
    private List<TopContactItem> topContacts = loadTopContacts();

    private TopContactManager() {
        if (topContacts == null) {
            topContacts = new ArrayList<>();
        }
    }

    public static TopContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * Linear search that returns null when no entry has the id. A null contactId throws, because
     * equals is called on it.
     */
    public TopContactItem findByContactId(String contactId) {
        for (TopContactItem topContact : topContacts) {
            if (contactId.equals(topContact.getContactId())) {
                return topContact;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so any change a caller makes shows up here but is not stored until
     * save runs.
     */
    public List<TopContactItem> getTopContacts(Context context) {
        return topContacts;
    }

    /**
     * Unpins the contact if an entry with its id exists. Otherwise it adds a new entry with the
     * contact's name and first number. Either way the list is saved and a confirmation is spoken.
     */
    public void toggleTopContact(Context context, ContactItem numberItem) {
        TopContactItem contactItem = findByContactId(numberItem.contactId);
        if (contactItem != null) {
            removeContact(contactItem);
            SpeakManager.getInstance().speak(context.getString(R.string.removed_successfull));
        } else {
            TopContactItem newItem = new TopContactItem(numberItem.contactId, numberItem.name, numberItem.firstNumber);
            addContact(newItem);
            SpeakManager.getInstance().speak(context.getString(R.string.set_successfully));
        }
    }

    /**
     * Returns null when parsing throws, after resetting the stored value to "[]".
     */
    public List<TopContactItem> loadTopContacts() {
        List<TopContactItem> topContacts = null;
        String topJson = ConfigFile.getInstance().getString("top_contacts", "[]");
        try {
            topContacts = JSON.parseArray(topJson, TopContactItem.class);
        } catch (Exception e) {
            ConfigFile.getInstance().putString("top_contacts", "[]");
            ConfigFile.getInstance().commit();
            e.printStackTrace();
        }
        return topContacts;
    }

    public void addContact(TopContactItem item) {
        topContacts.add(item);
        save();
    }

    public void save() {
        String  topJson = JSON.toJSONString(topContacts, TopContactItem.PROPERTY_FILTER, new SerializerFeature[0]);
        ConfigFile.getInstance().putString("top_contacts", topJson);
        ConfigFile.getInstance().commit();
    }

    /**
     * Removes the first entry equal to item; save runs even when nothing was removed.
     */
    public void removeContact(TopContactItem item) {
        topContacts.remove(item);
        save();
    }

    /**
     * Saves only when a matching entry was found.
     */
    public void removeContactById(String contactId) {
        TopContactItem topContact = findByContactId(contactId);
        if (topContact != null) {
            topContacts.remove(topContact);
            save();
        }
    }

}
