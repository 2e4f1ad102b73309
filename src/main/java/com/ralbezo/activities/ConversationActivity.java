/*
 * Shows one SMS conversation thread: it fills a ListView through MessageAdapter and lets the user
 * reply, resend, forward, delete or copy a message, call the contact, or start a message download
 * through RalbezoSMSReceiver. When the "as" preference is 100 it builds the full screen. With any
 * other value it opens TempSMSPopup with the first message and finishes. Loading, reloading and
 * image preparation run as background tasks. Their results, and most dialogs, reach the UI as
 * integer message codes posted to handler9. Menu item ids and dialog ids are plain integers shared
 * by the menu builders, onMenuItemSelected, onCreateDialog and onPrepareDialog. While the screen
 * is paused, incoming messages and polls only set flags, and onResume replays them.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.ralbezo.R;
import com.ralbezo.adapters.MessageAdapter;
import com.ralbezo.broadcastrcv.ConversationEventReceiver;
import com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver;
import com.ralbezo.customviews.SmsTextEditText;
import com.ralbezo.error.MessageException;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.manager.PhoneSmsApiFactory;
import com.ralbezo.model.Recipient;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.RalbezoSMSReceiver;
import com.ralbezo.util.ContactManager;
import com.ralbezo.util.ContactsHelper;
import com.ralbezo.util.RatingPrompt;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Fields used here but not declared here come from the SendMessageActivity hierarchy. These
 * include messageText, currentService, typeSelected, queuedCount, viralPopup and uiHandler.
 */
public class ConversationActivity extends SendMessageActivity {

	/**
	 * Set from the "conversationContact" extra or from the conversation text. It is handed to the
	 * adapter, and setupContactBadge uses it as a phone value when the recipient number is -1.
	 */
	private String contactName;
	Conversation conversation;
	/**
	 * Raw list shared with the adapter. Context-menu handlers index it by list position, and
	 * onSendCompleteText and putString append to it.
	 */
	ArrayList messages;
	ListView messagesList;
	MessageAdapter adapter;
	  
	Notification notification;
	
	private int screenHeight2;
	/**
	 * Filled by readScreenMetrics in onStart. prepareMessages sends this width to
	 * RalbezoSMSReceiver as "screenWidth".
	 */
	private int screenWidth2;
	

	/**
	 * Text for dialogs 7, 11, 12 and 13. Callers set it before showing the dialog or posting the
	 * handler message.
	 */
	private String dialogMessage2;
	

	/**
	 * Text for dialog 10. finishWithResult sets it when the result has a cost.
	 */
	private String resultMessage = null;
	
	/**
	 * -1 means no row is chosen. Context item 7 stores the long-pressed position here before
	 * showing the delete confirmation, dialog 8.
	 */
	int selectedPosition = -1;
	
	
	/**
	 * Random id for this screen instance. getUpdateTime returns it, and onDestroy and putInt pass
	 * it to ReceivedSMSBroadcastReceiver.removeListener.
	 */
	private long instanceId = new Random().nextLong();
	
	
	static final String TAG = ConversationActivity.class.getName();
	
	
	/**
	 * Takes the message codes 10 to 18 posted from callbacks and tasks. Calling sendMessage on
	 * this handler makes it the target, even for messages obtained from uiHandler.
	 */
	Handler handler9 = new ConversationHandler(this);
	public boolean reloadNeeded = false;
	protected int maxMessages = 20;
	/**
	 * True only when the screen was opened by a VIEW intent that named a thread id.
	 */
	boolean fromViewAction = false;
	/** Base64 image of the message being resent, set by ConversationImageLoader. */
	String imageData;
	
	
	/**
	 * True between onPause and the next onStart or onResume. isLastMessage and putString read it
	 * to decide whether to act now or defer.
	 */
	private boolean paused = false;
	/**
	 * Set by putString when a matching message arrives while paused. onResume then runs the reload
	 * and clears the flag.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Set to true in setupAdsLayout when the "cb" preference is 0.
	 */
	private boolean adsEnabled = false;
	
