/*
 * Scrolls ConversationActivity's message list to its last row by selecting count minus one; for
 * example, 20 rows select index 19.
 */
package com.ralbezo.activities;

class ConversationScrollToEndRunnable implements Runnable {
	final ConversationActivity conversationActivity;
	ConversationScrollToEndRunnable(ConversationActivity conversationActivity)
	{
		this.conversationActivity = conversationActivity;
	}
	public void run() 
	{
		conversationActivity.messagesList.setSelection(conversationActivity.messagesList.getCount() - 1);
	}

}
