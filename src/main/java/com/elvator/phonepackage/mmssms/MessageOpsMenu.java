/*
 * Builds and runs the action menu for one selected SMS/MMS message or one whole conversation,
 * shown as a page over the message list. loadItems picks a set of action string ids by item kind,
 * then hides or relabels entries by state: address present, marked important, blacklisted, unread
 * filter, numbers not yet saved as contacts. onCommonItemClick switches on the clicked entry's
 * string id and calls the telephony content provider, favoriteStore, BlacklistManager or the outer
 * form, speaking the outcome. Delete actions spare messages marked important and edit the caller's
 * shared items list in place. loadItems fills phoneNumbers, so it must run before the add-contact
 * click or onActivityResult reads that list.
 */
package com.elvator.phonepackage.mmssms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;
import app.dialog.InputDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.BlacklistManager;
import com.elvator.phonepackage.ContactCompose;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.MMSSMSList;
import com.elvator.phonepackage.MmsPartUris;
import com.elvator.phonepackage.PhoneUtil;
import com.elvator.phonepackage.SimContactManager2;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.mmssms.MainActivity.ConversationForm;
import com.elvator.phonepackage.mmssms.MainActivity.ConversationItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Menu page bound to one ConversationItem; its entries go into the outer activity's item list, and
 * each entry's itemId is the string resource id that the click handler switches on.
 */
class MessageOpsMenu extends ListPage {
    /**
     * Message or thread the menu acts on; threadMode picks conversation behaviour over
     * single-message behaviour throughout.
     */
    final ConversationItem item;
    /**
     * List shared with the caller: deletes remove entries from it, mark-all-read sets read on
     * entries of the same thread, and delete_all walks every entry in it.
     */
    final List<ConversationItem> items;
    final ConversationForm form;
    /**
     * Used only to decide whether the mark-all-read entry appears; any nonzero value shows it.
     */
    final private int filter;
    /**
     * Set in loadItems only when addcontact is in the chosen id set; the addcontact click and
     * onActivityResult read it later.
     */
    List<String> phoneNumbers;

    MessageOpsMenu(ConversationForm form, CommonListActivity context, ConversationItem item, int filter, List<ConversationItem> items) {
        super(context);
        this.form = form;
        this.item = item;
        this.filter = filter;
        this.items = items;
    }

    @Override
    public String getDefaultTitle() {
        // Conversations and single messages get different titles.
        return activity.getString(item.threadMode ? R.string.conversation_ops_w : R.string.smsthreadviewmenu_w);
    }