	/**
	 * Set by isLastMessage while paused. onResume then posts the deferred code 10 and clears the
	 * flag.
	 */
	private boolean pendingPoll = false;

	
	/**
	 * The recipient comes from the conversation, so the inherited contact picker is switched off.
	 */
	public ConversationActivity() {
		super(R.layout.conversation_screen, R.string.app_name);
		this.contactPickerDisabled = true;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean showDraft = false;
		
		// with any other app status only the message popup is shown
		if (PreferenceStore.getInt(this, "as", 0) == 100){
			// Ads are configured before the intent is read, so the ad view is ready in full mode
			// whatever the intent carries.
			setupAdsLayout();
			Intent intent =  getIntent();
			Bundle extras = intent.getExtras();
			String action = intent.getAction();
			// For a VIEW intent the thread id is the last path segment of the data string. For
			// example, "x/42" gives tmp "42" and thread 42.
			if (action != null && action.equals("android.intent.action.VIEW")) {
				
				Intent intent2 =  getIntent();
				if(intent2 == null)
					return;
				
				String dataString = intent2.getDataString();
				if(dataString == null)
					return;
				
				String tmp = dataString.substring(dataString.lastIndexOf("/") + 1, dataString.length());
				
				// Integer.valueOf throws NumberFormatException if that segment is not numeric; such
				// a URI names no thread, so the screen closes.
				int threadId;
				try {
					threadId = Integer.valueOf(tmp).intValue();
				} catch (NumberFormatException e) {
					Log.e(TAG, "no thread id in " + dataString, e);
					finish();
					return;
				}
				// The conversation for that thread comes from PhoneSmsApiFactory. Its display text
				// also becomes the contact name.
				this.conversation = PhoneSmsApiFactory.getInstance(this).getConversation(threadId);
				this.contactName = this.conversation.getConversationText(this);
				fromViewAction = true;
				
			} else if (extras != null){
				
			this.contactName = extras.getString("conversationContact");
			
			
			// Otherwise the caller passes the conversation itself as a serializable extra, as
			// openConversation does.
			this.conversation = (Conversation)extras.getSerializable("conversation");
				
				// A draft moved out of the database by openConversation is placed back into the
				// input field.
				if(extras.containsKey("draftText")){
					messageText.setText(extras.getString("draftText"));
					showDraft = true;
				}
			if(extras.containsKey("notification")){
				this.notification = (Notification) extras.get("notification");
					
					// The conversation row is removed only when both a draft and a notification
					// were passed in.
					if (showDraft){
					
						this.refreshCounter().removeConversation(this.conversation);
					}
			}
			}
			
			
			
			// The badge, adapter and title below all read the conversation chosen by one of the
			// branches above.
			setupContactBadge();
			
			
			
			this.messagesList = ((ListView)findViewById(R.id.messagesList));
			this.messages = new ArrayList();
			
			// The adapter wraps the same list object that the loader task and the send callbacks
			// fill later.
			this.adapter = new MessageAdapter(this, R.layout.message_in_conversation, this.messages, this.contactName);
			
			this.messagesList.setAdapter(this.adapter);
			
			// Loading is asynchronous, so the list starts empty and fills when
			// ConversationLoadTask completes.
			loadMessages(true);
			
			Button sendMessageButton = (Button)findViewById(R.id.sendMessageButton);
			
			sendMessageButton.setOnClickListener(new ConversationButtonClickListener(this));
			// A recipient number of 0 leaves nothing to send to, so the send button is hidden.
			if (this.conversation.recipientPhone == 0L) {
			  sendMessageButton.setVisibility(View.GONE);
			}
			else {
				// If formatting throws, this vector stays empty and only the prefix-less form
				// below can match.
				Vector numbers = new Vector(1);
				
				try {
					
					numbers.add(Util.formatNumber(this, conversation.recipientPhone + ""));
					
					} catch (Exception e) { }
					
					Vector noPrefixNumbers = new Vector(1);
					
					// The prefix removed comes from the "dp" preference, with "0039" used when
					// that preference is unset.
					noPrefixNumbers.add(Util.removePrefix(Util.toDialableNumber(conversation.recipientPhone+""), PreferenceStore.getString(this, "dp", "0039")));
					
					// The formatted number is tried first. When either form matches a service, that
					// service's SMS type is selected.
					Recipient found = findServiceByName(numbers);
			
				if (found == null){
					
					found = findServiceByName(noPrefixNumbers);
				
					if (found!=null)
						selectType(found.getType());
				}
				else{
					
					this.selectType(found.getType());
					
				}
			}
			
			// Long presses on a message open the menu built in onCreateContextMenu.
			registerForContextMenu(this.messagesList);
			
			// Registers this screen for incoming SMS callbacks. The matching removal happens in
			// onDestroy and in putInt.
			ReceivedSMSBroadcastReceiver.registerListener(this);
			
			setTitleText(this.conversation.getConversationText(this));
			
			// When the conversation cannot be replied to, the whole bottom input panel is hidden.
			if (!conversation.canReply) {
			  LinearLayout bottomPanel = (LinearLayout)findViewById(R.id.bottom_panel);
			  bottomPanel.setVisibility(View.GONE);
			}
		}
		else{
			try{
				
				if (getIntent() != null){
					Intent intent =  getIntent();
					if(intent == null)
						return;
					
					String dataString = intent.getDataString();
					if(dataString == null)
						return;
					
					String tmp = dataString.substring(dataString.lastIndexOf("/") + 1, dataString.length());
					
					// Here a non-numeric segment throws inside the try. The catch below logs it,
					// and finish still runs.
					this.conversation = PhoneSmsApiFactory.getInstance(this).getConversation(Integer.valueOf(tmp).intValue());
					this.contactName = this.conversation.getConversationText(this);
					
					 
					
	// Only the first returned message is shown. An empty list throws, and the catch below logs
	// that as well.
	List messages3 = ContactManager.getInstance(this).getNumbers(this.conversation, 1);
		 RalbezoMessage msg = (RalbezoMessage) messages3.get(0);
		 
		 Intent temp_sms_popup = new Intent(this, TempSMSPopup.class);
		 
		 temp_sms_popup.putExtra("contact", msg.sender2);
			
		 temp_sms_popup.putExtra("textToShow", msg.text);
		 
		 
		 
		 startActivity(temp_sms_popup);
		 
				}
				
			
			}
			catch(Exception ex){Log.e(TAG, "error starting temp SMS activity", ex);}
		
		// Reached after the popup starts or after any logged exception, so this screen closes in
		// popup mode. The early returns above skip it.
		finish();
		}
	}

	

	/**
	 * Contact lookup for the badge tries the photo URI first, then the dialable recipient number,
	 * and finally the contact name when the number is -1.
	 */
	private void setupContactBadge() {
		QuickContactBadge badge = (QuickContactBadge) findViewById(R.id.badge_small);
		
		Uri photoUri = this.conversation.getPhotoUri(this);
		
		if(photoUri  != null)
			badge.assignContactUri(photoUri);
		else if(conversation.recipientPhone != -1L)
			badge.assignContactFromPhone(Util.toDialableNumber(String.valueOf(conversation.recipientPhone)), true);
		else
			badge.assignContactFromPhone(this.contactName, true);
		
		Bitmap photo = this.conversation.getPhoto(this);
		
		// The photo is drawn with corners rounded by radius 5 before it is set on the badge.
		badge.setImageBitmap(Util.roundCorners(photo, 5));
	}
	
	/**
	 * Removes the listener by instance id. Any exception is ignored so that destruction continues.
	 */
	@Override
	protected void onDestroy() { super.onDestroy();
		try{
			ReceivedSMSBroadcastReceiver.removeListener(this.getUpdateTime());
		}
		catch (Exception e) { }
	}
	
