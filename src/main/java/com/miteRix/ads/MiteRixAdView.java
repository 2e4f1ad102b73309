/*
 * Displays server-fetched ads inside a LinearLayout and keeps them refreshed. A refresh first
 * reads or requests a client id from a private file. It then fetches a pipe-delimited status
 * response and, when the server's token and secret differ from the stored ones, a set of localized
 * strings. Next it fetches a campaign offering, parses its slots into static vectors and AdInfo
 * objects, and downloads image bytes for each inventory id and each banner or full-screen slot.
 * All parsing shares the static cursor parseOffset/parseEnd and the static responseFields,
 * adInfoFields and cookies. Because of this, parseResponse must run before any parameter builder
 * that reads field 0, and each parse resets the cursor first. Refreshing is started by refreshAd
 * or a Timer, and the static helpers at the end let other classes show, swap or flip the ad view.
 */
package com.miteRix.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.Vector;

public class MiteRixAdView extends LinearLayout {

	protected Context context;

	/**
	 * Static result of the last load, shared by all instances: 0 on success or when the server
	 * reports -1, 1 on any failure, and 2 when INTERNET permission is denied.
	 */
	protected static byte resultCode;

	/**
	 * Holds the result of parseResponse. It is false only when status field 5 is "0", which makes
	 * loadAd send a second status request carrying profile data.
	 */
	protected static boolean responseFinished;

	/** cookies collected from responses and sent with every request. */
	protected static String cookies = "";

	/**
	 * Eight header fields of the offering response. Index 0 is sent as "ca" and index 1 as "oi"
	 * and copied into campaignCounter. Index 6 holds the slot count and index 7 the inventory
	 * count.
	 */
	static String[] adInfoFields = new String[8];

	/**
	 * One flag per slot. The array only grows to the largest slot count seen, and processResponse
	 * clears it after each successful parse.
	 */
	protected static boolean[] offeringUsed;

	/**
	 * Reset to -1 by resetAds together with the other two last-index fields.
	 */
	protected static int lastBannerIndex = -1;

	protected static int lastFullScreenIndex = -1;

	protected static int lastTextIndex = -1;

	protected final int slotTypeJ = 1;

	protected final int slotTypeK = 2;

	protected final int slotTypeL = 3;

	protected final int slotTypeM = 4;

	protected final int slotTypeN = 5;

	protected final int slotTypeO = 6;

	protected final int slotTypeP = 7;

	/**
	 * The currently shown ad child. It is null while hidden, and hasContentView and getVisibility
	 * depend on it.
	 */
	AdButton adView;

	/**
	 * Set by refreshAd just before the refresh thread starts; while it is true, further refreshAd
	 * calls are ignored.
	 */
	boolean refreshing;

	/**
	 * Refresh period in milliseconds, which is seconds times 1000. Zero keeps the timer off.
	 */
	int refreshIntervalMs;

	/**
	 * Non-null only while a refresh schedule is active; it is read and written under the lock on
	 * this view.
	 */
	private Timer refreshTimer;

	/**
	 * Created lazily by the first refreshAd on the thread that calls it, so that first call must
	 * come from a thread with a Looper.
	 */
	static Handler uiHandler;

	/**
	 * Reset to "0" on every loadAd and sent as "ca" in status and offering requests.
	 */
	private String campaignId;

	/**
	 * Copied from adInfoFields[1] after a successful parse. On a refresh (separator 7) the value
	 * plus one is requested, so it must be numeric.
	 */
	protected String campaignCounter;

	/**
	 * Start index of the next unread field. Both response parsers reset it to 0 before reading.
	 */
	protected static int parseOffset;

	/**
	 * Index of the '|' that ends the current field, or -1 when no delimiter is left at or after
	 * parseOffset.
	 */
	protected static int parseEnd;

	protected final int slotTypeQ = 2;

	protected final int slotTypeR = 3;

	protected final int slotTypeS = 4;

	protected final int slotTypeT = 5;

	protected final int slotTypeU = 6;

	protected final int slotTypeV = 7;

	/**
	 * Raw UTF-8 text of the latest status response.
	 */
	protected String lastResponse = "";

	/**
	 * UTF-8 body of the latest offering fetch; it is "" when the fetch returned no bytes.
	 */
	protected String lastBody = "";

	/**
	 * Banner image bytes in the same order as the entries of bannerAdsVector.
	 */
	protected Vector bannerBytes;

	/**
	 * Full-screen image bytes in the same order as the entries of fullScreenBannerAdsVector.
	 */
	protected Vector fullScreenBytes;

	protected final int slotIdN = 1;

	protected final int slotIdO = 2;

	protected final int slotIdP = 4;

	protected final int slotIdQ = 5;

	protected final int slotIdR = 6;

	protected final int slotIdS = 4;

	protected final int slotIdT = 4;

	protected final int slotIdU = 5;

	/**
	 * Stays -1 until processResponse has parsed an offering and downloaded all its images, then
	 * becomes 0.
	 */
	protected int loadState = -1;

	/**
	 * Tracks window attachment so that showAdView only animates while the view is on screen.
	 */
	private boolean attached;

	/**
	 * The background colour as given, with its alpha forced to opaque.
	 */
	private int bgColorValue;

	private int txtColorValue;

	/**
	 * When true, getVisibility reports GONE until an ad view exists.
	 */
	private boolean noAd;

	MiteRixAdListener listener;

	protected static int requestTimeoutMs = 5000;

	/**
	 * "-1" or null means no client id is known yet, which makes loadAd call requestClientId.
	 */
	protected static String clientId = "-1";

	/**
	 * Language token read from local settings. It is compared with serverToken to decide whether
	 * strings must be downloaded, and "-1" forces a download.
	 */
	protected static String storedToken;

	protected static String storedSecret;

	/**
	 * Copied from status field 3; serverSecret below comes from field 4.
	 */
	protected static String serverToken;

	protected static String serverSecret;

	/**
	 * Each entry is a Vector holding the Integer slot index and then the slot's field Vector. It
	 * stays null until the first slot of this type is parsed and is cleared by resetAds, as are
	 * the full-screen and text vectors.
	 */
	protected static Vector bannerAdsVector;

	protected static Vector fullScreenBannerAdsVector;

	protected static Vector textAdsVector;