    @Override
    public void loadItems(List<CommonListItem> menuItems) {
        // 如果未发送成功，添加重发菜单项
        if (!item.threadMode && item.canRetry()) {
            // The two retry entries are appended first, so they sit above all the entries added
            // below.
            form.getOuter().items.add(new ActionListItem(R.string.resend_failed, form.getOuter().getString(R.string.resend_failed)));
            form.getOuter().items.add(new ActionListItem(R.string.mms_send_failed_members, form.getOuter().getString(R.string.mms_send_failed_members)));
        }

        int[] toShowId;
        if (!item.threadMode) { // 情况1: 为一条短信或彩信
            // msgType 6 gets only the short delete/restore set; other types fall through to the
            // bulk check.
            if (item.msgType == 6) {
                toShowId = new int[]{
                        R.string.deletesms, R.string.restore,
                        R.string.batch_delete, R.string.delete_all,
                };
            } else if (item.isBulk()) {
                // Bulk single messages offer sendmms instead of reply, and have no call,
                // add-contact, mark-read or blacklist entries.
                toShowId = new int[]{
                        R.string.sendmms, R.string.sms_forward, R.string.mark_as_important_message,
                        R.string.copy_sms_content, R.string.sms_share, R.string.deletesms,
                        R.string.batch_delete, R.string.delete_all
                };
            } else {
                toShowId = new int[]{
                        R.string.smsreply, R.string.callsmscontact, R.string.mark_as_important_message,
                        R.string.addcontact, R.string.sms_forward, R.string.copy_sms_content,
                        R.string.sms_share, R.string.clearallmissingmsg, R.string.add_to_blacklist,
                        R.string.deletesms, R.string.batch_delete, R.string.delete_all
                };
            }
        } else { // 情况2: 为会话
            // For conversations, bulk threads get a bulk-contacts entry and ordinary threads get
            // reply, call, add-contact and blacklist entries.
            if (item.isBulk()) { // 群发
                toShowId = new int[]{
                        R.string.sendmms, R.string.mms_bulk_contacts,
                        R.string.deletesms, R.string.batch_delete, R.string.delete_all
                };
            } else { // 普通会话
                toShowId = new int[]{
                        R.string.smsreply, R.string.callsmscontact,
                        R.string.addcontact, R.string.add_to_blacklist,
                        R.string.deletesms, R.string.batch_delete, R.string.delete_all
                };
            }
        }

        // Each id is appended as-is, appended with a state-dependent label, or skipped with
        // continue. Array order sets the display order.
        for (int i = 0; i < toShowId.length; i++) {
            if (toShowId[i] == R.string.callsmscontact) {
                // TextUtils.isEmpty is true for null as well as "", so an item without an address
                // never shows call or reply.
                if (TextUtils.isEmpty(item.address)) {
                    continue;
                }
                // The empty string is passed as a format argument to the label resource.
                form.getOuter().items.add(new ActionListItem(toShowId[i], form.getOuter().getString(toShowId[i], "")));
            }else if (toShowId[i] == R.string.smsreply) {
                if (TextUtils.isEmpty(item.address)) {
                    continue;
                }
                form.getOuter().items.add(new ActionListItem(toShowId[i], form.getOuter().getString(toShowId[i], "")));
            } else if (toShowId[i] == R.string.mark_as_important_message) {
                // The entry keeps the id mark_as_important_message even when it is labelled
                // "unmark". The click handler then checks favoriteStore again to decide which way
                // to toggle.
                form.getOuter().items.add(new ActionListItem(toShowId[i], form.getOuter().getString(
                        form.getOuter().favoriteStore.isImportant(item.msgId, item.isMms)
                                ?
                                R.string.unmark_as_important_message
                                :
                                R.string.mark_as_important_message))
                );
            } else if (toShowId[i] == R.string.deletesms) {
                // The id stays deletesms; only the wording changes between deleting a conversation
                // and deleting a message.
                form.getOuter().items.add(new ActionListItem(toShowId[i],
                        form.getOuter().getString(item.threadMode
                                ?
                                R.string.delete_this_conversation : R.string.delete_this_messages))
                );
            } else if (toShowId[i] == R.string.delete_all) {
                // Items reached from search get a label limited to their conversation; others get
                // the delete-everything label.
                form.getOuter().items.add(new ActionListItem(toShowId[i],
                        form.getOuter().getString(item.fromSearch
                                ?
                                R.string.delete_messages_in_conversation
                                :
                                R.string.delete_all_conversations_and_messages)));
            } else if (toShowId[i] == R.string.clearallmissingmsg) {
                // With filter 0 the mark-all-read entry is left out.
                if (filter != 0) {
                    form.getOuter().items.add(new ActionListItem(toShowId[i], form.getOuter().getString(toShowId[i])));
                }
            } else if (toShowId[i] == R.string.addcontact) {
                // Numbers are gathered now and reused at click time. Example: an unsaved sender
                // plus a body "ring 5551234567" gives two numbers, so the click later opens
                // NumberSelectList.
                phoneNumbers = onItemClicked(item);
                if (!phoneNumbers.isEmpty()) {
                    form.getOuter().items.add(new ActionListItem(toShowId[i], form.getOuter().getString(toShowId[i])));
                }
            } else if (toShowId[i] == R.string.add_to_blacklist) {
                String number = item.address;
                if (TextUtils.isEmpty(number))
                    continue;
                // A blocked number shows a remove entry instead of add. When a block-mode label
                // exists, a BlacklistRemoveItem carries it, passed twice.
                if (BlacklistManager.getInstance(activity).isBlocked(number, -1)) {
                    String name = BlacklistManager.getInstance(activity).getBlockModeLabel(activity, number);
                    if (name != null) {
                        BlacklistRemoveItem removeItem = new BlacklistRemoveItem(this, R.string.remove_to_blacklist,
                                form.getOuter().getString(R.string.remove_to_blacklist),
                                name, name);
                        form.getOuter().items.add(removeItem);
                    } else
                        form.getOuter().items.add(new ActionListItem(R.string.remove_to_blacklist, form.getOuter().getString(R.string.remove_to_blacklist)));
                } else
                    form.getOuter().items.add(new ActionListItem(R.string.add_to_blacklist, form.getOuter().getString(R.string.add_to_blacklist)));
            } else {
                form.getOuter().items.add(new ActionListItem(toShowId[i], form.getOuter().getString(toShowId[i])));
            }
        }
    }

