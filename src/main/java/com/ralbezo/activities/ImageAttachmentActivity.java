/*
 * Base for screens that attach a picture from the camera (request 100) or the gallery (request
 * 101). onActivityResult turns either result into onImageReceived with a Uri, or into the
 * subclass's onCaptureCancelled. The first received image inflates the attachment view from its
 * ViewStub.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewStub;

import com.ralbezo.R;
import com.ralbezo.customviews.ImageAttachmentView;

import java.io.InputStream;

public abstract class ImageAttachmentActivity extends GenericActivity {

	public static final String CLASS_NAME = ImageAttachmentActivity.class.getCanonicalName();
	public ImageAttachmentView attachmentView;
	/**
	 * Set on any camera or gallery result, cancellations included.
	 */
	public boolean attachmentPicked = false;
	private boolean attachmentInflated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attachmentView = (ImageAttachmentView) findViewById(R.id.imgAttachmentView);
	}

	public ImageAttachmentActivity() {
		super(0, 0);
	}
	
	public ImageAttachmentActivity(int layout) {
		super(layout);
	}
	
	public ImageAttachmentActivity(int layout, int title) {
		super(layout, title);
	}

	protected void launchCamera() {
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(captureIntent, 100);
	}
	
	protected void launchGalleryPicker() {
		Intent intent = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		startActivityForResult(intent, 101);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
			case 100:
				attachmentPicked = true;
				if (resultCode == RESULT_CANCELED) {
					onCaptureCancelled();
				}else{
					// When the camera returns no Uri, its "data" bitmap is inserted into
					// MediaStore and the returned string parsed, so onImageReceived gets a Uri
					// plus the bitmap.
					Uri uri = data.getData();
					Bundle extras = data.getExtras();
					Bitmap bitmap = (Bitmap) extras.get("data");
					if(uri == null)
						uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
					onImageReceived(uri, bitmap);
				}
				break;
			case 101:
				attachmentPicked = true;
				if(resultCode == RESULT_OK){ 
					// Gallery picks pass only the Uri, with a null bitmap.
					onImageReceived(data.getData(), null);
				}else{
					onCaptureCancelled();
				}
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onImageReceived(final Uri uri, Bitmap bitmap){
		inflateAttachmentView();
	}

	
	public abstract void onCaptureCancelled();
	public abstract void onAttachmentReset();
	
	private void inflateAttachmentView(){
		// A stub inflates only once, so the flag guards later images; the view is looked up again
		// because inflation replaces the stub.
		if (!attachmentInflated) {
			final ViewStub stub = (ViewStub) findViewById(R.id.imgAttachmentViewStub);
			stub.inflate();
			attachmentView = (ImageAttachmentView) findViewById(R.id.imgAttachmentView); 
			attachmentInflated = true;
		}
	}

	public Bitmap decodeSampledBitmap(Uri uri) {
  	  Bitmap bmp = null;
  	  try {
  		  InputStream in = getContentResolver().openInputStream(uri);
  		  BitmapFactory.Options options = new BitmapFactory.Options();   
  		  // inSampleSize 4 keeps every fourth pixel each way: a 2048x1536 image decodes to
  		  // 512x384, a sixteenth of the memory. Any failure leaves bmp null.
  		  options.inSampleSize = 4;
  		  bmp = BitmapFactory.decodeStream(in, null, options);
  	  } catch (Exception e) {}
  	  return bmp;
	}
	
	public void viewImage(Uri imageUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(imageUri, "image/jpeg");
		startActivity(intent);
	}
	
	public void showSourceChooser() {
		// Item 0 is the camera, item 1 the gallery; that index is what
		// ImageAttachmentDialogListener receives.
		CharSequence[] items = {getString(R.string.take_new_photo), getString(R.string.select_photo_from_gallery)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.attach));
		builder.setItems(items, new ImageAttachmentDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

}