	/**
	 * Inventory ids read from the tail of the offering response; one image is fetched for each.
	 */
	protected static String[] inventoryIds;

	/**
	 * Eight fields of the status response. [0] is sent as "s", and -1 there means no ad. [1] is
	 * the client id, [3] and [4] are the server token and secret, and [5] equal to "0" means a
	 * profile request is needed.
	 */
	protected static String[] responseFields = new String[8];

	/**
	 * Extra strings of a type 4 slot; each type 4 slot replaces the array.
	 */
	protected String[] extraStrings;

	/**
	 * One Vector per slot. It holds a single Vector whose first element is the slot type as a
	 * string, followed by that slot's raw fields.
	 */
	protected Vector[] offeringVectors;

	/**
	 * One AdInfo per slot index. The array only grows, and the existing objects are reused across
	 * parses.
	 */
	protected AdInfo[] slotAds;

	public MiteRixAdView(Context context) {
		this(context, null, 0);
	}

	public MiteRixAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public MiteRixAdView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed to the superclass; only the attributes are.
		super(context, attrs);

		// enable this view's keypad support
		setFocusable(true);
		// Lets the view take keypad focus itself when no child takes it.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setClickable(true);

		// Int representation of hex color values.
		int txtColor = 0xFFFFFFFF;
		int bgColor = 0xFF000000;

		// parse all custom attributes
		if (attrs != null) {
			// Custom attributes are looked up in the namespace of the hosting app's own package.
			String namespace = "http://schemas.android.com/apk/res/"
					+ context.getPackageName();

			boolean testMode = attrs.getAttributeBooleanValue(namespace,
					"testing", false);
			// The testing attribute can only switch debug mode on; false leaves it unchanged.
			if (testMode) {
				AdUtils.setDebugMode(testMode);
			}

			// The colours are read as unsigned values so that the opaque defaults, such as
			// 0xFFFFFFFF, fit into an int.
			txtColor = attrs.getAttributeUnsignedIntValue(namespace,
					"txtColor", 0xFFFFFFFF);

			bgColor = attrs.getAttributeUnsignedIntValue(namespace, "bgColor",
					0xFF000000);

			// refreshSlot is in seconds. The default 0 leaves refresh off, while values from 1 to
			// 14 or above 600 reach AdUtils.fail.
			setRefreshInterval(attrs.getAttributeIntValue(namespace,
					"refreshSlot", 0));
			setNoAd(attrs.getAttributeBooleanValue(namespace, "isNoAd",
					isNoAd()));
		}
		// No ad view exists yet at this point, so the colour setters only store the values.
		setTxtColor(txtColor);
		setBgColor(bgColor);