	@Override
	protected void onPause() {
		// The flag is set before super.onPause. Callbacks arriving from this point on are deferred
		// instead of touching the UI.
		paused = true;
		super.onPause();
	}
	
	/**
	 * The service spinner is reset to entry 0 and hidden, because the conversation already fixes
	 * the recipient.
	 */
	@Override
	protected void inflateAttachmentView(){
		Spinner spinner = (Spinner) findViewById(R.id.svcSpinner);
		spinner.setSelection(0, true);
		spinner.setVisibility(View.GONE);	
	}

	/**
	 * Reuses or creates the destinations vector and puts exactly one number in it. When no SMS
	 * type was selected, the raw number gets a "+": recipientPhone 12345 becomes "+12345". When a
	 * type was selected, the dialable form is used. Any exception leaves an empty vector.
	 */
	@Override
	protected void parseDestinations(){
		try {
			if(destinations != null)
				destinations.removeAllElements();
			else
				destinations = new Vector(1);
				
			if(!this.typeSelected) {  
			
			
					destinations.add("+"+this.conversation.recipientPhone);
			}
			else{
				
					destinations.add(Util.toDialableNumber( this.conversation.recipientPhone+""));
				
			}
			
			
		   
		} catch (Exception e) {		
			destinations = new Vector(0);
		}	
	}

	/**
	 * Each call starts a new ConversationLoadTask. showProgress is passed on to it, and onCreate
	 * passes true.
	 */
	public void loadMessages(boolean showProgress) {
		  new ConversationLoadTask(this, showProgress).execute(new Void[0]);
	}

	/**
	 * Screen metrics are re-read on every start, so the width sent by prepareMessages follows the
	 * current orientation.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		paused = false;
		
		readScreenMetrics();
	}
	
	/**
	 * Ids used: 1 change type, 300 attach, 2 delete thread, 5 display options, 3 download, 4 call.
	 * onPrepareOptionsMenu rebuilds the same menu with extra conditions.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(this.conversation!=null && !typeSelected && this.conversation.canReply){
			MenuItem itemChangeType = menu.add(0, 1, 0, R.string.change_sms_type);
			itemChangeType.setIcon(R.drawable.ic_menu_agenda);
		}
		
		MenuItem itemAttach = menu.add(0, 300, 0, R.string.attach);
		itemAttach.setIcon(R.drawable.ic_dialog_attach);
		
		
		MenuItem itemReset = menu.add(0, 2, 0, R.string.delete_thread);
		itemReset.setIcon(R.drawable.ic_menu_delete);
		
		MenuItem menuDisplay = menu.add(0, 5, 0, R.string.conversation_display_options_label);
		menuDisplay.setIcon(R.drawable.ic_menu_preferences);
	
		MenuItem itemDwn = menu.add(0, 3, 0, R.string.donwload_ralbezo_in);
		itemDwn.setIcon(R.drawable.download);
		
		
		if(this.conversation!=null && this.conversation.canReply){
			MenuItem itemCall = menu.add(0, 4, 0, R.string.call_contact);
			itemCall.setIcon(R.drawable.ic_menu_call);
		}
		
	
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it opens, so items added in
		// onCreateOptionsMenu never stay.
		menu.clear();
		if(!typeSelected && this.conversation!=null && this.conversation.canReply){
			MenuItem itemChangeType = menu.add(0, 1, 0, R.string.change_sms_type);
			itemChangeType.setIcon(R.drawable.ic_menu_agenda);
		}
		
		// Attach is offered only for accounts of type 4, the same type for which resendMessage
		// prepares an image.
		if(currentService.accountType==4){ 
			MenuItem itemAttach = menu.add(0, 300, 0, R.string.attach);
			itemAttach.setIcon(R.drawable.ic_dialog_attach);
		}
		
		MenuItem itemReset = menu.add(0, 2, 0, R.string.delete_thread);
		itemReset.setIcon(R.drawable.ic_menu_delete);
		
		MenuItem menuDisplay = menu.add(0, 5, 0, R.string.conversation_display_options_label);
		menuDisplay.setIcon(R.drawable.ic_menu_preferences);


		// Download is offered only while ContinueConnectionManagerService reports no started
		// connection.
		if (!ContinueConnectionManagerService.isConnectionStarted(this)) {	
		 MenuItem itemDwn = menu.add(0, 3, 0, R.string.donwload_ralbezo_in);
		 itemDwn.setIcon(R.drawable.download);
		}
		 
		if(this.conversation!=null && this.conversation.canReply){
			MenuItem itemCall = menu.add(0, 4, 0, R.string.call_contact);
			itemCall.setIcon(R.drawable.ic_menu_call);
		}
		
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
		// Key code 5 is KeyEvent.KEYCODE_CALL. It calls the recipient as menu item 4 does and
		// consumes the event.
		case 5:
			{	
			updateCounter(Util.toDialableNumber(String.valueOf(this.conversation.recipientPhone)));
			return true;
			}
		
	
		// finish is called, then the break falls through to the superclass key handling.
		case KeyEvent.KEYCODE_BACK:{
			// the default key handling still runs after finishing
			finish();
			break;
		}
		
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		
	
		
	    // This override replaces the framework dispatch, so context-menu ids 6 to 9 arrive here as
	    // well. Ids 15 and 16 are handled here but are not added by the menus built in this class.
	    switch (item.getItemId()) {
	    
	    case 1:{
    		openServiceSpinner();
    	return true;
    	}
	    
    case 2:{
    	showDialog(6);
    	return true;
    	}
    	
	    case 3:{
	    	
	    	// When the connection service already runs, dialog 7 shows an info text instead of
	    	// starting a second download.
	    	if (ContinueConnectionManagerService.isConnectionStarted(this)){
	    		//mostra messaggio che demone è già attivo
	    		dialogMessage2 = getString(R.string.ralbezo_in_demon_active_msg);
	    		showDialog(7);
	    	}
	    	else{
	    	prepareMessages();
	    	}
	    	return true;
	    	}
	    case 300:{
    		
	    	showSourceChooser();
	    	return true;
	    	
	    }
	    
	    case 4:
	    {
	    	
	    	updateCounter(Util.toDialableNumber(String.valueOf(this.conversation.recipientPhone)));
	    	return true;
	    }
	    case 15:{
	    	
	    	showTemplateChooser();
			return true;
	    	
	    }
	    case 16:{
	    	
	    	showDialog(47);
	    	return true;
	    	
	    }
	    // Forward opens a new SendMessageActivity with the message text and closes this
	    // conversation.
	    case 6:{
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    	
	         RalbezoMessage selectedMessage = (RalbezoMessage) this.messages.get(info.position);
	         Intent intent = new Intent(this,SendMessageActivity.class);
	          
	         if(selectedMessage!=null){
	        	 
	        	 intent.putExtra("msgText", selectedMessage.text);
	        	 
	         }
	         startActivity(intent);
	         finish();
	    	 return true;
	    }
	    	
	    case 7:{
	    	this.selectedPosition = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
	    	showDialog(8);
	    	 return true;
	    }
	    // Copies the message text to the clipboard through android.text.ClipboardManager.
	    case 8:{
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        	
	         RalbezoMessage selectedMessage = (RalbezoMessage) this.messages.get(info.position);
	         ClipboardManager clipboard = (ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);
	 			clipboard.setText(selectedMessage.text);   
	 			
	 			
	    	 return true;
	    }
	    // Retry is offered in the context menu only for messages of type 3.
	    case 9:{
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    	
	         
	    	resendMessage((RalbezoMessage) this.messages.get(info.position));
	    	 return true;
	    }
	    case 5:{
	    	showDialog(19);
		    return true;
		    	
		    	}
	     
	        }  
	        // Ids not listed here are reported as unhandled.
	        return false;
	    }
	 
	/**
	 * Dismisses progress and shows the server error. When the send was a resend, draftPending is
	 * true, so the draft is not saved and the typed text is kept.
	 */
	@Override
	protected void onSendComplete(ServerResponse serverResponse){
		dismissProgress();
		this.showNotSentToast(serverResponse.getErrorMessage((String[])null));
		
		
		if (!draftPending){
			saveDraft(true);
			
			isLastMessage();
			clearMessageText();
			
		}
	}
	