    @Override
    public void onCommonItemClick(ActionListItem listItem) {
        // Cases are string resource ids, which match the itemId values set in loadItems.
        switch (listItem.itemId) {
            case R.string.sendmms:
            case R.string.smsreply: {
                // A null address or the literal placeholder "insert-address-token" is refused with
                // a queued spoken message and no composer opens.
                if (this.item.address == null || this.item.address.equals("insert-address-token")) {
                    SpeakManager.getInstance().queueSpeak(form.getOuter().getString(R.string.not_a_phone_number));
                    return;
                }
                MMSActivity.startMessage(this.activity, this.item.address, -1L);
                break;
            }
            case R.string.mms_bulk_contacts:
                // Bulk contacts, failed members and per-member resend are passed to the form
                // together with this item.
                form.showBulkContacts(this.item);
                break;
            case R.string.mms_send_failed_members:
                form.showFailedMembers(this.item);
                break;
            case R.string.bulk_pick_member_resend:
                form.resendToMember(this.items, this.item);
                break;
            case R.string.copy_sms_content: {
                // For MMS the copied text is the body plus every text/plain part read by
                // buildMessageText; for SMS it is the body alone.
                String messageContent = this.item.isMms ? buildMessageText((int) this.item.msgId, this.item.body) : this.item.body;
                EffectPlayer.copyToClipboard(messageContent, activity);
                SpeakManager.getInstance().speak(form.getOuter().getString(R.string.copied));
                break;
            }
            case R.string.mark_as_important_message: {
                // Current state comes from favoriteStore, not the entry label. Bulk items mark or
                // unmark each recipient id in one call; single items use msgId.
                boolean isImportant = form.getOuter().favoriteStore.isImportant(this.item.msgId, this.item.isMms);
                if (isImportant) {
                    if (this.item.isBulk()) {
                        List<Long> ids = this.item.getRecipientIds();
                        form.getOuter().favoriteStore.unmarkImportantAll(ids, this.item.isMms);
                    } else {
                        form.getOuter().favoriteStore.unmarkImportant(this.item.msgId, this.item.isMms);
                    }
                    // Keeps the in-memory item's flag in step with the store before the page
                    // closes.
                    this.item.setImportant(false);
                    listItem.label = form.getOuter().getString(R.string.mark_as_important_message);
                } else {
                    if (this.item.isBulk()) {
                        List<Long> ids = this.item.getRecipientIds();
                        form.getOuter().favoriteStore.markImportantAll(ids, this.item.threadId, this.item.isMms);
                    } else {
                        form.getOuter().favoriteStore.markImportant(this.item.msgId, this.item.threadId, this.item.isMms);
                    }
                    this.item.setImportant(true);
                    listItem.label = form.getOuter().getString(R.string.unmark_as_important_message);
                }
                AppHelper.speak(form.getOuter().getString(R.string.marked_successfully));
                activity.goBack();
                break;
            }
            case R.string.resend_failed:
                form.resendFailed(this.item, this.items);
                break;
            case R.string.sms_share: {
                // Records an analytics event before the share chooser opens.
                app.analytics.Analytics.onEvent(activity, "Phone_14");
                // Building the chooser or starting it can throw; any exception becomes a spoken
                // "no way to share" message.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, this.item.isMms ? buildMessageText((int) this.item.msgId, this.item.body) : this.item.body);
                    intent.setType("text/plain");
                    Intent intent1 = Intent.createChooser(intent, form.getOuter().getString(R.string.choose_a_way_to_sha));
                    form.getOuter().startActivity(intent1);
                } catch (Exception e) {
                    SpeakManager.getInstance().speak(form.getOuter().getString(R.string.there_is_no_way_to));
                }
                break;
            }
            case R.string.sms_forward: {
                // Forwarding goes ahead only when remapAndMarkRead with replacedMmsIds returns
                // true. Otherwise the item speaks download-failed if it is downloadable, or
                // downloading if not.
                if (this.item.remapAndMarkRead(form.getOuter().replacedMmsIds)) {
                    ConversationItem item = this.item;
                    // A null address opens the composer with only the source message id and its
                    // MMS flag.
                    MMSActivity.startMessageEx(this.activity, null, item.msgId, item.isMms);
                } else
                    AppHelper.speakIfEnabled(form.getOuter().getString(
                            this.item.isDownloadable() ? R.string.mms_part_downloadfailed : R.string.mms_part_downloading));
                break;
            }
            case R.string.clearallmissingmsg: {
                // Sets read to 1 on unread inbox rows of this thread, first in the SMS table and
                // then in MMS.
                ContentValues contentValues = new ContentValues();
                contentValues.put("read", "1");
                activity.getContentResolver().update(Telephony.Sms.Inbox.CONTENT_URI, contentValues
                        , "thread_id = ?" + " AND read = 0", new String[]{String.valueOf(this.item.threadId)});
                activity.getContentResolver().update(Uri.parse("content://mms/inbox"), contentValues
                        , "thread_id = ?" + " AND read = 0", new String[]{String.valueOf(this.item.threadId)});
                // Mirrors the update on every in-memory entry of the same thread so the list shows
                // them read without a reload.
                for (ConversationItem i : this.items)
                    if (i.threadId == this.item.threadId) {
                        i.read = true;
                    }
                AppHelper.speak(form.getOuter().getString(R.string.marked_successfully));
                activity.goBack();
                break;
            }
            case R.string.addcontact: {
                // The entry only appears when the list is non-empty. One number goes straight to
                // the name dialog; several open a page to choose one.
                if (phoneNumbers.size() == 1)
                    addContact(phoneNumbers.get(0));
                else
                    activity.pushPage(new NumberSelectList(this, activity));

                break;
            }
            case R.string.add_to_blacklist:
                // Block type is chosen on a separate page before anything is written.
                activity.pushPage(new BlacklistTypeSelector(this, activity));
                break;
            case R.string.remove_to_blacklist:
                // A return of zero or more counts as success. The clicked entry's position is
                // looked up, and the entry at that position is swapped for an add entry, so the
                // menu updates in place.
                if (BlacklistManager.getInstance(activity).removeFromBlacklist(this.item.address) >= 0) {
                    SpeakManager.getInstance().speak(form.getOuter().getString(R.string.remove_blacklist_su));
                    int index = this.getItems().indexOf(listItem);
                    form.getOuter().items.set(index,
                            new ActionListItem(R.string.add_to_blacklist, form.getOuter().getString(R.string.add_to_blacklist)));
                    form.getOuter().adapter.notifyDataSetChanged();
                } else
                    SpeakManager.getInstance().speak(form.getOuter().getString(R.string.failed_to_remove_bl));
                break;
            case R.string.callsmscontact: {
                if (this.item.address == null || this.item.address.equals("insert-address-token")) {
                    SpeakManager.getInstance().queueSpeak(form.getOuter().getString(R.string.not_a_phone_number));
                    return;
                }

                PhoneUtil.callNumber(this.activity, this.item.contactName, this.item.address);
                break;
            }
            case R.string.batch_delete:
                // Closes the menu first so multi-select starts on the list page.
                activity.goBack();
                form.enterMultiSelect();
                break;
            case R.string.restore: {
                // After confirmation the item's box column is set to the SMS inbox constant
                // (msg_box for MMS, type for SMS), by _id, which moves it back into the inbox.
                ConfirmDialog.show(activity, form.getOuter().getString(R.string.prompt_restore_msg), (result) -> {
                    if (result) {
                        boolean isMms = item.isMms;
                        ContentValues values = new ContentValues();
                        values.put(isMms ? Telephony.Mms.MESSAGE_BOX : Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
                        form.getOuter().getContentResolver().update(item.isMms ? MMSSMSList.MMS_URI : MMSSMSList.SMS_URI, values, BaseColumns._ID + " = " + item.msgId, null);
                        AppHelper.speak(form.getOuter().getString(R.string.restoreok));
                        activity.goBack();
                    }
                });
                break;
            }
            case R.string.delete_all: {
                // 有收藏的消息则只删除有权删除的部分
                boolean hasImportant = false;
                // This pre-scan only picks the confirmation wording. The background task checks
                // again which entries to spare.
                for (ConversationItem convItem : items) {
                    if (convItem.threadMode) {
                        // For conversation entries the item's msgId is the value passed as the
                        // thread key.
                        if (form.getOuter().favoriteStore.hasImportantInThread(convItem.msgId)) {
                            hasImportant = true;
                            break;
                        }
                    } else if (form.getOuter().favoriteStore.isImportant(convItem.msgId, convItem.isMms)) {
                        hasImportant = true;
                        break;
                    }
                }

                // Deletion runs on the outer executor. Only the final spoken message and
                // navigation are posted back to the list view.
                FlingDialog.ResultListener listener = new FlingDialog.ResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            form.getOuter().executor.execute(() -> {
                                // Each filter is built with a trailing comma, which is replaced by
                                // ")" once the loop ends. Example: SMS ids 4 and 9 give "_id in
                                // (4,9," and then "_id in (4,9)". The has* flags keep a filter
                                // with no ids from being sent.
                                StringBuilder smsBuilder = new StringBuilder();
                                smsBuilder.append("_id in (");
                                StringBuilder mmsBuilder = new StringBuilder();
                                mmsBuilder.append("_id in (");
                                StringBuilder convBuilder = new StringBuilder();
                                convBuilder.append("thread_id in (");
                                boolean hasSms = false, hasMms = false, hasConv = false;
                                List<ConversationItem> importantConvs = new ArrayList<>();
                                List<ConversationItem> toRemovedItems = new ArrayList<>();
                                for (ConversationItem convItem : items) {
                                    // 不将会话保存的消息放入到toRemovedItems中
                                    if (convItem.threadMode) {
                                        // Threads holding saved messages are set aside for a
                                        // partial delete; other threads are deleted whole.
                                        if (form.getOuter().favoriteStore.hasImportantInThread(convItem.msgId)) {
                                            importantConvs.add(convItem);
                                        } else {
                                            toRemovedItems.add(convItem);
                                            convBuilder.append(convItem.msgId);
                                            convBuilder.append(",");
                                            hasConv = true;
                                        }
                                    } else {
                                        // Important single messages are skipped entirely, so they
                                        // stay in both the provider and the items list.
                                        if (form.getOuter().favoriteStore.isImportant(convItem.msgId, convItem.isMms))
                                            continue;
                                        toRemovedItems.add(convItem);
                                        // Bulk entries add their recipient ids, not their own
                                        // msgId, to the SMS or MMS id list.
                                        if (convItem.isBulk()) {
                                            for (long id : convItem.getRecipientIds()) {
                                                if (convItem.isMms) {
                                                    mmsBuilder.append(id);
                                                    mmsBuilder.append(",");
                                                    hasMms = true;
                                                } else {
                                                    smsBuilder.append(id);
                                                    smsBuilder.append(",");
                                                    hasSms = true;
                                                }
                                            }
                                        } else {
                                            if (convItem.isMms) {
                                                mmsBuilder.append(convItem.msgId);
                                                mmsBuilder.append(",");
                                                hasMms = true;
                                            } else {
                                                smsBuilder.append(convItem.msgId);
                                                smsBuilder.append(",");
                                                hasSms = true;
                                            }
                                        }
                                    }
                                }

                                // 删除短信、彩信和会话中未收藏的消息
                                if (hasSms) {
                                    smsBuilder.replace(smsBuilder.length() - 1, smsBuilder.length(), ")");
                                    form.getOuter().getContentResolver().delete(MMSSMSList.SMS_URI, smsBuilder.toString(), null);
                                }

                                if (hasMms) {
                                    mmsBuilder.replace(mmsBuilder.length() - 1, mmsBuilder.length(), ")");
                                    form.getOuter().getContentResolver().delete(MMSSMSList.MMS_URI, mmsBuilder.toString(), null);
                                }

                                if (hasConv) {
                                    convBuilder.replace(convBuilder.length() - 1, convBuilder.length(), ")");
                                    // Whole threads use one thread filter against both the SMS and
                                    // MMS tables.
                                    form.getOuter().getContentResolver().delete(MMSSMSList.SMS_URI, convBuilder.toString(), null);
                                    form.getOuter().getContentResolver().delete(MMSSMSList.MMS_URI, convBuilder.toString(), null);
                                }

                                // 处理部分会话中没有收藏的消息
                                if (!importantConvs.isEmpty()) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("thread_id in (");
                                    List<Long> favorSmsIds = new ArrayList<>();
                                    List<Long> favorMmsIds = new ArrayList<>();
                                    for (ConversationItem convItem : importantConvs) {
                                        // Each thread holding saved messages is flagged dummy and
                                        // added to the thread filter; the exclusion list keeps
                                        // only the saved ids.
                                        convItem.isDummy = true;
                                        builder.append(convItem.msgId);
                                        builder.append(",");
                                        // 将保存的短信和彩信ID放入到favorSmsIds、favorMmsIds中
                                        favorSmsIds.addAll(form.getOuter().favoriteStore.getImportantSmsIds(convItem.msgId));
                                        favorMmsIds.addAll(form.getOuter().favoriteStore.getImportantMmsIds(convItem.msgId));
                                    }

                                    // Same trailing-comma trim as the filters above.
                                    builder.replace(builder.length() - 1, builder.length(), ")");
                                    // If no saved SMS exist across those threads, every SMS row in
                                    // them is deleted.
                                    if (favorSmsIds.isEmpty()) {
                                        form.getOuter().getContentResolver().delete(MMSSMSList.SMS_URI, builder.toString(), null);
                                    } else {
                                        // The id list is written as a JSON array and its brackets
                                        // are stripped. Example: [12,30] becomes "12,30", giving
                                        // "thread_id in (5,8) and _id not in (12,30)".
                                        String idString = com.alibaba.fastjson.JSON.toJSONString(favorSmsIds);
                                        idString = idString.substring(1, idString.length() - 1);
                                        form.getOuter().getContentResolver().delete(MMSSMSList.SMS_URI, builder + " and _id not in (" + idString + ")", null);
                                    }

                                    if (favorMmsIds.isEmpty()) {
                                        form.getOuter().getContentResolver().delete(MMSSMSList.MMS_URI, builder.toString(), null);
                                    } else {
                                        String idString = com.alibaba.fastjson.JSON.toJSONString(favorMmsIds);
                                        idString = idString.substring(1, idString.length() - 1);
                                        form.getOuter().getContentResolver().delete(MMSSMSList.MMS_URI, builder + " and _id not in (" + idString + ")", null);
                                    }
                                }
                                // Only entries queued for removal leave the list; threads with
                                // saved messages stay, flagged dummy.
                                items.removeAll(toRemovedItems);

                                // Runs on the list view's thread because this task runs on the
                                // executor. A second page is popped when the outer level is above
                                // 1.
                                form.getOuter().gestureListView.post(() -> {
                                    AppHelper.speak(form.getOuter().getString(R.string.deleted_successfull));
                                    activity.goBack();
                                    if (form.getOuter().level > 1)
                                        activity.goBack();
                                });
                            });
                        }
                    }
                };

                // Search results get the regular confirm dialog; the full-list case uses the
                // single-key variant. hasImportant picks wording that mentions saved messages.
                if (item.fromSearch) {
                    if (!hasImportant)
                        ConfirmDialog.show(activity, form.getOuter().getString(R.string.del_conversation_confirm), listener);
                    else
                        ConfirmDialog.show(activity, form.getOuter().getString(R.string.del_conversation_has_importants_confirm), listener);
                } else {
                    if (!hasImportant)
                        ConfirmDialog.showSingleKey(activity, form.getOuter().getString(R.string.del_all_conversations_confirm), listener);
                    else
                        ConfirmDialog.showSingleKey(activity, form.getOuter().getString(R.string.del_all_conversations_has_importants_confirm), listener);
                }
                break;
            }
            case R.string.deletesms: {
                String r;
                if (item.threadMode) {
                    // Thread deletion checks saved messages by threadId.
                    r = form.getOuter().getString(form.getOuter().favoriteStore.hasImportantInThread(item.threadId) ? R.string.del_conversation_has_importants_confirm : R.string.del_conversation_confirm);
                } else {
                    // A saved single message cannot be deleted: a spoken notice plays and no
                    // dialog opens.
                    if (form.getOuter().favoriteStore.isImportant(item.msgId, item.isMms)) {
                        AppHelper.speakIfEnabled(form.getOuter().getString(R.string.can_not_del_important_message));
                        return;
                    }
                    r = form.getOuter().getString(item.isMms ? R.string.are_you_sure_you_wa_5 : R.string.are_you_sure_you_wa_19);
                }
                ConfirmDialog.show(activity, r, result -> {
                    if (result) {
                        int count;
                        if (item.threadMode) {
                            // 删除会话
                            long threadId = item.threadId;
                            // When the thread holds saved messages, only unsaved rows are deleted.
                            if (form.getOuter().favoriteStore.hasImportantInThread(threadId)) {
                                // Rows deleted from both tables are summed so the list is only
                                // changed when something was removed.
                                count = 0;
                                List<Long> favorSmsIds = form.getOuter().favoriteStore.getImportantSmsIds(threadId);
                                List<Long> favorMmsIds = form.getOuter().favoriteStore.getImportantMmsIds(threadId);
                                if (favorSmsIds.isEmpty()) {
                                    count += form.getOuter().getContentResolver().delete(MMSSMSList.SMS_URI, "thread_id = " + threadId, null);
                                } else {
                                    String idString = com.alibaba.fastjson.JSON.toJSONString(favorSmsIds);
                                    idString = idString.substring(1, idString.length() - 1);
                                    count += form.getOuter().getContentResolver().delete(MMSSMSList.SMS_URI, "thread_id = " + threadId + " and _id not in (" + idString + ")", null);
                                }

                                if (favorMmsIds.isEmpty()) {
                                    count += form.getOuter().getContentResolver().delete(MMSSMSList.MMS_URI, "thread_id = " + threadId, null);
                                } else {
                                    String idString = com.alibaba.fastjson.JSON.toJSONString(favorMmsIds);
                                    idString = idString.substring(1, idString.length() - 1);
                                    count += form.getOuter().getContentResolver().delete(MMSSMSList.MMS_URI, "thread_id = " + threadId + " and _id not in (" + idString + ")", null);
                                }
                            } else {
                                // Without saved messages the whole thread is cleared from both
                                // tables; count is the sum of both deletes.
                                count = form.getOuter().getContentResolver().delete(MMSSMSList.SMS_URI, "thread_id = " + threadId, null) +
                                        form.getOuter().getContentResolver().delete(MMSSMSList.MMS_URI, "thread_id = " + threadId, null);
                            }

                            // "Deleted" is spoken even when count is 0; only the list updates
                            // depend on count.
                            SpeakManager.getInstance().queueSpeak(form.getOuter().getString(R.string.deleteok));
                            if (count >= 1) {
                                MessageDao.notifyChanged(activity);
                                items.remove(item);
                                // Search results in the same thread are dropped unless they are
                                // saved messages, which were kept in the provider.
                                form.getOuter().searchResults.removeIf(t -> t.threadId == threadId && !form.getOuter().favoriteStore.isImportant(t.msgId, t.isMms));
                            }
                        } else {
                            // 删除消息
                            String where = BaseColumns._ID + " = " + item.msgId;
                            // Bulk messages delete the recipient rows plus their own row. Example:
                            // recipients 21 and 22 with msgId 20 give "_id in (21,22,20)".
                            if (item.isBulk()) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(BaseColumns._ID + " in (");
                                for (Long id : item.getRecipientIds()) {
                                    builder.append(id.longValue());
                                    builder.append(",");
                                }
                                builder.append(item.msgId).append(")");
                                where = builder.toString();
                            }
                            // The table is chosen by the MMS flag; bulk ids are assumed to be in
                            // the same table.
                            count = form.getOuter().getContentResolver().delete(item.isMms ? MMSSMSList.MMS_URI : MMSSMSList.SMS_URI, where, null);
                            SpeakManager.getInstance().queueSpeak(form.getOuter().getString(R.string.deleteok));
                            if (count >= 1) {
                                MessageDao.notifyChanged(activity);
                                items.remove(item);
                            }
                        }
                        // Pops the menu, and also the next page when the outer level is above 1
                        // and no items remain.
                        activity.goBack();
                        if (form.getOuter().level > 1 && items.isEmpty())
                            activity.goBack();
                    }
                });
                break;
            }
        }
    }

    /**
     * Asks for a contact name checked by SimContactManager2.inputValidator, then opens
     * ContactCompose with the number, the name and AddcontactType 4. Request code 1 is what
     * onActivityResult checks for.
     */
    void addContact(String address) {
        InputDialog.show(
                this,
                form.getOuter().getString(R.string.please_enter_contac), null, null,
                InputType.TYPE_CLASS_TEXT, SimContactManager2.inputValidator, value -> {
                    Intent intent = new Intent(activity, ContactCompose.class);
                    intent.getIntExtra("InvokeType", 0);
                    intent.putExtra("PhoneNumber", address);
                    intent.putExtra("name", value);
                    intent.putExtra("AddcontactType", 4);
                    form.getOuter().startActivityForResult(intent, 1);
                });
    }

    /**
     * Starts with the body and a newline, then appends each text/plain part of MMS message msgId,
     * each followed by a newline. Image, audio/mpeg, smil and other part types add nothing.
     */
    private String buildMessageText(int msgId, String body) {
        StringBuffer sb = new StringBuffer();
        sb.append(body + "\n");
        // Parts are selected by the mid column equal to the message id.
        String selection = new String((new StringBuilder()).append("mid=").append(msgId).toString());
        Cursor cursor = form.getOuter().getContentResolver().query(MmsPartUris.CONTENT_URI, null, selection, null, null);
        // getCount and moveToFirst are checked so an empty or null cursor adds no parts.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                int partid = cursor.getInt(cursor.getColumnIndex("_id"));
                String ct = cursor.getString(cursor.getColumnIndex("ct"));
                if (ct.equals("image/jpeg") || ct.equals("image/bmp") || ct.equals("image/gif")
                        || ct.equals("image/jpg") || ct.equals("image/png")) {
                    // 不处理图片
                } else if (ct.equals("text/plain")) {
                    // A non-null _data means the text is stored as a part file read through its
                    // part URI; otherwise the inline text column is used.
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    String text = "";
                    if (data != null) {
                        text = readMmsPart(String.valueOf(partid));
                    } else {
                        text = cursor.getString(cursor.getColumnIndex("text"));
                    }
                    sb.append(text + "\n");
                } else if (ct.equals("audio/mpeg")) {
                } else if (ct.equals("application/smil")) {
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed whenever it is non-null, including when it had no rows.
        if (cursor != null)
            cursor.close();

        return sb.toString();
    }

    /**
     * Collects candidate numbers for add-contact: the sender address, then numbers found in an SMS
     * body, each kept only if its contact-name lookup is empty. Duplicates are not removed, so a
     * number found twice is listed twice.
     */
    private ArrayList<String> onItemClicked(ConversationItem item) {
        ArrayList<String> numbers = new ArrayList<String>();
        // The list is newly created, so this clear has no effect on the result.
        numbers.clear();

        // Collect numbers that are not yet saved as contacts.
        if (DeviceUtil.getContactName(activity, item.address).isEmpty())
            numbers.add(item.address);

        // Get phone numbers from the message body.
        // Regular expression for phone number.
        if (!item.isMms && item.body != null) {
            // An optional "+" followed by 7 to 14 digits. Example: "+12345678" matches, but the
            // 6-digit "123456" does not.
            String regularExp = "[+]?[0-9]{7,14}";
            Pattern p = Pattern.compile(regularExp);
            Matcher m = p.matcher(item.body);

            // find scans left to right for non-overlapping matches; a run longer than 14 digits
            // matches its first 14 digits.
            while (m.find()) {
                String findNumber = m.group(0);
                if (DeviceUtil.getContactName(activity, findNumber).isEmpty()) {
                    numbers.add(findNumber);
                }
            }
        }
        return numbers;
    }

    private String readMmsPart(String id) {
        // The part id is appended to the MMS part URI to open that part's stored data.
        Uri partURI = Uri.parse("content://mms/part/" + id);
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = form.getOuter().getContentResolver().openInputStream(partURI);
            if (is != null) {
                // The part is decoded as UTF-8.
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                // Lines are joined without their line breaks, so a multi-line part comes back as
                // one line.
                String temp = reader.readLine();
                while (temp != null) {
                    sb.append(temp);
                    temp = reader.readLine();
                }
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned, which may be empty.
            e.printStackTrace();
            Log.v("mms", "读取附件异常" + e.getMessage());
        } finally {
            // The stream is closed in finally on both the success and error paths; a failed close
            // is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.v("mms", "读取附件异常" + e.getMessage());
                }
            }
        }

        return sb.toString();
    }

    @Override
    public void onActivityResult(final int request, final int result, final Intent data) {
        // Handles only the add-contact request (code 1) when it finished OK. With several numbers
        // the selection page is also open, so two pages are popped; otherwise only the menu is
        // popped.
        if (request == 1 && result == Activity.RESULT_OK) {
            if (phoneNumbers.size() > 1) {
                form.getOuter().goBack(this.activity, 2);
            } else
                activity.goBack();
        }
    }
}
