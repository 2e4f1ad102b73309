/*
 * Composes a status update and sends it to the social network services the user picked in the
 * database. When preference "sp" is 0, onCreate starts service selection (request 1). Otherwise it
 * loads the services, sets the length filter and fills the destination line, and it restores any
 * draft kept under "dm". Sending checks the text and each service's credentials, then goes through
 * RequestSender, or through StatusLoadRunnable when an image is attached. onResponse keeps failed
 * service ids in selectedServiceIds, so a retry from SendResultActivity (request 3) resends only
 * to those services.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Activity that sends a status update to the selected social network services
 */
public class StatusUpdateServiceActivity extends ImageAttachmentActivity implements ResponseListener {

	/**
	 * Character limit currently applied to the message field, as computed by computeMaxLength; -1
	 * when no services are loaded, in which case the field's filters are left unchanged.
	 */
	private int maxLength;

	/**
	 * When true, leaving the selection screen with back (result 2) also finishes this activity;
	 * onCreate sets it when no services are configured.
	 */
	private boolean finishOnBack = false;
	private boolean saveDraftOnBack = true;
	/**
	 * Services the next send targets; replaced by loadServices and narrowed by
	 * rebuildSelectedServices to the ids in selectedServiceIds.
	 */
	private ServiceInfo services[];

	private EditText destinationNumbersEditText;
	/**
	 * Parallel to serviceResults: entry j holds the name, and there the raw result code (later
	 * ok/ko text), of the j-th entry in the last server reply.
	 */
	private String serviceNames[];
	private String serviceResults[];
	/**
	 * Ids of services whose last send did not return 20; when non-empty, loadServices and retries
	 * target only these. It is cleared after a full success and before reloading a new selection.
	 */
	private Vector selectedServiceIds = new Vector(0);
	private TextView charCounter;
	Uri attachedUri;
	/**
	 * Non-null once an image is attached; it routes sending through sendAttachment and makes
	 * length limits subtract each service's image link length.
	 */
	Bitmap attachedBitmap;
    EditText messageEditText;
    /**
     * Passed unchanged to PacketFactory.createServicesPacket; no code here assigns it.
     */
    String subject=null;

	//main Handler to update UI
	protected Handler handler = new StatusMessageHandler(this);

	public StatusUpdateServiceActivity() {
		super(R.layout.status_update, R.string.status_update_title);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageEditText = (EditText) findViewById(R.id.messageText);
		charCounter = (TextView) findViewById(R.id.charCounter);
		destinationNumbersEditText = (EditText) findViewById(R.id.destNumbers);

		//check if services are configured
		if (PreferenceStore.getInt(this, "sp", 0) == 0) {
			//no services selected, go to configure on create
			setFinishOnBack(true);
		} else {
			// Order matters: services must be loaded before resetLengthFilter and
			// updateDestinationText read them.
			loadServices();
			resetLengthFilter();
			updateDestinationText();
		}

		//check if there's a draft message
		String dm = PreferenceStore.getString(this, "dm", "");
		// The draft is restored once and then cleared, so it only comes back if a later back press
		// saves it again.
		if (!dm.equals("")) {
			EditText editText = (EditText) findViewById(R.id.messageText);
			editText.setText(dm);
			//clear value
			PreferenceStore.putString(this, "dm", "");
		}

		messageEditText.addTextChangedListener(new StatusTextWatcher(this));

		bindSendButton();
		bindContactsButton();
	}

	private void bindSendButton() {
		Button sendButton = (Button) findViewById(R.id.sendMessageButton);
		sendButton.setOnClickListener(new StatusRefreshClickListener(this));
	}

	private void bindContactsButton() {
		ImageButton contactsButton = (ImageButton) findViewById(R.id.openContactsButton);
		contactsButton.setOnClickListener(new StatusToggleClickListener(this));
	}

	/**
	 * Sends the trimmed message text, here called destNum, to every service in services. Empty
	 * text shows dialog 15. The first service without valid credentials opens its configuration
	 * and stops the send; after a save, onActivityResult request 2 calls back here.
	 */
	protected void inflateAttachmentView() {
		String destNum = messageEditText.getText().toString().trim();

		if (destNum.length() == 0) {
			showDialog(15);
		} else {
			//controlla prima che tutti i servizi abbiano username e password
			for (ServiceInfo service : services) {
				if (!service.hasValidCredentials()) {
					openServiceConfig(service);
					return;
				}
			}
			// onResponse dismisses this progress indicator when the reply is handled.
			showProgress(getString(R.string.send_data));
			//compone ed invia il pacchetto
			if (attachedBitmap != null) {
				sendAttachment();
			} else {
				sendRequest(destNum);
			}
		}
	}

