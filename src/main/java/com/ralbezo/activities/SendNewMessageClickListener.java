package com.ralbezo.activities;

import android.content.DialogInterface;

class SendNewMessageClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    SendNewMessageClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes before sending. viralPopup must be set before this dialog is shown.
        dialog.dismiss();
        InviteFriendsSmsSender inviteFriendsSmsSender = new InviteFriendsSmsSender(activity);
        inviteFriendsSmsSender.sendInvites(activity.viralPopup.getDefaultText(), activity.viralPopup.getPartCount());
    }
}