	@Override
	protected void showNotSentToast(String serviceType) {
		// Example: the not-sent string, a space and serviceType, joined into dialogMessage before
		// showErrorDialog runs.
		this.dialogMessage = new StringBuffer().append(getString(R.string.send_message_sms_no_sent)).append(" ").append(serviceType).toString();
		showErrorDialog();
	}
	
	/**
	 * The field is looked up again if it is null, so clearing works even before the inherited
	 * layout code has set it.
	 */
	private void clearMessageText(){
		if(messageText == null)
			messageText = (SmsTextEditText)findViewById(R.id.messageText);
		
		messageText.setText("");
	}
	
	
	@Override
	protected void onAfterSend(){
		// Queues the code 10 poll, or defers it while paused, before the inherited after-send
		// steps run.
		isLastMessage();
		super.onAfterSend();
	}
	
	/**
	 * Rebuilds the sending state for a single stored message. The account comes from its
	 * accountId, the service info from the account type, and the send index, mode and array are
	 * reset to that one message. The sent receiver is registered before any send starts. For a
	 * type-4 account with an image URI, the image is prepared first by ConversationImageLoader,
	 * which sets imageData. In every other case sendNextMessage runs at once.
	 */
	private void resendMessage(RalbezoMessage message){
		Log.d(TAG, "startResend of message: " + message);
		// Marks the send as a resend, so onSendComplete will not save a draft or clear the input.
		draftPending = true;
		currentService = refreshCounter().getAccount((int) message.accountId);
		message.account = currentService;
		message.phoneNumber = Util.cleanNumber(message.phoneNumber);
		message.body = "g";
		currentServiceInfo = refreshCounter().getService(currentService.accountType);
		
		
			
			
				this.currentMessageIndex = 0;
				this.multipleSend = false;
				this.messagesToSend = new RalbezoMessage[]{message};
				registerSentReceiver();
					
				if(currentService.accountType == 4 && !Util.isEmpty(message.imageUri)){
					this.showProgress(getString(R.string.image_preparing));
					showSubtitle(message.imageUri);
				}
				else{
					sendNextMessage();
				}
	}

	
	
	private void showSubtitle(String _imageUri){
		// The image loader runs on the shared TaskExecutor instead of the UI thread.
		ConversationImageLoader task = new ConversationImageLoader(this, _imageUri);		
		TaskExecutor.getInstance().execute(task);	
	}
	
	
	final void prepareMessages(){
		
		Intent intent = new Intent(this, RalbezoSMSReceiver.class);
		// The download runs as a service call of type 2 with the screen width and all contacts.
		// Progress stays up until setFlag or putInt for type 2 dismisses it.
		intent.putExtra("isPolling", false);
		intent.putExtra("screenWidth", screenWidth2);
		intent.putExtra("type", 2);
		intent.putExtra("ralbezoContacts", refreshCounter().getAllContacts());
		startService(intent);
		// Progress is shown after the service starts. It stays up until setFlag or putInt for type
		// 2 dismisses it.
		showProgress(getString(R.string.ralbezo_in_dwnld_msg));
	}


	
	
	/**
	 * Places a phone call to the number through ACTION_CALL. The call needs the CALL_PHONE
	 * permission.
	 */
	private void updateCounter(String phoneNumber){
	
	    Intent callIntent = new Intent(Intent.ACTION_CALL);
	    
	    callIntent.setData(countGsmChars(phoneNumber));
	            
			startActivity(callIntent); 
		
	}
	
	/**
	 * Prefers the number that ContactsHelper finds for the input. Example: when findPhoneNumber
	 * returns null for "12345", the result is "tel:12345".
	 */
	private Uri countGsmChars(String phoneNumber) {
		
		String helpPhoneNumber = ContactsHelper.findPhoneNumber(this, phoneNumber);
		if (helpPhoneNumber != null)
			return Uri.parse("tel:" + helpPhoneNumber);
		else
			return Uri.parse("tel:" + phoneNumber);

	}
	
