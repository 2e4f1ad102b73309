/*
 * Shows a captcha image from the launching intent, checks the code the user types, and sends it to
 * the server with the session id. The user can also ask for a new image, which replaces the
 * session id and image and redraws through CaptchaHandler. Replies to both requests arrive in
 * onResponse, keyed by operation name. Outcomes go back to the caller as result codes 1 or 2, with
 * the raw server text in "respTxt".
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralbezo.R;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.Operator;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.util.Util;

import java.util.Hashtable;

public class CaptchaActivity extends GenericActivity implements ResponseListener {
    /**
     * The length a typed code must have; the value from the intent's "svcCaptchaLength" replaces
     * the default of 5 when extras are present.
     */
    private int defaultCaptchaLength = 5;
    private boolean captchaNumeric;
    private String sessionId;
    private byte[] captchaImage;
    private int captchaLength;
    private int serviceId;
    /**
     * Message 0 on this handler is posted once a new captcha image has been stored.
     */
    private Handler handler7;

    public CaptchaActivity() {
        super(R.layout.captcha_screen, R.string.image_screen_title);
        handler7 = new CaptchaHandler(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The image bytes must be present, because showCaptchaImage decodes them without a
            // check.
            defaultCaptchaLength = bundle.getInt("svcCaptchaLength");
            sessionId = bundle.getString("svcSessionId");
            captchaImage = bundle.getByteArray("imgByte");
            serviceId = bundle.getInt("svcId");
        }

        ((Button) findViewById(R.id.sendCaptchaButton)).setOnClickListener(new CaptchaSubmitClickListener(this));

        ((Button) this.findViewById(R.id.updateCaptchaCodeButton)).setOnClickListener(new CaptchaRefreshClickListener(this));

        showCaptchaImage();
    }

    /**
     * Scales the image by the whole number of times it fits across the screen. For example, a
     * 480-pixel-wide display and a 150x50 image give a factor of 3, so x is scaled by 480/150 =
     * 3.2 and y by 3.0, which gives about 480x150. A 300-wide image gives a factor of 1, and
     * anything wider than the screen gives 0; in both cases it is shown unscaled.
     */
    final void showCaptchaImage() {
        Bitmap originalImage = BitmapFactory.decodeByteArray(captchaImage, 0, captchaImage.length);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        int deviceWidth = metrics.widthPixels;
        // Integer division, so a partial fit rounds down to the next lower whole number.
        int scaleFactor = deviceWidth / width;
        ImageView image = ((ImageView) findViewById(R.id.captchaImage));
        if (scaleFactor > 1) {
            // scaling needed
            int virtualHeight = scaleFactor * height;
            // scaling factor
            float xScale = ((float) deviceWidth) / width;
            float yScale = ((float) virtualHeight) / height;
            // prepare transform matrix
            Matrix transformMatrix = new Matrix();
            transformMatrix.postScale(xScale, yScale);

            Bitmap resizedBitmap = Bitmap.createBitmap(originalImage, 0, 0, width, height, transformMatrix, true);

            image.setImageBitmap(resizedBitmap);
        } else {
            image.setImageBitmap(originalImage);
        }

    }

    /**
     * Closes the progress of the new-image request, then clears and enables the code field for
     * the new image.
     */
    final void enableCodeInput() {
        dismissProgress();
        EditText codeTextField = (EditText) findViewById(R.id.captchaValueField);
        codeTextField.setText("");
        codeTextField.setEnabled(true);
        codeTextField.requestFocus();
    }

    /**
     * A length of -1 turns off the length check; otherwise the code must match it exactly, so
     * "abc" against 5 fails.
     */
    public void validateCaptchaInput(final String captchaCode, int captchaLength) throws RalbezoException {
        if (Util.isEmpty(captchaCode)) {
            throw new RalbezoException(this.getString(R.string.image_screen_code_cant_be_empty));
        }

        if ((captchaLength != -1) && (captchaCode.length() != captchaLength)) {
            throw new RalbezoException(this.getString(R.string.image_screen_code_length_not_valid));
        }

    }

    /**
     * The code is always checked against defaultCaptchaLength. Progress is shown only after it
     * passes, so a rejected entry just shows the error dialog.
     */
    final void sendCaptchaCode() {

        EditText codeTextField = (EditText) findViewById(R.id.captchaValueField);

        String code = codeTextField.getText().toString();

        try {
            validateCaptchaInput(code, defaultCaptchaLength);

            // following happens only when the input is valid
            showProgress(this.getString(R.string.sms_send_waiting));

            if(requestSender == null) {
				requestSender = RequestSender.getInstance();
			}
			// The packet carries the typed code and the current session id. That id may have been
			// replaced by a refresh in handleCaptchaImage.
			Payload request = PacketFactory.createMobilePacket(code, sessionId);
            requestSender.send(request, this, false, false);
        } catch (RalbezoException e) {
            errorMessage = e.toString();
            showErrorDialog();
        }
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // Managed dialogs are built once and reused, so the message is reset here to show the
        // current errorMessage each time.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                AlertDialog captchaErrorDialog = (AlertDialog) dialog;
                captchaErrorDialog.setMessage(errorMessage);
                break;
            default:
                break;
        }
    };

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(errorMessage);
                dialog = createDialog(builder);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onResponse(final ServerResponse response, final String operation) {

        // For "h", an invalid reply returns result 2 and a valid one returns result 1 through
        // finishWithResponse. Both carry the raw reply.
        if (operation.equals("h")) {
            if (!response.isValid()) {
                // forward the raw response to the calling activity
                // and immediately finish this activity
                Intent i = new Intent();
                i.putExtra("respTxt", response.getRawResponse());
                this.setResult(2, i);

                dismissProgress();
                finish();
            } else {
                finishWithResponse(response);
            }
        } else if (operation.equals("i")) {
            if (response.getCode() == 25) {
                handleCaptchaImage(response);
            } else {
                // captcha received but not valid
                finishWithResponse(response);
            }
        }
    }

    /**
     * Result 1 hands the raw reply to the caller, which does any further handling; the activity
     * then closes.
     */
    public void finishWithResponse(ServerResponse response) {
        StringBuffer infoMessage = new StringBuffer();

        infoMessage.append(response.getErrorMessage((String[]) null));

        // send the response to the calling activity
        // for further processing
        Intent i = new Intent();
        i.putExtra("respTxt", response.getRawResponse());
        this.setResult(1, i);

        dismissProgress();
        finish();
    }

    /**
     * Sends the current session id; the reply comes back in onResponse under operation "i".
     */
    final void requestNewCaptcha() {
        showProgress(getString(R.string.send_data));
        if(requestSender == null) {
			requestSender = RequestSender.getInstance();
		}
		Payload request = PacketFactory.createMobileTextPacket(sessionId);
		requestSender.send(request, this, false, false);
    }

    private void handleCaptchaImage(final ServerResponse response) {
        // extracts the session id
        Hashtable objects = response.getParams();
        // The reply's "z" parameter replaces the session id, so the next submitted code is tied to
        // the new image.
        sessionId = (String) objects.get("z");
        boolean captchaIsNumeric = true;
        int maxLength;
        try {
            // If the service lookup fails for any reason, the length falls back to 5 and the
            // numeric flag stays true.
            Operator svc = RalbezoDatabase.getInstance(this).getService(serviceId);
            maxLength = svc.captchaLength;
            captchaIsNumeric = svc.captchaCaseSensitive;
        } catch (Exception e) {
            maxLength = 5;
        }

        byte[] byteImage;
        try {
            // Nothing is stored unless the image bytes can be read; on failure the old image stays
            // and an unsupported-image error is shown.
            byteImage = response.getImageBytes();

            // sets the view to the captcha image
            captchaImage = byteImage;
            captchaLength = maxLength;
            captchaNumeric = captchaIsNumeric;

            Message m = handler7.obtainMessage(0);

            handler7.sendMessage(m);

        } catch (RalbezoException e) {
            errorMessage = getString(R.string.err_image_not_supported);
            dismissProgress();
            showErrorDialog();
        }
    }
}
