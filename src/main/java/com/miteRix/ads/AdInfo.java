package com.miteRix.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

/**
 * The Class AdInfo that holds the information about the ad loaded.
 */
public class AdInfo {
	
	/**
	 * -1 means no index has been assigned; handleClick then only logs.
	 */
	private int adIndex = -1;

	/** The context. */
	protected Context context;
	
	/** The title, clickUrl, imageUrl and imageData of the image ad. */
	private String title, clickUrl, imageUrl;
	private byte[] imageData;
	
	/** The width and height of the ad image. */
	private int width, height;
	
	/** The listener interface for getting view events for ad. */
	AdVisibilityListener listener;
	
	/**
	 * Gets the adIndex.
	 *
	 * @return the adIndex
	 */
	public int getAdIndex() {
		return adIndex;
	}

	/**
	 * Sets the adIndex.
	 *
	 * @param adIndex the adIndex
	 */
	public void setAdIndex(int adIndex) {
		this.adIndex = adIndex;
	}

	/**
	 * Gets the height.
	 *
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets the height.
	 *
	 * @param height the height
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Gets the width.
	 *
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets the width.
	 *
	 * @param width the width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Gets the image url.
	 *
	 * @return The image url
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Sets the image url.
	 *
	 * @param imageUrl the new image url
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Sets the title.
	 *
	 * @param title the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets the click url.
	 *
	 * @param clickUrl the new click url
	 */
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	/**
	 * Sets the image data.
	 *
	 * @param imageData the new image data
	 */
	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	/**
	 * Creates a new AdInfo object.
	 *
	 * @param context the context
	 * @return the ad info
	 */
	public static AdInfo newInstance(Context context) {
		AdInfo adInfo = new AdInfo();
		// Kept for openUrl and callNumber, which start activities from it.
		adInfo.context = context;
		return adInfo;
	}
	
	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(AdVisibilityListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Instantiates a new ad info.
	 */
	private AdInfo() { }

	/**
	 * Gets the ad title.
	 *
	 * @return The ad title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Gets the bitmap of the ad.
	 *
	 * @return The ad bitmap
	 */
	public Bitmap getBitmap() {
		// Decodes a new Bitmap on each call; null when no data was set or the bytes cannot be
		// decoded.
		return imageData != null ?
				BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;
	}
	
	/**
	 * Opens a url via an intent.
	 *
	 * @param url The url to open
	 * @return true, if the url opened successfully
	 */
	final boolean openUrl(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK is required when starting an activity from a context that is not an
			// Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			return true;
		} catch (Exception e) {
			// Any failure, such as no app handling the URL, returns false instead of throwing.
			return false;
		}
	}
	
	/**
	 * Calls a phone number.
	 *
	 * @param phoneNumber a string representing the number
	 * @return true, if the number was called
	 */
	final boolean callNumber(String phoneNumber) {			
		try {
			// If this throws, nothing is dialled and the method returns false.
			MiteRixAdView.enforceCallPhonePermission(context);
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse(toTelUri(phoneNumber)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * To tel uri.
	 *
	 * @param phoneNumber the phone number
	 * @return The Uri string
	 */
	private String toTelUri(String phoneNumber) {
		// The number is appended unescaped: "123" becomes "tel:123".
		return "tel:" + phoneNumber;
	}

	/**
	 * Handles the ad being clicked.
	 */
	public void handleClick() {
		Log.i("miteRix", "Ad clicked.");
		if(getAdIndex() != -1){			
			Log.w("miteRix", "adIndex = " + getAdIndex() + " adRequestsArray[adIndex] = " + MiteRixAdView.offeringUsed[getAdIndex()]);
			// adIndex must lie within offeringUsed; the click is acted on only when that slot is
			// true, and on a separate thread.
			if(MiteRixAdView.offeringUsed[getAdIndex()]){
				new AdClickThread2(this).start();
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		String title = getTitle();
		// A null title counts as empty, so equals and hashCode never see null.
		return title == null ? "" : title;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AdInfo) {
			AdInfo other = (AdInfo) o;
			// Equality depends only on the title: two ads with the same title, or both untitled,
			// are equal.
			return toString().equals(other.toString());
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
