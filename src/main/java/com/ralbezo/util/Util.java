package com.ralbezo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.error.MessageException;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.error.UnknownException;
import com.ralbezo.exceptions.InvalidPhoneNumberException;
import com.ralbezo.exceptions.ValidationException;
import com.ralbezo.model.Account;
import com.ralbezo.model.Recipient;
import com.ralbezo.model.SenderNumber;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole application.
 *
 * Phone numbers are stored in their normal form: the international number as digits only, with no
 * "+" or "00", e.g. 393331234567. The user's own country comes from preference "dp", the dialing
 * prefix written as "00" plus the country code ("0039" when unset). A number with no international
 * prefix is national and takes that country code.
 */
public class Util {

	/** Longest side, in pixels, of an image attached to a message or a status update. */
	private static final int MAX_IMAGE_SIDE = 640;

	/** Digits of a phone number, without "+" or "00": from 6 up to the 15 of E.164. */
	private static final int MIN_PHONE_DIGITS = 6;
	private static final int MAX_PHONE_DIGITS = 15;

	/** A code in an intercepted SMS: 4 to 8 digits standing on their own. */
	private static final Pattern SMS_CODE = Pattern.compile("(?<![0-9A-Za-z])[0-9]{4,8}(?![0-9A-Za-z])");

	private Util() {
	}