	/**
	 * Builds one packet covering all services with the text and subject, and passes this activity
	 * as the ResponseListener whose onResponse handles the reply.
	 */
	void sendRequest(String destNum) {
		Payload p = PacketFactory.createServicesPacket(services, destNum, subject);
		RequestSender.getInstance().send(p, this, false, false);
	}

	private void sendAttachment() {
		StatusLoadRunnable r = new StatusLoadRunnable(this);
		TaskExecutor.getInstance().execute(r);
	}

	private void openServiceConfig(ServiceInfo service) {
		Intent im = new Intent(this, StatusUpdateServicesConfigActivity.class);
		im.putExtra("service", service);
		// Request code 2: result 1 from the configuration screen reloads services and sends again.
		startActivityForResult(im, 2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem attach = menu.add(Menu.NONE, 300, Menu.NONE, R.string.attach);
		attach.setIcon(R.drawable.ic_dialog_attach);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case 300:
				//get exceeding characters (>0 means text too long)
				int remainingChars = this.getRemainingChars(true);
				if (remainingChars <= 0) {
					showSourceChooser();
				} else {
					errorMessage = getString(R.string.status_update_text_too_long, remainingChars);
					showErrorDialog();
				}
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}


	/**
	 * Shows how many characters remain under maxLength, e.g. 140 - 30 shows 110; the counter is
	 * hidden for empty text.
	 */
	protected void updateCharCounter(String text) {
		int length = text.length();
		if (length == 0) {
			charCounter.setVisibility(View.GONE);
		} else {
			charCounter.setVisibility(View.VISIBLE);
			charCounter.setText(String.valueOf(maxLength - length));
		}
	}


	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		switch (id) {
			// Dialogs shown through showDialog are reused, so the message is set again each time
			// dialog 15 appears.
			case 15:
				((AlertDialog) d).setMessage(getString(R.string.err_sms_text_empty));
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
			case 15:
				AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
				errorBuilder.setTitle(R.string.error);
				errorBuilder.setMessage(getString(R.string.err_sms_text_empty));
				errorBuilder.setPositiveButton(getString(R.string.ok), new StatusDialogDismissListener(this));
				d = errorBuilder.create();
				break;
			default:
				d = super.onCreateDialog(id);
				break;
		}
		return d;
	}

