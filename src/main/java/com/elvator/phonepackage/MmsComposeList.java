/*
 * Builds a list page for composing and sending an SMS or MMS to one or more recipients, holding
 * the recipient string, subject, body text and attachment list as shared mutable state.
 * Constructors fill that state from a saved draft, a stored SMS or MMS, or values passed in. Item
 * handlers push sub-pages that change the state, and loadItems rebuilds the rows from it on each
 * reload. send splits the recipients into numbers and, in a progress task, builds one message per
 * number, choosing SMS text or MMS parts, then finishes the activity on success.
 */
package com.elvator.phonepackage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.dialog.DefaultInputValidator;
import app.dialog.InputDialog;
import app.dialog.InputValidator;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.mms.MimeUtil;
import com.elvator.phonepackage.mmssms.MessageDao;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;
import com.klinker.android.send_message.BatchTracker;
import com.klinker.android.send_message.MessageBuilder;
import com.klinker.android.send_message.SendOptions;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MmsComposeList extends ListPage {
  /**
   * Semicolon-separated entries, each of which may be comma-separated with the phone number as the
   * last field and a display name as the first, e.g. "Ann,555;777".
   */
  private String recipients;
  private String subject;
  private String body;
  /**
   * Attachment rows added to the page directly by loadItems. send and hasNonTextPart read their
   * contentType, and remove deletes by identity.
   */
  private final List<AttachmentItem> parts = new ArrayList<AttachmentItem>();

  /**
   * Reopen a saved SMS draft.
   */
  public MmsComposeList(CommonListActivity activity, long did) {
    super(activity);
    Cursor c = SmsDraftDbHelper.queryById(activity, did);
    // Only the first matching row is read. With no row, recipients and body stay null.
    if (c.moveToFirst()) {
      int tel = c.getColumnIndex("tel"),
          smscontent = c.getColumnIndex("smscontent");
      recipients = c.getString(tel);
      body = c.getString(smscontent);
    }
    c.close();
  }

  public MmsComposeList(CommonListActivity activity, String recipients) {
    super(activity);
    this.recipients = recipients;
  }

  /**
   * Reopen a stored message.
   * 
   * @param activity
   * @param recipients
   * @param messageId
   * @param fromDraft true to load the parts of an MMS, false to load the body of an SMS.
   */
  public MmsComposeList(CommonListActivity activity, String recipients, long messageId, boolean fromDraft) {
    super(activity);

    this.recipients = recipients;
    if (fromDraft) {
      // Every part row of the message id is read. A SMIL layout part is dropped, a text part
      // becomes the body, and anything else becomes an attachment.
      String selection = "mid=" + messageId;
      Cursor c = activity.getContentResolver().query(MmsPartUris.CONTENT_URI, null, selection, null, null);
      if (c != null) {
        while (c.moveToNext()) {
          // Each part is addressed by its own content URI, built from the row _id, so its bytes
          // can be read later when sending.
          Uri uri = Uri.parse("content://mms/part/" + String.valueOf(c.getInt(c.getColumnIndex("_id"))));
          String text = c.getString(c.getColumnIndex("text"));
          String type = c.getString(c.getColumnIndex("ct"));
          if (TextUtils.equals("application/smil", type))
            continue;
          // If several text parts exist, the last one read wins as the body.
          if (type != null && type.startsWith("text"))
            body = text;
          else
            parts.add(new AttachmentItem(activity, type, text, uri));
        }
        c.close();
      }
    }
    else {
      // SMS path: the body comes from the single row with this _id. If none matches, body stays
      // null.
      String selection = "_id = " + messageId;
      Cursor c = activity.getContentResolver().query(Uri.parse("content://sms"),
          null, selection, null, "date DESC");
      if (c != null) {
        if (c.moveToFirst()) {
          body = c.getString(c.getColumnIndex("body"));
        }
        c.close();
      }
    }
  }
  
  public MmsComposeList(CommonListActivity activity, String recipients, String body) {
    super(activity);
    this.recipients = recipients;
    this.body = body;
  }

  public MmsComposeList(CommonListActivity activity, String recipients, List<AttachmentItem> contentSupplier) {
    super(activity);
    this.recipients = recipients;
    parts.addAll(contentSupplier);
  }

  public MmsComposeList(CommonListActivity activity, String recipients, AttachmentItem contentSupplier) {
    super(activity);
    this.recipients = recipients;
    parts.add(contentSupplier);
  }

  /**
   * simcard is 0 or 1 for a chosen SIM, or -1 to leave the subscription unset. The three checks
   * run in order and each one stops with a spoken message: no recipients, then nothing to send (no
   * body and no parts), then no active SIM.
   */
  private void send(final int simcard) {
    if (TextUtils.isEmpty(recipients)) {
      AppHelper.speakIfEnabled(activity.getString(R.string.mms_recipients_empty_s));
      return;
    }
    if (TextUtils.isEmpty(body) && AppHelper.isEmptyValue(parts)) {
      AppHelper.speakIfEnabled(activity.getString(R.string.mms_body_empty_s));
      return;
    }
    if (PhoneUtil.getActiveSimCount(activity) <= 0) {
      AppHelper.speakIfEnabled(activity.getString(R.string.sim_card_not_ready));
      return;
    }

    final List<String> numbers = new ArrayList<String>();
    // Empty entries such as the gap in "Ann,555;;777" are skipped, and only the last comma field
    // is kept, giving numbers [555, 777].
    final String[] contacts = recipients.split(";");
    for (int i = 0; i < contacts.length; ++i) {
      String c = contacts[i];
      if (TextUtils.isEmpty(c))
        continue;
      String[] ff = c.split(",");
      numbers.add(ff[ff.length - 1]);
    }

    AppHelper.speak(activity.getString(R.string.in_progress, activity.getString(R.string.send)));
    // With two or more numbers, one thread id is looked up or created for the whole set of
    // numbers, e.g. {555, 777}. A single recipient passes 0 instead.
    long tid = numbers.size() > 1 ? Utils.getOrCreateThreadId(activity, new HashSet<String>(numbers)) : 0;

    TaskProgressDialog.showTask(activity, null, activity.getString(R.string.send), new TaskCallback() {
      @Override
      public Integer runTask(TaskProgressDialog dialog) {
        // One batch id, from the number of recipients, is shared by every send in the loop; a
        // single number gets 0 (not batched).
        long delay = BatchTracker.startBatch(numbers.size());
        for (String number : numbers) {
          SendOptions s = new SendOptions();
          if (simcard != -1)
            s.setSubscriptionId(Integer.valueOf(SmsSendUtil.getSimSubscriptionId(activity, simcard)));
          s.setSystemSending(true);

          Transaction m = new Transaction(activity, s);

          MessageBuilder b = new MessageBuilder();
          b.setAddress(number);
          // Text that needsMms reports as requiring MMS goes in as a UTF-8 text/plain part rather
          // than plain SMS text.
          if (MmsPartUris.needsMms(body))
            b.addAttachment(body.getBytes(StandardCharsets.UTF_8), "text/plain");
          else
            b.setText(body);
          b.setSubject(subject);

          for (AttachmentItem part : parts) {
            String mimeType = part.contentType;
            Uri uri = part.uri;
            try {
              // Text parts are skipped because the body is already set above. A vCard is the only
              // text type sent as an attachment.
              if (mimeType.startsWith("text") && !TextUtils.equals("text/x-vCard", mimeType))
                continue;

              b.addAttachment(MmsPartUris.readPartBytes(activity, uri), mimeType);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }

          m.send(b, tid, delay);
        }
        // The thread list is refreshed only for the grouped send, matching the case in which a
        // shared thread id was requested.
        if (numbers.size() > 1)
          MessageDao.refreshThreads(activity);
        return 200;
      }

      @Override
      public boolean shouldShowSuccess() {
        // Success closes the compose activity, so the page is not shown again after sending.
        activity.finish();
        return true;
      }

      @Override
      public boolean shouldShowError(int messageId) {
        return false;
      }

      @Override
      public void onCancelled() {
      }
    });
  }

  /**
   * addAttachmentAfterInput is true only when called from the recipient picker, so a new message
   * flows from recipients to body to the attachment row.
   */
  private void showBodyEditor(final boolean addAttachmentAfterInput) {
    InputDialog dlg = new InputDialog(activity, activity.getString(R.string.input_smscontent)) {
      private boolean wasMms = false;
      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SMS/MMS switch notice is only wired up when there are no attachments, since with
        // parts the message is MMS either way.
        if (parts.isEmpty()) {
          // wasMms starts from the saved body so the first keystroke compares against it, not
          // against an empty message.
          wasMms = MmsPartUris.needsMms(body);
          editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              boolean needMms = MmsPartUris.needsMms(editText.getText().toString());
              // A toast fires only when a keystroke moves the text across the SMS/MMS boundary,
              // not on every change.
              if (wasMms != needMms)
                Toast.makeText(MmsComposeList.this.activity,
                    needMms ? MmsComposeList.this.activity.getString(R.string.convert_to_mms)
                        : MmsComposeList.this.activity.getString(R.string.convert_to_sms),
                    Toast.LENGTH_SHORT).show();
              wasMms = needMms;
            }
            public void afterTextChanged(Editable s) {}
          });
        }
      }
    };
    dlg.setImeOptions(1);
    dlg.setInitialText(body);
    dlg.setValidator(new InputValidator() {
      @Override
      public String getEmptyMessage() {
        return activity.getString(R.string.input_cannot_be_emp);
      }

      @Override
      public String validate(String input) {
        // Blank input is refused, so a confirmed edit always leaves a non-empty body.
        return AppHelper.isEmptyValue(input) ? getEmptyMessage() : null;
      }

      @Override
      public int getMaxLength() {
        return -1;
      }

      @Override
      public boolean isMultiLine() {
        return true;
      }
    });
    dlg.setInputType(InputType.TYPE_CLASS_TEXT);
    dlg.setResultListener((boolean ok) -> {
      if (ok) {
        body = dlg.getInputText();
        // reload rebuilds the rows via loadItems so the body row shows the new text before the
        // search below runs.
        reload();
        if (addAttachmentAfterInput) {
          List<CommonListItem> items = getItems();
          // Finds the add-attachment row by its item id and moves the list selection to it,
          // leaving selection unchanged if the row is absent.
          for (int i = 0; i < items.size(); ++i) {
            CommonListItem e = items.get(i);
            if (e instanceof ActionListItem) {
              ActionListItem e2 = (ActionListItem) e;
              if (e2.itemId == R.string.add_mms_attechment) {
                activity.gestureListView.selectPosition(i, true, false);
                break;
              }
            }
          }
        }
      }
    });
    dlg.show();
  }

  private void addAttachment() {
    // Each launcher below is started with the item's string id as request code, and
    // onActivityResult switches on those same ids to learn which kind of part came back.
    activity.pushPage(new ListPage(activity) {
      private void addPart(String mimeType, Uri uri) {
        if (TextUtils.equals(mimeType, "image/*") || TextUtils.equals(mimeType, "audio/*") || TextUtils.equals(mimeType, "video/*")) {
          String mt = MimeUtil.getMimeType(uri.toString());
          if (!TextUtils.isEmpty(mt))
            mimeType = mt;
        }
        AttachmentItem part = new AttachmentItem(activity, mimeType, uri);
        parts.add(part);
        // Adding one part returns straight to the compose page, so each attachment needs a
        // separate visit here.
        activity.goBack();
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker leaves the parts unchanged.
        if (resultCode != Activity.RESULT_OK)
          return;

        switch (requestCode) {
          case R.string.mms_type_vcard:
            if (data != null)
              addPart("text/x-vCard", data.getData());
            break;

          case R.string.mms_type_pic:
          case R.string.mms_type_take_pic:
            if (data != null)
              addPart(MmsPartUris.resolveMimeType(data.getData(), "image/*"), data.getData());
            break;

          case R.string.mms_type_video:
          case R.string.mms_type_record_video:
            if (data != null)
              addPart(MmsPartUris.resolveMimeType(data.getData(), "video/*"), data.getData());
            break;

          case R.string.mms_type_audio:
          case R.string.mms_type_record_audio:
            if (data != null)
              addPart(MmsPartUris.resolveMimeType(data.getData(), "audio/*"), data.getData());
            break;

          case R.string.mms_type_other:
            if (data != null) {
              // For arbitrary files there is no fallback type, so an unresolved type is reported
              // aloud and the file is not attached.
              String mimeType = MmsPartUris.resolveMimeType(data.getData(), null);
              if (mimeType != null)
                addPart(mimeType, data.getData());
              else
                AppHelper.speakIfEnabled(activity.getString(R.string.add_mms_attechment_mimetype_failed));
            }
            break;
        }
      }

      @Override
      public void onCommonItemClick(ActionListItem item) {
        switch (item.itemId) {
          case R.string.mms_type_pic:
            MmsPartUris.pickImage(activity, item.itemId);
            break;

          case R.string.mms_type_take_pic:
            MmsPartUris.takePicture(activity, item.itemId);
            break;

          case R.string.mms_type_video:
            MmsPartUris.pickVideo(activity, item.itemId);
            break;

          case R.string.mms_type_record_video:
            MmsPartUris.recordVideo(activity, item.itemId, -1L);
            break;

          case R.string.mms_type_audio:
            MmsPartUris.pickAudio(activity, item.itemId);
            break;

          case R.string.mms_type_record_audio:
            MmsPartUris.recordAudio(activity, item.itemId, -1L);
            break;

          case R.string.mms_type_vcard:
            // Both validator methods return null, so an empty name is accepted and opens the
            // contact list unfiltered.
            InputDialog.show(
                activity,
                activity.getString(R.string.input_mms_vcard_prompt),
                null,
                null,
                InputType.TYPE_CLASS_TEXT,
                new DefaultInputValidator() {
                  public String getEmptyMessage() {
                    return null;
                  }
  
                  public String validate(String text) {
                    return null;
                  }
                },
                (String text) -> {
                  Intent it = new Intent(activity, ContactList.class);
                  if (!TextUtils.isEmpty(text))
                    it.putExtra("Uname", text);
                  it.putExtra("InvokeType", 14);
                  activity.startActivityForResult(it, item.itemId);
                }
            );
            break;

          case R.string.mms_type_subject:
            InputDialog.show(
                activity,
                activity.getString(R.string.input_smscontent),
                null,
                MmsComposeList.this.subject,
                InputType.TYPE_CLASS_TEXT,
                InputDialog.defaultValidator,
                (String newSubject) -> {
                  // The new subject takes effect on the next reload of the compose page, whose
                  // subject row appears only when it is non-empty.
                  subject = newSubject;
                  activity.goBack();
                }
            );
            break;

          case R.string.mms_type_other:
            MmsPartUris.pickFile(activity, item.itemId);
            break;
        }
      }

      @Override
      public void loadItems(List<CommonListItem> items) {
        items.add(new ActionListItem(R.string.mms_type_subject, activity.getString(R.string.mms_type_subject)));
        // The vCard option is hidden once any non-text part or a vCard is attached.
        if (!hasNonTextPart())
          items.add(new ActionListItem(R.string.mms_type_vcard, activity.getString(R.string.mms_type_vcard)));
        items.add(new ActionListItem(R.string.mms_type_pic, activity.getString(R.string.mms_type_pic)));
        items.add(new ActionListItem(R.string.mms_type_take_pic, activity.getString(R.string.mms_type_take_pic)));
        items.add(new ActionListItem(R.string.mms_type_video, activity.getString(R.string.mms_type_video)));
        items.add(new ActionListItem(R.string.mms_type_record_video, activity.getString(R.string.mms_type_record_video)));
        items.add(new ActionListItem(R.string.mms_type_audio, activity.getString(R.string.mms_type_audio)));
        items.add(new ActionListItem(R.string.mms_type_record_audio, activity.getString(R.string.mms_type_record_audio)));
        items.add(new ActionListItem(R.string.mms_type_other, activity.getString(R.string.mms_type_other)));
      }

      @Override
      public String getDefaultTitle() {
        return activity.getString(R.string.add_mms_attechment_s);
      }
    });
  }

  private void editRecipients() {
    pickRecipients(false);
  }

  /**
   * Builds the display form of recipients: named entries show their first field, and bare numbers
   * show the contact name if one is found, else the number. A null or empty value is returned
   * unchanged.
   */
  private String getRecipientsText() {
    if (TextUtils.isEmpty(recipients))
      return recipients;
    StringBuilder sb = new StringBuilder();
    for (String r : recipients.split(";")) {
      if (TextUtils.isEmpty(r))
        continue;
      if (sb.length() > 0)
        sb.append(", ");
      String[] ff = r.split(",");
      // Entries with a comma use their first field as the label without a contact lookup.
      if (ff.length > 1)
        sb.append(ff[0]);
      else if (ff.length == 1) {
        String phoneNumber = ff[ff.length - 1];
        String contactName = DeviceUtil.getContactName(activity, phoneNumber);
        if (!TextUtils.isEmpty(contactName))
          phoneNumber = contactName;
        sb.append(phoneNumber);
      }
    }
    return sb.toString();
  }

  /**
   * Returns true for any part whose type does not start with "text", or that is text/x-vCard.
   * Plain text parts alone give false.
   */
  private boolean hasNonTextPart() {
    for (AttachmentItem part : parts) {
      String mimeType = part.contentType;
      if (mimeType.startsWith("image"))
        return true;
      if (!mimeType.startsWith("text") || TextUtils.equals("text/x-vCard", mimeType))
        return true;
    }
    return false;
  }

  private void editBody() {
    showBodyEditor(false);
  }

  @Override
  public void onCommonItemClick(ActionListItem item) {
    switch (item.itemId) {
      case R.string.recipients:
        editRecipients();
        break;

      case R.string.edit_mms_body:
        editBody();
        break;

      case R.string.add_mms_attechment:
        addAttachment();
        break;

      case R.string.sendsmswithsim1:
        // SIM buttons map to slot 0 and 1, while the single send button passes -1 to leave the
        // subscription unset.
        send(0);
        break;

      case R.string.sendsmswithsim2:
        send(1);
        break;

      case R.string.send:
        send(-1);
        break;
    }
  }

  @Override
  public void onItemClicked(final CommonListItem item2) {
    // Rows reaching this handler are cast to AttachmentItem, so only the part rows added by
    // loadItems may be routed here.
    final AttachmentItem part = (AttachmentItem) item2;
    activity.pushPage(new ListPage(activity) {
      @Override
      public void onCommonItemClick(ActionListItem item) {
        switch (item.itemId) {
          case R.string.mms_part_check:
            part.open(activity);
            break;

          case R.string.mms_part_remove:
            ConfirmDialog.show(activity, activity.getString(R.string.mms_part_remove_confirm),
                (boolean confirmed) -> {
                  if (confirmed) {
                    // Removal takes effect immediately on the shared list, and the compose page
                    // shows it after going back.
                    parts.remove(part);
                    AppHelper.speak(activity.getString(R.string.mms_part_removed));
                    activity.goBack();
                  }
                });
            break;

          // These three commands hand the part URI to a service or activity in a separate package
          // named by class, so they depend on that package being installed.
          case R.string.mms_part_imagedesc: {
            Intent it = new Intent();
            it.setClassName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp");
            it.putExtra("ExtraCommand", "imageUriDesc");
            it.setData(part.uri);
            activity.startService(it);
            break;
          }

          case R.string.mms_part_ocr: {
            Intent it = new Intent();
            it.setClassName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp");
            it.putExtra("ExtraCommand", "imageUriOcr");
            it.setData(part.uri);
            activity.startService(it);
            break;
          }

          case R.string.mms_part_imagegpt:
            Intent it = new Intent();
            it.setClassName("com.elvator.phoneapp.kc", "com.elvator.settings.subsettings.ImageDetailRecognitionActivity");
            it.setData(part.uri);
            activity.startActivity(it);
            break;
        }
      }

      @Override
      public void loadItems(List<CommonListItem> items) {
        items.add(new ActionListItem(R.string.mms_part_check, activity.getString(R.string.mms_part_check)));
        items.add(new ActionListItem(R.string.mms_part_remove, activity.getString(R.string.mms_part_remove)));
      }

      @Override
      public String getDefaultTitle() {
        return activity.getString(R.string.mmspart_op_s);
      }
    });
  }

  @Override
  public void loadItems(List<CommonListItem> items) {
    // Row order is recipients, an optional subject, body, one row per attachment, add-attachment,
    // then send controls.
    items.add(new ActionListItem(R.string.recipients, activity.getString(R.string.recipients), getRecipientsText()));
    if (!TextUtils.isEmpty(subject))
      items.add(new ActionListItem(R.string.edit_mms_subject, activity.getString(R.string.edit_mms_subject), subject));
    items.add(new ActionListItem(R.string.edit_mms_body, activity.getString(R.string.edit_mms_body), body));
    items.addAll(parts);
    items.add(new ActionListItem(R.string.add_mms_attechment, activity.getString(R.string.add_mms_attechment)));
    // With two or more active SIMs, one send button per slot is offered. Otherwise a single button
    // sends without choosing a subscription.
    if (PhoneUtil.getActiveSimCount(activity) >= 2) {
      items.add(new ActionListItem(R.string.sendsmswithsim1, activity.getString(R.string.sendsmswithsim1)));
      items.add(new ActionListItem(R.string.sendsmswithsim2, activity.getString(R.string.sendsmswithsim2)));
    }
    else {
      items.add(new ActionListItem(R.string.send, activity.getString(R.string.send)));
    }
  }

  /**
   * Open recipients picker page directly.
   * 
   * @param editBodyAfter If true, go to message editor at once after select.
   */
  public void pickRecipients(final boolean editBodyAfter) {
    activity.pushPage(new ListPage(activity) {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
          if (requestCode == R.string.recipients) {
            // Each pick replaces the whole recipients string rather than adding to it. The contact
            // list returns it in the extra named here.
            recipients = data.getStringExtra("PhoneNumberFromContactList");
            activity.goBack();
            // goBack runs before the editor opens, so the body dialog appears over the compose
            // page rather than over the picker.
            if (editBodyAfter)
              showBodyEditor(true);
          }
        }
      }

      @Override
      public void onCommonItemClick(ActionListItem item) {
        switch (item.itemId) {
          case R.string.mms_recipients_input_tel:
            InputDialog.show(
                activity,
                activity.getString(R.string.text_phonenumber_s),
                null,
                null,
                InputType.TYPE_CLASS_PHONE,
                true,
                InputDialog.defaultValidator,
                (String phoneNumber) -> {
                  // A typed number becomes a single entry with no name, so getRecipientsText will
                  // try a contact lookup for it.
                  recipients = phoneNumber;
                  activity.goBack();
                  if (editBodyAfter)
                    showBodyEditor(true);
                }
            );
            break;

          case R.string.mms_recipients_contacts:
          {
            Intent it = new Intent(activity, ContactList.class);
            it.putExtra("InvokeType", 13);
            activity.startActivityForResult(it, R.string.recipients);
            break;
          }

          case R.string.mms_recipients_searchcontact:
            InputDialog.show(
                activity,
                activity.getString(R.string.contactselector_query_input_prompt),
                null, null,
                InputType.TYPE_CLASS_TEXT,
                InputDialog.defaultValidator,
                (String name) -> {
                    // The searched name is sent as a filter with the same request code as the
                    // plain contacts option, so both results take the path in onActivityResult.
                    Intent it = new Intent(activity, ContactList.class);
                    it.putExtra("InvokeType", 13);
                    it.putExtra("Uname", name);
                    activity.startActivityForResult(it, R.string.recipients);
                }
            );
            break;
        }
      }

      @Override
      public void loadItems(List<CommonListItem> items) {
        items.add(new ActionListItem(R.string.mms_recipients_input_tel, activity.getString(R.string.mms_recipients_input_tel)));
        items.add(new ActionListItem(R.string.mms_recipients_contacts, activity.getString(R.string.mms_recipients_contacts)));
        items.add(new ActionListItem(R.string.mms_recipients_searchcontact, activity.getString(R.string.mms_recipients_searchcontact)));
      }

      @Override
      public String getDefaultTitle() {
        return activity.getString(R.string.mms_recipients_s);
      }
      
      @Override
      public boolean hasUnsavedChanges() {
        // When the picker was opened with editBodyAfter, this check also finishes the activity
        // before returning the default answer, ending the whole compose flow.
        if (editBodyAfter)
          activity.finish();  // Cancel edit.
        return super.hasUnsavedChanges();
      }
    });
  }

  @Override
  public String getDefaultTitle() {
    return activity.getString(R.string.mms_edit_s);
  }
}