	@Override
	public  void onSendCompleteText(ServerResponse serverResponse){
		
		// The inherited handling runs first. Then the sent message, messagesToSend[0], is appended
		// to the visible list.
		super.onSendCompleteText(serverResponse);
		
		activityResultPending = true;
		
		messages.add(messagesToSend[0]);
		// Codes 11 and 13 are posted in this order. The scroll is posted to the list view, so it
		// runs after the handler has updated the list.
		Message completeMsg = handler9.obtainMessage(11);
		handler9.sendMessage(completeMsg);
				
		
	Message msg = handler9.obtainMessage(13);
	
	handler9.sendMessage(msg);
	messagesList.post(new ConversationScrollToEndRunnable(this));
	
		
		
		// With a viral popup, codes 15 or 16 follow. Without one, code 17 is posted.
		if(viralPopup!=null){
			initAddButton();
		}
		else{
			openServiceConfig();
		}
		
	}
	
	

	private void openServiceConfig() {
		Message msg = this.handler9.obtainMessage(17);
		this.handler9.sendMessage(msg);

	}
	
	/**
	 * Shows the rating dialog only when RatingPrompt decides to prompt, and does nothing else.
	 */
	final void chooseSenderAndSend(){
			
			RatingPrompt ratingPrompt = new RatingPrompt(this);	
			
			
			
			if(ratingPrompt.shouldPrompt()){
				ratingPrompt.showDialog();
				}
			
	}


	
	
	/**
	 * The popup's type decides the code: 15 when isValidType is true, 16 otherwise.
	 */
	protected void initAddButton(){
		Message msg = null;
		if (this.viralPopup.isValidType())
			msg = this.handler9.obtainMessage(15);
		 else
			 msg = this.handler9.obtainMessage(16);
		this.handler9.sendMessage(msg);
	}
	
	/**
	 * Runs the same post-send prompt logic as openSmsTypeHelp.
	 */
	final void startSmsPolling(){
		openSmsTypeHelp();
	}
		
