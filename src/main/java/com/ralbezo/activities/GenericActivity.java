/*
 * Base activity for the app's screens. It installs a custom layout inflater factory and sets the
 * content view under a custom title bar. Progress, error and info display all go through numbered
 * messages sent to handler. Subclasses set errorMessage, infoMessage or progressMessage first and
 * then call a show method, because only the message code travels through the handler. Dialogs 0,
 * 20 and 21 are built by onCreateDialog and refreshed by onPrepareDialog, and cancelling the
 * progress dialog reports an error through requestSender.
 */
package com.ralbezo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.net.RequestListener;

import java.util.Timer;

@SuppressWarnings("unused")
public class GenericActivity extends Activity implements DialogInterface.OnCancelListener {

	Handler handler = new GenericActivityHandler(this);
	private static final String TAG = GenericActivity.class.getCanonicalName();
	/**
	 * layoutResId goes to setContentView; a titleResId of -1 leaves the custom title text as laid
	 * out.
	 */
	protected int layoutResId;
	protected int titleResId;
	public RequestListener requestSender;
	protected String errorMessage;
	protected String infoMessage;
	protected ProgressDialog progressDialog;
	protected String progressMessage;

	public GenericActivity(int layoutActivity) {
		this(layoutActivity, -1);
	}
	
	public GenericActivity(int layoutActivity, int titleResourceId) {
		super();
		layoutResId = layoutActivity;
		titleResId = titleResourceId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		installLayoutFactory();
		initLayout();
	}

	protected void initLayout() {
		// requestWindowFeature must come before setContentView or Android throws; the custom title
		// layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		if (titleResId != -1) {((TextView) findViewById(R.id.title)).setText(getString(titleResId));}
	}

	protected void setTitleText(String string) {
		if (titleResId != -1) {((TextView) findViewById(R.id.title)).setText(string);}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;
		switch (id) {
			case 0:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.error);
				builder.setMessage(errorMessage);
				dialog = createDialog(builder);
				break;
			case 20:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.info);
				builder.setMessage(infoMessage);
				dialog = createDialog(builder);
				break;
			case 21:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.info);
				builder.setMessage(infoMessage);
				builder.setOnCancelListener(new FinishOnCancelListener(this));
				dialog = createDialog(builder);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Android creates a managed dialog once per id and reuses it, so the current text is
		// copied in on every show; without this a second error would repeat the first message.
		super.onPrepareDialog(id, dialog);
		AlertDialog alert = (AlertDialog) dialog;
		switch (id) {
			case 20:
			case 21:
				alert.setMessage(infoMessage);
				break;
			case 0:
				alert.setMessage(errorMessage);
				break;				
		}
	}

	@SuppressWarnings("deprecation")
	static void showProgressMessage(GenericActivity activity, String title, String message) {
		activity.progressDialog = ProgressDialog.show(activity, title, message);
		// Cancelable, with this activity as cancel listener, so backing out of the progress dialog
		// reaches onCancel.
		activity.progressDialog.setCancelable(true);
		activity.progressDialog.setOnCancelListener(activity);
	}

	public void dismissProgress() {
		Message msg = handler.obtainMessage(0);
		handler.sendMessage(msg);
	}

	public void showProgress(String message) {
		// Only message 1 is queued; the text travels in progressMessage, so the field must be set
		// before sending.
		progressMessage = message;
		Message msg = handler.obtainMessage(1);
		handler.sendMessage(msg);
	}
	
	protected void showProgressResource(int resourceId) {
		showProgress(getString(resourceId));
	}

	protected void showProgressTitle(String message) {
		progressMessage = message;
		Message msg = handler.obtainMessage(5);
		handler.sendMessage(msg);
	}

	protected void showErrorDialog() {
		Message msg = handler.obtainMessage(2);
		handler.sendMessage(msg);
	}

	protected void showResultDialog(boolean isError) {
		int id = 10;
		// Message 11 for an error result, otherwise 10.
		if (isError) id = 11;
		Message msg = handler.obtainMessage(id);
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the progress dialog's cancellation is forwarded, and only once a sender exists.
		if (dialog == progressDialog && requestSender != null) {
			requestSender.onError();
		}
	}

	public void showErrorText(String error) {
		errorMessage = error;
		dismissProgress();
		showErrorDialog();
	}

	public void showErrorAlert(String error) {
		errorMessage = error;
		dismissProgress();
		showErrorDialog();
	}

	protected void scheduleDelayedTask() {
		// Each call creates a new Timer and runs the task 100 ms later on that timer's thread.
		new Timer().schedule(new ShowKeyboardTask(this), 100L);
	}

	public void scheduleViewUpdate(View focusedField) {
		new Timer().schedule(new HideKeyboardTask(this, focusedField), 100L);
	}
	
	protected Dialog createDialog(AlertDialog.Builder builder) {
		Dialog dialog = builder.create();
		// Every alert built here also closes on a touch outside it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	protected void installLayoutFactory(){
		LayoutInflater inflated = getLayoutInflater();
        inflated.setFactory(new IconMenuInflaterFactory(this));
	}
}
