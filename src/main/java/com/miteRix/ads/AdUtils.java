package com.miteRix.ads;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * Process-wide static settings for the SDK. init(Context) fills the profile values from the asset
 * properties.txt, and the UI strings and server URL parts from strings.txt. All fields are shared
 * by every ad view.
 */
public class AdUtils {
	private static String portal = "";
	private static String contentName;
	private static String nickName = "";
	private static String userId = "";
	private static int age = -1;
	private static Gender gender;
	private static boolean debugMode;

	protected static String oadRequestSuffix = "";
	protected static String viewError = "";
	protected static String adLoadError = "";
	protected static String loadAdMessage = "";
	protected static String closeOfferingMessage = "";
	protected static String cancelButtonText = "";
	protected static String openOfferingMessage = "";
	protected static String innErrorMessage = "";
	protected static String yesButtonText = "";
	protected static String noButtonText = "";
	protected static String errorTitle = "";
	protected static String googleSearchTitle = "";
	protected static String googleSearchMessage = "";
	protected static String noConnectionWarningText = "";
	protected static String necessityConnectionText = "";
	protected static String creditGiveAdMessage = "";
	protected static String creditFirstPart = null;
	protected static String creditSecondPart = null;
	protected static String creditMessage = null;
	protected static String creditRemaining = null;
	protected static String creditExhausting = null;
	protected static String creditAdditional = null;
	protected static String creditSuccess = "";
	protected static String creditError = "";
	protected static String currentUrl = "";
	protected static String host;
	protected static String pathPrefix;
	protected static String hostWithPort;
	protected static String baseUrl;
	protected static String path;
	protected static String googleImage = "";
	protected static String googleHtml = "";
	protected static String googleContentUrl = "";
	protected static String colorsSettings = "";
	protected static String imageName = "";
	protected static String htmlName = "";
	protected static boolean rightToLeft;
	protected static int fontSize;
	protected static String layoutSize = "";
	protected static int defaultInt = 0;
	protected static int layoutMode = -1;
	protected static int alignMode = -1;
	protected static String refreshRate = "";
	protected static String spareSetting = "";
	protected static String direction = "";
	protected static boolean inverted;
	protected static String checkSlotRequest;
	protected static String requestSeparator;
	protected static String paramsSeparator;
	protected static String serverPath;
	protected static String inventoryInfoSeparator;
	protected static String inventoryTypesInfoSeparator;
	protected static String inventoryDetailsInfoSeparator;
	protected static String inventoryBeginSeparator;
	protected static String inventoryEndSeparator;
	protected static String inventoryItemsInfoSeparator;
	protected static byte separator;
	static {
		Log.i("miteRix SDK", "miteRix SDK version is 2062");
	}

	public static String getPortal() {
		return portal;
	}

	protected static void fail(String string) {
		Log.e("miteRix SDK", string);
		throw new IllegalArgumentException(string);
	}

	public static String getContentName() {
		return contentName;
	}

	public static void setDebugMode(boolean debugMode) {
		AdUtils.debugMode = debugMode;
	}

	/**
	 * Gives "b" or "g". Gives null while no gender has been set.
	 */
	static String getGenderCode() {
		if (gender == Gender.boy) {
			return "b";
		} else if (gender == Gender.girl) {
			return "g";
		}
		return null;
	}

	public static void setGender(Gender gender) {
		AdUtils.gender = gender;
	}

	static String userAgent;

	/**
	 * Built once and cached, and rebuilt only while null or empty. For example, release "2.2",
	 * locale en_US, model "M" and ID "X" give "2.2; en-us; M Build/X" inside the Mozilla template.
	 * An empty release becomes "1.0".
	 */
	static String getUserAgent() {// user-agent is enhanced to include miteRix version 
		if (userAgent == null || userAgent.equals("")) {
			StringBuffer sb = new StringBuffer();

			String version = Build.VERSION.RELEASE;
			if (version.length() > 0) {
				sb.append(version);
			} else {
				sb.append("1.0");
			}

			sb.append("; ");

			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			if (language != null) {
				sb.append(language.toLowerCase());
				String country = locale.getCountry();
				if (country != null) {
					sb.append("-");
					sb.append(country.toLowerCase());
				}
			} else {
				sb.append("en");
			}
			String model = Build.MODEL;
			if (model.length() > 0) {
				sb.append("; ");
				sb.append(model);
			}
			String id = Build.ID;
			if (id.length() > 0) {
				sb.append(" Build/");
				sb.append(id);
			}

			userAgent = String
					.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2 (miteRix-ANDROID-%s)", sb, "2062");
		}

		return userAgent;
	}

