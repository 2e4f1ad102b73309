/*
 * Handles a pick in the image source dialog. The current attachment is reset first, then item 0
 * opens the camera and any other item opens the gallery picker.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class ImageAttachmentDialogListener implements DialogInterface.OnClickListener
{
    final ImageAttachmentActivity activity;
    
    ImageAttachmentDialogListener(final ImageAttachmentActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialogInterface, int itemId)
    {
        activity.onAttachmentReset();
        if(itemId == 0)
        {
            activity.launchCamera();
        }
        else
        {
            activity.launchGalleryPicker();
        }
    }
}