	/*------------------------------------ strings and collections ------------------------------------*/

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	/** True for null, empty or whitespace-only text. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String valueOrDefault(String value, String defaultValue) {
		return value != null ? value : defaultValue;
	}

	/** Items joined with the separator, e.g. {1, 2, 3} and "," give "1,2,3". */
	public static String join(String[] items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(items[i]);
		}
		return sb.toString();
	}

	public static String join(int[] items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/** The Strings of the vector in order; null for a null vector. */
	public static String[] toStringArray(Vector v) {
		if (v == null)
			return null;
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	/** The Integers of the vector as ints, in order. */
	public static int[] toIntArray(Vector v) {
		int[] result = new int[v.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((Integer) v.elementAt(i)).intValue();
		return result;
	}

	public static boolean contains(int value, int[] values) {
		for (int v : values) {
			if (v == value)
				return true;
		}
		return false;
	}

	/** The values of a that are also in b, in a's order. */
	public static int[] intersection(int[] a, int[] b) {
		int[] tmp = new int[a.length];
		int n = 0;
		for (int v : a) {
			if (contains(v, b))
				tmp[n++] = v;
		}
		int[] result = new int[n];
		System.arraycopy(tmp, 0, result, 0, n);
		return result;
	}

	/** The values of a that are not in b, in a's order. */
	public static int[] difference(int[] a, int[] b) {
		int[] tmp = new int[a.length];
		int n = 0;
		for (int v : a) {
			if (!contains(v, b))
				tmp[n++] = v;
		}
		int[] result = new int[n];
		System.arraycopy(tmp, 0, result, 0, n);
		return result;
	}

	/** The ServiceInfo entries whose service id is one of ids, in the vector's order. */
	public static Vector filterByIds(Vector services, int[] ids) {
		Vector result = new Vector();
		for (int i = 0; i < services.size(); i++) {
			ServiceInfo info = (ServiceInfo) services.elementAt(i);
			if (contains(info.getServiceId(), ids))
				result.add(info);
		}
		return result;
	}

	/** Sender numbers (normal form) as list items, written as "+" and the number. */
	public static CharSequence[] toDisplayItems(String[] numbers) {
		CharSequence[] items = new CharSequence[numbers.length];
		for (int i = 0; i < numbers.length; i++)
			items[i] = "+" + numbers[i];
		return items;
	}

	/** Index of the entry equal to value, e.g. "+39" in the country_code array; 0 when none is. */
	public static int findIndex(String[] entries, String value) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(value))
				return i;
		}
		return 0;
	}

	public static int indexOf(String[] entries, String value) {
		return findIndex(entries, value);
	}

	/**
	 * The "+" and digits of a country_code entry, e.g. "+39" from "+39" or from "Italia (+39)". An
	 * entry without them is returned trimmed.
	 */
	public static String extractCountryPrefix(String entry) {
		Matcher m = Pattern.compile("\\+[0-9]+").matcher(entry);
		return m.find() ? m.group() : entry.trim();
	}

	/** The template with text inserted at index, e.g. ("Hi , join", " Bob", 3) gives "Hi  Bob, join". */
	public static String format(String template, String text, int index) {
		return template.substring(0, index) + text + template.substring(index);
	}

	/** An account name for display: the name without surrounding blanks. */
	public static String formatName(String name) {
		return sanitize(name);
	}

	/** An account name without surrounding blanks. */
	public static String sanitize(String name) {
		return name.trim();
	}

	/**
	 * A numeric version code written as a version name, the way the manifest pairs them: "3100"
	 * gives "3.1.0" and "3112" gives "3.1.12" (major digit, minor digit, then the rest). Any other
	 * text is returned as it is.
	 */
	public static String formatVersion(String version) {
		if (version == null || !version.matches("[0-9]{3,}"))
			return version;
		return version.charAt(0) + "." + version.charAt(1) + "." + Integer.parseInt(version.substring(2));
	}

	/** Index of the first account of that type (Account.accountType); 0 when there is none. */
	public static int indexOfType(Account[] accounts, int type) {
		for (int i = 0; i < accounts.length; i++) {
			if (accounts[i].accountType == type)
				return i;
		}
		return 0;
	}

	/** Index of the account with that id (Account.accountId); 0 when there is none. */
	public static int indexOfAccount(Account[] accounts, long accountId) {
		for (int i = 0; i < accounts.length; i++) {
			if (accounts[i].accountId == accountId)
				return i;
		}
		return 0;
	}

	/** A copy with the accounts of that type first; both groups keep their order. */
	public static Account[] prioritize(Account[] accounts, int type) {
		Account[] result = new Account[accounts.length];
		int n = 0;
		for (Account a : accounts) {
			if (a.accountType == type)
				result[n++] = a;
		}
		for (Account a : accounts) {
			if (a.accountType != type)
				result[n++] = a;
		}
		return result;
	}

	/** A copy with the account of that id first; the others keep their order. */
	public static Account[] prioritize(Account[] accounts, long accountId) {
		Account[] result = new Account[accounts.length];
		int n = 0;
		for (Account a : accounts) {
			if (a.accountId == accountId)
				result[n++] = a;
		}
		for (Account a : accounts) {
			if (a.accountId != accountId)
				result[n++] = a;
		}
		return result;
	}

	/** A random int from min to max, both included. */
	public static int randomInt(Random random, int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	public static int getRandomNumber(Random random, int min, int max) {
		return randomInt(random, min, max);
	}

	/** A generator seeded from the clock, offset by seed, so each run starts elsewhere. */
	public static Random createRandom(int seed) {
		return new Random(System.currentTimeMillis() + seed);
	}

	/*------------------------------------ dates and Android ------------------------------------*/

	/** True when the time falls on the current calendar day. */
	public static boolean isToday(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(millis);
		return now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * A server time for the local clock. Server times are epoch milliseconds, which name the same
	 * instant everywhere; the device's zone applies only when a date is shown (setDateText).
	 */
	public static long toLocalTime(long millis) {
		return millis;
	}

	/**
	 * A birth date that can't be right: today (the date picker's untouched value) or before 1900.
	 */
	public static boolean isInvalidDate(long millis) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(millis);
		return date.get(Calendar.YEAR) < 1900 || isToday(millis);
	}

	/** Shows the time for a date of today, the date otherwise, in the device's format. */
	public static void setDateText(long millis, TextView view) {
		Context context = view.getContext();
		Date date = new Date(millis);
		if (isToday(millis))
			view.setText(DateFormat.getTimeFormat(context).format(date));
		else
			view.setText(DateFormat.getDateFormat(context).format(date));
	}

	/** Enables or disables a component of this package, e.g. a broadcast receiver. */
	public static void setComponentEnabled(Context context, Class component, boolean enabled) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when the device's language is Italian. */
	public static boolean isItalian() {
		return "it".equals(Locale.getDefault().getLanguage());
	}

	public static boolean isItalianLocale() {
		return isItalian();
	}

	/** A plain text field without spelling suggestions, e.g. a username. */
	public static void setupEditText(EditText field) {
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	/** A field for a phone number, with the phone keypad. */
	public static void setupPhoneInput(EditText field) {
		field.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	public static void setupNumberField(EditText field) {
		setupPhoneInput(field);
	}

	/** The address book's label for a phone type, e.g. "Mobile". */
	public static String getPhoneTypeLabel(Context context, int type) {
		return ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, "").toString();
	}

	/** An attached image brought within MAX_IMAGE_SIDE on its longer side. */
	public static Bitmap scaleBitmap(Bitmap bitmap) {
		return resizeBitmap(bitmap, MAX_IMAGE_SIDE);
	}

	public static Bitmap prepareBitmap(Bitmap bitmap) {
		return scaleBitmap(bitmap);
	}

	/** The image scaled to fit a size x size square, keeping its proportions; smaller ones as they are. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= size && height <= size)
			return bitmap;
		float scale = Math.min((float) size / width, (float) size / height);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/** A copy of the image with its corners rounded by radius pixels. */
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/*------------------------------------ protocol ------------------------------------*/

	/**
	 * The protocol's keyed, reversible encoding of a value: its UTF-8 bytes XORed with the key's
	 * bytes (repeated), then Base64. The key is hidden in this code (""), and an empty key leaves the
	 * bytes as they are. A null value stays null.
	 */
	public static String encode(String value, String key) {
		if (value == null)
			return null;
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		byte[] k = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
		if (k.length > 0) {
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) (bytes[i] ^ k[i % k.length]);
		}
		return Base64Codec.encode(bytes);
	}

	/** A request value URL-encoded as UTF-8; null is sent as an empty value. */
	public static String urlEncode(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** A reply value URL-decoded as UTF-8. */
	public static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** A phone number in its normal form, as sent to the server; see normalizeNumber. */
	public static String normalize(String number) {
		return normalizeNumber(number);
	}

	/** The longest text of one message, the 160 characters of an SMS. */
	public static int getMaxMessageLength() {
		return 160;
	}

	/** The SenderNumbers of the list, for the senders packet. */
	public static SenderNumber[] encodeNumbers(ArrayList numbers) {
		return toSenderArray(numbers);
	}

	/** The SenderNumbers of the vector, for the senders packet. */
	public static SenderNumber[] serializeSenderNumbers(Vector numbers) {
		return toSenderArray(numbers);
	}

	public static SenderNumber[] encodeSenders(Vector senders) {
		return toSenderArray(senders);
	}

	private static SenderNumber[] toSenderArray(Collection numbers) {
		return (SenderNumber[]) numbers.toArray(new SenderNumber[numbers.size()]);
	}

	/*------------------------------------ phone numbers ------------------------------------*/

	/** The dialing prefix of the user's country, preference "dp", e.g. "0039". */
	private static String homePrefix() {
		return PreferenceStore.getString(AppContext.getContext(), "dp", "0039");
	}

	/** The country code of a dialing prefix: "0039" or "+39" give "39". */
	private static String countryCode(String prefix) {
		if (prefix.startsWith("+"))
			return prefix.substring(1);
		if (prefix.startsWith("00"))
			return prefix.substring(2);
		return prefix;
	}

	/** A cleaned number in normal form, with countryCode for a national one. */
	private static String toNormalForm(String number, String countryCode) {
		if (!number.matches("\\+?[0-9]+"))
			return number;
		if (number.startsWith("+"))
			return number.substring(1);
		if (number.startsWith("00"))
			return number.substring(2);
		if (isNormalizedPhone(number))
			return number;
		// The national trunk "0" goes, except in Italy, where it is part of the number.
		if (number.startsWith("0") && !countryCode.equals("39"))
			number = number.substring(1);
		return countryCode + number;
	}

	/**
	 * The normal form of a number: "+39 333 1234567", "00393331234567", "393331234567" and, with
	 * "dp" 0039, "3331234567" all give "393331234567". Text that is no phone number is returned
	 * cleaned but otherwise unchanged.
	 */
	public static String normalizeNumber(String number) {
		String c = cleanNumber(number);
		return c == null ? null : toNormalForm(c, countryCode(homePrefix()));
	}

	public static String normalizePhone(String number) {
		return normalizeNumber(number);
	}

	public static String normalizePhoneNumber(String number) {
		return normalizeNumber(number);
	}

	/**
	 * True for a number already in normal form: 11 to 15 digits, not starting with 0. National
	 * numbers are shorter or start with the trunk 0.
	 */
	public static boolean isNormalizedPhone(String number) {
		return number != null && number.matches("[1-9][0-9]{10,14}");
	}

	/** The form under which two spellings of one number compare equal: the normal form. */
	public static String comparablePhoneNumber(String number) {
		return normalizeNumber(number);
	}

	public static String comparableNumber(String number) {
		return normalizeNumber(number);
	}

	/** The digits-only normal form of a number, e.g. for Long.parseLong or the server. */
	public static String cleanPhoneNumber(String number) {
		return normalizeNumber(number);
	}

	/** The number without blanks and the separators "-", "(", ")", "." and "/"; a leading "+" stays. */
	public static String cleanNumber(String number) {
		return number == null ? null : number.replaceAll("[\\s\\-()./]", "");
	}

	/** Only the digits of the text. */
	public static String digitsOnly(String number) {
		return number == null ? null : number.replaceAll("[^0-9]", "");
	}

	public static String formatNumber(String number) {
		return cleanNumber(number);
	}

	/** The number without the given dialing prefix; see removePrefix. */
	public static String formatNumber(String number, String prefix) {
		return removePrefix(number, prefix);
	}

	/** The number without the user's dialing prefix (preference "dp"); see removePrefix. */
	public static String formatNumber(Context context, String number) {
		return removePrefix(number, PreferenceStore.getString(context, "dp", "0039"));
	}

	/**
	 * The number as it is shown and looked up in the address book: national numbers of the user's
	 * country without their country code, e.g. "393331234567" gives "3331234567"; other numbers
	 * stay international. Null for null.
	 */
	public static String formatPhoneNumber(String number) {
		return stripPrefix(number);
	}

	/** The cleaned number without the user's international prefix, e.g. "+39 333 1234567" gives "3331234567". */
	public static String stripPrefix(String number) {
		return removePrefix(cleanNumber(number), homePrefix());
	}

	/**
	 * The number without the dialing prefix when it starts with it: with "0039", "00393331234567",
	 * "+393331234567" and the normal form "393331234567" give "3331234567". Any other number is
	 * returned as it is.
	 */
	public static String removePrefix(String number, String prefix) {
		if (number == null || isEmpty(prefix))
			return number;
		String cc = countryCode(prefix);
		if (number.startsWith(prefix))
			return number.substring(prefix.length());
		if (number.startsWith("+" + cc))
			return number.substring(cc.length() + 1);
		if (number.startsWith("00" + cc))
			return number.substring(cc.length() + 2);
		if (isNormalizedPhone(number) && number.startsWith(cc))
			return number.substring(cc.length());
		return number;
	}

	/**
	 * The number written in full with "00", a national one taking the prefix's country: with
	 * "0039", "3331234567", "+393331234567" and "393331234567" give "00393331234567".
	 */
	public static String applyPrefix(String number, String prefix) {
		String c = cleanNumber(number);
		if (c == null || !c.matches("\\+?[0-9]+"))
			return number;
		return "00" + toNormalForm(c, countryCode(prefix));
	}

	public static String formatWithPrefix(String number, String prefix) {
		return applyPrefix(number, prefix);
	}

	/** The number of a "Name <number>" entry; an entry without brackets is the number itself. */
	public static String extractNumber(String entry) {
		int start = entry.lastIndexOf('<');
		int end = entry.lastIndexOf('>');
		if (start != -1 && end > start)
			return entry.substring(start + 1, end).trim();
		return entry.trim();
	}

	/** A number (e.g. a stored normal form) written for dialing or SMS: "00" and its normal form. */
	public static String toDialableNumber(String number) {
		return applyPrefix(number, homePrefix());
	}

	public static String toSmsAddress(String number) {
		return toDialableNumber(number);
	}

	public static String toSmsRecipient(String number) {
		return toDialableNumber(number);
	}

	public static String toSmsDestination(String number) {
		return toDialableNumber(number);
	}

	/** The sender number of a downloaded message, written with "00" as the app keeps it. */
	public static String formatReceivedNumber(String number) {
		return toDialableNumber(number);
	}

	/**
	 * The recipient of a special-service message as the service knows it: without the dialing
	 * prefix, so "00394916" with "0039" gives "4916" (received short numbers are kept as prefix
	 * and number, see RalbezoMessage). Other messages send cleanPhoneNumber's normal form.
	 */
	public static String toInternational(String number, String prefix) {
		return removePrefix(number, prefix);
	}

	/** True when one of the numbers is a special-service (short) number known to the database. */
	public static boolean containsShortNumber(Vector numbers, Context context) {
		RalbezoDatabase db = RalbezoDatabase.getInstance(context);
		db.open();
		Recipient[] services = db.getSpecialServices();
		for (Recipient service : services) {
			if (numbers.contains(service.getNumber()))
				return true;
		}
		return false;
	}

	/*------------------------------------ validators ------------------------------------*/

	private static String text(int resId) {
		return AppContext.getContext().getString(resId);
	}

	/**
	 * A phone number: digits with an optional "+" or "00" in front (blanks and separators are
	 * ignored), and 6 to 15 digits after it.
	 */
	public static boolean isValidNumber(String number) {
		String c = cleanNumber(number);
		if (c == null || !c.matches("\\+?[0-9]+"))
			return false;
		if (c.startsWith("+"))
			c = c.substring(1);
		else if (c.startsWith("00"))
			c = c.substring(2);
		return c.length() >= MIN_PHONE_DIGITS && c.length() <= MAX_PHONE_DIGITS;
	}

	/** True for a number written with its international prefix, "+" or "00". */
	public static boolean isInternational(String number) {
		String c = cleanNumber(number);
		return c != null && (c.startsWith("+") || c.startsWith("00"));
	}

	/** The phone number the user entered to sign in; throws MessageException when it is not valid. */
	public static void validate(String number) throws MessageException {
		if (!isValidNumber(number))
			throw new MessageException(text(R.string.err_phone_not_valid));
	}

	public static void validatePhoneNumber(String number) throws InvalidPhoneNumberException {
		if (!isValidNumber(number))
			throw new InvalidPhoneNumberException(text(R.string.err_phone_not_valid));
	}

	public static void checkPhoneNumber(String number) throws ValidationException {
		if (!isValidNumber(number))
			throw new ValidationException(text(R.string.err_phone_not_valid));
	}

	/** A message recipient. */
	public static void validateNumber(String number) throws RalbezoException {
		if (!isValidNumber(number))
			throw new RalbezoException(text(R.string.err_phone_not_valid));
	}

	/** A recipient that must be an Italian mobile number: normal form 39, then 3 and 8 or 9 digits. */
	public static void validateItalianNumber(String number) throws RalbezoException {
		if (!isValidNumber(number) || !normalizeNumber(number).matches("393[0-9]{8,9}"))
			throw new RalbezoException(text(R.string.err_recipient_not_italian));
	}

	/** A sender number of an account. */
	public static void validateSender(String number) throws RalbezoException {
		if (!isValidNumber(number))
			throw new RalbezoException(text(R.string.err_phone_not_valid));
	}

	/** Login credentials: neither may be empty. */
	public static void validateCredentials(String username, String password) throws RalbezoException {
		if (isEmpty(username))
			throw new RalbezoException(text(R.string.err_user_empty));
		if (isEmpty(password))
			throw new RalbezoException(text(R.string.err_pass_empty));
	}

	/** A password must not be empty; with checkLength it needs at least 5 characters. */
	public static void validatePassword(String password, boolean checkLength) throws RalbezoException {
		if (isEmpty(password))
			throw new RalbezoException(text(R.string.err_pass_empty));
		if (checkLength && password.length() < 5)
			throw new RalbezoException(text(R.string.err_pass_less_than_5_char));
	}

	/** A new password: not empty and at least 5 characters. */
	public static void checkPassword(String password) throws RalbezoException {
		validatePassword(password, true);
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** A dialing prefix: "+" or "00" and a country code of 1 to 3 digits, e.g. "0039" or "+39". */
	public static boolean isValidPrefix(String prefix) {
		return prefix != null && prefix.matches("(\\+|00)[1-9][0-9]{0,2}");
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("[0-9]+");
	}

	/** The activation code in an intercepted SMS: its first group of 4 to 8 digits. */
	public static String extractActivationCode(String smsBody) throws UnknownException {
		return extractCode(smsBody);
	}

	/** The code of a change-password SMS: its first group of 4 to 8 digits. */
	public static String extractChangePasswordCode(String smsBody) throws UnknownException {
		return extractCode(smsBody);
	}

	private static String extractCode(String smsBody) throws UnknownException {
		Matcher m = SMS_CODE.matcher(smsBody == null ? "" : smsBody);
		if (!m.find())
			throw new UnknownException();
		return m.group();
	}
}