	/**
	 * Each line has the form "key: value". The value starts two characters after the first ':', so
	 * exactly one character, such as a space, must follow the colon: "IA-X-age: 25" gives "25".
	 * Unknown keys are ignored, and a repeated key overwrites the earlier one.
	 */
	private static void parseProperties(String[] lines) {// loading
															// {content name ,
															// portal , etc
															// from properties
															// file }
		if (lines == null) {
			return;
		}
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("IA-X-contentName")) {
				int slashIndex = lines[i].indexOf(':');
				contentName = trimLine(lines[i].substring(slashIndex + 2));

			} else if (lines[i].startsWith("IA-X-portal")) {
				int slashIndex = lines[i].indexOf(':');
				portal = trimLine(lines[i].substring(slashIndex + 2));
			} else if (lines[i].startsWith("IA-X-userID")) {
				int slashIndex = lines[i].indexOf(':');
				userId = trimLine(lines[i].substring(slashIndex + 2));
			} else if (lines[i].startsWith("IA-X-age")) {
				int slashIndex = lines[i].indexOf(':');
				String ageStr = trimLine(lines[i].substring(slashIndex + 2));
				// A non-numeric age keeps the previous value, which defaults to -1.
				try {
					age = Integer.valueOf(ageStr);
				} catch (Exception e) {
				}
			} else if (lines[i].startsWith("IA-X-gender")) {
				int slashIndex = lines[i].indexOf(':');
				String gender = trimLine(lines[i].substring(slashIndex + 2));
				// The value must match the enum constant name exactly, case included. Any other
				// value leaves gender unchanged.
				if (gender.equals(Gender.boy.name())) {
					setGender(Gender.boy);
				} else if (gender.equals(Gender.girl.name())) {
					setGender(Gender.girl);
				}
			} else if (lines[i].startsWith("IA-X-nickName")) {
				int slashIndex = lines[i].indexOf(':');
				nickName = trimLine(lines[i].substring(slashIndex + 2));
			}
		}
	}

	/**
	 * Null or empty gives "". If the string holds a '\r' anywhere, its last character is dropped,
	 * which assumes the '\r' ends the line as in CRLF files.
	 */
	private static String trimLine(String str) {
		if (str == null || str.equals("")) {
			return "";
		}
		int slashRIndex = str.indexOf("\r");
		if (slashRIndex != -1) {
			return str.substring(0, str.length() - 1);
		}
		return str;
	}

	static String screenWidth; // initialized by init(context)
	static String screenHeight;
	static String deviceId;

	/**
	 * Must run before screenWidth, screenHeight, deviceId or any parsed setting is read.
	 * Properties are parsed before strings. Any exception while reading assets is swallowed, so
	 * the fields keep their defaults.
	 */
	static void init(Context context) {// init function receive the current
										// context from which it is called . we
										// use it to get context resources
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		screenWidth = String.valueOf(display.getWidth());
		screenHeight = String.valueOf(display.getHeight());

		deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		Log.i("miteRix SDK", "device ID =  " + deviceId);

		String[] lines;
		try {
			lines = readAssetLines(context, "properties.txt");
			parseProperties(lines);
			loadStrings(context);

		} catch (Exception e) {
		}

	}

	/**
	 * Prefers the copy kept in private storage. When that copy exists it is applied and then
	 * written back. When it is absent, or applying it throws (for example, too few entries), the
	 * asset strings.txt is used instead.
	 */
	private static void loadStrings(Context context) {
		try {
			String[] lines = null;
			try {
				lines = readStringsFile(context);
				if (lines == null) {
					lines = readAssetLines(context, "strings.txt");
					applySettings(lines);
				} else {// saving current strings settings in local private
						// storage on mobile
					applySettings(lines);
					writeStrings(context, lines);
				}
			} catch (Exception e) {// if reading the stored settings fails, use the strings file from assets
				lines = readAssetLines(context, "strings.txt");
				applySettings(lines);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Entries in the stored file each end with the 7-character marker "$*sep*$", hence index + 7.
	 * Returns null when the file is missing or empty. At most 46 entries are kept.
	 */
	static String[] readStringsFile(Context context) {
		InputStreamReader isr = null;
		FileInputStream fis = null;
		String[] lines = null;
		try {
			fis = context.openFileInput("strings.txt");
			int size = fis.available();
			if (size > 0) {
				char[] buffer = new char[size];
				lines = new String[46];
				isr = new InputStreamReader(fis);
				isr.read(buffer);
				String res = new String(buffer);
				int index = res.indexOf("$*sep*$");
				int i = 0;
				while (i < 46 && index != -1) {
					lines[i] = new String(res.substring(0, index));
					res = res.substring(index + 7);
					i = i + 1;
					index = res.indexOf("$*sep*$");
				}

			}

		} catch (Exception e) {
		} finally {
			try {
				isr.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return lines;
	}

	/**
	 * Every entry is followed by "$*sep*$", the last one included, because readStringsFile only
	 * takes text that ends in a marker. Mode 0 is private and replaces the file.
	 */
	static void writeStrings(Context context, String[] strings) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = context.openFileOutput("strings.txt", 0);
			osw = new OutputStreamWriter(fos);
			for (int i = 0; i < strings.length; i++) {
				if (i == 0) {
					osw.write(strings[i]);
				} else {
					osw.append(strings[i]);
				}
				osw.append("$*sep*$");
			}
			osw.flush();
		} catch (Exception e) {
		} finally {
			try {
				osw.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the first entry, then '|', then the remaining entries joined with no separator, so
	 * only a two-entry array reads back intact. For example, {"a","b"} is stored as "a|b".
	 */
	static void writeLangSettings(Context context, String[] settings) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = context.openFileOutput("langsettings.dat", 0);
			osw = new OutputStreamWriter(fos);
			for (int i = 0; i < settings.length; i++) {
				if (i == 0) {
					// the first entry is separated from the rest by '|'
					osw.write(settings[i]);
					osw.append('|');
				} else {
					osw.append(settings[i]);
				}
			}
			osw.flush();
		} catch (Exception e) {
		} finally {
			try {
				osw.close();
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	public static String getUserId() {
		return userId;
	}

	/**
	 * Always returns a 2-element array. Both entries stay null if the file is missing or has no
	 * '|'.
	 */
	static String[] readLangSettings(Context context) {
		InputStreamReader isr = null;
		FileInputStream fis = null;
		String[] res = new String[2];
		try {
			fis = context.openFileInput("langsettings.dat");
			int size = fis.available();
			isr = new InputStreamReader(fis);
			char[] buffer = new char[size];
			isr.read(buffer);
			String temp = new String(buffer);
			int index = temp.indexOf('|');
			res[0] = new String(temp.substring(0, index));
			res[1] = new String(temp.substring(index + 1, temp.length()));
		} catch (Exception e) {
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return res;
	}

	/**
	 * Reads the whole stream as UTF-8 and splits it on '\n'. The first pass counts the lines so
	 * that the array size is exact. For example, "a\nb\n" gives {"a","b",""}: a trailing newline
	 * yields an empty last entry. '\r' characters are kept, and trimLine removes them later.
	 */
	private static String[] readLines(InputStream is) throws IOException {
		byte[] buffer = new byte[is.available()];
		is.read(buffer);
		is.close();
		String temp = new String(buffer, "UTF-8");
		int endIndex = 0;
		int startIndex = 0;
		int counter = 0;
		while (endIndex != -1) {
			endIndex = temp.indexOf('\n', startIndex);
			startIndex = endIndex + 1;
			counter++;
		}
		String[] res = new String[counter];
		startIndex = 0;
		endIndex = 0;
		counter = 0;
		while (endIndex != -1) {
			endIndex = temp.indexOf('\n', startIndex);
			if (endIndex == -1) {
				res[counter] = temp.substring(startIndex);
			} else {
				res[counter] = temp.substring(startIndex, endIndex);
				startIndex = endIndex + 1;
				counter++;
			}
		}
		return res;
	}

	static String[] readAssetLines(Context context, String fileName) throws IOException {
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(fileName);
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
			return null;
		}
		return readLines(is);
	}

	public static int getAge() {
		return age;
	}

	public static String getNickName() {
		return nickName;
	}

	public static void setNickName(String nickName) {
		AdUtils.nickName = nickName;
	}

	/**
	 * Needs at least 46 entries, each at a fixed position, so the line order in strings.txt must
	 * match these indexes. Fewer entries throw ArrayIndexOutOfBoundsException.
	 */
	static void applySettings(String[] lines) {
		oadRequestSuffix = trimLine(lines[0]);
		viewError = trimLine(lines[1]);
		adLoadError = trimLine(lines[2]);
		loadAdMessage = trimLine(lines[3]);
		closeOfferingMessage = trimLine(lines[4]);
		cancelButtonText = trimLine(lines[5]);
		openOfferingMessage = trimLine(lines[6]);
		innErrorMessage = trimLine(lines[7]);
		yesButtonText = trimLine(lines[8]);
		noButtonText = trimLine(lines[9]);
		errorTitle = trimLine(lines[10]);
		googleSearchTitle = trimLine(lines[11]);
		googleSearchMessage = trimLine(lines[12]);
		noConnectionWarningText = trimLine(lines[13]);
		necessityConnectionText = trimLine(lines[14]);
		creditGiveAdMessage = trimLine(lines[15]);
		creditFirstPart = trimLine(lines[16]);
		creditSecondPart = trimLine(lines[17]);
		creditMessage = trimLine(lines[18]);
		creditRemaining = trimLine(lines[19]);
		creditExhausting = trimLine(lines[20]);
		creditAdditional = trimLine(lines[21]);
		creditSuccess = trimLine(lines[22]);
		creditError = trimLine(lines[23]);
		String temp = trimLine(lines[24]);
		parseUrl(temp);
		imageName = trimLine(lines[25]);
		htmlName = trimLine(lines[26]);
		rightToLeft = false;
		// The right-to-left layout is chosen only by that marker appearing in the html name.
		if (htmlName.indexOf("right-to-left") != -1) {
			rightToLeft = true;
		}
		temp = trimLine(lines[27]);
		if (!temp.equals("")) {
			try {
				fontSize = Integer.valueOf(temp);
			} catch (Exception e) {
			}
		}
		layoutSize = trimLine(lines[28]);
		googleImage = trimLine(lines[29]);
		googleHtml = trimLine(lines[30]);
		googleContentUrl = trimLine(lines[31]);
		colorsSettings = trimLine(lines[32]);
		// Taken from the file only while layoutMode is neither 0 nor 1, so a value set earlier
		// wins. A non-numeric value sets 0, and an empty value leaves layoutMode unchanged.
		if (layoutMode == -1 || (layoutMode != 0 && layoutMode != 1)) {
			temp = trimLine(lines[33]);
			if (!temp.equals("")) {
				try {
					layoutMode = Integer.valueOf(temp);
				} catch (Exception e) {
					layoutMode = 0;
				}
			}
		}
		refreshRate = trimLine(lines[34]);
		direction = trimLine(lines[35]);
		inverted = false;
		if (direction.indexOf("inverted") != -1) {
			inverted = true;
		}
		checkSlotRequest = trimLine(lines[36]);
		requestSeparator = trimLine(lines[37]);
		paramsSeparator = trimLine(lines[38]);
		serverPath = trimLine(lines[39]);
		inventoryInfoSeparator = trimLine(lines[40]); 
		inventoryTypesInfoSeparator = trimLine(lines[41]);
		inventoryDetailsInfoSeparator = trimLine(lines[42]);
		inventoryBeginSeparator = trimLine(lines[43]); 
		inventoryEndSeparator = trimLine(lines[44]); 
		inventoryItemsInfoSeparator = trimLine(lines[45]); 
	}

	/**
	 * Splits on '\n' the same way readLines does, but reads char by char until end of stream, then
	 * closes the reader. Returns null for a null reader.
	 */
	synchronized static String[] readAllLines(InputStreamReader isr) throws IOException {
		int endIndex = 0;
		int startIndex = 0;
		int counter = 0;
		String[] res = null;
		if (isr != null) {
			StringBuffer sb = new StringBuffer();
			int i = isr.read();
			while (i > -1) {
				sb.append((char) i);
				i = isr.read();
			}

			if (isr != null) {
				isr.close();
			}

			String temp = sb.toString();
			while (endIndex != -1) {
				endIndex = temp.indexOf('\n', startIndex);
				startIndex = endIndex + 1;
				counter++;
			}
			res = new String[counter];
			startIndex = 0;
			endIndex = 0;
			counter = 0;
			while (endIndex != -1) {
				endIndex = temp.indexOf('\n', startIndex);
				if (endIndex == -1) {
					res[counter] = temp.substring(startIndex);
				} else {
					res[counter] = temp.substring(startIndex, endIndex);
					startIndex = endIndex + 1;
					counter++;
				}
			}
		}

		return res;
	}

	private static void parseUrl(String str) {
		int questionMIndex = str.indexOf("?");
		currentUrl = str;
		if (questionMIndex >= 0) {
			currentUrl = str.substring(0, questionMIndex);
		}
		host = currentUrl.substring(7);
		int slashIndex = host.indexOf("/");

		if (slashIndex != -1) {
			host = host.substring(0, slashIndex);
			// The port is appended only when a path follows the host.
			hostWithPort = host + ":82";
		}

		baseUrl = currentUrl.substring(0, currentUrl.indexOf("ClientStart"));
		path = currentUrl.substring(7).substring(slashIndex);
		String temp = path.substring(1);
		slashIndex = temp.indexOf("/");
		pathPrefix = path.substring(0, slashIndex + 2);
	}

}
