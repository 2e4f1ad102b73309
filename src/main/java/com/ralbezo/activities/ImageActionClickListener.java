/*
 * Handles the choice made in one message's image menu. Item 0 views the image, item 1 calls
 * addImageAttachments and clears both image URIs, and item 2 decodes the image and inserts it into
 * the device gallery. Items 1 and 2 then store the message through refreshCounter and redraw the
 * list; any other item does nothing.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ralbezo.adapters.MessageAdapter;
import com.ralbezo.contacts.messages.RalbezoMessage;

class ImageActionClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;
    private final RalbezoMessage attachment;

    ImageActionClickListener(ConversationActivity activity, RalbezoMessage attachment) {
        this.activity = activity;
        this.attachment = attachment;
    }

    public void onClick(DialogInterface dialog, int item) {
        // The dialog closes before any branch runs, so it is gone even if an action fails.
        dialog.dismiss();
        switch (item) {
            case 0:
                activity.viewImage(Uri.parse(attachment.imageUri));
                break;
            case 1:
                attachment.addImageAttachments();
                attachment.imageUri = null;
                attachment.imageThumbsUri = null;
                activity.refreshCounter().updateMessage(attachment);
                ((MessageAdapter) activity.messagesList.getAdapter()).notifyDataSetChanged();
                break;
            case 2:
                Bitmap image = null;

                try {
                    image = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(Uri.parse(attachment.imageUri)));
                    attachment.addImageAttachment();
                } catch (Exception ex) {
                    Log.e(ConversationActivity.TAG, "Failed to save image in gallery");
                }

                if (image != null) {
                    // insertImage returns the new content URI string. It replaces the message's
                    // URI before the media scanner is given that URI's file path.
                    attachment.imageUri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, attachment.getImageFileName(), null);
                    new MediaScanClient(activity, activity.getImagePath(Uri.parse(attachment.imageUri)), "image/jpeg");
                    activity.refreshCounter().updateMessage(attachment);
                    ((MessageAdapter) activity.messagesList.getAdapter()).notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