	/**
	 * Context items are handled in onMenuItemSelected, so this hook reports them as unhandled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem){
		return false;
		
	}
	
	
	
	
	
	final void startServicesUpdater() {
		// Broadcasts the conversation with update action 0 to "com.ralbezo.CONVERSATION_UPDATE"
		// receivers.
		Intent intent = new Intent("com.ralbezo.CONVERSATION_UPDATE");
		intent.putExtra("conversation", this.conversation);
		intent.putExtra("conversationUpdateAction", 0);
		sendBroadcast(intent);
	}
	
	
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because the context menu is registered only on the messages ListView.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		if (v.getId() == R.id.messagesList) {
			menu.setHeaderTitle(R.string.message_options);		
			// Retry (9) is added only for messages of type 3. Forward (6), delete (7) and copy (8)
			// are always added.
			RalbezoMessage selectedMessage = (RalbezoMessage) this.messages.get((int)info.id);
			if(selectedMessage.msgType == 3)
				menu.add(0, 9, 0, getString(R.string.message_retry_send));
			menu.add(0, 6, 0,  getString(R.string.forward));
			menu.add(0, 7, 0,  getString(R.string.delete));
			menu.add(0, 8, 0,  getString(R.string.copy_msg_text));
	}
	}

	
	/**
	 * Android creates each dialog id once and then reuses it. Texts that can change are therefore
	 * set again in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		
		switch(id) {
		case 0:
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
			errorBuilder.setTitle(R.string.error);
			errorBuilder.setMessage(dialogMessage);
			dialog = createDialog(errorBuilder);
			break;
		    
		// Confirms deletion of the whole thread. OK goes to ConversationLeaveListener.
		case 6:
			AlertDialog.Builder resetUserBuilder = new AlertDialog.Builder(this);
			resetUserBuilder.setTitle(R.string.warning);
			resetUserBuilder.setMessage(getString(R.string.delete_thread_conf));
			resetUserBuilder.setPositiveButton(getString(R.string.ok), new ConversationLeaveListener(this));
			resetUserBuilder.setNegativeButton(getString(R.string.cancel), new ConversationNeutralClickListener(this));
			dialog = resetUserBuilder.create();		    	 
			break;
		
			
		case 7:
			AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
			messageBuilder.setTitle(R.string.info);
			
			messageBuilder.setMessage(dialogMessage2);
			dialog = createDialog(messageBuilder);
			break;
			
		// Confirms deletion of the message at selectedPosition.
		case 8:
			AlertDialog.Builder deleteMessageBuilder = new AlertDialog.Builder(this);
			deleteMessageBuilder.setTitle(R.string.warning);
			deleteMessageBuilder.setMessage(getString(R.string.delete_message_conf));
			deleteMessageBuilder.setPositiveButton(getString(R.string.ok), new ConversationDeleteMessageListener(this));
			deleteMessageBuilder.setNegativeButton(getString(R.string.cancel), new ConversationCancelClickListener(this));
			dialog = deleteMessageBuilder.create();		    	 
			break;
			
			// Shows resultMessage. Cancelling it goes to ConversationCancelListener.
			case 10:
			AlertDialog.Builder errorBuilder2 = new AlertDialog.Builder(this);
			errorBuilder2.setTitle(R.string.info);
			errorBuilder2.setMessage(resultMessage);
			errorBuilder2.setOnCancelListener(new ConversationCancelListener(this));
			dialog = createDialog(errorBuilder2);
			break;
			
		case 11:
			AlertDialog.Builder messageBuilder2 = new AlertDialog.Builder(this);
			messageBuilder2.setTitle(R.string.info);
			messageBuilder2.setMessage(dialogMessage2);
			messageBuilder2.setOnCancelListener(new CancelDismissListener(this));
			dialog = createDialog(messageBuilder2);
			break;
		case 12:{
			AlertDialog.Builder messageBuilder3 = new AlertDialog.Builder(this);
			messageBuilder3.setTitle(R.string.info);
			messageBuilder3.setMessage(dialogMessage2);
			// Yes and No lead to separate listeners, and cancelling has a third listener.
			messageBuilder3.setPositiveButton(getString(R.string.yes), new FinishWithResultClickListener(this));
			messageBuilder3.setNegativeButton(getString(R.string.no), new CancelActionClickListener(this));
			messageBuilder3.setOnCancelListener(new CancelListener(this));
			dialog = messageBuilder3.create();
			break;
			}
		case 13:{
			AlertDialog.Builder messageBuilder4 = new AlertDialog.Builder(this);
			messageBuilder4.setTitle(R.string.info);
			messageBuilder4.setMessage(dialogMessage2);
			messageBuilder4.setPositiveButton(getString(R.string.ok), new SaveAndFinishClickListener(this));
			messageBuilder4.setNegativeButton(getString(R.string.exit), new FinishResultClickListener(this));
			messageBuilder4.setOnCancelListener(new CancelWithResultListener(this));
			dialog = messageBuilder4.create();
			break;
			}
		case 14:{
			AlertDialog.Builder suggestionBuilder = new AlertDialog.Builder(this);
			suggestionBuilder.setTitle(R.string.important);
			// Both suggestion dialogs take their text from viralPopup, which must be set before 14
			// or 15 is shown.
			suggestionBuilder.setMessage(this.viralPopup.getFormattedText());
			suggestionBuilder.setPositiveButton(R.string.yes, new SendNewMessageClickListener(this));
			suggestionBuilder.setNegativeButton(R.string.no, new DismissDialogClickListener2(this));
			dialog = suggestionBuilder.create();
			
			break;
			
			}
		case 15:{
			AlertDialog.Builder suggestionBuilder = new AlertDialog.Builder(this);
			suggestionBuilder.setTitle(R.string.important);
			suggestionBuilder.setMessage(this.viralPopup.getFormattedText());
			
			suggestionBuilder.setNeutralButton(R.string.ok, new DismissPromptClickListener(this));
			dialog = suggestionBuilder.create();

			break;
			
			}
		
		case 16:{
			
			AlertDialog.Builder oneMessageBuilder = new AlertDialog.Builder(this);
			oneMessageBuilder.setTitle(R.string.info);
			oneMessageBuilder.setMessage(R.string.one_new_message);
			oneMessageBuilder.setPositiveButton(R.string.open, new ConfirmExitClickListener(this));
			oneMessageBuilder.setNegativeButton(R.string.back, new DismissAndResetListener(this));
			dialog = oneMessageBuilder.create();
			break;
		}
		
		case 17:{
			
			AlertDialog.Builder messageBuilder3 = new AlertDialog.Builder(this);
			messageBuilder3.setTitle(R.string.info);
			
			
			// The count shown is queuedCount, read when the dialog is created and again in
			// onPrepareDialog.
			messageBuilder3.setMessage(this.getString(R.string.many_new_message, queuedCount));
			messageBuilder3.setNeutralButton(R.string.ok, new ResetCounterClickListener(this));
			dialog = messageBuilder3.create();
			
						
			break;
			
		}
		
		case 18:{
			
			AlertDialog.Builder messageBuilder3 = new AlertDialog.Builder(this);
			messageBuilder3.setTitle(R.string.info);
			messageBuilder3.setMessage(this.getString(R.string.messages_pending_download_question, queuedCount));
			
			messageBuilder3.setPositiveButton(R.string.yes, new ResetRefreshClickListener(this));
			messageBuilder3.setNegativeButton(R.string.no, new DismissRefreshClickListener(this));
			dialog = messageBuilder3.create();
						
			break;
			
		}
		
		case 19:{
			AlertDialog.Builder smsDisplayOptionBuilder = new AlertDialog.Builder(this);
			
			smsDisplayOptionBuilder.setTitle(R.string.conversation_display_options_label);
			smsDisplayOptionBuilder.setCancelable(true);
			
			// Each entry of the display-options array goes to DialogSizeLimitClickListener.
			smsDisplayOptionBuilder.setItems(R.array.conversation_display_options_items, new DialogSizeLimitClickListener(this));
	
			dialog = smsDisplayOptionBuilder.create();
			
			break;
		}
		
		
				
		default:
			// Ids not handled here, including 0-based inherited ones not listed, go to the
			// superclass.
			dialog = super.onCreateDialog(id);
			break;
		}
		
		
		return dialog;
	}
	
	
	/**
	 * Picks the dialog id for the queued-message count and sends it in arg1 of code 18. A count of
	 * 1 gives 16, 2 to 14 give 17, and 15 or more give 18. For example, queuedCount 7 gives arg1
	 * 17. A count of 0 or less sends nothing.
	 */
	final void updateServiceCredits(){
        if (queuedCount == 1){
         Message msg16 = handler9.obtainMessage(18);
        msg16.arg1 = 16;
        handler9.sendMessage(msg16);
          return;
        }else if (queuedCount > 1 && queuedCount < 15){
        	 Message msg16 = handler9.obtainMessage(18);
        	 msg16.arg1 = 17;
        	 handler9.sendMessage(msg16);
        	 
        }else if (queuedCount >= 15){
        	Message msg16 = handler9.obtainMessage(18);
        	msg16.arg1 = 18;
        	handler9.sendMessage(msg16);
        	
        }

       
    }

    /**
     * True only when at least one message is queued.
     */
    private boolean checkServiceReset(){
    
    	return queuedCount > 0;
    
    }
    
    
    
    
    /**
     * In this screen, focusing the input closes the activity.
     */
    protected void focusMessageText(){
    	finish();
    }
	
