/*
 * Composes a text message for one or more recipients typed in an autocomplete field and sends it
 * through the account chosen in a spinner, which also sets the length limit, an optional signature
 * and a live character and part counter. A send click runs validateAndPrepare to parse and
 * de-duplicate recipients. prepareMessages then builds one RalbezoMessage per recipient, and
 * chooseSenderAndSend picks a sender number before sendNextMessage dispatches through the phone's
 * SmsManager or through RequestSender. Replies arrive in onResponse: a single send ends with a
 * result intent, while a send to several recipients advances currentMessageIndex through
 * onCompositeReceipt until a summary screen opens. Shared fields such as messagesToSend,
 * currentMessageIndex, recipients, destinations and recipientNames carry state between these
 * steps. onDestroy stores a draft when text and recipients remain, keepDraft is set and no child
 * activity result is pending.
 */
package com.ralbezo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.telephony.gsm.SmsManager;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbezo.R;
import com.ralbezo.adapters.ContactSuggestAdapter;
import com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver;
import com.ralbezo.broadcastrcv.UpdateServicesReceiver;
import com.ralbezo.callback.PreferenceWriter;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.customviews.SmsTextEditText;
import com.ralbezo.customviews.SmsTypeSpinner;
import com.ralbezo.error.MessageException;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.manager.PhoneSmsApiFactory;
import com.ralbezo.model.Account;
import com.ralbezo.model.Contact;
import com.ralbezo.model.CreditStatus;
import com.ralbezo.model.MessageTemplate;
import com.ralbezo.model.NameNumber;
import com.ralbezo.model.Operator;
import com.ralbezo.model.Recipient;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.contacts.messages.TextCountRecord;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.ServicesUpdater;
import com.ralbezo.services.RalbezoSMSReceiver;
import com.ralbezo.util.ContactManager;
import com.ralbezo.util.ContactsHelper;
import com.ralbezo.util.DailyCounter;
import com.ralbezo.util.SmileyParser;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class SendMessageActivity extends ImageAttachmentActivity implements ResponseListener, PreferenceWriter {

	private static final String TAG = SendMessageActivity.class
			.getCanonicalName();
	protected SmsTextEditText messageText;
	protected TextView charCounter;
	/**
	 * The account selected in the spinner. onStart sets it from serviceTypes[0] and changeService
	 * replaces it; its accountType picks the sender logic, the attach menu item and the sent text.
	 */
	protected Account currentService;
	/**
	 * Limits of the current account, looked up by accountType: fstMsgLength, fthMsgLength,
	 * maxTextLength and serviceId, which feed the counter, the length filter and the choice
	 * between SmsManager and RequestSender.
	 */
	protected Operator currentServiceInfo;

	/** the available account to send messages */
	Account serviceTypes[];
	/**
	 * Raw destination strings in the order buildRecipients accepted them. Each validateAndPrepare
	 * empties it first, and onSendClicked empties it again when validation fails.
	 */
	public Vector originalRecipients = new Vector();
	/**
	 * Set by selectType when a prefilled destination matches a special service. isBasicSelected
	 * treats selectedType 2 as the basic case, and every built message copies both values.
	 */
	public boolean typeSelected = false;
	public int selectedType = -1;
	/**
	 * whether the returned response contained a "a" parameter
	 */
	public boolean hasPromoUrl = false;
	/**
	 * "a" parameter
	 */
	public String actionUrl = "";
	public boolean hasWarning = false;
	public boolean hasNotice = false;
	public String messageNote = "";
	/** number of messages to receive */
	public int queuedCount = 0;
	/**
	 * hide the function to get the contact information
	 */
	protected boolean contactPickerDisabled = false;
	/**
	 * whether a draft is saved when the screen is left
	 */
	protected boolean keepDraft = true;
	/**
	 * if true, no draft is saved when the activity is destroyed
	 */
	protected boolean activityResultPending = false;
	/**
	 * the value U returned from the server
	 */
	protected int flagUValue = 0;
	/** the conversation this message belongs to */
	private Conversation conversation = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	protected boolean multipleSend = false;
	/**
	 * Set when, during a send to several recipients, onResponse takes its isValid() branch for any
	 * one of them. It adds the failure list to the summary and makes result code 0 from the
	 * summary screen save a draft.
	 */
	private boolean anyError = false;
	/** count of the message parts currently sent */
	int partIndex;
	/** count of the total message parts */
	int partCount;

	/**
	 * One message per recipient, in the same order as recipients, destinations, recipientNames and
	 * sentResults; that shared index lets onCompositeReceipt pair each result with its name.
	 */
	public RalbezoMessage[] messagesToSend;

	/**
	 * Index of the message now being sent. validateAndPrepare resets it to 0 and
	 * onCompositeReceipt advances it; after the last reply it equals messagesToSend.length, which
	 * isAllSent checks.
	 */
	protected int currentMessageIndex;
	private Button subtitleButton;
	/**
	 * NameNumber entries built from destinations, with only number filled in; null or rebuilt on
	 * every validation.
	 */
	private Vector recipients;
	private String captchaSessionId;
	private byte[] captchaImage;
	private BroadcastReceiver shutdownReceiver;
	private int captchaLength;
	private boolean captchaRequired;
	/**
	 * Per-recipient success flags, allocated only when more than one message is built; a true
	 * entry is shown as OK and a false entry as KO on the summary screen.
	 */
	private boolean[] sentResults;
	protected StringBuffer resultBuffer;
	/**
	 * Display names parallel to destinations, rewritten by parseRecipients and parseDestinations.
	 * An entry without the "Name <number>" form stores the raw token as its name.
	 */
	private String[] recipientNames;
	protected boolean resultHasCost;
	/**
	 * When false, changeService appends the new signature and clears this flag. When true, it
	 * swaps lastSignature for the new one and restores the cursor.
	 */
	boolean spinnerChanged = false;
	private boolean senderAutoSelectDisabled = false;
	/**
	 * Only the first onStart orders the accounts by type 3 or 4. Later starts order them by the
	 * current account's id before index 0 becomes currentService.
	 */
	private boolean firstStart = true;
	private boolean suggestionSelectionDisabled = false;
	private BroadcastReceiver sentReceiver = null;
	private PendingIntent sentIntent = null;
	/**
	 * Special-service recipients, loaded from the database on the first findServiceByName call and
	 * reused after that.
	 */
	private Recipient[] serviceArray = null;
	/**
	 * Sender ids offered by dialog 45 when chooseSenderAndSend finds more than one and no default.
	 */
	String[] senderChoices;
	int selectedServiceIndex = -1;
	protected MessageTemplate viralPopup = null;
	/**
	 * Loaded by loadServiceStatus for type 2. prepareMessages checks its credentials and copies it
	 * into each message.
	 */
	private ServiceInfo serviceStatus;
	int selectionCount = 0;
	protected TextWatcher charCountWatcher = new CharCountWatcher(this);

	protected TextWatcher basicCountWatcher = new BasicCountWatcher(this);

	/**
	 * Several response callbacks post their dialog requests here as message codes, such as 1 to 5
	 * and 6 for the list of failed recipients.
	 */
	protected Handler uiHandler = new SendHandler(this);
	private UpdateServicesReceiver updateReceiver = null;
	protected Vector destinations;
	protected String dialogMessage;

	public SendMessageActivity() {
		super(R.layout.send_message, R.string.new_message);
	}

	public SendMessageActivity(int layoutResId) {
		super(layoutResId);
	}

	public SendMessageActivity(int layoutResId, int titleResId) {
		super(layoutResId, titleResId);
	}

	/**
	 * Set by handleIncomingIntent for a SENDTO intent. A later onStart then reruns
	 * selectDefaultService on the field and puts the cursor at its end.
	 */
	private boolean hasPrefilledAddress = false;
	private int sendCounter = 0;
	/**
	 * When true, selectDefaultService leaves the spinner as it is.
	 */
	protected boolean spinnerLocked = false;
	protected boolean preselectRalbezo = false;
	/** length of the message text, stored by CharCountWatcher */
	int textLength;

	/**
	 * Read from preference "uc" in onCreate. It decides whether initMessageText attaches
	 * charCountWatcher or basicCountWatcher.
	 */
	protected boolean useCounter = true;

	/**
	 * The signature changeService last appended, kept so that the next account switch can cut it
	 * back out of the text.
	 */
	private String lastSignature = null;

	/**
	 * Keeps handleIncomingIntent from applying a contactsArray extra again on each later onStart.
	 */
	private boolean contactsLoaded = false;
	/**
	 * Built by updateCreditPopup when fewer than 10 credits remain, and passed back by
	 * finishWithResult.
	 */
	private CreditStatus creditPopup = null;

	private static final String[] CONTACT_PROJECTION = new String[] {
			"_id", "primary_phone", "type", "number", "label", "name" };

	/**
	 * Cleared by prepareMessages. When it is true, onSendCompleteText updates the stored message
	 * as type 1 instead of saving a new one.
	 */
	protected boolean draftPending = false;
	/**
	 * With a type 4 account, prepareMessages does not send while attachedBitmap is set and
	 * attachedFilePath is still null. attachmentName and attachedUri are copied into every
	 * message, and the file path only into the first.
	 */
	protected Bitmap attachedBitmap;
	protected Uri attachedUri;
	protected String attachedFilePath;
	String attachmentName;

	/**
	 * The trailing-date reset runs first, so the daily counters are current before any account is
	 * read. The contact picker set-up is skipped when contactPickerDisabled is true, but the
	 * destination field is still parsed afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendWithoutTrailing();
		Bundle b = getIntent().getExtras();
		AutoCompleteTextView destinationField = (AutoCompleteTextView) findViewById(R.id.destNumbers);
		String textMsg = null;

		if (b != null) {
			// A conversation extra prefills the recipient and the last message text.
			conversation = (Conversation) b.getSerializable("conversation");
		}
		useCounter = PreferenceStore.getBoolean(this, "uc", true);
		if (!contactPickerDisabled) {

			Cursor preExistingContacts = getContentResolver().query(Contacts.People.CONTENT_URI,
					CONTACT_PROJECTION, null, null, "name ASC");

			ContactSuggestAdapter autoCompleteAdapter = new ContactSuggestAdapter(
					this, preExistingContacts, this, CONTACT_PROJECTION);

			destinationField.setAdapter(autoCompleteAdapter);

			if (conversation != null) {
				String recipientName;
				// A conversation that is not a draft shows "Name <phone>" when a contact name is
				// found, or else the formatted phone alone. A draft shows the recipient names it
				// stored.
				if (!conversation.isDraft()) {
					String phone = Util.formatPhoneNumber(String
							.valueOf(conversation.recipientPhone));
					String name = ContactsHelper.getContactName(this, phone);
					if (name != null) {
						recipientName = String.format(name
								+ " <%s>", phone);
					} else {
						recipientName = phone;
					}
				} else {
					recipientName = conversation.getRecipientNames(this);
				}

				destinationField.setText(recipientName);
				textMsg = conversation.lastMessageText;
			}

			// A msgText extra overrides the conversation's last text.
			if (b != null) {
				if (b.containsKey("msgText")) {
					textMsg = b.getString("msgText");
				}
			}

			destinationField.addTextChangedListener(new DestinationWatcher(this,
					destinationField));

		}

		charCounter = (TextView) findViewById(R.id.charCounter);

		// initMessageText assigns messageText, so it has to run before the context menu
		// registration and setText below.
		initServiceSpinner();
		initMessageText();

		registerForContextMenu(messageText);
		messageText.setText(textMsg);
		final Button messageSubmit = (Button) findViewById(R.id.sendMessageButton);
		messageSubmit.setOnClickListener(new FirstUseSendClickListener(this));
		if (destinationField != null) {
			String destinations = destinationField.getText().toString();
			if (destinations != null) {
				// If a prefilled destination equals a special-service number, selectType locks the
				// screen to that service type.
				Vector numbers = parseRecipients(destinations);
				Recipient r = findServiceByName(numbers);

				if (r != null) {
					selectType(r.getType());
				}
			}
		}

		// Listens for the shutdown action; onDestroy unregisters it.
		shutdownReceiver = new ShutdownReceiver(
				this);

		subtitleButton = (Button) findViewById(R.id.subtitle);
		subtitleButton.setOnClickListener(new SubtitleClickListener(
				this));

		setTitleText(getString(R.string.new_message));
		initAddButton();
		registerReceiver(shutdownReceiver, new IntentFilter(
				"android.intent.action.ACTION_SHUTDOWN"));
	}

	private void initAddButton() {
		ImageButton b = (ImageButton) findViewById(R.id.add_button);
		b.setOnClickListener(new AddClickListener(this));
	}

	protected void openServiceSpinner() {
		final Spinner spinner = (Spinner) findViewById(R.id.svcSpinner);
		spinner.performClick();
	}

	/**
	 * Shows the spinner label as a subtitle. The first time it becomes visible, the title switches
	 * to the conversation text when a conversation is loaded.
	 */
	private void showSubtitle(String text) {
		if (subtitleButton == null) {
			subtitleButton = (Button) findViewById(R.id.subtitle);
		}

		if (subtitleButton.getVisibility() == View.GONE) {
			subtitleButton.setVisibility(View.VISIBLE);
			if(conversation != null){
				setTitleText(conversation.getConversationText(this));
			}
		}

		subtitleButton.setText(text);

	}

	/**
	 * True only for account type 2 with an empty signature.
	 */
	protected boolean isBasicWithoutSignature() {
		return currentService.accountType == 2
				&& Util.isEmpty(currentService.sign);
	}

	/**
	 * Fills the fields from the launching intent. A contactsArray extra is applied once, guarded
	 * by contactsLoaded. SENDTO fills the address, and SEND or SEND_MULTIPLE fill the text. The
	 * action branches run on every onStart.
	 */
	private void handleIncomingIntent(
			final AutoCompleteTextView destinationField,
			final EditText messageText, Intent intent) {
		if (!contactsLoaded) {
			if (intent.hasExtra("contactsArray")) {
				ArrayList<NameNumber> selectedContacts = (ArrayList<NameNumber>) intent
						.getSerializableExtra("contactsArray");

				setRecipientsFromContacts(selectedContacts);

				contactsLoaded = true;

				focusMessageText();
			} else {

				String action = intent.getAction();
				if (action != null) {
					if (action.equals("android.intent.action.SENDTO")) {
						String uri = intent.getDataString();
						// Strips the sms: and smsto: schemes and decodes %2B, so "smsto:%2B3912"
						// becomes "+3912". The builder then yields "Name <+3912>,"; the trailing
						// comma ends the entry, and parseRecipients skips the empty token after
						// it.
						uri = uri.replace("sms:", "").replace("smsto:", "")
								.replace("%2B", "+");
						String contactName = ContactsHelper.getContactName(this,
								uri);
						StringBuilder builder = new StringBuilder();
						if (contactName != null) {
							builder.append(contactName).append(" ");
						}
						builder.append("<").append(uri).append(">,");

						destinationField.setText(builder.toString());
						hasPrefilledAddress = true;

						Vector numbers = parseRecipients(builder.toString());
						if (numbers.size() > 0) {
							selectDefaultService(numbers);
						}

						focusMessageText();
					} else if (action.equals("android.intent.action.SEND")) {
						if (intent.hasExtra("android.intent.extra.TEXT")) {

							messageText
									.setText(intent
											.getCharSequenceExtra("android.intent.extra.TEXT"));

						}

					} else if (action
							.equals("android.intent.action.SEND_MULTIPLE")) {
						if (intent.hasExtra("android.intent.extra.TEXT")) {

							// For SEND_MULTIPLE the list's toString is used, so the text reads
							// like "[first, second]".
							messageText.setText(intent.getStringArrayListExtra(
									"android.intent.extra.TEXT").toString());

						}
					}
				}
			}
		}
	}

	private void focusMessageText() {
		if (messageText == null) {
			messageText = (SmsTextEditText) findViewById(R.id.messageText);
		}
		messageText.requestFocus();
	}

	/**
	 * With exactly one valid number, the type recorded for it by notifyServiceUpdate through
	 * DailyCounter selects the spinner entry, and -1 falls back to the default. Several numbers go
	 * straight to the default. A single invalid number or a RalbezoException leaves the selection
	 * unchanged.
	 */
	protected void selectDefaultService(Vector numbers) {
		SmsTypeSpinner spinner = (SmsTypeSpinner) findViewById(R.id.svcSpinner);
		if (!spinnerLocked) {
			/** if there is only one number, select the one used last time */
			if (numbers.size() == 1) {
				String num = (String) numbers.get(0);
				try {
					if (Util.isValidNumber(num)) {

						int last = (int) new DailyCounter(getDatabase()).getCount(num);

						if (last != -1) {
							spinner.setSelection(Util.indexOfType(serviceTypes,
									last), true);
						} else {
							selectDefaultSpinner(spinner);
						}
					}
				} catch (RalbezoException e) {

				}
			} else {
				selectDefaultSpinner(spinner);
			}
		}
	}

	/**
	 * A positive "gm" preference selects account type 3; otherwise type 4 is selected.
	 */
	private void selectDefaultSpinner(SmsTypeSpinner spinner) {
		int trialCount = PreferenceStore.getInt(this, "gm",
				0);
		if (trialCount > 0) {
			spinner.setSelection(Util.indexOfType(serviceTypes, 3), true);
		} else {
			spinner.setSelection(Util.indexOfType(serviceTypes, 4), true);
		}
	}

	/**
	 * Only toggles visibility; updateCounter writes the counter text.
	 */
	protected void updateCharCounter(int textLength) {
		if (charCounter == null) {
			charCounter = (TextView) findViewById(R.id.charCounter);
		}
		if (textLength > 0) {
			charCounter.setVisibility(View.VISIBLE);
		} else {
			charCounter.setVisibility(View.GONE);
		}
	}

	/**
	 * The watcher is added only when messageText is first looked up, so repeated calls do not
	 * stack watchers.
	 */
	protected void initMessageText() {
		if (messageText == null) {
			messageText = (SmsTextEditText) findViewById(R.id.messageText);
			if (useCounter) {
				messageText.addTextChangedListener(charCountWatcher);
			} else {
				messageText.addTextChangedListener(basicCountWatcher);
			}
		}
	}

	protected void initServiceSpinner() {
		SmsTypeSpinner spinner = (SmsTypeSpinner) findViewById(R.id.svcSpinner);

		spinner.setCloseListener(new SpinnerCloseListener(this));

		spinner.setOnItemSelectedListener(new ServiceSelectedListener(this));
	}

	/**
	 * Types 1 and 2 lock the spinner to its first entry and disable the contact button and
	 * destination field, and type 2 also loads the status service. Any other type is only
	 * recorded.
	 */
	protected void selectType(int type) {
		switch (type) {
		case 1: {
			inflateAttachmentView();
			break;
		}
		case 2: {
			inflateAttachmentView();
			loadServiceStatus();
			break;
		}
		}
		typeSelected = true;
		selectedType = type;
	}

	private boolean isBasicSelected() {
		return typeSelected && selectedType == 2;
	}

	protected void loadServiceStatus() {
		serviceStatus = getDatabase().getStatusUpdateService(100);
	}

	protected void inflateAttachmentView() {
		/** disable contact button */
		ImageView openContacts = (ImageView) findViewById(R.id.openContactsButton);
		openContacts.setEnabled(false);
		SmsTypeSpinner spinner = (SmsTypeSpinner) findViewById(R.id.svcSpinner);
		spinner.setSelection(0, true);
		spinner.setEnabled(false);
		AutoCompleteTextView destinationField = (AutoCompleteTextView) findViewById(R.id.destNumbers);
		destinationField.setEnabled(false);
	}

	/**
	 * Returns the first special service whose number exactly equals one of the given strings. No
	 * normalization happens here, so "+39..." and "0039..." do not match.
	 */
	protected Recipient findServiceByName(Vector numbers) {
		if (serviceArray == null) {
			serviceArray = getDatabase().getSpecialServices();
		}
		for (int j = 0; j < serviceArray.length; j++) {
			String number = serviceArray[j].getNumber();
			for (int i = 0; i < numbers.size(); i++) {
				if (number.equals(numbers.elementAt(i))) {
					return serviceArray[j];
				}
			}
		}
		return null;
	}

	/**
	 * Accounts are reloaded and the spinner adapter rebuilt on every start. The spinner choice
	 * comes from the draft account, then the recorded type for the conversation's phone, and
	 * finally preselectRalbezo, each later step overriding the earlier one.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		SmsTypeSpinner spinner = (SmsTypeSpinner) findViewById(R.id.svcSpinner);

		serviceTypes = getDatabase().getActiveAccounts(1,
				false, false);

		// getActiveAccounts can return null, which skips the ordering and the adapter;
		// currentService below still reads serviceTypes[0], so that line needs a non-empty list.
		if (firstStart && serviceTypes != null) {
			int trialCount = PreferenceStore.getInt(this, "gm",
					0);
			if (trialCount > 0) {
				serviceTypes = Util.prioritize(serviceTypes, 3);
			} else {
				serviceTypes = Util.prioritize(serviceTypes, 4);
			}
			firstStart = false;
		} else if (serviceTypes != null) {
			serviceTypes = Util.prioritize(serviceTypes,
					currentService.accountId);
		}

		if (serviceTypes != null) {
			int n = serviceTypes.length;
			if (n > 0) {
				String[] sa = new String[n];
				for (int i = 0; i < n; i++) {
					sa[i] = serviceTypes[i].getDisplayName(true, this);
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, sa);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinner.setAdapter(adapter);

				if (conversation != null) {

					// A stored draft restores the account it was saved with.
					if (conversation.hasDraft == 1) {

						spinner.setSelection(Util.indexOfAccount(
								serviceTypes, conversation.draftAccountId));
					}

					RalbezoDatabase db = RalbezoDatabase.getInstance(this);
					long cnt = new DailyCounter(db).getCountFor(
							String.valueOf(conversation.recipientPhone), false);
					int index;
					// With no recorded type, a Ralbezo contact gets type 4 and anything else type
					// 1.
					if (cnt == -1) {
						/*
						 * check if it is a ralbezo contact or a non ralbezo
						 * contact
						 */
						String pr = Util.formatPhoneNumber(String
								.valueOf(conversation.recipientPhone));

						if (pr == null) {
							index = Util.indexOfType(serviceTypes, 1);
						} else {

							Contact c = db.getContactByPhoneSuffix(pr);

							if (c != null && c.isRalbezo) {
								index = Util.indexOfType(serviceTypes, 4);

							} else {
								index = Util.indexOfType(serviceTypes, 1);

							}

						}
					} else
						index = Util.indexOfType(serviceTypes, (int) cnt);
					// This selection replaces the draft account chosen just above.
					spinner.setSelection(index);
				}
			}
		}

		registerForContextMenu(spinner);

		// preselectRalbezo takes priority over the conversation-based choice.
		if (preselectRalbezo) {
			spinner.setSelection(Util.indexOfType(serviceTypes, 4));
		}

		if (!contactPickerDisabled) {

			ImageButton openContacts = (ImageButton) findViewById(R.id.openContactsButton);

			openContacts.setOnClickListener(new OpenContactsClickListener(
					this));

		}

		// currentService is taken from index 0, not from the spinner position; changeService syncs
		// it later when the selection listener fires.
		currentService = serviceTypes[0];
		currentServiceInfo = getDatabase().getService(
				currentService.accountType);
		applyMaxLength();
		// When the account has a signature, it replaces whatever text onCreate loaded.
		// spinnerChanged is cleared, so the next changeService appends instead of swapping.
		if (!Util.isEmpty(currentService.sign)) {
			messageText.setText(currentService.sign);
			spinnerChanged = false;
		}

		refreshCounter();
		readScreenMetrics();
		AutoCompleteTextView destinationField = (AutoCompleteTextView) findViewById(R.id.destNumbers);
		if (hasPrefilledAddress) {
			String text = destinationField.getText().toString();
			Vector data = parseRecipients(text);
			selectDefaultService(data);
			destinationField.setSelection(text.length());
		}

		Intent intent = getIntent();

		// Runs on every start. Only the contactsArray branch inside is guarded against repeats.
		handleIncomingIntent(destinationField, messageText, intent);

	}

	private void refreshCounter() {
		String text = messageText.getText().toString();
		updateCounter(text);
	}

	/**
	 * Static entry point used by the text watchers to refresh the counter.
	 */
	static void handleTextChanged(SendMessageActivity activity, String text) {
		activity.updateCounter(text);
	}

	/**
	 * Shows "remaining (parts)". For serviceId 3, the GSM count is taken once, and when it exceeds
	 * fstMsgLength every part is sized fthMsgLength. Example with limits 160 and 153 and 170 GSM
	 * characters: firstSms becomes 153, computeSegments gives 2 parts and 153 - ((170-153-1) %
	 * 153) = 137, so the counter reads "137 (2)".
	 */
	private void updateCounter(String text) {

		if (currentServiceInfo != null) {
			int gsm = -1;
			int firstSms = currentServiceInfo.fstMsgLength;

			if (currentServiceInfo.serviceId == 3) {
				/** gsm alphabet */
				gsm = countGsmChars(text);
				if (gsm > currentServiceInfo.fstMsgLength) {
					firstSms = currentServiceInfo.fthMsgLength;
				}
			}

			int temp[] = computeSegments(text, firstSms,
					currentServiceInfo.fthMsgLength,
					currentServiceInfo.maxTextLength, gsm);
			// For serviceId 2, the part count comes from the word-break splitter instead of a
			// plain division.
			if (currentServiceInfo.serviceId == 2) {
				temp[0] = countMessageParts(text.length(), text, firstSms,
						currentServiceInfo.fthMsgLength);
			}
			charCounter.setText(String.format("%d (%d)", temp[2], temp[0]));
		}
	}

	/**
	 * Returns parts, GSM length, characters left in the current part, size of the current part and
	 * characters left overall. A firstSmsLen of 0 or less falls back to maxMessageLen. If
	 * nextSmsLen is 0 or less, the loop is skipped, the count stays 1 and the remaining value can
	 * go negative.
	 */
	private int[] computeSegments(String text, int firstSmsLen,
			int nextSmsLen, int maxMessageLen, int precomputedGsm) {
		if (firstSmsLen <= 0) {
			firstSmsLen = maxMessageLen;
		}
		if (firstSmsLen == 0) {
			throw new IllegalArgumentException(
					"firstMessageSegmentLength cannot be 0");
		}
		int[] ret = new int[5];
		ret[0] = 1;
		ret[1] = precomputedGsm == -1 ? countGsmChars(text) : precomputedGsm;
		// Each pass takes one more part until the overflow is used up. With first 160, next 153
		// and 313 characters: 153 left, one pass gives 0 and 2 parts; with 314 characters a second
		// pass gives 3.
		int remainingLen = ret[1] - firstSmsLen;
		if (nextSmsLen > 0) {
			while (remainingLen > 0) {
				remainingLen = remainingLen - nextSmsLen;
				ret[0]++;
			}
		}

		// Example for one part: first 160 and 100 characters give 60 left in a part of 160.
		if (ret[0] == 1) {
			ret[2] = firstSmsLen - ret[1];
			ret[3] = firstSmsLen;
		} else {
			// The minus one places a full boundary in the earlier part. With first 160 and next
			// 153, length 161 leaves 153 and length 313 leaves 1.
			ret[2] = nextSmsLen - ((ret[1] - firstSmsLen - 1) % nextSmsLen);
			ret[3] = nextSmsLen;
		}

		ret[4] = maxMessageLen - ret[1];
		return ret;
	}

	/**
	 * Messages up to 160 raw characters count as one part whatever the limits are. Longer text is
	 * cut repeatedly at a word boundary near the part limit, with the first part limited by
	 * firstSmsLen and later ones by nextSmsLen, until the rest fits.
	 */
	private int countMessageParts(int mLen, String text, int firstSmsLen,
			int nextSmsLen) {
		int parts = 0;
		if (mLen <= 160) {
			parts = 1;
		} else {
			/** number of sms */
			int count = 0;
			boolean added;
			while (!Util.isEmpty(text)) {
				int max = firstSmsLen;
				if (count != 0) {
					max = nextSmsLen;
				}

				added = false;
				if (countGsmChars(text) > max) {
					/** search for words break */
					int backTrack = 0;

					/** count characters using 2 positions in gsm7 */
					int delta = 0;
					// delta counts the extended characters in the whole remaining text, not only
					// in the part being cut, so the cut point moves back by one for each of them.
					char charArray[] = text.toCharArray();
					for (char c : charArray) {
						if (c == '[' || c == '\\' || c == ']' || c == '^'
								|| c == '{' || c == '|' || c == '}' || c == '~'
								|| c == '€') {
							delta++;
						}
					}
					int position = max - delta;
					// Looks back up to 15 characters from the limit for a space or one of . ? !
					// and comma. The next piece starts at that character. Example: with a limit of
					// 153 and a space at index 150, backTrack stops at 3 and the next piece begins
					// at index 150.
					while (backTrack < 15 && !added) {
						if (" .?!,"
								.indexOf(text.charAt(position - backTrack)) != -1) {
							added = true;
							parts++;
						} else {
							backTrack++;
						}
					}
					if (!added) {
						/**
						 * no break found, so break at max characters computed
						 * above
						 */
						backTrack = 0;
						parts++;
					}
					// With no break found, backTrack is reset, so the cut falls exactly at
					// position.
					int m = position - backTrack;

					text = text.substring(m, text.length());

				} else {
					text = "";
					/** last message */
					parts++;
				}
				count++;
			}
		}
		return parts;
	}

	/**
	 * Returns the length plus one more for each of the nine extended characters listed, so "a[b"
	 * counts 4. A null text counts 0.
	 */
	private int countGsmChars(String text) {
		int gsm = 0;

		if (text != null) {
			int m = text.length();
			gsm = m;
			for (int i = 0; i < m; i++) {
				char c = text.charAt(i);
				/**
				 * gsm extended alphabet characters are counting as two
				 * positions
				 */
				if (c == '[' || c == '\\' || c == ']' || c == '^' || c == '{'
						|| c == '|' || c == '}' || c == '~' || c == '€') {
					gsm++;
				}
			}
		}
		return gsm;
	}

	/**
	 * Text already longer than maxTextLength is cut to it first, and then a single LengthFilter
	 * limits further input. setFilters replaces any other filters the field had.
	 */
	private void applyMaxLength() {

		if (messageText == null) {
			messageText = (SmsTextEditText) findViewById(R.id.messageText);
		}

		int maxLength = currentServiceInfo.maxTextLength;

		if (messageText.getText() != null) {

			if (messageText.getText().toString().length() > maxLength) {

				String workText = messageText.getText().toString()
						.substring(0, maxLength);
				messageText.setText(workText);
			}
		}

		// The filter also applies to insertText and setText, so any text added past the limit is
		// dropped.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		messageText.setFilters(FilterArray);
	}

	private void readScreenMetrics() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}

	/**
	 * Resets per-send state, reparses the recipient field and checks the text. It always returns
	 * null, and throws RalbezoException for no recipients, duplicates, empty text or text over the
	 * limit.
	 */
	protected Account validateAndPrepare() throws RalbezoException {

		// Per-send state is reset before parsing, so a failed earlier attempt leaves no index,
		// flag or recipient behind.
		currentMessageIndex = 0;
		multipleSend = false;

		if (originalRecipients != null) {
			originalRecipients.removeAllElements();
		}
		anyError = false;
		parseDestinations();
		if (destinations.size() == 0) {
			if (recipients != null) {
				recipients.removeAllElements();
				recipients = null;
			}

			throw new RalbezoException(
					getString(R.string.err_one_phone_number_needed));
		}
		if (recipients != null) {
			recipients.removeAllElements();
			recipients = null;
		}
		recipients = buildRecipients(destinations, true);

		if (recipients != null) {
			for (int i = 0; i < recipients.size(); i++) {
				String n = ((NameNumber) recipients.elementAt(i)).number;
				// With no special type selected, each recipient's number is written into
				// currentServiceInfo.description, so the last recipient's number is the one that
				// remains.
				if (!typeSelected && !Util.isEmpty(n)) {
					currentServiceInfo.description = n;
				}
			}
		}
		checkMessageText();

		return null;
	}

	/**
	 * Rewrites the whole destination field as "Name <number>, " entries. Each number goes through
	 * applyPrefix with the "dp" preference, defaulting to "0039".
	 */
	public void setRecipientsFromContacts(ArrayList<NameNumber> selectedContacts) {
		AutoCompleteTextView destinationField = (AutoCompleteTextView) findViewById(R.id.destNumbers);
		StringBuilder builder = new StringBuilder();
		String pr = PreferenceStore.getString(this, "dp",
				"0039");

		for (NameNumber num : selectedContacts) {
			builder.append(num.name);
			builder.append(" <");
			builder.append(Util.applyPrefix(num.number, pr));
			builder.append(">, ");
		}

		destinationField.setText(builder.toString());
	}

	/**
	 * Splits on commas, turning "Name <num>" into num with name "Name" and keeping any other token
	 * as both number and name. Example: "Ann <12>, 34" gives ["12","34"] with names ["Ann","34"].
	 * The returned vector is new, but recipientNames is overwritten.
	 */
	final Vector parseRecipients(String destinations) {
		Vector v = new Vector();
		StringTokenizer numbersTok = new StringTokenizer(destinations, ",");
		recipientNames = new String[numbersTok.countTokens()];
		int i = 0;
		while (numbersTok.hasMoreTokens()) {
			String n = numbersTok.nextToken().trim();

			// A whitespace-only token is skipped without advancing i. Its slot in recipientNames,
			// sized by countTokens, stays null at the end of the array.
			if (n.equals("")) {
				continue;
			}

			String name = null;
			int p = -1;
			boolean labeled = false;
			// The label form is recognized only when the token ends with '>' and contains '<'. The
			// number is what lies between the last '<' and that final '>'.
			if (n.charAt(n.length() - 1) == '>') {
				p = n.lastIndexOf("<");
				if (p != -1) {
					labeled = true;
				}
			}

			if (labeled) {
				v.add(n.substring(p + 1, n.length() - 1));
				name = n.substring(0, p).trim();
				recipientNames[i] = name;
			} else {
				v.add(n);
				name = n;
				recipientNames[i] = name;
			}
			i++;
		}
		return v;
	}

	/**
	 * Rejects empty or whitespace-only text, and text whose raw character length exceeds
	 * maxTextLength; the GSM double counting is not used here.
	 */
	private void checkMessageText() throws RalbezoException {

		if (messageText == null) {
			messageText = (SmsTextEditText) findViewById(R.id.messageText);
		}

		String text = messageText.getText().toString();
		if (text == null || text.trim().equals("")) {

			throw new RalbezoException(getString(R.string.err_sms_text_empty));
		}

		// Comparing the raw length against maxTextLength matches the LengthFilter installed by
		// applyMaxLength.
		if (text.length() > currentServiceInfo.maxTextLength) {
			throw new RalbezoException(
					getString(R.string.err_message_too_long));
		}
	}

	/**
	 * extracts the addresses or ralbezo numbers from the recipients field and
	 * stores them in a vector.
	 */
	protected void parseDestinations() {
		AutoCompleteTextView destinationField = (AutoCompleteTextView) findViewById(R.id.destNumbers);
		String d = destinationField.getText().toString();
		StringTokenizer numbersTok = new StringTokenizer(d, ",");
		if (destinations != null) {
			destinations.removeAllElements();
		} else {
			destinations = new Vector();
		}
		// Uses the same parsing rules as parseRecipients, but fills the shared destinations field,
		// reusing the vector when one exists. recipientNames stays index-aligned with it.
		recipientNames = new String[numbersTok.countTokens()];
		int i = 0;
		while (numbersTok.hasMoreTokens()) {
			String n = numbersTok.nextToken().trim();
			if (n.length() > 0) {
				String cont = null;
				int p = -1;
				boolean labeled = false;
				if (n.charAt(n.length() - 1) == '>') {
					p = n.lastIndexOf("<");
					if (p != -1) {
						labeled = true;
					}
				}

				if (labeled) {
					destinations.add(n.substring(p + 1, n.length() - 1));
					cont = n.substring(0, p).trim();
					recipientNames[i] = cont;
				} else {
					destinations.add(n);
					cont = n;
					recipientNames[i] = cont;
				}
				i++;
			}
		}
	}

	/**
	 * Cleans each destination with Util.cleanNumber and de-duplicates on its normalized form. On
	 * the second occurrence it throws, and by then originalRecipients already holds the earlier
	 * entries. Only NameNumber.number is filled.
	 */
	private Vector buildRecipients(Vector destinations,
			boolean checkDuplicates) throws RalbezoException {
		Vector v = new Vector();
		int n = destinations.size();
		String p = null;
		Hashtable ht = new Hashtable();
		for (int i = 0; i < n; i++) {

			String dest = (String) destinations.elementAt(i);
			p = Util.cleanNumber(dest);

			String searchKey = Util.normalizeNumber(p);
			NameNumber r = new NameNumber();

			r.number = p;
			// The hashtable key is the normalized number, so two spellings of the same number
			// count as duplicates while the cleaned form is what gets stored.
			if (checkDuplicates) {
				if (ht.containsKey(searchKey)) {
					throw new RalbezoException(
							getString(R.string.err_duplicate_recipients));
				} else {
					ht.put(searchKey, searchKey);
					v.addElement(r);
					originalRecipients.addElement(dest);
				}
			} else {
				v.addElement(r);
				originalRecipients.addElement(dest);
			}
		}

		return v;
	}

	/**
	 * Validation must run before prepareMessages, which reads recipients. Any RalbezoException
	 * aborts before sending, clears originalRecipients and shows the exception text through
	 * showErrorDialog.
	 */
	protected void onSendClicked() {
		try {
			validateAndPrepare();
			prepareMessages();
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(
					messageText.getWindowToken(), 0);

		} catch (RalbezoException e) {
			if (originalRecipients != null) {
				originalRecipients.removeAllElements();
			}
			this.errorMessage = e.toString();
			showErrorDialog();
		}
	}

	/**
	 * Dialog ids: 47 smileys, 48 attachment menu, 0 error, 1 buy credits, 2 rejected, 3 failed, 4
	 * text too long, 5 invite, 9 invalid recipient, 10 text cut, 45 sender choice and 46 signature
	 * reminder. Text that changes between showings is refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {

		case 47:
			int[] smileyResIds = SmileyParser.SMILEY_ICONS;
			String[] smileyNames = getResources().getStringArray(
					R.array.default_smiley_names);
			String[] smileyTexts = getResources().getStringArray(
					R.array.default_smiley_texts);
			final int N = smileyNames.length;

			List<Map<String, ?>> smileyData = new ArrayList<Map<String, ?>>();
			/** filter duplicated resources */
			boolean duplicate = false;
			// Drops smileys whose icon resource id already appeared earlier, keeping the first
			// name and text for each icon.
			for (int i = 0; i < N; i++) {
				duplicate = false;
				for (int j = 0; j < i; j++) {
					if (smileyResIds[i] == smileyResIds[j]) {
						duplicate = true;
					}
				}
				if (!duplicate) {
					Map<String, Object> smileyItem = new HashMap<String, Object>();

					smileyItem.put("icon", smileyResIds[i]);
					smileyItem.put("name", smileyNames[i]);
					smileyItem.put("text", smileyTexts[i]);

					smileyData.add(smileyItem);
				}
			}

			SimpleAdapter smileyAdapter = new SimpleAdapter(this, smileyData,
					R.layout.smiley_menu_item, new String[] { "icon", "name",
							"text" }, new int[] { R.id.smiley_icon,
							R.id.smiley_name, R.id.smiley_text });
			smileyAdapter.setViewBinder(new SmileyViewBinder(
					this));

			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.menu_insert_smile));
			builder.setCancelable(true);

			builder.setAdapter(smileyAdapter, new SmileyClickListener(
					this, smileyAdapter));

			AlertDialog smileyMenu = builder.create();
			dialog = smileyMenu;

			break;

		case 48:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.add);

			builder.setItems(attachmentOptions(), new AddOptionClickListener(
					this));

			dialog = builder.create();
			break;

		// createDialog comes from the superclass and receives the prepared builder.
		case 0:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);

			builder.setMessage(this.errorMessage);
			dialog = createDialog(builder);

			break;

		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);

			builder.setMessage(this.dialogMessage);
			builder.setPositiveButton(getString(R.string.yes),
					new BuyCreditsYesListener(this));
			builder.setNegativeButton(getString(R.string.no),
					new BuyCreditsNoListener(this));

			dialog = builder.create();

			break;
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setMessage(this.errorMessage);
			builder.setOnCancelListener(new SendRejectedCancelListener(this));
			dialog = builder.create();
			break;

		case 3:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setMessage(this.errorMessage);
			builder.setOnCancelListener(new SendFailedCancelListener(this));
			dialog = builder.create();
			break;

		case 4:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setMessage(this.errorMessage);
			builder.setOnCancelListener(new TextTooLongCancelListener(this));
			dialog = builder.create();
			break;

		case 5:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);

			builder.setMessage(dialogMessage);
			builder.setPositiveButton(getString(R.string.yes),
					new InviteYesListener(this));
			builder.setNegativeButton(getString(R.string.no),
					new InviteNoListener(this));

			dialog = builder.create();
			break;
		case 9:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);

			builder.setMessage(R.string.invalid_recipient);
			builder.setPositiveButton(R.string.ok, new InvalidRecipientOkListener(this));
			builder.setNegativeButton(R.string.cancel, new InvalidRecipientCancelListener(
					this));
			dialog = builder.create();
			break;

		case 10:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.alert_message_text_cut);

			builder.setPositiveButton(R.string.yes, new TextCutYesListener(this));
			builder.setNegativeButton(R.string.no, new TextCutNoListener(this));
			dialog = builder.create();
			break;

		case 45:

			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.sender_choose_dialog_title);
			builder.setCancelable(true);
			builder.setOnCancelListener(new SenderCancelListener(
					this));

			// The items are read from senderChoices when the dialog is first created.
			// onPrepareDialog does not update id 45, so later showings keep that first list.
			builder.setItems(
					Util.toDisplayItems(senderChoices),
					new SenderClickListener(this));

			dialog = builder.create();

			break;
		case 46:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.basic_sms_sign_reminder);

			builder.setPositiveButton(R.string.yes, new SignReminderYesListener(
					this));
			builder.setNegativeButton(R.string.no, new SignReminderNoListener(
					this));

			dialog = builder.create();

			break;

		default:

			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Writes the chosen sender id into every message before the first one is sent.
	 */
	final void sendWithId(String id) {
		for (int i = 0; i < messagesToSend.length; i++) {
			messagesToSend[i].sender2 = id;
		}
		sendNextMessage();
	}

	/**
	 * Passes the current recipients to InviteFriendsSmsSender with mode 1.
	 */
	protected void openContactSelector() {
		new InviteFriendsSmsSender(this)
				.sendToRecipients(recipients, 1);
	}

	/**
	 * The dialog text is set again here because onCreateDialog runs only once per id. Id 48 gets a
	 * new adapter because the photo option depends on the current account.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		switch (id) {
		case 0:
			((AlertDialog) d).setMessage(errorMessage);

			break;

		case 1:
		case 5:
			((AlertDialog) d).setMessage(dialogMessage);

			break;

		case 2:
		case 3:
		case 4:
			((AlertDialog) d).setMessage(errorMessage);
			break;

		case 10:
			((AlertDialog) d)
					.setMessage(getString(R.string.alert_message_text_cut));
			break;

		case 46:
			((AlertDialog) d)
					.setMessage(getString(R.string.basic_sms_sign_reminder));
			break;

		case 48:

			AlertDialog optionsDialog = ((AlertDialog) d);

			ArrayAdapter<String> channelValues = new ArrayAdapter<String>(this,
					R.layout.simple_list_item, attachmentOptions());

			optionsDialog.getListView().setAdapter(channelValues);
			break;
		}
	}

	/**
	 * Photo is offered only for account type 4 and then comes first. onAttachmentChoice maps
	 * indexes in the same order, so the two methods must change together.
	 */
	public String[] attachmentOptions() {
		String[] ss;
		if (hasPhotoOption()) {
			ss = new String[] { getString(R.string.attach_photo),
					getString(R.string.attach_smile),
					getString(R.string.attach_template) };
		} else {
			ss = new String[] { getString(R.string.attach_smile),
					getString(R.string.attach_template) };
		}
		return ss;
	}

	/**
	 * The index meaning shifts by one when the photo option is absent: 0 is smileys and 1 is
	 * templates.
	 */
	protected void onAttachmentChoice(int which) {

		if (hasPhotoOption()) {
			switch (which) {
			case 0:
				showSourceChooser();
				break;
			case 1:
				showDialog(47);
				break;
			case 2:
				showTemplateChooser();
				break;
			}
		} else {
			switch (which) {
			case 0:
				showDialog(47);
				break;
			case 1:
				showTemplateChooser();
				break;
			}
		}

	}

	private boolean hasPhotoOption() {
		return currentService.accountType == 4;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Re-enters prepareMessages. The image-preparation early return is skipped only once
	 * attachedFilePath is no longer null.
	 */
	static void onProgressFinished(SendMessageActivity activity) {
		activity.prepareMessages();
	}

	/**
	 * Builds one RalbezoMessage per recipient and starts sending. It can return early for image
	 * preparation or for missing basic-service credentials, and nothing is sent in either case.
	 */
	private void prepareMessages() {

		draftPending = false;

		/** the attached image must be prepared before sending */
		if (currentService.accountType == 4
				&& attachedBitmap != null && attachedFilePath == null) {
			showProgress(getString(R.string.image_preparing));
			attachImageFromFile();
			return;
		}

		// recipients comes from validateAndPrepare, which has to have succeeded before this point.
		int n = recipients.size();
		messagesToSend = new RalbezoMessage[n];

		if (n > 1) {
			multipleSend = true;
			sentResults = null;
			sentResults = new boolean[n];
		}

		// For the basic type, a status service without valid credentials opens its configuration
		// instead of sending. Request code 4 in onActivityResult reloads the service and calls
		// this method again.
		boolean isBasic = isBasicSelected();

		if (isBasic && serviceStatus != null && !serviceStatus.hasValidCredentials()) {
			openServiceConfig();
			return;
		}

		if (messageText == null) {
			messageText = (SmsTextEditText) findViewById(R.id.messageText);
		}

		// The "os" preference is copied into every message as its lastSpecialServiceMessageId.
		int flagLx = PreferenceStore.getInt(this, "os",
				0);

		String text = messageText.getText().toString();
		for (int i = 0; i < n; i++) {
			NameNumber nameNumber = (NameNumber) recipients.elementAt(i);
			messagesToSend[i] = new RalbezoMessage(currentService,
					nameNumber.number, null);
			messagesToSend[i].screenWidth = screenWidth;
			messagesToSend[i].text = text;
			messagesToSend[i].isSpecialService = typeSelected;
			messagesToSend[i].specialServiceType = selectedType;
			messagesToSend[i].lastSpecialServiceMessageId = flagLx;
			messagesToSend[i].statusUpdateService = serviceStatus;

			if (attachmentName != null) {
				messagesToSend[i].imageThumbsUri = attachmentName;
				messagesToSend[i].imageUri = attachedUri.toString();
			}
			// Only the first message carries the prepared image file; every message carries the
			// thumbnail name and URI.
			if (i == 0 && attachedFilePath != null) {
				messagesToSend[0].image = attachedFilePath;
			}
			if (n > 1) {
				messagesToSend[i].multipleSend = true;
			}

		}

		// The SMS_SENT receiver is registered before the first send, so results from SmsManager
		// are caught from the start.
		registerSentReceiver();
		chooseSenderAndSend();

	}

	/**
	 * Only for serviceId 1. All parts of all messages share one broadcast PendingIntent with
	 * request code 0, and onCompositeReceipt unregisters the receiver after the last message.
	 */
	protected void registerSentReceiver() {
		if (currentServiceInfo.serviceId == 1) {
			sentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
					new Intent("SMS_SENT"), 0);
			sentReceiver = new SendMessageResultReceiver(
					this);
			registerReceiver(sentReceiver,
					new IntentFilter("SMS_SENT"));
		}
	}

	/**
	 * Prepares the image in the background through TaskExecutor; sending resumes through
	 * onProgressFinished.
	 */
	public void attachImageFromFile() {
		ImagePrepareTask t = new ImagePrepareTask(this);
		TaskExecutor.getInstance().execute(t);
	}

	/**
	 * Request code 4 comes back to onActivityResult, where result 1 resumes sending.
	 */
	private void openServiceConfig() {
		Intent config = new Intent(this,
				StatusUpdateServicesConfigActivity.class);
		config.putExtra("service", serviceStatus);
		startActivityForResult(config, 4);
	}

	private void chooseSenderAndSend() {
		/** if there is a virtual number associated, then pick it */
		if (currentService.accountType == 4) {
			// An id of -1 means no default sender is stored. In that case two or more candidates
			// open dialog 45, while zero or one sends without setting sender2. Type 3 repeats this
			// with the classic default and verified numbers; other types send at once.
			long id = getDatabase().getDefaultSmsRalbezoNumber();
			String[] senders = getDatabase().getValidRalbezoNumbers();
			if (id != -1) {
				sendWithId(String.valueOf(id));
			} else if (senders.length > 1) {
				/** if there is more than one sender, select one from a dialog */
				senderChoices = senders;
				showDialog(45);
			} else
				sendNextMessage();
		} else if (currentService.accountType == 3) {
			long id = getDatabase().getDefaultSmsClassicNumber();
			String[] senders = getDatabase().getAllVerifiedNumbers();
			if (id != -1) {
				sendWithId(String.valueOf(id));
			} else if (senders.length > 1) {
				/** if there is more than one sender, select one from a dialog */
				senderChoices = senders;
				showDialog(45);
			} else
				sendNextMessage();
		} else
			sendNextMessage();
	}

	/**
	 * With several recipients, the first message opens the progress view and later ones only
	 * relabel it, for example "2/3".
	 */
	protected void sendNextMessage() {

		if (multipleSend) {
			String text = (currentMessageIndex + 1) + "/"
					+ messagesToSend.length;
			if (currentMessageIndex == 0) {
				showProgress(getString(R.string.multiple_send_ongoing_label,
						text));
			} else {
				progressMessage = text;
				showProgressTitle(getString(
						R.string.multiple_send_ongoing_label, text));
			}
		} else
			showProgress(getString(R.string.sms_send_waiting));

		// Service 1 goes through the phone's own SMS stack. Every part shares sentIntent, so
		// SendMessageResultReceiver fires once per part; partIndex and partCount track them.
		if (currentServiceInfo.serviceId == 1) {
			SmsManager smsMan = SmsManager.getDefault();
			ArrayList<String> parts = smsMan
					.divideMessage(messagesToSend[currentMessageIndex].text);
			partCount = parts.size();
			partIndex = 0;
			ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
			for (int i = 0; i < partCount; i++) {
				intents.add(sentIntent);
			}
			smsMan.sendMultipartTextMessage(
					messagesToSend[currentMessageIndex].phoneNumber, null, parts,
					intents, null);

		} else {
			if (requestSender == null) {
				requestSender = RequestSender.getInstance();
			}
			// sendFlag is true for every message but the last, and preference "uh" forces it true
			// for all of them.
			boolean sendFlag = !isLastMessage();
			/** send sync if the user has chosen to do that */
			if (PreferenceStore.getBoolean(this, "uh", false)) {
				sendFlag = true;
			}
			requestSender.send(messagesToSend[currentMessageIndex], this,
					sendFlag, false);
		}

	}

	/**
	 * Code 25 starts the captcha flow. When isValid() is false, the reply is handled as a
	 * completed send: flags are applied for a single send or the last message, the date is stamped
	 * and onSendCompleteText builds the result. The "z" value is stored in either case. When
	 * isValid() is true, a single send shows "t" or dispatches on the code, and a send to several
	 * recipients marks the current one failed and moves on.
	 */
	@Override
	public void onResponse(ServerResponse response, String expectedKey) {
		/**
		 * captcha required, call CaptchaActivity
		 */
		if (response.getCode() == 25) {
			startCaptcha(response);
		} else {
			// Note the polarity: isValid() false leads to the sent-text path and true leads to the
			// error handling below.
			boolean hasResults = response.isValid();
			Hashtable responseData = response.getParams();

			if (!hasResults) {
				if (!multipleSend
						|| currentMessageIndex == messagesToSend.length - 1) {
					applyResponseFlags(response, responseData);
				}

				if (messagesToSend[currentMessageIndex] != null) {
					messagesToSend[currentMessageIndex].msgDate = new Date()
							.getTime();
				}
				onSendCompleteText(response);
			}

			saveZResponse(responseData);

			if (hasResults) {

				// keepDraft is set here, so a single send that fails is kept as a draft when the
				// screen closes.
				if (!multipleSend) {
					Object value = responseData.get("t");
					keepDraft = true;
					if (value != null) {
						dismissProgress();
						this.errorMessage = (String) value;
						showErrorDialog();
					} else {
						switch (response.getCode()) {
						case 34:
							dismissProgress();
							showErrorDialogFromResponse(response);
							break;
						case 35:
							dismissProgress();
							showErrorDialog(response);
							break;
						case 37:
							dismissProgress();
							showFailureDialog(response);
							break;
						case 90: {
							dismissProgress();
							onNoCreditsMessage();
							break;
						}
						case 120: {
							dismissProgress();
							onInviteNeeded();
							break;
						}

						default:
							onSendComplete(response);
							break;
						}
					}
				} else {
					// The failing recipient is recorded and the "z" value is passed on, so
					// onCompositeReceipt still sends the next message or shows the summary.
					if (!anyError) {
						anyError = true;
					}
					sentResults[currentMessageIndex] = false;
					onCompositeReceipt(
							(String) responseData.get("z"),
							responseData);
				}
			}
		}
	}

	/**
	 * Reached for a code not listed in onResponse's switch. The message is stored as type 3
	 * through saveDraft(true). A matching conversation opens and clears keepDraft; otherwise the
	 * draft logic in onDestroy still applies.
	 */
	protected void onSendComplete(ServerResponse response) {
		saveDraft(true);
		String phone = Util
				.normalizeNumber(messagesToSend[currentMessageIndex].phoneNumber);
		Conversation sentConversation = ContactManager.getInstance(
				SendMessageActivity.this).findContact(phone);

		runOnUiThread(new SentToastRunnable(this, response));
		if (sentConversation != null) {
			Log.d(TAG, "conversation just got: "
					+ sentConversation.toString());
			Intent goToConversationActivity = new Intent(
					SendMessageActivity.this, ConversationActivity.class);
			goToConversationActivity.putExtra("conversation",
					sentConversation);

			goToConversationActivity.putExtra("conversationContact",
					sentConversation.getDisplayName(this));
			startActivity(goToConversationActivity);

			// Keeps onDestroy from saving a draft, since the conversation screen now shows the
			// message.
			keepDraft = false;

		}
		finish();

	}

	/**
	 * "pr" equal to 1 sets preference "sa" and 2 sets "fp". A non-numeric value makes
	 * Integer.parseInt throw. The "a" value is stored as actionUrl, and hasPromoUrl is raised only
	 * when it is not empty.
	 */
	private void applyResponseFlags(ServerResponse response, Hashtable data) {
		String value = (String) data.get("pr");
		if (!Util.isEmpty(value)) {
			int options = Integer
					.parseInt(value);
			if (options == 1) {
				PreferenceStore.putBoolean(this, "sa",
						true);
			} else {
				if (options == 2) {
					PreferenceStore.putBoolean(this, "fp",
							true);
				}
			}
		}
		// These flags are only set here, never cleared.
		if (response.isSentFlag()) {
			hasWarning = true;
		}

		if (response.isPartialFlag()) {
			hasNotice = true;
		}

		actionUrl = (String) data.get("a");
		if (!Util.isEmpty(actionUrl)) {
			hasPromoUrl = true;
		}

	}

	/**
	 * For a single send, builds the result line from the reply: "t" replaces everything; otherwise
	 * the sent label, the cost "c" with a euro sign when "v" is 1, and the remaining count "n". It
	 * then saves the sent message, and either moves a send to several recipients forward or
	 * finishes now or after a deferred step.
	 */
	public void onSendCompleteText(ServerResponse response) {
		StringBuffer data = new StringBuffer();
		boolean hasCost;

		if (!multipleSend) {
			Hashtable params = response.getParams();
			applyViralPopup(params);

			Object value = params.get("t");
			if (value != null) {
				data.append((String) value);
				hasCost = false;
			} else {
				// The "u" value is kept in flagUValue and returned by finishWithResult.
				value = params.get("u");
				if (value != null) {
					flagUValue = Integer.parseInt((String) value);
				}

				if (messagesToSend[0].account.accountType == 4) {
					if (messagesToSend[0].imageUri == null) {
						data.append(getString(R.string.send_message_sms_sent_0cent));
					} else {
						data.append(getString(R.string.send_message_mms_sent_0cent));
					}
				} else {
					data.append(getString(R.string.send_message_sms_sent));
				}

				// Example: "c" equal to "0,10" with "v" equal to "1" appends ". " plus the cost
				// label, then "0,10€. ".
				String val = (String) params.get("c");

				if (val != null) {
					data.append(". ");
					data.append(getString(R.string.send_message_sms_sent_cost));
					data.append(" ");
					data.append(val);
					value = params.get("v");
					if (value != null && ((String) value).equals("1")) {
						data.append("€");
					}
					data.append(". ");
					hasCost = true;
				} else {
					hasCost = false;
				}

				// The remaining-credit clause gets an account-specific label only for types 2 and
				// 3, and only those types can raise the credit popup.
				String nS = (String) params.get("n");

				if (!Util.isEmpty(nS)) {
					data.append(", ");
					data.append(nS);
					data.append(" ");
					boolean creditAvailable = false;

					String name = "";

					if (messagesToSend[0].account != null) {
						if (messagesToSend[0].account.accountType == 3
								|| messagesToSend[0].account.accountType == 2) {
							boolean abroad = false;

							name = getString(R.string.ralbezo_out_basic_name);
							if (messagesToSend[0].account.accountType == 3) {
								name = getString(R.string.ralbezo_out_premium_name);
								value = params.get("o");
								if (value != null
										&& ((String) value).equals("1")) {
									abroad = true;
								}
							}

							// The name from currentServiceInfo replaces the label chosen above;
							// the catch keeps that label when the lookup throws.
							try {
								name = currentServiceInfo.name;
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
							}

							if (abroad) {
								data.append(getString(R.string.send_message_left_abroad));
							} else {
								data.append(name);
							}
							data.append(" "
									+ getString(R.string.send_message_left_sms));
							creditAvailable = true;

						} else {
							data.append(" "
									+ getString(R.string.send_message_left_sms_1));
						}
					}

					if (creditAvailable) {
						updateCreditPopup(params, name);
					}
					hasCost = true;
				}
			}
		} else {
			hasCost = false;
		}
		saveSentMessage();

		// When a draft is pending, the stored message is updated to type 1 and the onAfterSend
		// hook runs. Otherwise saveDraft(false) stores the message, or hands it to
		// PhoneSmsApiFactory when serviceId is 1.
		if (draftPending) {
			RalbezoMessage message = messagesToSend[currentMessageIndex];
			message.msgType = 1;
			message.msgDate = System.currentTimeMillis();
			getDatabase().updateMessage(message);
			onAfterSend();
		} else {
			saveDraft(false);
		}

		if (this.multipleSend) {
			sentResults[currentMessageIndex] = true;
			Hashtable params = response.getParams();
			onCompositeReceipt(
					(String) params.get("z"), params);
		} else {
			// For a single send this is always true. When the continue-connection service is
			// running, the "f" count of queued messages is read.
			if (isLastMessage()) {
				if (ContinueConnectionManagerService
						.isConnectionStarted(
								SendMessageActivity.this)) {
					queuedCount = parseContinueCount(response.getParams());
				}

				// A "u" value of 5 stores the result and starts ServicesUpdater. Finishing then
				// waits for the update receiver, which can call onNoCredits.
				if (isCodeFive(response.getParams())) {

					setResultBuffer(data, hasCost);
					startServicesUpdater();
					return;
				}

				// Between 1 and 14 queued messages, the result is stored and SMS polling starts;
				// setFlag with type 3 finishes later. Any other count finishes right away.
				if (queuedCount > 0 && queuedCount < 15) {
					setResultBuffer(data, hasCost);
					startSmsPolling();
					return;
				} else {
					dismissProgress();
				}
			}
			finishWithResult(data, hasCost);
		}

		/** notify to update services (credit etc..) */
		notifyServiceUpdate();

	}

	protected void onAfterSend() {

	}

	/**
	 * Builds the popup only below 10 remaining credits. A "y" value of 1 means prepaid, and a
	 * positive "gf" preference marks it expired. "n" must be numeric, or Integer.parseInt throws.
	 */
	private void updateCreditPopup(Hashtable params, String serviceName) {
		String n = (String) params.get("n");
		int count = Integer.parseInt(n);

		/** check for credit running out */
		if (count < 10) {
			String y = (String) params.get("y");
			boolean prepaid = y != null && Integer.parseInt(y) == 1;
			boolean expired = PreferenceStore.getInt(this,
					"gf", 0) > 0;

			creditPopup = new CreditStatus();
			creditPopup.setExpired(expired);
			creditPopup.setPrepaid(prepaid);
			creditPopup.setCreditCount(count);
			creditPopup.setCreditLabel(serviceName);
		}
	}

	/**
	 * This activity registers as the polling listener; RalbezoSMSReceiver is started with type 3
	 * and the contact list, and setFlag(…, 3) ends the wait.
	 */
	private void startSmsPolling() {

		ReceivedSMSBroadcastReceiver.registerListener(this);

		Intent serviceStarter = new Intent(this, RalbezoSMSReceiver.class);

		serviceStarter.putExtra("isPolling", false);

		serviceStarter
				.putExtra("type", 3);

		serviceStarter.putExtra("ralbezoContacts", getDatabase()
				.getAllContacts());

		this.startService(serviceStarter);

	}

	/**
	 * Returns the "f" count, or 0 when it is absent or not a number.
	 */
	private int parseContinueCount(Hashtable params) {
		String count = (String) params.get("f");
		int num = 0;

		if (count != null) {
			try {
				num = Integer.parseInt(count);
			} catch (NumberFormatException e) {
				num = 0;
			}
		}

		return num;
	}

	/**
	 * Completes a send deferred by setResultBuffer: it closes the progress view, returns the
	 * stored text and records the account type per recipient.
	 */
	public void onNoCredits() {
		dismissProgress();
		finishWithResult(resultBuffer, resultHasCost);
		notifyServiceUpdate();
	}

	/**
	 * Records the current account type for each recipient in DailyCounter. selectDefaultService
	 * and onStart later read that value back to choose the spinner entry.
	 */
	protected void notifyServiceUpdate() {
		if (messagesToSend != null && currentService != null) {
			DailyCounter counter = new DailyCounter(getDatabase());
			for (RalbezoMessage message : messagesToSend) {
				counter.addCount(message.phoneNumber,
						currentService.accountType);
			}
		}
	}

	/**
	 * Holds the result text and cost flag until a deferred finish through onNoCredits or setFlag.
	 */
	private void setResultBuffer(StringBuffer resultBuffer, boolean hasCost) {
		this.resultBuffer = resultBuffer;
		this.resultHasCost = hasCost;
	}

	/**
	 * The receiver registered here is unregistered in onDestroy. The service is started for a
	 * non-first-start update of type 0 with purchase data requested.
	 */
	private void startServicesUpdater() {

		IntentFilter isf = new IntentFilter(
				"com.ralbezo.notifyUpdateServicesCompleted");

		updateReceiver = new UpdateServicesReceiver(
				SendMessageActivity.this);

		SendMessageActivity.this.registerReceiver(
				updateReceiver, isf);

		Intent servicesUpdaterService = new Intent(SendMessageActivity.this,
				ServicesUpdater.class);

		servicesUpdaterService.putExtra("isFirststart", false);

		servicesUpdaterService.putExtra("updateType", 0);

		servicesUpdaterService.putExtra("wantPurchaseData", true);

		SendMessageActivity.this.startService(servicesUpdaterService);

	}

	/**
	 * True only when "u" parses to 5. A non-numeric value throws from Integer.valueOf.
	 */
	private boolean isCodeFive(Hashtable params) {

		String FUCode = (String) params.get("u");

		if (FUCode != null && Integer.valueOf(FUCode) == 5)
			return true;
		else
			return false;

	}

	/**
	 * "x" names a stored popup template. Its texts are filled from the first destination, with the
	 * "dp" prefix applied, and from that number's contact name.
	 */
	protected void applyViralPopup(Hashtable params) {

		String viralPopupString = (String) params.get("x");
		if (viralPopupString != null) {

			viralPopup = getDatabase().getViralPopup(
					Integer.parseInt(viralPopupString));

			if (viralPopup != null) {

				// Uses destinations[0], so with several recipients only the first one is shown.
				String number = Util.applyPrefix(Util.extractNumber((String) destinations
						.get(0)), PreferenceStore.getString(
						this, "dp", "0039"));

				String name = ContactsHelper.getContactName(this, number);

				viralPopup.setCustomText(name);

				viralPopup.setDefaultText(number);
			}
		}

	}

	/**
	 * Returns result code 2 with the popups, the queued count when positive, the sent text and
	 * flagUValue, then closes the screen.
	 */
	protected void finishWithResult(StringBuffer data, boolean hasCost) {
		Intent intent = new Intent();

		if (viralPopup != null) {

			intent.putExtra("viralPopup", viralPopup);

		}

		if (creditPopup != null) {
			intent.putExtra("creditRunningOutPopup", creditPopup);
		}

		if (queuedCount > 0)

			intent.putExtra("download_or_pendig_msgs",queuedCount);
		intent.putExtra("sentText", data.toString());

		intent.putExtra("flagUValue", flagUValue);

		setResult(2, intent);
		finish();
	}

	/**
	 * Estimates the part count by plain length and adds it to preference "ts" and to the account's
	 * total and daily counters. If the service lookup or the division throws, the count stays 1.
	 */
	private void saveSentMessage() {
		byte count = 1;
		try {
			Operator info = getDatabase()
					.getService(currentService.accountType);
			int textLen = messagesToSend[currentMessageIndex].text.length();
			int maxLen = info.fstMsgLength;
			int maxNextLen = info.fthMsgLength;
			// Example with 160 and 153: 313 characters give (313-161)/153+2 = 2 and 314 give 3.
			if (textLen > maxLen) {
				count = (byte) ((textLen - maxLen - 1) / maxNextLen + 2);
			}
		} catch (Exception e) {

		}

		/** update the overall count */
		PreferenceStore.putInt(this, "ts",
				PreferenceStore.getInt(this, "ts", 0) + count);

		currentService.smsTotalSent = currentService.smsTotalSent + count;
		currentService.smsSent = count + currentService.smsSent;
		currentService.smsSentDate = (new Date()).getTime();
		getDatabase().updateAccount(currentService);
	}

	/**
	 * Resets the daily sent counters when the oldest stored date is set (not -1 or 0) and is not
	 * today.
	 */
	private void sendWithoutTrailing() {
		long date = getDatabase().getOldestSmsSentDate();
		if (date != -1 && date != 0 && !Util.isToday(date)) {
			getDatabase().resetSmsSent((new Date()).getTime());
		}
	}

	/**
	 * Called once per reply during a send to several recipients. It either advances to the next
	 * message, passing the "z" value on as its account name, or after the last one builds the
	 * summary and opens SendResultActivity with request code 3.
	 */
	private void onCompositeReceipt(String accountName, Hashtable params) {
		/**
		 * if it is the last message, then show the results: otherwise send the
		 * next one
		 */
		if (currentMessageIndex == messagesToSend.length - 1) {

			// After this increment currentMessageIndex equals the message count, which isAllSent
			// checks and which multiplies the per-message cost.
			currentMessageIndex++;

			StringBuffer buffer = new StringBuffer();

			buffer.append(getString(R.string.sent_messages_screen_title));

			buffer.append(". ");

			/**
			 * get the total cost and the remaining messages
			 */
			String val = (String) params.get("c");

			if (val != null) {
				buffer.append(getString(R.string.send_message_sms_sent_cost));
				buffer.append(" ");
				String amo = val.replace(",", ".");
				// "c" is treated as a per-message cost with a decimal comma. For example "0,05"
				// with 3 messages appends about 0.15.
				float am = Float.parseFloat(amo) * currentMessageIndex;
				buffer.append(String.valueOf(am));

				Object value = params.get("v");
				if (value != null && ((String) value).equals("1")) {
					buffer.append("€");
				}

			}
			String nS = (String) params.get("n");

			if (!Util.isEmpty(nS)) {
				buffer.append(", ");
				buffer.append(nS);
				buffer.append(" ");

				if (messagesToSend[0].account != null) {
					if (messagesToSend[0].account.accountType == 3
							|| messagesToSend[0].account.accountType == 2) {
						String name = "";
						boolean abroad = false;

						name = getString(R.string.ralbezo_out_basic_name);
						if (messagesToSend[0].account.accountType == 3) {
							name = getString(R.string.ralbezo_out_premium_name);
							Object value = params.get("o");

							if (value != null && ((String) value).equals("1")) {
								abroad = true;
							}
						}

						try {
							name = currentServiceInfo.name;
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}

						if (abroad) {
							buffer.append(getString(R.string.send_message_left_abroad));
						} else {
							buffer.append(name);
						}
						buffer.append(" "
								+ getString(R.string.send_message_left_sms));
					} else {
						buffer.append(" "
								+ getString(R.string.send_message_left_sms_1));
					}
				}

			}

			buffer.append(". ");

			/** OK or KO for each recipient */
			String[] names = new String[sentResults.length];
			// Each entry reads OK or KO according to sentResults, in recipient order, matching
			// recipientNames.
			for (int i = 0; i < names.length; i++) {
				names[i] = getString(R.string.ok);
				if (!sentResults[i]) {
					names[i] = getString(R.string.ko);
				}
			}

			// Failed recipients are rebuilt as "Name <dest>," (or just "dest," when the name is
			// the raw token) and posted to uiHandler as message 6.
			if (anyError) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < sentResults.length; i++) {
					if (!sentResults[i]) {
						String name = recipientNames[i];
						String dest = (String) destinations.elementAt(i);
						boolean appended = false;

						if (!name.equals(dest)) {
							appended = true;
							sb.append(recipientNames[i]);
							sb.append(" <");
						}

						sb.append(dest);

						if (appended) {
							sb.append(">");
						}
						sb.append(",");
					}
				}
				String result = sb.toString();
				Message msg = uiHandler.obtainMessage(6,
						result);
				uiHandler.sendMessage(msg);
			}

			// Only dismisses the progress view once every message has been answered, which the
			// increment above ensures.
			if (isAllSent()) {
				dismissProgress();
			}

			/** unregister the listener */
			if (currentServiceInfo.serviceId == 1) {
				// The SMS_SENT receiver is released here after the last message. onDestroy
				// unregisters inside a try block because doing it twice throws.
				unregisterReceiver(sentReceiver);
			}

			keepDraft = false;
			/** show detailed screen */
			Intent intent = new Intent(this, SendResultActivity.class);

			intent.putExtra("text", buffer.toString());
			intent.putExtra("names", recipientNames);
			intent.putExtra("results", names);
			intent.putExtra("oneErrorAtLeast", anyError);
			startActivityForResult(intent, 3);

			return;
		}

		// Only the "z" value from this reply is passed to the next message, and only when present.
		currentMessageIndex++;
		if (accountName != null) {
			this.messagesToSend[currentMessageIndex].setAccountName(accountName);
		}

		this.sendNextMessage();
	}

	/**
	 * Users with no purchased account get the longer text and dialog 1, which offers to buy
	 * credits. Others get a plain error dialog.
	 */
	public void onNoCreditsMessage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getString(R.string.response_ko_ralbezo_credits_never_bought_1));
		boolean buyed = hasPurchasedServices();
		if (!buyed) {
			buffer.append("\n");
			buffer.append("\n");
			buffer.append(getString(R.string.response_ko_ralbezo_credits_never_bought_2));
		}

		if (!buyed) {
			this.dialogMessage = buffer.toString();
			Message msg = uiHandler.obtainMessage(1);
			uiHandler.sendMessage(msg);
		} else {
			this.errorMessage = buffer.toString();
			showErrorDialog();
		}
	}

	/**
	 * Posts dialog 2; its cancel listener decides what happens next.
	 */
	public void showErrorDialog(ServerResponse response) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(response.getErrorMessage((String[]) null));
		this.errorMessage = buffer.toString();
		Message msg = uiHandler.obtainMessage(2);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Posts dialog 3 for code 37 failures.
	 */
	public void showFailureDialog(ServerResponse response) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(response.getErrorMessage((String[]) null));
		this.errorMessage = buffer.toString();
		Message msg = uiHandler.obtainMessage(3);
		uiHandler.sendMessage(msg);
	}

	/**
	 * An "m" value is a new maximum text length, saved to the service. When it parses, or when "m"
	 * is absent, dialog 4 is posted. A parse failure shows a plain error and closes the screen.
	 */
	public void showErrorDialogFromResponse(ServerResponse response) {
		Hashtable params = response.getParams();
		boolean hasReset = false;
		String m = (String) params.get("m");
		if (m != null) {
			try {
				currentServiceInfo.maxTextLength = Integer.parseInt(m);
				getDatabase().updateService(currentServiceInfo);
				hasReset = true;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				hasReset = false;
			}
		} else {
			hasReset = true;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(response.getErrorMessage((String[]) null));
		// Both branches set errorMessage; only the way it is shown differs.
		if (hasReset) {
			this.errorMessage = buffer.toString();
			Message msg = uiHandler.obtainMessage(4);
			uiHandler.sendMessage(msg);
		} else {
			this.errorMessage = buffer.toString();
			showErrorDialog();
			finishActivity();
		}
	}

	/**
	 * Posts dialog 5 with the invite prompt.
	 */
	public void onInviteNeeded() {
		dialogMessage = getString(R.string.ralbezo_in_invite);
		Message msg = uiHandler.obtainMessage(5);
		uiHandler.sendMessage(msg);
	}

	protected void showNotSentToast(String correctedNumber) {

		this.errorMessage = getString(R.string.send_message_sms_no_sent) + " "
				+ correctedNumber;

		Toast.makeText(getApplicationContext(), this.errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Marks a result as pending, so onDestroy saves no draft while CaptchaActivity is open. The
	 * session id comes from "z". If currentServiceInfo access throws, the length falls back to 5.
	 */
	private void startCaptcha(ServerResponse response) {
		activityResultPending = true;
		Hashtable ht = response.getParams();
		captchaSessionId = (String) ht.get("z");
		boolean sc = true;
		int l;
		try {
			l = currentServiceInfo.captchaLength;
			sc = currentServiceInfo.captchaCaseSensitive;
		} catch (Exception e1) {
			l = 5;
		}
		try {
			captchaImage = response.getImageBytes();

			this.captchaLength = l;
			this.captchaRequired = sc;

			Intent intent = new Intent(this, CaptchaActivity.class);
			intent.putExtra("svcCaptchaLength", this.captchaLength);
			intent.putExtra("svcSessionId", this.captchaSessionId);
			intent.putExtra("imgByte", captchaImage);
			intent.putExtra("svcId", currentServiceInfo.serviceId);
			dismissProgress();
			this.startActivityForResult(intent, 1);
		} catch (RalbezoException e) {
			this.errorMessage = getString(R.string.err_image_not_supported);
		}
	}

	/**
	 * Request codes: 1 captcha, 2 address book, 3 send summary, 4 service configuration, 5 text to
	 * insert. Each clears or keeps activityResultPending and keepDraft as described in its branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			/** captcha */
			switch (resultCode) {
			// Captcha results 1 and 2 carry the server reply as text. It is parsed and fed back
			// into onResponse, so it goes through the same handling as a direct reply.
			case 1:
			case 2:
				String s1 = data.getStringExtra("respTxt");

				ServerResponse response = new ServerResponse();
				response.parse(s1);

				/** send to onResponse for same treatment */
				onResponse(response, "h");
				break;

			}
			activityResultPending = false;
			break;
		// The chosen contacts replace the whole destination field, and the cursor moves to its
		// end.
		case 2:
			activityResultPending = false;
			if (data == null || data.getExtras() == null) {
				break;
			}

			AutoCompleteTextView destinationField = (AutoCompleteTextView) findViewById(R.id.destNumbers);

			String prevRecipients = destinationField.getText().toString();
			if (prevRecipients != null && prevRecipients.trim().length() > 0
					&& !prevRecipients.endsWith(",")) {
				prevRecipients = prevRecipients + ",";
			}

			ArrayList<NameNumber> selectedContacts = (ArrayList<NameNumber>) data
					.getSerializableExtra("contactsArray");

			setRecipientsFromContacts(selectedContacts);

			destinationField.setSelection(destinationField.getText().length());

			focusMessageText();

			break;

		// Result 0 saves a draft when any recipient failed and then closes; result 2 keeps the
		// draft flag for a later exit.
		case 3: {
			switch (resultCode) {
			case 0:
				try {
					if (anyError) {
						saveDraft();
					}
				} catch (RalbezoException e) {
					Log.e(TAG, e.getMessage());
				} finally {
					finishActivity();
				}
				break;
			case 2:
				keepDraft = true;
				break;
			default:
				break;
			}
			break;
		}
		// Result 1 means the credentials were configured: the status service is reloaded and
		// message preparation runs again.
		case 4: {
			if (resultCode == 1) {
				loadServiceStatus();
				prepareMessages();
			}
			break;
		}
		case 5: {
			if (resultCode == Activity.RESULT_OK) {
				insertText(data.getStringExtra("text"));
			}
			break;
		}
		}
	}

	/**
	 * Static entry point used by a listener to open the address book.
	 */
	static void handleRefresh(SendMessageActivity activity) {
		activity.openAddressBook();
	}

	/**
	 * Validation runs only to collect the recipients already typed, and its errors are ignored.
	 * Those recipients go to AddressBookActivity as already selected, and the reply comes back
	 * under request code 2.
	 */
	private void openAddressBook() {
		activityResultPending = true;
		AutoCompleteTextView destinationField = (AutoCompleteTextView) findViewById(R.id.destNumbers);

		try {
			validateAndPrepare();
		} catch (RalbezoException e) {
		}

		Intent intent = new Intent(this, AddressBookActivity.class);

		if (recipients != null && recipients.size() > 0)
			intent.putExtra("contactAlreadySelected",
					recipients);
		intent.putExtra("screen_type", 2);
		startActivityForResult(intent, 2);
	}

	/**
	 * True for a single send, or when the index is at the last message.
	 */
	private boolean isLastMessage() {
		return !multipleSend || currentMessageIndex == messagesToSend.length - 1;
	}

	/**
	 * True for a single send, or once onCompositeReceipt has moved the index past the last
	 * message.
	 */
	private boolean isAllSent() {
		return !multipleSend || currentMessageIndex == messagesToSend.length;
	}

	/**
	 * Fixed key under which this listener is removed in setFlag.
	 */
	@Override
	public long getUpdateTime() {

		return 1L;

	}

	@Override
	public void putString(String key, String value) {

	}

	@Override
	public void putInt(String key, int value) {

	}

	/**
	 * Continue type 3 marks the end of SMS polling. The listener is removed and the stored result
	 * returned, then the account type is recorded per recipient.
	 */
	@Override
	public void setFlag(boolean isPolling, int continueType) {

		if (continueType == 3) {

			dismissProgress();

			ReceivedSMSBroadcastReceiver.removeListener(getUpdateTime());

			finishWithResult(resultBuffer, resultHasCost);

			notifyServiceUpdate();
		}

	}

	/**
	 * The "z" value becomes the account's session id and is stored at once.
	 */
	public void saveZResponse(Hashtable params) {
		String flagZ = (String) params.get("z");
		if (flagZ != null) {
			currentService.sessionId = flagZ;
			getDatabase().updateAccount(currentService);
		}
	}

	private void openSmsTypeHelp() {
		Intent intent = new Intent(this, SmsTypeHelpActivity.class);

		startActivity(intent);
	}

	/**
	 * Only the service spinner gets a menu here, with a help item of id 1.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId()) {
		case R.id.svcSpinner: {
			menu.clear();
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle(getString(R.string.sms_type));
			menu.add(0, 1, 0, getString(R.string.help));
			break;
		}
		}
	}

	/**
	 * Ids 15 and 16 open the template and smiley choosers, and 1 opens the message-type help;
	 * other ids report not handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem i) {
		super.onContextItemSelected(i);
		boolean processed = true;
		if (i.getItemId() == 15) {

			showTemplateChooser();
		} else if (i.getItemId() == 16) {
			showDialog(47);
		} else if (i.getItemId() == 1) {
			openSmsTypeHelp();
		} else {
			processed = false;
		}
		return processed;
	}

	/**
	 * Lists stored templates and sends the choice to ServiceChoiceClickListener. With none stored,
	 * an info dialog offers yes and cancel actions.
	 */
	protected void showTemplateChooser() {
		// message templates
		RalbezoDatabase db = RalbezoDatabase.getInstance(this);

		final ArrayList<TextCountRecord> list = db.getMessageTemplates();
		if (list.size() > 0) {
			String[] items = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				items[i] = list.get(i).getText();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_template);
			builder.setItems(items, new ServiceChoiceClickListener(this, list,
					items));

			AlertDialog templateList = builder.create();
			templateList.show();

		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.info);
			b.setMessage(R.string.no_template_available)
					.setCancelable(false)
					.setPositiveButton(R.string.yes,
							new NoTemplateYesListener(
									this));
			b.setNegativeButton(R.string.cancel,
					new NoTemplateCancelListener(this));

			b.setCancelable(true);
			b.create().show();
		}
	}

	/**
	 * Appends at the end and moves the cursor there. Text beyond the length filter is dropped.
	 */
	final void insertText(String text) {
		messageText.append(text);
		messageText.requestFocus();
		messageText.setSelection(messageText.getText().toString().length());
	}

	static void handleSendCancelled(SendMessageActivity activity) {
		activity.openLogin();
	}

	private void openLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("scrType", 1);
		startActivity(intent);
	}

	/**
	 * testa se l utente ha acquistato un servizio attivo
	 */
	public boolean hasPurchasedServices() {
		// Uses the same query as onStart, but with the last argument true.
		Account accounts[] = getDatabase()
				.getActiveAccounts(1, false, true);
		if (accounts == null || accounts.length == 0) {
			return false;
		}
		return true;
	}

	static void handleRetry(SendMessageActivity activity) {
		activity.openServiceList();
	}

	private void openServiceList() {
		Intent intent = new Intent(this, ServiceOrAccountListActivity.class);
		intent.putExtra("scrType", 1);
		intent.putExtra("addFirst", true);
		startActivity(intent);
	}

	final void openAccount() {
		Intent intent = new Intent(this, AccountActivity.class);
		intent.putExtra("scrType", 2);
		intent.putExtra("svc", currentServiceInfo);
		intent.putExtra("account", currentService);
		intent.putExtra("firstAdded", false);
		startActivity(intent);
	}

	/**
	 * Stores the current message with type 3 when true and type 1 when false. With false and
	 * serviceId 1, the message is handed to PhoneSmsApiFactory instead of being inserted, and no
	 * conversation is touched.
	 */
	protected void saveDraft(boolean msgSentBut) {

		try {
			messagesToSend[currentMessageIndex].msgDate = new Date().getTime();
			messagesToSend[currentMessageIndex].msgType = msgSentBut ? 3 : 1;
			if (!msgSentBut
					&& currentServiceInfo.serviceId == 1) {
				String num = messagesToSend[currentMessageIndex].phoneNumber;
				PhoneSmsApiFactory.getInstance(this).sendMessage(
						messagesToSend[currentMessageIndex].text, num);
			} else {
				// The inserted row id is kept on the message, and the conversation for the
				// normalized number is created or updated with this text and date.
				long id = getDatabase().insertMessage(
						messagesToSend[currentMessageIndex]);

				messagesToSend[currentMessageIndex].dbId = id;

				String phone = Util
						.normalizeNumber(messagesToSend[currentMessageIndex].phoneNumber);

				// The normalized number must be decodable by Long.decode. A NumberFormatException
				// is not caught here, since only RalbezoException is.
				Conversation c = getDatabase().getConversation(
						Long.decode(phone));

				if (c == null) {

					Log.d(TAG,"create new conversation");

					c = new Conversation(-1, Long.decode(phone),
							messagesToSend[currentMessageIndex].msgDate,
							messagesToSend[currentMessageIndex].text);
					c.ralbezoMessageStillToRead = 0;
					c.messagesCount = 1;
					c.hasDraft = 0;

					getDatabase().insertConversation(c);
				} else {
					c.lastMessageText = messagesToSend[currentMessageIndex].text;
					c.lastMessageDate = messagesToSend[currentMessageIndex].msgDate;

					getDatabase().updateConversation(c);

				}
			}
			// Only after the last message is the source draft removed and the saved broadcast
			// sent.
			if (isLastMessage()) {
				// remove the draft this message was opened from
				if (conversation != null && conversation.isDraft()) {
					getDatabase().deleteConversation(conversation.dbId);
				}
				sendBroadcast(new Intent("com.ralbezo.SENT_MESSAGE_SAVED"));
			}
		} catch (RalbezoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bitmap is recycled, and the receivers are released before the draft check. The sent and
	 * update receivers may already be gone, so those calls are wrapped.
	 */
	@Override
	protected void onDestroy() {
		if (attachedBitmap != null) {
			attachedBitmap.recycle();
		}
		unregisterReceiver(shutdownReceiver);
		try {
			if (sentReceiver != null) {
				unregisterReceiver(sentReceiver);
			}
			if (updateReceiver != null) {
				unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {

		}
		// No draft while a child activity result is pending; hasUnsavedChanges applies the other
		// rules.
		if (!activityResultPending && hasUnsavedChanges()) {
			try {
				saveDraft();
			} catch (RalbezoException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		super.onDestroy();
	}

	/**
	 * Saves the typed text as a draft. Validation runs first, so no recipients, duplicates, empty
	 * text or text that is too long throw to the caller and nothing is stored.
	 */
	protected void saveDraft() throws RalbezoException {
		if (messageText == null) {
			messageText = (SmsTextEditText) findViewById(R.id.messageText);
		}
		String text = messageText.getText().toString();
		Long now = new Date().getTime();
		// Validation fills recipients, so the branches below can rely on it holding at least one
		// entry.
		validateAndPrepare();
		SmsTypeSpinner spinner = (SmsTypeSpinner) findViewById(R.id.svcSpinner);
		int position = spinner.getSelectedItemPosition();
		// Two or more recipients make a new draft conversation with phone -1 and the numbers
		// joined by commas.
		if (recipients.size() != 1) {
			// convert all the addresses into a string numbers separated by ,
			StringBuilder builder = new StringBuilder();
			builder.append(((NameNumber) recipients.elementAt(0)).number);
			for (int i = 1; i < recipients.size(); i++) {
				builder.append(",");
				builder.append(((NameNumber) recipients.elementAt(i)).number);
			}

			conversation = new Conversation(-1, -1L, now, text);
			conversation.hasDraft = 1;
			conversation.openInNewMessage = 1;
			conversation.messageRecipient = builder.toString();

			try {
				getDatabase().insertConversation(conversation);
			} catch (RalbezoException e) {
				Log.e(TAG, e.getMessage());
			}

		} else {

			// A single recipient uses the conversation for its decoded normalized number. A new
			// one just gets the draft fields. An existing one is marked as a draft and also
			// receives a type 2 message with the text.
			NameNumber n = (NameNumber) recipients.elementAt(0);
			String pp = n.number;
			String phone = Util.normalizeNumber(pp);
			Conversation c = getDatabase()
					.getConversation(Long.decode(phone));
			if (c == null) {
				c = new Conversation(-1, Long.decode(phone), now, text);
				c.ralbezoMessageStillToRead = 0;
				c.hasDraft = 1;
				c.openInNewMessage = 1;
				c.draftAccountId = (int) serviceTypes[position].accountId;

				getDatabase().insertConversation(c);
			} else {

				c.lastMessageText = text;

				c.lastMessageDate = now;

				c.hasDraft = 1;

				c.draftAccountId = (int) serviceTypes[position].accountId;

				// openInNewMessage is 1 only when the conversation has no stored messages yet.
				if (getDatabase().countMessages(c) == 0) {
					c.openInNewMessage = 1;
				} else {
					c.openInNewMessage = 0;
				}

				getDatabase().updateConversation(c);
				RalbezoMessage message = new RalbezoMessage(currentService,
						n.number, text);
				message.msgType = 2;
				message.msgDate = now;

				getDatabase().insertMessage(message);

			}

		}
		Toast.makeText(this, R.string.saved_as_draft, Toast.LENGTH_SHORT)
				.show();

		sendBroadcast(new Intent("com.ralbezo.SENT_MESSAGE_SAVED"));
	}

	/**
	 * No draft when the text is empty, when it equals the account signature alone, or when no
	 * destination is typed. Otherwise keepDraft decides.
	 */
	protected boolean hasUnsavedChanges() {
		if (messageText == null) {
			messageText = (SmsTextEditText) findViewById(R.id.messageText);
		}
		if (messageText.getText().toString().length() == 0) {
			return false;
		}
		// A text that is only the auto-inserted signature does not count as a change.
		String defSign = currentService.sign;
		if (messageText.getText().toString().equals(defSign)) {
			return false;
		}
		parseDestinations();
		if (destinations.size() == 0) {
			return false;
		}

		return keepDraft;
	}

	/**
	 * User pressed a key in the main screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed to handleBack; every other key goes to the
		// superclass.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			handleBack();
			handled = true;
			break;
		}
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * A MessageException opens dialog 9 about an invalid recipient. Success or any other exception
	 * closes the screen, where onDestroy decides on a draft.
	 */
	protected void handleBack() {
		try {
			validateAndPrepare();
			finishActivity();
		} catch (MessageException e) {
			showDialog(9);
		} catch (Exception e) {
			finishActivity();
		}
	}

	/**
	 * Opens the shared database on each call before returning it.
	 */
	final RalbezoDatabase getDatabase() {
		RalbezoDatabase db = RalbezoDatabase.getInstance(this);
		db.open();
		return db;
	}

	protected void finishActivity() {
		finish();
	}

	protected void closeScreen() {

		finish();
	}

	/**
	 * Switches the current account, reapplies the length limit and the counter, and moves the
	 * signature. With spinnerChanged false, the signature is appended: "Hi" with "S" gives "Hi S".
	 * With it true, the old signature is cut at its last occurrence and replaced: "Hi S" to "Hi
	 * T".
	 */
	protected void changeService(int serviceIndex) {
		currentService = serviceTypes[serviceIndex];
		currentServiceInfo = getDatabase().getService(
				currentService.accountType);
		applyMaxLength();
		refreshCounter();

		// Setting the same text again runs the text watchers and the new length filter over it.
		if (!spinnerChanged) {
			if (Util.isEmpty(currentService.sign)) {
				messageText.setText(messageText.getText().toString());
				lastSignature = null;
			} else {
				String str = messageText.getText().toString();
				if (!str.endsWith(currentService.sign)) {
					str = str + " " + currentService.sign;
				}

				messageText.setText(str);
				lastSignature = currentService.sign;
			}
			spinnerChanged = false;
		} else {
			// The cursor position is saved, so it can be restored after the text is rewritten.
			int startPosition = messageText.getSelectionStart();
			/** add sign case */
			if (Util.isEmpty(currentService.sign) && !Util.isEmpty(lastSignature)) {
				// The new account has no signature, so everything from the last occurrence of the
				// old one is removed.
				String text = messageText.getText().toString();
				int index = text.lastIndexOf(lastSignature);
				if (index != -1) {
					text = text.substring(0, index);
				}
				messageText.setText(text);

				lastSignature = null;
			} else if (!Util.isEmpty(currentService.sign)
					&& !Util.isEmpty(lastSignature)) {
				// Both accounts have signatures: the old one is cut, and the trimmed text gets the
				// new one appended.
				String text = messageText.getText().toString();
				int index = text.lastIndexOf(lastSignature);
				if (index != -1) {
					text = text.substring(0, index);
				}
				messageText.setText(text.trim() + " " + currentService.sign);
				lastSignature = currentService.sign;
			} else if (!Util.isEmpty(currentService.sign)
					&& Util.isEmpty(lastSignature)) {
				String text = messageText.getText().toString();
				if (!text.endsWith(currentService.sign)) {
					text = text.trim();
					messageText.setText(text + " " + currentService.sign);
				}
				lastSignature = currentService.sign;
			}

			// The cursor is restored only when the new text is still at least as long as the old
			// position.
			int l = messageText.getText().toString().length();
			if (l >= startPosition) {
				messageText.requestFocus();
				messageText.setSelection(startPosition);
			}
		}

		// The subtitle shows the selected spinner label.
		Spinner spinner = (Spinner) findViewById(R.id.svcSpinner);
		showSubtitle((String) spinner.getSelectedItem());
	}

	/**
	 * The attach item, id 300, appears only for account type 4.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (currentService.accountType == 4) {
			menu.add(0, 300, 0, R.string.attach).setIcon(
					R.drawable.ic_dialog_attach);
		}

		menu.add(0, 1, 0, R.string.ignore)
				.setIcon(R.drawable.ic_menu_delete);
		menu.add(0, 2, 0, R.string.all_conversation).setIcon(
				R.drawable.ic_menu_friendslist);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The menu is rebuilt on every opening, because the attach item depends on the current
	 * account.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (currentService.accountType == 4) {
			menu.add(0, 300, 0, R.string.attach).setIcon(
					R.drawable.ic_dialog_attach);
		}
		menu.add(0, 1, 0, R.string.ignore)
				.setIcon(R.drawable.ic_menu_delete);
		menu.add(0, 2, 0, R.string.all_conversation).setIcon(
				R.drawable.ic_menu_friendslist);
		return true;
	}

	/**
	 * Item 1 clears keepDraft before closing, so no draft is saved. Item 2 closes with keepDraft
	 * unchanged. Item 300 opens the image source chooser.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 1: {
			keepDraft = false;
			finish();
			break;
		}
		case 2: {
			finish();
			break;
		}
		case 300: {
			showSourceChooser();
			break;
		}
		default: {
			handled = false;
			break;
		}
		}
		return handled;
	}

	/**
	 * Clears the pending flag, so draft saving on destroy applies again.
	 */
	@Override
	public void onCaptureCancelled() {
		activityResultPending = false;
	}

	/**
	 * Without a bitmap, the image is decoded from the URI, and a failed decode shows an error and
	 * stops. The scaled bitmap is then shown in the attachment view, with remove, replace and view
	 * actions wired to it.
	 */
	@Override
	public void onImageReceived(Uri uri, Bitmap bitmap) {
		super.onImageReceived(uri, attachedBitmap);
		activityResultPending = false;
		if (bitmap == null) {
			Bitmap original = decodeSampledBitmap(uri);
			if (original == null) {
				this.errorMessage = getString(R.string.invalid_file);
				showErrorDialog();
				return;
			}

			attachedBitmap = Util.scaleBitmap(original);
		} else {
			attachedBitmap = Util.scaleBitmap(bitmap);
		}
		attachedUri = uri;
		attachmentView.removeImageButton
				.setOnClickListener(new RemoveImageClickListener(this));
		attachmentView.replaceImageButton
				.setOnClickListener(new ChangeImageClickListener(this));
		attachmentView.viewImageButton
				.setOnClickListener(new ViewImageClickListener(this));
		attachmentView.setVisibility(View.VISIBLE);
		attachmentView.imageContent.setImageBitmap(attachedBitmap);
	}

	/**
	 * Marks a result as pending, so onDestroy skips the draft save while a new image is being
	 * chosen.
	 */
	@Override
	public void onAttachmentReset() {
		activityResultPending = true;
	}

	/**
	 * Recycles the bitmap before dropping every attachment reference, so nothing stale is sent
	 * with the next message.
	 */
	protected void clearAttachment() {
		if (attachmentView != null) {
			attachmentView.setVisibility(View.GONE);
		}
		if (attachedBitmap != null) {
			attachedBitmap.recycle();
		}
		attachedBitmap = null;
		attachedFilePath = null;
		attachedUri = null;
		attachmentName = null;
		System.gc();
	}

	/**
	 * The custom title feature must be requested before setContentView; the title layout is set
	 * afterwards.
	 */
	@Override
	protected void initLayout() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		/* install XML layout */
		setContentView(layoutResId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.new_message_title);
	}
}