	/**
	 * Intercepts BACK to store the draft message
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onCreate reads and clears the draft under "dm" on the next start; the event still
			// goes to super, so back closes the activity as usual.
			if (saveDraftOnBack) {
				//salva il draft se è premuto back
				PreferenceStore.putString(this, "dm", messageEditText.getText().toString());
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Besides storing the flag, always starts the service selection screen with request code 1.
	 */
	void setFinishOnBack(boolean finish) {
		finishOnBack = finish;
		//start service selection activity
		startActivityForResult(new Intent(this, StatusUpdateServicesSelectActivity.class), 1);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Result 2 is what StatusUpdateServicesSelectActivity sets on back. Any other result
			// reloads, and selectedServiceIds is cleared first so loadServices returns the whole
			// new selection instead of an earlier retry set. The filter keeps accounting for an
			// attached image.
			case 1:
				//return from service selection
				if (resultCode == 2) {
					//selection left with back
					if (finishOnBack) {
						//if no services are selected, just exit
						finish();
					}
				} else {
					//if at least one, reload services
					selectedServiceIds.clear();
					loadServices();
					//update length filter
					applyLengthFilter(attachedBitmap == null ? false : true);
					//update text
					updateDestinationText();
				}
				break;
			// Result 1 comes from StatusUpdateServicesConfigActivity after credentials are saved;
			// services are reloaded to pick up the stored values before sending again.
			case 2:
				if (resultCode == 1) {
					loadServices();
					inflateAttachmentView();
				}
				break;
			// Result 2 from SendResultActivity means retry: services are narrowed to the failed
			// ids from the last reply and the message is resent.
			case 3:
				//back from send result
				if (resultCode == 2) {
					//rebuild send set to retry
					rebuildSelectedServices();
					//update destination text
					updateDestinationText();
					//re-send
					inflateAttachmentView();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Builds a new services array in the order of selectedServiceIds, looking each id up in the
	 * current services; an id not present yields a null entry. Example: services [A(1), B(2),
	 * C(3)] and ids [3, 1] give [C, A].
	 */
	private void rebuildSelectedServices() {
		ServiceInfo[] newSet = new ServiceInfo[selectedServiceIds.size()];
		int i = 0;
		Iterator it = selectedServiceIds.iterator();
		while (it.hasNext()) {
			int serviceId = (Integer) it.next();
			newSet[i++] = getServiceById(serviceId);
		}
		services = newSet;
	}

	/**
	 * Reads the database's selected services, then narrows them to the retry set if one exists.
	 */
	private void loadServices() {
		RalbezoDatabase db = RalbezoDatabase.getInstance(StatusUpdateServiceActivity.this);
		services = db.getSelectedStatusUpdateServices();
		if (selectedServiceIds.size() > 0) {
			rebuildSelectedServices();
		}
	}


	/**
	 * Computes the maximum possible text length for this service_set, taking into account the service_set links length
	 */
	public int computeMaxLength(boolean attached) {
		// With no services, -1 tells applyLengthFilter to leave the field's filters as they are.
		if (services == null || services.length == 0) {
			return -1;
		}
		//init to first element
		int maxLengthComputed = services[0].getTextMaxLength();
		if (attached) {
			//subtract image length
			maxLengthComputed -= services[0].getImgLinkLength();
		}
		// Keeps the smallest per-service limit, so the text fits every service. Example with an
		// attachment: limits 140 and 500 with image link lengths 23 and 0 give 117 and 500, so the
		// result is 117.
		for (int i = 0; i < services.length; i++) {
			int serviceMaxLength = services[i].getTextMaxLength();
			if (attached) {
				serviceMaxLength -= services[i].getImgLinkLength();
			}
			if (serviceMaxLength < maxLengthComputed) {
				//keep the lowest
				maxLengthComputed = serviceMaxLength;
			}
		}
		return maxLengthComputed;
	}


	private void applyLengthFilter(boolean attached) {
		//(re)init maxLength
		maxLength = computeMaxLength(attached);
		if (maxLength != -1) {
			InputFilter fa[] = new InputFilter[1];
			// LengthFilter blocks input past maxLength; setFilters replaces whatever filters the
			// field had.
			fa[0] = new InputFilter.LengthFilter(maxLength);
			messageEditText.setFilters(fa);
		}
	}

	final void resetLengthFilter() {
		applyLengthFilter(false);
	}

	/**
	 * Joins the names of services flagged as user selected, each followed by ", ", e.g. "A, B, ";
	 * services without the flag are left out.
	 */
	private void updateDestinationText() {
		StringBuilder destNums = new StringBuilder();
		for (ServiceInfo service : services) {
			if (service.isUserSelected()) {
				destNums.append(service.getServiceName());
				destNums.append(", ");
			}
		}
		destinationNumbersEditText.setText(destNums.toString());
	}


	@Override
	public void onResponse(ServerResponse resp, String ctype) {
		// Code 10 fails the whole request. Code 20 means every service succeeded and clears the
		// retry set. Any other code carries per-service results.
		int errCode = resp.getCode();
		dismissProgress();
		switch (errCode) {
			case 10:
				errorMessage = ServerResponse.getErrorMessage(errCode, null);
				showErrorDialog();
				break;
			case 20:
				//tutto ok.
				saveDraftOnBack = true;
				selectedServiceIds.clear();
				infoMessage = getString(R.string.status_update_done);
				showResultDialog(true);
				break;
			default:
				handleSendResponse(resp);

				// With several services, the results screen opens with ok/ko labels. With one, its
				// raw code in serviceResults[0] picks the error message, which is why the ok/ko
				// mapping runs only in the multi-service branch.
				if (hasMultipleServices()) {
					mapResultsToOkKo();
					openSendResult();
				} else {
					//show single error result
					errCode = Integer.valueOf(serviceResults[0]);
					errorMessage = ServerResponse.getErrorMessage(errCode, null);
					showErrorDialog();
				}
				break;
		}
	}

	/**
	 * The reply's "s" object has one entry per service, with its id under "i" and its result code
	 * under "r". Failures (anything but "20") go into a fresh selectedServiceIds for retry, and
	 * "37" also blanks that service's stored credentials. Both arrays are sized to the current
	 * services and filled in reply order.
	 */
	private void handleSendResponse(ServerResponse resp) {
		FormData sr = (FormData) resp.getObjects().get("s");
		Attributes entries[] = sr.getEntries();

		serviceNames = new String[services.length];
		serviceResults = new String[services.length];

		selectedServiceIds = new Vector();

		int j = 0;
		for (Attributes entry : entries) {
			String sid = entry.getAttribute("i");
			int serviceId = Integer.parseInt(sid);
			serviceNames[j] = getServiceNameById(serviceId);
			String result = entry.getAttribute("r");
			serviceResults[j] = result;
			if (!isSuccessResult(result)) {
				selectedServiceIds.add(serviceId);
			}
			if (isDelayedResult(result)) {
				resetServiceCredentials(serviceId);
			}
			j++;
		}
	}


	private void mapResultsToOkKo() {
		//maps results to ok|ko
		for (int i = 0; i < serviceResults.length; i++) {
			if (isSuccessResult(serviceResults[i])) {
				serviceResults[i] = getString(R.string.ok);
			} else {
				serviceResults[i] = getString(R.string.ko);
			}
		}
	}

	private void resetServiceCredentials(int serviceId) {
		//clear username and passwords for this service_set
		int pos = indexOfServiceId(serviceId);
		services[pos].setUsername("");
		services[pos].setPassword("");
		RalbezoDatabase.getInstance(StatusUpdateServiceActivity.this).updateStatusUpdateService(services[pos]);
	}

	private boolean hasMultipleServices() {
		return services.length > 1;
	}

	private String getServiceNameById(int serviceId) {
		for (ServiceInfo service : services) {
			if (service.getServiceId() == serviceId) {
				return service.getServiceName();
			}
		}
		return "";
	}

	private int indexOfServiceId(int serviceId) {
		for (int i = 0; i < services.length; i++) {
			if (services[i].getServiceId() == serviceId) {
				return i;
			}
		}
		return -1;
	}

	private ServiceInfo getServiceById(int serviceId) {
		for (int i = 0; i < services.length; i++) {
			if (services[i].getServiceId() == serviceId) {
				return services[i];
			}
		}
		return null;
	}

	/**
	 * Result codes arrive as strings, so 20 is compared as the text "20".
	 */
	private boolean isSuccessResult(String result) {
		return result.equals(String.valueOf(20));
	}

	private boolean isDelayedResult(String result) {
		return result.equals(String.valueOf(37));
	}

	/**
	 * names and results are parallel arrays; request code 3 lets onActivityResult handle a retry.
	 */
	private void openSendResult() {
		Intent i = new Intent(this, SendResultActivity.class);
		i.putExtra("text", (String) null);
		i.putExtra("names", serviceNames);
		i.putExtra("results", serviceResults);
		i.putExtra("isSendIStatusUpdateResult", 1);
		i.putExtra("oneErrorAtLeast", true);
		startActivityForResult(i, 3);
	}

	@Override
	public void onCaptureCancelled() {
	}

	@Override
	public void onImageReceived(Uri imageUri, Bitmap bmp) {
		// Uses the given bitmap, or decodes one from imageUri; if decoding fails, an error shows
		// and the earlier attachment state is kept. Otherwise the attachment buttons are rewired,
		// the preview is shown, and the length filter is recomputed for an image before the
		// counter refreshes.
		super.onImageReceived(imageUri, bmp);
		if (bmp == null) {
			//try to load image
			Bitmap tempImg = decodeSampledBitmap(imageUri);
			if (tempImg == null) {
				//error, show dialog
				errorMessage = getString(R.string.invalid_file);
				showErrorDialog();
				return;
			} else {
				//hold a reference to this image
				attachedBitmap = Util.prepareBitmap(tempImg);
			}
		} else {
			attachedBitmap = Util.prepareBitmap(bmp);
		}
		attachedUri = imageUri;
		//add remove attachment listener
		attachmentView.removeImageButton.setOnClickListener(new StatusFadeOutClickListener(this));
		attachmentView.viewImageButton.setOnClickListener(new StatusRetryClickListener(this));
		attachmentView.replaceImageButton.setOnClickListener(new StatusSubmitClickListener(this));
		attachmentView.setVisibility(View.VISIBLE);
		attachmentView.imageContent.setImageBitmap(attachedBitmap);
		applyLengthFilter(true);
		updateCharCounter(messageEditText.getText().toString());
	}

	@Override
	public void onAttachmentReset() {
	}

	/**
	 * Computes by how many characters the text exceeds the maximum length for this service set
	 *
	 * @return a value greater than 0 if the text is too long
	 */
	public int getRemainingChars(boolean attached) {
		// Example: 130 characters against a limit of 117 gives 13; a result of 0 or less means the
		// text fits.
		int remaining = messageEditText.length() - computeMaxLength(attached);
		return remaining;
	}

}