	/**
	 * Id 19 is missing here because its list of items never changes.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		case 0:
			((AlertDialog)dialog).setMessage(dialogMessage);
			break;
			
		case 6:
			((AlertDialog)dialog).setMessage(getString(R.string.delete_thread_conf));
			break;
			
			case 7:
				((AlertDialog)dialog).setMessage(dialogMessage2);
				break;
				
			case 8:
				((AlertDialog)dialog).setMessage(getString(R.string.delete_message_conf));
				break;
			case 10:
				((AlertDialog)dialog).setMessage(resultMessage);
				break;
			case 11:
				((AlertDialog)dialog).setMessage(dialogMessage2);
				break;
			case 12:
				((AlertDialog)dialog).setMessage(dialogMessage2);
				break;
			case 13:
				((AlertDialog)dialog).setMessage(dialogMessage2);
				break;
				
			case 14:
				((AlertDialog)dialog).setMessage(this.viralPopup.getFormattedText());
				break;
				
			case 15:
				((AlertDialog)dialog).setMessage(this.viralPopup.getFormattedText());
				break;
				
			case 16:
				((AlertDialog)dialog).setMessage(this.getString(R.string.one_new_message));
				break;
				
			case 17:
				((AlertDialog)dialog).setMessage(this.getString(R.string.many_new_message, queuedCount));
				break;
				
			case 18:
				((AlertDialog)dialog).setMessage(this.getString(R.string.messages_pending_download_question, queuedCount));
				break;
				
		}
		
	}
	
	/**
	 * Opens the newest unread conversation stored in the database. When there is none, nothing
	 * starts.
	 */
	protected void openLatestConversation() {
		openConversation(refreshCounter().getLatestUnreadConversation());
	}

	/**
	 * A stored draft moves into the "draftText" extra and the conversation row is removed before
	 * the new screen starts. A null conversation does nothing.
	 */
	private void openConversation(Conversation c) {	
		Intent converstaionIntent = new Intent(this, ConversationActivity.class);	
		
		if (c!=null){	
	
			if( c.hasDraft == 1){
				
				String draftText = refreshCounter().getDraftText(c);
				
				refreshCounter().removeConversation(c);
				
				converstaionIntent.putExtra("draftText", draftText);
				
			}
		
		
			  converstaionIntent.putExtra("conversation", c);
			  converstaionIntent.putExtra("conversationContact", c.getConversationText(this));
			  startActivity(converstaionIntent);
		}
	}
	
	private void readScreenMetrics() {	
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		
		// The width is later passed to RalbezoSMSReceiver in prepareMessages. It stays 0 until
		// onStart has run.
		screenWidth2 = metrics.widthPixels;
		 screenHeight2 = metrics.heightPixels;
		
		
		}
	
	/**
	 * Request type 3 dismisses progress, notifies and finishes with the stored result. Type 2, the
	 * download, dismisses progress and then either shows the "no messages" dialog through code 12
	 * or polls. Type 4 polls only when isNotNull is false.
	 */
	@Override
	public void setFlag(boolean isNotNull, int requestType){
		if(requestType == 3){
			dismissProgress();
			notifyServiceUpdate();
			finishWithResult(this.resultBuffer, this.resultHasCost);
		}
		if(requestType == 2){
			dismissProgress();
		
		if (isNotNull){
			dismissProgress();
			this.dialogMessage2 = this.getString(R.string.ralbezo_in_no_msg);
			Message msg = this.handler9.obtainMessage(12);
			this.handler9.sendMessage(msg);
		}else{
			isLastMessage();
		}
		}
		else if (requestType == 4 && !isNotNull){
			isLastMessage();
		}
		
	}
	
	/**
	 * Posts code 10 while visible. When paused, it sets pendingPoll so that onResume posts it
	 * later.
	 */
	private void isLastMessage() {
		if(!this.paused){
			Message msg3 = this.handler9.obtainMessage(10);
			handler9.sendMessage(msg3);
		}else{
			pendingPoll = true;
		}
		
	}


	@Override
	public void putInt(String errorMessage, int requestType){
		// A failed download shows its error. The screen also stops listening for incoming SMS, so
		// later messages are no longer added here.
		if(requestType == 2){
			dismissProgress();
			this.dialogMessage = errorMessage;
			dismissProgress();
			showErrorDialog();
			ReceivedSMSBroadcastReceiver.removeListener(getUpdateTime());
		}
	}


	@Override
	public long getUpdateTime() {
		return this.instanceId;
	}
	
	/**
	 * Returns the shared database instance and opens it on every call. Callers use it directly and
	 * never close it here.
	 */
	public RalbezoDatabase refreshCounter() {
		RalbezoDatabase service = RalbezoDatabase.getInstance(this);
		service.open();
		return service;
	}
	
	final void isAllSent(){
		ConversationEventReceiver eventReceiver = new ConversationEventReceiver();
		// notification is null unless the opening intent carried one.
		eventReceiver.notifyInBackground(this, this.conversation, this.notification);
	}
	
	/**
	 * Left empty, so the inherited close step keeps this screen open.
	 */
	@Override
	protected void closeScreen(){

		
	}
	
	/**
	 * Left empty, so handleBack and flag value 0 in openSmsTypeHelp leave the screen as it is.
	 */
	@Override
	protected void finishActivity(){
		
	
		
	}
	
	
	