		// Kickoff an ad fetch, if we are not set to invisible
		if (super.getVisibility() == VISIBLE) {
			Log.w("miteRix", "MiteRixAdView c'tor - before refreshAd");
			// Starting the refresh here creates the shared Handler on the constructing thread.
			refreshAd();
		}
	}

	/**
	 * <p>
	 * Initializes the environment and loads an ad.
	 * </p>
	 */
	final byte initAd() {

		// Separator 1 makes processResponse request the campaign's first offering, and 7 makes it
		// request the next one.
		AdUtils.separator = 1;

		// The context must be captured before loadAd, which uses it for file access and assets.
		context = getContext();

		// the environment
		AdUtils.init(context);

		loadAd();
		
		System.gc();

		// Returns the static code that loadAd just set.
		return resultCode;
	}

	@SuppressWarnings("unchecked")
	public byte loadAd() {

		try {
			try {
				// The client id is persisted in an app-private file. If the file is missing or
				// unreadable, the static clientId keeps its previous value.
				FileInputStream fis = context.openFileInput("clientid.txt");
				byte[] readClientID;
				readClientID = new byte[fis.available()];
				// The file is read in a single read sized by available(); an empty file leaves
				// clientId unchanged.
				if (fis.read(readClientID) > 0) {
					clientId = new String(readClientID);
				}
			} catch (Exception e) {
				Log.w("miteRix", "failed to get the clientID from memory");
			}

			campaignId = "0";

			// special ClientID save case or the first time
			// where we do not have the clientID
			if ((clientId == null) || (clientId.equals("-1"))) {

				// requestClientId sends the first status request and fills responseFields, and
				// field 1 carries the new id.
				requestClientId();

				// store the clientID
				clientId = responseFields[1];
				Log.w("miteRix", "clientID = " + clientId);
				try {
					// Mode 0 is MODE_PRIVATE, so the file overwrites any earlier one.
					FileOutputStream fos = context
							.openFileOutput("clientid.txt", 0);
					fos.write(clientId.getBytes());
				} catch (Exception e) {
					Log.w("miteRix", "failed to save the clientID");
				}

			} else {

				// regular fetch
				String[] slotParams = { "ca", campaignId, "cn",
						AdUtils.getContentName(), "w", AdUtils.screenWidth,
						"h", AdUtils.screenHeight, "v", "2062", "po",
						AdUtils.getPortal(), "ci", clientId, "hid",
						AdUtils.deviceId };
				// Regular status request for a known client. It sends the screen size, portal,
				// client id and device id.
				lastResponse = fetchText(appendParams(AdUtils.currentUrl,
						slotParams, false), "");

				responseFinished = parseResponse(lastResponse);
				try {
					// If the stored language pair cannot be read, both values become "-1". They
					// then never match the server values, so strings are downloaded below.
					String[] langSettOutVals = AdUtils
							.readLangSettings(context);

					storedToken = langSettOutVals[0];
					storedSecret = langSettOutVals[1];
				} catch (Exception e) {
					// if fails. Let the language be defined by default.
					storedToken = "-1";
					storedSecret = "-1";
				}
			}

			if (responseFinished) {
				// A status field 0 of -1 means no ad. This path ends with code 0 rather than 1.
				if (Integer.parseInt(responseFields[0]) == -1) {
					resultCode = 0;
					return resultCode;
				}
			}

			// check if strings update is needed:
			serverToken = responseFields[3];
			serverSecret = responseFields[4];

			String[] values; // strings from server
			// The do/while(false) lets each break skip the rest of the string update and go
			// straight on to the profile step.
			do {
				// stored strings are up to date
				if (serverSecret.equals(storedSecret)
						&& serverToken.equals(storedToken)) {
					break;
				}

				String[] aAdditionalSlotParams = { "la", serverToken, "sv",
						serverSecret, "po", AdUtils.getPortal() };
				// The strings service URL is built by cutting currentUrl at "ClientStart" and
				// appending oadRequestSuffix. If "ClientStart" is absent, substring throws and the
				// outer catch returns code 1.
				int i = AdUtils.currentUrl.indexOf("ClientStart");
				String sUrl = AdUtils.currentUrl.substring(0, i);
				String soUrl1 = sUrl + AdUtils.oadRequestSuffix + "?"; // URL[Service

				// put strings here, and in case of problems - put strings from
				// local file.
				try {
					InputStreamReader srIsr = openConnectionReader(appendParams(
							soUrl1, aAdditionalSlotParams, false), "");

					values = AdUtils.readAllLines(srIsr);
					// These two server markers select the bundled strings.txt asset. The asset is
					// applied and saved, but the stored token and secret are not updated, so the
					// next load checks again.
					if (values[0].equals("FileNotFound")
							|| values[0].equals("InvalidParameters")) {
						values = AdUtils.readAssetLines(context, "strings.txt");
						AdUtils.applySettings(values);
						AdUtils.writeStrings(context, values);
						break;
					}
				} catch (Exception e) {
					// Any failure while downloading also falls back to the asset. Only when the
					// asset fails as well does the load end with code 1.
					try {
						values = AdUtils.readAssetLines(context, "strings.txt");
						AdUtils.applySettings(values);
						AdUtils.writeStrings(context, values);
						break;
					} catch (Exception e2) {
						resultCode = 1;
						return resultCode;
					}
				}
				// apply and store the downloaded strings
				try {
					AdUtils.applySettings(values);
					AdUtils.writeStrings(context, values);

					// The stored token and secret are updated and persisted only after a
					// successful download, so the next load with the same server values skips the
					// download.
					storedToken = responseFields[3];
					storedSecret = responseFields[4];
					String[] os = { storedToken, storedSecret };

					AdUtils.writeLangSettings(context, os);
				} catch (Exception e) { // ignore write failures
				}
			} while (false);

			// A status field 5 of "0" means the server wants profile data. A second status request
			// then sends the nickname, age, gender and field 0 as "s".
			if (!responseFinished) {
				if ((AdUtils.getNickName() == null)
						|| (AdUtils.getNickName().equals(""))) {
					// An empty or null nickname is replaced by "a" before it is sent.
					AdUtils.setNickName("a");
				}

				String[] slotParams = { "ca", "0", "w", AdUtils.screenWidth,
						"h", AdUtils.screenHeight, "v", "2062", "cn",
						AdUtils.getContentName(), "ni", AdUtils.getNickName(),
						"a", String.valueOf(AdUtils.getAge()), "g",
						AdUtils.getGenderCode(), "s",
						responseFields[0], "po",
						AdUtils.getPortal(), "ci", clientId, "hid",
						AdUtils.deviceId };
				lastResponse = fetchText(appendParams(AdUtils.currentUrl,
						slotParams, false), "");

				responseFinished = parseResponse(lastResponse);

				// store the clientID
				clientId = responseFields[1];
			}
			if (responseFinished) {
				if (Integer.parseInt(responseFields[0]) == -1) {
					resultCode = 0;
					return resultCode;
				}
			}

			// Reached only when the status response did not report -1; processResponse then
			// fetches the offering and images.
			resultCode = processResponse();
			return resultCode;
		} catch (Throwable t) {
			// reported below
		}

		resultCode = 1;
		Log.w("miteRix", "failed to load Ad :-(");
		return resultCode;
	}

	/**
	 * Downloads a new clientID.
	 */
	private void requestClientId() throws IOException {
		// A denied INTERNET permission logs the manifest line to add and sets code 2 before
		// AdUtils.fail is called.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
			String err = "Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />";
			Log.w("miteRix", err);
			resultCode = 2;
			AdUtils.fail(err);
		}

		// This first request sends the user id as "eci" instead of a client id as "ci".
		String[] slotAdditionalParams = { "ca", campaignId, "cn",
				AdUtils.getContentName(), "w", AdUtils.screenWidth, "h",
				AdUtils.screenHeight, "v", "2062", "po", AdUtils.getPortal(),
				"eci", AdUtils.getUserId(), "hid", AdUtils.deviceId };

		lastResponse = fetchText(appendParams(AdUtils.currentUrl,
				slotAdditionalParams, false), "");

		responseFinished = parseResponse(lastResponse);

		// Setting the stored secret to "-1" makes the following string check download fresh
		// strings.
		storedSecret = "-1";
	}

	private boolean parseResponse(String fetchText) {
		boolean bFinished2 = true;
		int counter;

		// Resets the shared cursor so that reading starts at the first field of this response.
		parseOffset = 0;
		parseEnd = findFieldEnd(fetchText);

		// read the response fields
		for (counter = 0; counter < 8; counter++) {
			responseFields[counter] = nextField(fetchText);

			if (counter == 0) {
				// A non-numeric field 0 throws NumberFormatException, which loadAd turns into code
				// 1.
				if (Integer.parseInt(responseFields[counter]) == -1) {
					return bFinished2;
				}
			}
		}

		// Example: "5|77|x|en|3|0|a|b|" yields field 5 as "0" and returns false. A response with
		// fewer fields leaves field 5 null, and the exception this throws is also caught by
		// loadAd.
		if (responseFields[5].equals("0")) {
			bFinished2 = false;
		}

		return bFinished2;
	}

	/**
	 * Returns the request params for the current publisher parameters.
	 * 
	 * @param publisherParams
	 *            the publisher data sent as "d"
	 * @param request
	 *            the sub-request ID sent as "ei"
	 */
	static String[] buildSlotParams(String publisherParams, int request) {
		String[] slotParams = null;

		// Needs responseFields and adInfoFields to be filled already. A non-empty nickname adds
		// "ni" and "po"; otherwise both are left out.
		if ((AdUtils.getNickName() != null)
				&& (!AdUtils.getNickName().equals(""))) {
			// The values "pe" 100, "sc" 0 and "le" 0 are always sent as fixed values.
			slotParams = new String[] { "cn", AdUtils.getContentName(), "s",
					responseFields[0], "ca",
					adInfoFields[0], "oi", adInfoFields[1], "ei",
					String.valueOf(request), "v", "2062", "pe",
					Integer.toString(100), "sc", Integer.toString(0), "le",
					Integer.toString(0), "w", AdUtils.screenWidth, "h",
					AdUtils.screenHeight, "ni", AdUtils.getNickName(), "d",
					publisherParams, "po", AdUtils.getPortal(), "ci", clientId };
		} else {
			slotParams = new String[] { "cn", AdUtils.getContentName(), "s",
					responseFields[0], "ca", adInfoFields[0], "oi",
					adInfoFields[1], "ei", String.valueOf(request), "v",
					"2062", "pe", Integer.toString(100), "sc",
					Integer.toString(0), "le", Integer.toString(0), "w",
					AdUtils.screenWidth, "h", AdUtils.screenHeight, "d",
					publisherParams, "ci", clientId };
		}

		return slotParams;
	}

	/**
	 * Retrieves the ad content from the server and loads the response into
	 * vectors
	 */
	private byte processResponse() {
		String[] slotParams;
		byte[] response;

		try {
			// Separator 1 requests offering "0" of the current campaign, and 7 requests
			// campaignCounter plus one. Any other value parses the lastBody already held.
			switch (AdUtils.separator) {
			case 1:
				// On the first ad we request the current campaign.
				Log.w("miteRix", "campaignID = " + campaignId);
				fetchOffering(campaignId, "0");
				break;
			case 7:
				// on an ad refresh we request the next ad in the campaign
				int nextCC = Integer.parseInt(campaignCounter) + 1;
				fetchOffering(campaignId, String.valueOf(nextCC));
				break;
			default:
				break;
			}

			// parse the response
			if (parseOfferings(lastBody)) {
				if (offeringUsed != null) {
					for (int i = 0; i < offeringUsed.length; i++) {
						offeringUsed[i] = false;
					}
				}

				// The offering id of the parsed response becomes the base for the next refresh.
				campaignCounter = adInfoFields[1];
				
				// fetch other data
				Vector inventoryResponses = new Vector();
				
				// fetch Inventory
				for (int j = 0; j < inventoryIds.length; j++) {
					slotParams = new String[] { "cn",
							AdUtils.getContentName(), "ca", adInfoFields[0],
							"in", inventoryIds[j], "w", AdUtils.screenWidth,
							"h", AdUtils.screenHeight };
					response = fetchBytes(appendParams(AdUtils.baseUrl
							+ AdUtils.imageName, slotParams, false), "");
					inventoryResponses.insertElementAt(response, j);
				}

				if (bannerAdsVector != null) {

					bannerBytes = new Vector();

					for (int i = 0; i < bannerAdsVector.size(); i++) {

						// the first element of each entry is the slot index
						int slotAdIndex = (Integer) ((Vector) bannerAdsVector
								.elementAt(i)).elementAt(0);

						// Six key/value pairs; "ei" carries the slot index so that the server
						// returns that slot's image.
						slotParams = new String[12];
						slotParams[0] = "cn";
						slotParams[1] = AdUtils.getContentName();
						slotParams[2] = "s";
						slotParams[3] = responseFields[0];
						slotParams[4] = "ca";
						slotParams[5] = adInfoFields[0];
						slotParams[6] = "ei";
						slotParams[7] = String.valueOf(slotAdIndex);
						slotParams[8] = "w";
						slotParams[9] = AdUtils.screenWidth;
						slotParams[10] = "h";
						slotParams[11] = AdUtils.screenHeight;

						// fetch the banner image
						response = fetchBytes(appendParams(AdUtils.baseUrl
								+ AdUtils.imageName, slotParams, false), "");
						bannerBytes.insertElementAt(response, i);
						// The bytes go both into bannerBytes, in vector order, and into the slot's
						// AdInfo.
						slotAds[slotAdIndex].setImageData(response);
					}
				}

				if (fullScreenBannerAdsVector != null) {
					fullScreenBytes = new Vector();

					for (int i = 0; i < fullScreenBannerAdsVector.size(); i++) {

						// the first element of each entry is the slot index
						int slotAdIndex = (Integer) ((Vector) fullScreenBannerAdsVector
								.elementAt(i)).elementAt(0);

						slotParams = new String[12];
						slotParams[0] = "cn";
						slotParams[1] = AdUtils.getContentName();
						slotParams[2] = "s";
						slotParams[3] = responseFields[0];
						slotParams[4] = "ca";
						slotParams[5] = adInfoFields[0];
						slotParams[6] = "ei";
						slotParams[7] = String.valueOf(slotAdIndex);
						slotParams[8] = "w";
						slotParams[9] = AdUtils.screenWidth;
						slotParams[10] = "h";
						slotParams[11] = AdUtils.screenHeight;

						// fetch the full screen image
						response = fetchBytes(appendParams(AdUtils.baseUrl
								+ AdUtils.imageName, slotParams, false), "");
						fullScreenBytes.insertElementAt(response, i);
						slotAds[slotAdIndex].setImageData(response);
					}
				}

				//
				// At this point we have all bitmaps loaded in the vector
				//

				loadState = 0;
				resultCode = 0;
			}

		} catch (Exception e) {
			resultCode = 1;
		}

		return resultCode;
	}

	/**
	 * Retrieves the campaign offerings and configures the vectors for banners
	 * and text ads.
	 * 
	 * @return true when the offerings were initialized
	 */
	protected boolean parseOfferings(String responseBody) {
		int counter, slotCount = 0, currentSlotType = 0;
		boolean success = false;

		// parse
		if (responseBody.indexOf("NoMoreOfferings") != -1) {
			success = false;
		} else if (!responseBody.equals("")) {
			parseOffset = 0;
			parseEnd = findFieldEnd(responseBody);

			int bannerCounter, fullScreenCounter, textCounter;
			// The counters start at -1 and are only ever incremented.
			bannerCounter = fullScreenCounter = textCounter = -1;

			success = true;

			// Layout: six header fields, then the slot count as field 6 followed by all slot
			// records, then the inventory count as field 7 followed by the ids. Example:
			// "a|b|c|d|e|f|1|8|2|img|1|inv7|" gives one banner slot whose image URL is "img", and
			// inventory id "inv7".
			for (counter = 0; counter < 8; counter++) {
				if (counter == 6) {
					adInfoFields[counter] = nextField(responseBody);

					// found number of slots
					slotCount = parseCount(adInfoFields[counter], responseBody);

					// make room for the slots
					offeringVectors = new Vector[slotCount];
					// The flags array grows only when needed, so a later response with fewer slots
					// reuses the larger array.
					if (offeringUsed == null || offeringUsed.length < slotCount) {
						offeringUsed = new boolean[slotCount];
					}

					if (slotAds == null || slotAds.length < slotCount) {

						// Existing AdInfo objects are copied over, and only the new indices get
						// fresh instances.
						AdInfo[] slots = new AdInfo[slotCount];
						int kept = 0;
						if (slotAds != null) {
							kept = slotAds.length;
							System.arraycopy(slotAds, 0, slots, 0, kept);
						}
						for (int k = kept; k < slotCount; k++) {
							slots[k] = AdInfo.newInstance(context);
						}
						slotAds = slots;
					}

					for (int i = 0; i < slotCount; i++) {
						// Each slot record begins with its numeric type; a non-numeric type
						// throws, and the exception reaches the caller.
						currentSlotType = Integer
								.parseInt(nextField(responseBody));

						Vector bannerVector = new Vector();
						Vector bannerVectorSub = new Vector();
						
						switch (currentSlotType) {
							
						// Types 1 and 2 store three raw fields and fill no AdInfo.
						case 1: // offering vectors
							// load in the slot offering
							bannerVector.addElement(Integer.toString(currentSlotType));
							for (int k = 0; k < 3; k++)
								bannerVector.addElement(nextField(responseBody));

							offeringVectors[i] = new Vector();
							offeringVectors[i].addElement(bannerVector);

							break;
							
						case 2: // offering vectors
							// load in the slot offering
							bannerVector.addElement(Integer.toString(currentSlotType));
							for (int k = 0; k < 3; k++)
								bannerVector.addElement(nextField(responseBody));

							offeringVectors[i] = new Vector();
							offeringVectors[i].addElement(bannerVector);

							break;
							
						case 4:
							// load in the slot offering
							bannerVector.addElement(Integer.toString(currentSlotType));
							// Type 4 reads three fields and then a count n, followed by n extra
							// strings that go to extraStrings. The count itself is stored in the
							// vector.
							for (int k = 0; k < 4; k++) {
								if (k != 3) {
									bannerVector.addElement(nextField(responseBody));
								} else {
									int n = parseCount(nextField(responseBody), responseBody); 
									bannerVector.addElement(Integer.toString(n));
									if (n > 0) {
										extraStrings = new String[n];
										for (int l = 0; l < n; l++){
											extraStrings[l] =  nextField(responseBody);
										}
									}									
								}
							}

							offeringVectors[i] = new Vector();
							offeringVectors[i].addElement(bannerVector);

							break;
							
						case 8:
						case 10: 
							// load in the slot offering
							bannerVector.addElement(Integer.toString(currentSlotType));
							// Types 8 and 10 carry two fields: a content type and a URL.
							for (int k = 0; k < 2; k++) {
								bannerVector.addElement(nextField(responseBody));
							}

							offeringVectors[i] = new Vector();
							offeringVectors[i].addElement(bannerVector);
							
							if (currentSlotType == 8) { // banner ad
								
								bannerCounter++;
								bannerVectorSub.addElement(new Integer(i));

								// The slot type is stored through setWidth and the content type
								// through setHeight.
								slotAds[i].setWidth(8);
								slotAds[i].setAdIndex(i);
								
								boolean  readImage = false;
								boolean  readClick = false;
								
								// Index 1 holds the content type: 6 routes the URL at index 2 to
								// the click URL, 2 routes it to the image URL, and 4 stores
								// neither. Example: "8|6|u|" sets "u" as the click URL.
								for (int k = 0; k < bannerVector.size(); k++) {
									//type
									if (k == 1) {
										int t = Integer.parseInt((String)bannerVector.elementAt(k));
										slotAds[i].setHeight(t);
										
										if (t == 6) { // click url
											readClick = true;
											readImage = false;
										} else if (t == 2) { // image url
											readClick = false;
											readImage = true;
										} else if (t == 4) {
											readClick = false;
											readImage = false;
										}
									}
									
									// urls
									if (k == 2) {
										if (readClick) {
											slotAds[i].setClickUrl((String)bannerVector.elementAt(k));
										} else if (readImage) {
											slotAds[i].setImageUrl((String)bannerVector.elementAt(k));
										}
									}
								}

								bannerVectorSub.addElement(bannerVector);
								
								if (bannerAdsVector == null) {
									System.out.println("bannerAdsVector == null");
									bannerAdsVector = new Vector();
								}
								// The entry is appended to the static vector, which resetAds
								// cleared before the fetch.
								bannerAdsVector.addElement(bannerVectorSub);

								break;
							}

							// full screen ad
							fullScreenCounter++;
							bannerVectorSub.addElement(new Integer(i));

							slotAds[i].setWidth(10);
							slotAds[i].setAdIndex(i);
							
							boolean  readImage = false;
							boolean  readClick = false;
							
							for (int k = 0; k < bannerVector.size(); k++) {
								//type
								if (k == 1) {
									int t = Integer.parseInt((String)bannerVector.elementAt(k));
									slotAds[i].setHeight(t);
									
									if (t == 6) { // click url
										readClick = true;
										readImage = false;
									} else if (t == 2) { // image url
										readClick = false;
										readImage = true;
									} else if (t == 4) {
										readClick = false;
										readImage = false;
									}
								}
								
								// urls
								if (k == 2) {
									if (readClick) {
										slotAds[i].setClickUrl((String)bannerVector.elementAt(k));
									} else if (readImage) {
										slotAds[i].setImageUrl((String)bannerVector.elementAt(k));
									}
								}
							}

							bannerVectorSub.addElement(bannerVector);
							
							if (fullScreenBannerAdsVector == null) {
								System.out.println("fullScreenBannerAdsVector == null");
								fullScreenBannerAdsVector = new Vector();
							}
							fullScreenBannerAdsVector.addElement(bannerVectorSub);

							break;
						
						case 11: { // text ads
							// load in the slot offering
							bannerVector.addElement(Integer.toString(currentSlotType));
							// Text slots carry a title, a content type and a URL, so each index is
							// one higher than for banners.
							for (int k = 0; k < 3; k++)
								bannerVector.addElement(nextField(responseBody));

							offeringVectors[i] = new Vector();
							offeringVectors[i].addElement(bannerVector);
							
							textCounter++;
							bannerVectorSub.addElement(new Integer(i));

							slotAds[i].setWidth(11);
							slotAds[i].setAdIndex(i);
							
							boolean  readTextImage = false;
							boolean  readTextClick = false;
							
							for (int k = 0; k < bannerVector.size(); k++) {
								//title
								if (k == 1) {
									slotAds[i].setTitle((String)bannerVector.elementAt(k));
								}
								
								//type
								if (k == 2) {
									int t = Integer.parseInt((String)bannerVector.elementAt(k));
									slotAds[i].setHeight(t);
									
									if (t == 6) { // click url
										readTextClick = true;
										readTextImage = false;
									} else if (t == 2) { // image url
										readTextClick = false;
										readTextImage = true;
									} else if (t == 4) {
										readTextClick = false;
										readTextImage = false;
									}
								}
								
								// urls
								if (k == 3) {
									if (readTextClick) {
										slotAds[i].setClickUrl((String)bannerVector.elementAt(k));
									} else if (readTextImage) {
										slotAds[i].setImageUrl((String)bannerVector.elementAt(k));
									}
								}
							}

							bannerVectorSub.addElement(bannerVector);
							
							if (textAdsVector == null) {
								System.out.println("textAdsVector == null");
								textAdsVector = new Vector();
							}
							textAdsVector.addElement(bannerVectorSub);

							break;
						}
							
						// Unknown types consume only their type field. Any fields that follow are
						// then read as the next slot's type.
						default:
							break;						
						}
					}
				} else {
					adInfoFields[counter] = nextField(responseBody);
				}
			}
			
		//build all inventories
		int numInventories = parseCount(adInfoFields[7], responseBody);
		inventoryIds = new String[numInventories];
 
		for (int i = 0; i < numInventories; i++) {
			inventoryIds[i] = nextField(responseBody);
		}
		}

		return success;
	}

	static void enforceCallPhonePermission(Context ctx) {
		// Throws SecurityException when CALL_PHONE is not granted to the caller or this app.
		ctx
				.enforceCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE,
						null);
	}

	static int findFieldEnd(String responseBody) {
		// Returns -1 when no delimiter is left, which makes nextField return null.
		return responseBody.indexOf('|', parseOffset);
	}

	/**
	 * Parses a count field and checks that it is not negative and not larger
	 * than the number of fields left in the response.
	 */
	private static int parseCount(String field, String responseBody) {
		// Counts every '|' from the cursor to the end. Example: with three delimiters left, a
		// count of 4 throws NumberFormatException.
		int count = Integer.parseInt(field);
		int remaining = 0;
		for (int p = responseBody.indexOf('|', parseOffset); p != -1; p = responseBody
				.indexOf('|', p + 1)) {
			remaining++;
		}
		if (count < 0 || count > remaining) {
			throw new NumberFormatException("count out of range: " + field);
		}
		return count;
	}

	/**
	 * Returns the next pipe-delimited field in a string, starting from the last
	 * known offset, or null when no delimiter is left.
	 */
	String nextField(String responseBody) {
		String s = null;

		// Text after the final '|' is never returned. Example: for "a|b" the first call returns
		// "a" and the second returns null.
		if (responseBody.indexOf('|', parseOffset) != -1) {

			s = responseBody.substring(parseOffset, parseEnd);

			// Moves the cursor past the delimiter and looks up the end of the following field.
			parseOffset = parseEnd + 1;
			parseEnd = findFieldEnd(responseBody);

		}

		return s;
	}

	/**
	 * Retrieves the offerings for the ad slot
	 * 
	 * @param versionInfo
	 *            the campaign sent as "ca"
	 * @param offering
	 *            the offering sent as "oi"
	 * @throws IOException
	 */
	private void fetchOffering(String versionInfo, String offering)
			throws IOException {
		// Clears the static slot vectors before fetching so that parseOfferings rebuilds them from
		// this offering alone.
		resetAds();

		String[] offeringParams = buildOfferParams(versionInfo, offering);
		byte[] fetchedBytes = fetchBytes(appendParams(AdUtils.baseUrl
				+ AdUtils.checkSlotRequest, offeringParams, false), "");
		// Reached only if the fetch did not throw; an IOException leaves the previous lastBody in
		// place.
		lastBody = "";
		if (fetchedBytes != null) {
			lastBody = new String(fetchedBytes, "UTF-8");
		}
	}

	static String appendParams(String baseUrl, String[] params,
			boolean urlEncode) {
		StringBuffer url = new StringBuffer(baseUrl);
		// A null or odd-length params array is ignored, and the base URL is returned as it is.
		if (params != null && (params.length % 2 == 0)) {

			int format = baseUrl.indexOf('?');

			boolean first = true;

			if (urlEncode == false) {
				// With no '?', one is appended. A '?' in the middle means a query already exists,
				// so the first pair starts with '&'. A trailing '?' takes the first pair directly.
				if (format < 0) {
					url.append('?');
				} else if (format > 0 && format != baseUrl.length() - 1) {
					first = false;
				}

			} else {

				if (format < 0) {
					url.append('/');
				} else if (format > 0 && format != baseUrl.length() - 1) {
					first = false;
				}
			}

			// Example: base "h/x?a=1" with {"b","2"} gives "h/x?a=1&b=2". With urlEncode true, the
			// pairs are joined by '/' instead.
			for (int i = 0; i < params.length; i += 2) {
				if (!urlEncode) {// standard
					if (first) {
						first = false;
					} else {
						url.append('&');
					}
				} else {// slash separated
					if (first) {
						first = false;
					} else {
						url.append('/');
					}
				}
				url.append(params[i]);
				url.append('=');
				url.append(params[i + 1]);
			}
		}

		// The full request URL, including the client and device ids, is written to the log.
		Log.w("miteRix", url.toString());
		return url.toString();
	}

	/**
	 * Fetches the HTTP response body given a URL.
	 * 
	 * @param url
	 *            the url to fetch the data from
	 * @param params
	 *            unused
	 * @return the response body, or the empty string
	 * @throws IOException
	 */
	private synchronized String fetchText(String url, String params)
			throws IOException {
		String ret = "";
		// The params argument is not passed on, so this is always a GET request.
		byte[] bytes = fetchBytes(url, "");
		if (bytes != null) {
			ret = new String(bytes, "utf-8");
		}

		return ret;
	}

	private synchronized InputStreamReader openConnectionReader(
			String urlString, String params) throws IOException {
		URL url = new URL(urlString);
		InputStream is;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// POST connection
		if (params != null && !params.equals("")) {

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Length", Integer
					.toString(params.length()));
			conn.setRequestProperty("User-Agent", AdUtils.getUserAgent());
			if (cookies != "") {
				conn.setRequestProperty("cookie", cookies);
			}
			conn.getOutputStream().write(params.getBytes());			
		} else {
			// GET
			conn.setRequestMethod("GET");
			conn
					.setRequestProperty("User-Agent", AdUtils
							.getUserAgent());
			if (cookies != "") {
				conn.setRequestProperty("cookie", cookies);
			}
		}

		// Any status other than 200 throws before any body is read.
		int status = conn.getResponseCode();
		if (status != 200) { // HTTP 200 is success.
			throw new IOException("HTTP response code: " + status);
		}
		
		String key;
		// Every header whose key is exactly "set-cookie" is appended to the static cookies, each
		// followed by "; ".
		for (int i = 0; (key = conn.getHeaderFieldKey(i)) != null; i++) {
			String key2 = conn.getHeaderFieldKey(i);
			String key3 = conn.getHeaderField(i);
			if (key2.equals("set-cookie")) {
				cookies += key3
						+ "; ";
			}
		}
		
		is = conn.getInputStream();

		// The caller owns the returned reader and its stream.
		return new InputStreamReader(is, "UTF-8");
	}

	/**
	 * Fetches the HTTP response body as bytes given a URL and some POST data.
	 * 
	 * @param urlString
	 *            the url to fetch the data from
	 * @param params
	 *            the POST data, or the empty string for a GET request
	 * @return the response buffer
	 * @throws IOException
	 */
	static synchronized byte[] fetchBytes(String urlString, String params)
			throws IOException {
		// Static synchronized, so it holds the class lock, and every byte fetch across all
		// instances runs one at a time.
		URL url = new URL(urlString);
		InputStream is;
		int status;
		int len;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The user agent is cached in AdUtils before the request is built.
		AdUtils.userAgent = AdUtils
				.getUserAgent();
		if (!params.equals("")) {

			String len1 = Integer.toString(params.length());

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Length", len1);
			conn.setRequestProperty("User-Agent", AdUtils.userAgent);
			if (cookies != "") {
				conn.setRequestProperty("cookie", cookies);
			}

			conn.getOutputStream().write(params.getBytes());
		} else {
			// GET
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", AdUtils.userAgent);
			if (cookies != "") {
				conn.setRequestProperty("cookie", cookies);
			}
		}

		status = conn.getResponseCode();
		String message = conn.getResponseMessage();
		if (status != 200) { // HTTP 200 is success.
			Log.w("miterix", "responsecode != 200");

			throw new IOException("HTTP response code: " + status + message);
		}

		String key;
		for (int i = 0; (key = conn.getHeaderFieldKey(i)) != null; i++) {
			String key2 = conn.getHeaderFieldKey(i);
			String key3 = conn.getHeaderField(i);
			if (key2.equals("set-cookie")) {
				cookies += key3
						+ "; ";
			}
		}

		is = conn.getInputStream();
		boolean unknownLength = false;
		len = (int) conn.getContentLength();
		// Without a reported length, the buffer starts at 12800 bytes and grows by 12800 whenever
		// it fills.
		if (len <= 0) { // the web server did not report the length
			len = 12800;
			unknownLength = true;
		}
		byte[] buf = new byte[len];
		int total = 0;
		int chunk = 0;
		// The loop runs until read returns -1, or until the reported length has been read.
		// Example: a length of 500 read as 300 and then 200 stops after the second read.
		while (chunk != -1 ? true : false) {
			chunk = is.read(buf, total, buf.length - total);
			if (chunk > 0) {
				total += chunk;
			}

			if (unknownLength == true) {// we do not know the length of the stream,
				// therefore the buffer grows while reading
				if (total == buf.length) {// when the buffer is full, enlarge it.
					byte[] tmp = new byte[buf.length + 12800];
					System.arraycopy(buf, 0, tmp, 0, buf.length);
					buf = tmp;
					len = 128000;
				} else {
					len = buf.length - total;
				}
			} else {
				if (total == len) {
					chunk = -1;
				}
			}
		}

		// The stream is closed only on the normal path; an exception thrown while reading skips
		// this.
		if (is != null) {
			is.close();
		}
		return buf;
	}

	/**
	 * Resets the banner and text offering vectors so they can be populated with
	 * the next offering retrieved from the ad server
	 * 
	 */
	public void resetAds() {
		// Clears the last-index markers and drops all three slot vectors, so the next parse starts
		// with empty lists.
		lastTextIndex = -1;
		lastBannerIndex = -1;
		lastFullScreenIndex = -1;

		bannerAdsVector = null;
		fullScreenBannerAdsVector = null;
		textAdsVector = null;
	}

	private String[] buildOfferParams(String versionInfo, String offering) {
		String[] offeringParams = null;

		// Status field 0 goes out as "s", which requires a status response to have been parsed
		// first.
		offeringParams = new String[] { "cn", AdUtils.getContentName(), "s",
				responseFields[0], "ca", versionInfo, "oi",
				offering, "v", "2062", "w", AdUtils.screenWidth, "h",
				AdUtils.screenHeight, "ci", clientId };

		return offeringParams;
	}

	/**
	 * Starts the ad request for a new ad, but only if {@link #refreshing} ==
	 * false.
	 */
	public void refreshAd() {
		Log.w("miteRix", "refreshAd()");
		Context c = getContext();

		// Ignored while the view is not visible; setVisibility(VISIBLE) calls it again.
		if (super.getVisibility() != VISIBLE) {
			Log
					.w("miteRix",
							"failed to refreshAd() when the MiteRixAdView is not visible.  Call MiteRixAdView.setVisibility(View.VISIBLE) first.");
		} else if (refreshing) {
			if (Log.isLoggable("miteRix", Log.DEBUG)) {
				Log.d("miteRix",
						"Ignoring refreshAd() because we are already getting a new ad");
			}
		} else {

			// The flag is set before the thread starts, so a second call arriving in between is
			// ignored.
			refreshing = true;
			if (uiHandler == null) {
				uiHandler = new Handler();
			}
			new AdRefreshThread(this).start();
		}
	}

	/**
	 * @param intervalSecs
	 *            number of seconds between refreshes (min=15, max=600), or 0
	 *            to disable refresh.
	 * 
	 */
	public void setRefreshInterval(int intervalSecs) {

		// Zero or a negative value disables refresh. Example: 30 gives 30000 ms and starts the
		// timer.
		if (intervalSecs <= 0) {
			intervalSecs = 0;
		} else if (intervalSecs < 15) {
			AdUtils.fail("MiteRixAdView.setRequestInterval(" + intervalSecs
					+ ") seconds must be >= 15");
		} else if (intervalSecs > 600) {
			AdUtils.fail("MiteRixAdView.setRequestInterval(" + intervalSecs
					+ ") seconds must be <= 600");
		}

		refreshIntervalMs = intervalSecs * 1000;

		if (intervalSecs == 0) {
			setRefreshTimer(false);
		} else {
			Log.i("miteRix", "Requesting fresh ads every " + intervalSecs
					+ " seconds.");
			setRefreshTimer(true);
		}
	}

	private void setRefreshTimer(boolean enabled) {
		// Locks this view so that timer creation and cancellation cannot interleave between
		// threads.
		synchronized (this) {
			if (enabled && refreshIntervalMs > 0) {
				if (refreshTimer == null) {
					// The first refresh comes one full interval after scheduling, not immediately.
					refreshTimer = new Timer();
					refreshTimer.schedule(new RefreshTask(this),
							refreshIntervalMs, // delay before first
							// refresh
							refreshIntervalMs); // refresh interval

				}
			} else if ((!enabled || refreshIntervalMs == 0)) {
				if (refreshTimer != null) {
					// A cancelled Timer cannot be scheduled again, so the field is cleared and a
					// later enable creates a new one.
					refreshTimer.cancel();
					refreshTimer = null;
				}
			}
		}
	}

	/**
	 * Called when we gain or lose window focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing window focus stops periodic refresh, and regaining it restarts refresh when an
		// interval is set.
		setRefreshTimer(hasWindowFocus);
	}

	/**
	 * txtColor = hex color rrggbb
	 * 
	 * Sets the color of all text.
	 */
	public void setTxtColor(int txtColor) {

		// Example: 0x00FF00 is stored as 0xFF00FF00, while the ad view receives the value
		// unchanged.
		txtColorValue = 0xFF000000 | txtColor;
		if (adView != null) {
			adView.setTextColor(txtColor);
		}
		invalidate();
	}

	public int getTxtColor() {
		return txtColorValue;
	}

	public void setBgColor(int bgColor) {

		bgColorValue = 0xFF000000 | bgColor;
		if (adView != null) {
			adView.setBackgroundColor(bgColor);

		}
		invalidate();
	}

	public int getBgColor() {
		return bgColorValue;
	}

	public void setNoAd(boolean b) {
		noAd = b;
	}

	public boolean isNoAd() {
		return noAd;
	}

	@Override
	public void setVisibility(int visibility) {
		// Acts only on a real change. The children are updated first, then the view itself.
		if (super.getVisibility() != visibility) {
			synchronized (this) {
				final int count = getChildCount();
				for (int i = 0; i < count; i++) {
					getChildAt(i).setVisibility(visibility);
				}
				super.setVisibility(visibility);
				if (visibility == VISIBLE) {
					// We're becoming visible - trigger an ad
					Log.w("miteRix",
							"setVisibility - before refreshAd");
					// Becoming visible triggers a new ad fetch.
					refreshAd();
				} else {
					// Hiding removes the current ad view and drops the reference, so
					// hasContentView becomes false.
					removeView(adView);
					adView = null;
					invalidate();
				}
			}
		}
	}

	@Override
	public int getVisibility() {
		// In no-ad mode we report GONE unless we have a content view
		if (noAd && !hasContentView()) {
			return GONE;
		}
		return super.getVisibility();
	}

	public void setListener(MiteRixAdListener listener) {
		synchronized (this) {
			this.listener = listener;
		}
	}

	public boolean hasContentView() {
		return adView != null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-applies the dimensions that the LinearLayout measurement produced.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onAttachedToWindow() {
		attached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
	}

	/** Returns the view's own visibility, bypassing the no-ad override. */
	static int getRealVisibility(MiteRixAdView view) {
		return view.getSuperVisibility();
	}

	static void callShowAdView(MiteRixAdView view, AdButton adView) {
		// Static bridge that lets other classes reach the private showAdView.
		view.showAdView(adView);
	}

	private void showAdView(AdButton adView) {
		// Only records the view as current; the fade runs over 233 ms and only while attached to a
		// window.
		this.adView = adView;

		// Fade in
		if (attached) {
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(233L);
			animation.startNow();
			animation.setFillAfter(true);

			animation.setInterpolator(new AccelerateInterpolator());
			this.startAnimation(animation);
		}
	}

	/** Shows the new ad view at once, removes the old one and makes the new one current. */
	void makeVisibleAndRemoveOld(AdButton next) {
		// The new view is made visible before the old one is removed. The old view's bitmaps are
		// recycled, so it must not be shown again.
		next.setVisibility(VISIBLE);
		AdButton old = adView;
		if (old != null) {
			removeView(old);
			old.recycleBitmaps();
		}
		showAdView(next);
	}

	static void callFlipOut(MiteRixAdView view, AdButton closingAdView) {
		view.flipOut(closingAdView);
	}

	private void flipOut(AdButton closingAdView) {
		// Hides the closing view, then rotates this view about its centre from 0 to -90 degrees
		// over 700 ms, with depth -0.4 times the width. FlipAnimationListener receives both views
		// when the animation events fire.
		closingAdView.setVisibility(GONE);

		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		Rotate3dAnimation rotation =
		new Rotate3dAnimation(0, -90, centerX, centerY, -0.4f * getWidth(),
				true);
		rotation.setDuration(700);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FlipAnimationListener(this, closingAdView));
		startAnimation(rotation);
	}

	private int getSuperVisibility() {
		// Returns the plain View visibility, without the no-ad rule applied in getVisibility.
		return super.getVisibility();
	}

}