	@Override
	protected void finishWithResult(StringBuffer resultBuf, boolean hasCost){
		// With a cost, the result text goes to code 14. Without one, queued messages lead to the
		// count dialogs, and otherwise the flag prompt runs.
		if(hasCost) {
			this.resultMessage = resultBuf.toString();

			Message msg = this.uiHandler.obtainMessage(14);
			this.handler9.sendMessage(msg);			
		}
		else {
			
		    if (checkServiceReset()){
		    	this.updateServiceCredits();
		    	
		    }else{
		    	openSmsTypeHelp();}
		}
	}
	
	
	private void openSmsTypeHelp(){
		
		// flagUValue selects the prompt: 0 finishes, which does nothing here, 1 posts code 7, 2
		// posts code 8, and 3 posts code 9. Any other value does nothing.
		switch(this.flagUValue){
		case 0:
			finishActivity();
			break;
			
		case 1:
			this.dialogMessage2 = this.getString(R.string.new_version_available);
			Message msg9 = this.uiHandler.obtainMessage(7);
			this.handler9.sendMessage(msg9);
			break;
			
		case 2:
			this.dialogMessage2 = this.getString(R.string.new_version_available_question);
			Message msg10 = this.uiHandler.obtainMessage(8);
			this.handler9.sendMessage(msg10);
			break;
		
		case 3:
			dialogMessage2 = this.getString(R.string.new_version_mandatory_update);
			
			// The mandatory update also stores true under "su".
			PreferenceStore.putBoolean(this, "su", true);  
			
			Message msg2 = this.uiHandler.obtainMessage(9);
			this.handler9.sendMessage(msg2);
		break;
		}
	}


	/**
	 * Called for incoming SMS. The number is normalized and parsed as a long, and a number that
	 * does not parse is ignored. Example: "12345" matches recipientPhone 12345, so a type-0
	 * message stamped with the current time is appended and shown. Any other number is dropped.
	 * The reload runs now, or after resume when paused.
	 */
	@Override
	public void putString(String number, String message2) {
		
		String normalizedNumber = Util.normalizeNumber(number);
		
		Log.d(TAG, "Phone to send: " + normalizedNumber);
		Log.d(TAG, "Recipient: " + this.conversation.recipientPhone);
		
		long phoneNumber;
		
		try{
		
			 phoneNumber = Long.parseLong(normalizedNumber);
			
		}catch(Exception e){
			
			return;
		}
	
		if (this.conversation.recipientPhone == phoneNumber){
			
			RalbezoMessage msg = new RalbezoMessage();
			msg.text = message2;
			msg.msgType = 0;
			msg.phoneNumber = number;
			
			Date date = new Date();
			
			msg.msgDate = date.getTime();
			
			
			messages.add(msg);
			adapter.notifyDataSetChanged();
			
			
			
			// Marks the conversation as having a message still to read.
			conversation.phoneMessageStillToRead = 1;
			
			if (!paused){
			openLogin();
			}
			else
			{
				pendingRefresh = true;
			}
		}
		
	}


	@Override
	protected void onResume() {
		paused = false;
		
		
		
		// Deferred work runs before super.onResume, and each flag is cleared after it runs.
		if(pendingRefresh){
			openLogin();
			pendingRefresh = false;
		}
		
		if(pendingPoll){
			isLastMessage();
			pendingPoll = false;
		}
		
		super.onResume();
	}

	private void openLogin() {
		
		// The reload runs on the shared TaskExecutor.
		ConversationReloadRunnable loginTask = new ConversationReloadRunnable(this);	
		TaskExecutor.getInstance().execute(loginTask);
	}
	
	public void showImageOptions(RalbezoMessage msg){
		
		CharSequence[] items = {
		    	  getString(R.string.view_image),
		    	  getString(R.string.delete_image)
		    };
		
		CharSequence[] items2 = new CharSequence[3];
		
		// A message without a content image gets a third option, save in gallery. Otherwise only
		// view and delete are offered.
		if(!msg.hasContentImage()){
			
			items2[0] = getString(R.string.view_image);
			items2[1] = getString(R.string.delete_image);
			items2[2] = getString(R.string.save_in_gallery);
			
		}
		else{
			items2 = items;
		}
		   
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setTitle(getString(R.string.operations));

	    builder.setItems(items2, new ImageActionClickListener(this, msg));
	    
	    AlertDialog alert = builder.create();
	    
	    alert.show();
		
	}

	String getImagePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
	    // Reads the file path from the first row of the MediaStore DATA column. When there are no
	    // rows, moveToFirst returns false and getString throws.
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    int column_index = cursor
	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	private void setupAdsLayout() {
	
		AdWhirlLayout adWhirlLayout  = (AdWhirlLayout) findViewById(R.id.ad);
		
		// A "cb" preference of 0 enables ads. Any other value disables and hides the ad view.
		if(PreferenceStore.getInt(this,  "cb"	, 0) == 0){
			adsEnabled=true;

			// The ad configuration expires after 300000 ms, which is five minutes.
			AdWhirlManager.setConfigExpireTimeout(300000L);
			AdWhirlTargeting.setTestMode(false);
			
			RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			AdWhirlCallbackListener adWhirlInterface=new AdWhirlCallbackListener(this, adWhirlLayout);		
				
			float density =getResources().getDisplayMetrics().density;
			adWhirlLayout.setAdWhirlInterface(adWhirlInterface);
			// Sizes are density-scaled: at density 1.5, 320×52 becomes 480×78 pixels.
			adWhirlLayout.setMaxWidth((int)(320*density));
			adWhirlLayout.setMaxHeight((int)(52*density));
			adWhirlLayout.setBackgroundColor(Color.WHITE);
			adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    
			RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.layout_linear_main);
			// Gravity 1 is Gravity.CENTER_HORIZONTAL.
			mainLayout.setGravity(1);
			mainLayout.invalidate();
		
		}
		else{
			adWhirlLayout.setEnabled(false);
			adWhirlLayout.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Opens the market entry for the com.ralbezo package.
	 */
	public void applyMaxLength(){
		Uri marketUri = Uri.parse("market://details?id=com.ralbezo");
				
	    startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
		
	}
	
	@Override
	protected void handleBack(){
		try{
			// A MessageException leaves the screen as it is. Any other RalbezoException goes to
			// finishActivity, as success does.
			validateAndPrepare();
			finishActivity();
		}catch (MessageException ex){
			
		}catch (RalbezoException ex){
			finishActivity();}
		
	}
	
	@Override
	protected void initLayout(){

		// The custom title must be requested before setContentView, and the title layout is set
		// after it. Any other order makes Android throw.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(this.layoutResId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.conversation_title_bar); 
					 
	}
	

}
