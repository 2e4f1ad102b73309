/*
 * Parses a server reply of the form name=value&name=value into a result code, a table of plain
 * values and a table of grouped objects, and maps result codes to localized messages. parse splits
 * the reply on & and then on =, and routes each pair by the shape of its name. A name without an
 * underscore goes to params, except r, which sets the code. A name with an underscore becomes an
 * Attributes or FormData stored under the text before the first underscore. After every pair is
 * read, validateObjects can still lower the code to 15, and the getters then read single-letter
 * params from the same table.
 */
package com.ralbezo.net;

import android.text.TextUtils;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.Base64Codec;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ServerResponse implements Serializable {

	private static String LOG_TAG = ServerResponse.class.getCanonicalName();
	/**
	 * Kept exactly as passed to parse, even when parsing fails or stops early.
	 */
	private String rawResponse;
	/**
	 * Maps a plain name to its Util.decode'd value; only pairs without an underscore and with a
	 * non-empty raw value are stored here.
	 */
	private Hashtable params = new Hashtable();
	/**
	 * Maps an object name, the text before the first underscore, to an Attributes or a FormData;
	 * whichever kind is created first for a name keeps that name.
	 */
	private Hashtable objects = new Hashtable();

	// 14: nessuna risposta, 15: problema di comunicazione
	private int code = 14;

	/**
	 * New fields are added to the existing tables, and code is only reset on empty input, so a
	 * reply without an r pair keeps the previous code, which is 14 on a fresh instance. Any
	 * exception thrown below is caught at the end and only logged, and whatever was parsed up to
	 * that point stays in place.
	 */
	public void parse(String response) {
		rawResponse = response;
		try {
			if (Util.isEmpty(response)) {
				code = 14;
			} else {

				String[] vals = TextUtils.split(response, "&");

				if (vals.length == 0) {
					code = 15;
				} else {
					String[] field;

					for (int i = 0; i < vals.length; i++) {
						field = TextUtils.split(vals[i], "=");
						// Only exact name=value pairs are accepted; a pair with no = or with more
						// than one splits into a length other than 2, which sets 15 and abandons
						// the rest of the reply.
						if (field.length == 2) {

							if (field[0].indexOf("_") == -1) {
								// A non-integer r value sets 15 and stops here; pairs read before
								// it stay in params and objects.
								try {
									// preso il field
									parseSimpleParam(field);
								} catch (NumberFormatException e) {
									// errore!
									code = 15;
									return;
								}
							} else
								parseKeyedParam(field);
						} else {
							code = 15;
							return;
						}
					}

					// Runs only when every pair was accepted, and can override the code already
					// set by r.
					validateObjects();
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error parsing the server response", e);
		}

	}

	/**
	 * The r value must be an integer or parseInt throws to parse. For any other name an empty raw
	 * value is dropped, and a non-empty one is decoded and stored, replacing an earlier value
	 * under the same name.
	 */
	private void parseSimpleParam(String[] field) {
		// parametro r (richiede il codice di errore ritornato)
		if (field[0].equals("r")) {
			// get code
			code = Integer.parseInt(field[1]);
		}
		// parametro normale
		else if (!Util.isEmpty(field[1])) {
			String value = Util.decode(field[1]);
			// put parametro
			params.put(field[0], value);
		}
	}

	/**
	 * Chooses by the name's ending: a trailing underscore means a list entry (a_), a trailing
	 * digit an indexed entry (g_cd1), and anything else a grouped attribute (a_cd).
	 */
	private void parseKeyedParam(String[] field) {
		if (field[0].endsWith("_"))
			parseListParam(field);
		else
		// se e' un Campo raggruppato (es: a_cd=1&a_nm=pinco)
		{
			char lastChar = field[0].charAt(field[0].length() - 1);
			// Position of the first underscore; the object name is everything before it, so a_b_c1
			// belongs to object a with param b_c.
			int indexOf_ = field[0].indexOf("_");
			if ('0' <= lastChar && lastChar <= '9') {
				parseIndexedParam(field, indexOf_);
			} else {
				parseGroupedParam(field);
			}
		}
	}

	/**
	 * Parsa i parametri che sono in forma indicizzata (es: g_cd1=1&g_nm1=moviment&g_cd2=2)
	 */
	private void parseIndexedParam(String[] field, int indexOf_) {
		// Walks back from the end, collecting digits and prepending each one so their order is
		// kept: g_cd12 gives suffixIndex 12, obj g, and param cd, taken as the substring from 2 to
		// 6-2=4.
		String suffixIndex = "";
		// cerca l'indice in fondo al nome del campo
		for (int k = field[0].length() - 1; k >= 0; k--) {
			char c = field[0].charAt(k);

			// e' un numero
			if ('0' <= c && c <= '9')
				suffixIndex = "" + (char) c + suffixIndex;
			else
				break;
		}
		if (!suffixIndex.equals("")) {
			// prendo il nome dell'oggetto, es: a_
			String obj = field[0].substring(0, indexOf_); // a

			// prendo il nome extesso del parametro dell'oggetto
			String param = field[0].substring(indexOf_ + 1,
					field[0].length() - suffixIndex.length());
			// cerco l'oggetto nella lista
			Object o = objects.get(obj);

			// A name with nothing between the underscore and the digits, such as g_1, or an empty
			// value, adds nothing.
			if (!Util.isEmpty(param)) {

				if (!Util.isEmpty(field[1])) {

					// l'oggetto non esiste
					if (o == null) {
						// lo creo
						o = new FormData();

						// lo aggiungop alla lista degli objects
						objects.put(obj, o);
					}

					// e' un formData
					FormData forms = (FormData) o;
					// If a grouped pair already stored an Attributes under obj, the cast just
					// above throws ClassCastException, which parse catches and logs, ending the
					// whole parse.
					forms.addEntry(suffixIndex, param,
							Util.decode(field[1]));
				}
			}
		}
	}

	/**
	 * Parsa i parametri raggruppati (es: a_cd=1&a_nm=prova)
	 */
	private void parseGroupedParam(String[] field) {
		String obj;
		String param;
		int indexOf_;
		Object o;
		// Example a_cd=1: indexOf_ is 1, obj is a and param is cd; a later a_nm=x adds nm to the
		// same Attributes.
		indexOf_ = field[0].indexOf("_");
		obj = field[0].substring(0, indexOf_); // a
		param = field[0].substring(indexOf_ + 1); // cd,no,po

		// cerco l'oggetto nella lista
		o = objects.get(obj);

		// Empty values are ignored; if obj already holds a FormData from list or indexed pairs,
		// this value is dropped and not merged.
		if (!Util.isEmpty(field[1])) {
			String value = Util.decode(field[1]);

			// l'oggetto non esiste
			if (o == null) {
				// creo un oggetto (attributi)
				o = new Attributes();

				// associo il campo
				((Attributes) o).setAttribute(param, value);

				// lo aggiungo alla lista degli objects
				objects.put(obj, o);
			} else if (o instanceof Attributes) {
				// associo il campo
				((Attributes) o).setAttribute(param, value);
			}
		}

	}

	/**
	 * Parsa i campi di lista (es: a_=1&a_=2)
	 */
	private void parseListParam(String[] field) {

		Object o;
		String obj;
		String value;

		// Strips only the trailing underscore, so a_b_ becomes object a_b; a bare _ gives an empty
		// name, which the check below ignores.
		obj = field[0].substring(0, field[0].length() - 1);

		// cerco l'oggetto nella lista
		o = objects.get(obj);

		// Repeated a_ pairs append in reply order and share the FormData that indexed pairs with
		// the same object name use; an Attributes already stored under that name causes the value
		// to be dropped.
		if (!Util.isEmpty(obj) && !Util.isEmpty(field[1])) {

			// l'oggetto non esiste
			if (o == null) {
				// lo creo
				o = new FormData();
				value = Util.decode(field[1]);
				((FormData) o).addValue(value);

				// lo aggiungop alla lista degli objects
				objects.put(obj, o);
			} else if (o instanceof FormData) {
				value = Util.decode(field[1]);
				((FormData) o).addValue(value);
			}
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Only codes 22, 23 and 121 count as invalid; every other code, including 14 (no response) and
	 * 15, reports true.
	 */
	public boolean isValid() {
		boolean b = true;
		if (code == 22) {
			b = false;
		}
		if (code == 23) {
			b = false;
		}
		if (code == 121) {
			b = false;
		}

		return b;
	}

	/**
	 * Uses the code as left by parse and validateObjects, or as set through setCode.
	 */
	public String getErrorMessage(String[] params) {
		String message = getErrorMessage(getCode(), params);

		return message;
	}

	/**
	 * Looks each code up in AppContext's string resources, and unknown codes fall through to the
	 * unexpected-error text. Some messages are formatted with other resource strings, and only
	 * codes 55 and 110 read params.
	 */
	public static String getErrorMessage(final int code, String[] params) {
		String message = "";

		switch (code) {
		case 39:
			message = AppContext.getContext().getString(R.string.response_ko_at_missed_in_user);
			break;
		case 12:
			message = AppContext.getContext().getString(R.string.response_ko_authorizations);
			break;
		case 78:
			message = AppContext.getContext().getString(R.string.response_ko_banned);
			break;
		case 95:
			// Codes 95 and 96 insert the info_mail resource into their message.
			message = AppContext.getContext().getString(
					R.string.response_ko_billing_suspended, AppContext.getContext().getString(
							R.string.info_mail));
			break;
		case 79:
			message = AppContext.getContext().getString(R.string.response_ko_banned_sms_ralbezo);
			break;
		case 98:
			message = AppContext.getContext().getString(R.string.response_ko_command_not_valid);
			break;
		case 15:
			message = AppContext.getContext().getString(
					R.string.response_ko_communication_problem);
			break;
		case 96:
			message = AppContext.getContext().getString(R.string.response_ko_contract_ended,
					AppContext.getContext().getString(R.string.info_mail));
			break;
		// Several codes share one message: 10 and 11 here, 48 and 52, and 71 and 73.
		case 10:
		case 11:
			message = AppContext.getContext().getString(R.string.response_ko_connection);
			break;
		case 41:
			message = AppContext.getContext().getString(
					R.string.response_ko_exhaust_free_message);
			break;

		case 91:
			message = AppContext.getContext().getString(
					R.string.response_ko_ralbezo_credit_exhaust);
			break;
		case 90:
			message = AppContext.getContext().getString(
					R.string.response_ko_ralbezo_credits_never_bought_1);
			break;
		case 101:
			message = AppContext.getContext().getString(R.string.response_ko_double_recipient);
			break;

		case 40:
			message = AppContext.getContext().getString(R.string.response_ko_wrong_email);
			break;

		case 76:
			message = AppContext.getContext().getString(
					R.string.response_ko_free_period_ended);
			break;
		case 48:
			message = AppContext.getContext().getString(
					R.string.response_ko_image_code_not_correct);
			break;
		case 52:
			message = AppContext.getContext().getString(
					R.string.response_ko_image_code_not_correct);
			break;
		case 50:
			message = AppContext.getContext().getString(R.string.response_ko_image_timeout);
			break;
		case 51:
			message = AppContext.getContext().getString(R.string.response_ko_image_attempts);
			break;
		case 33:
			message = AppContext.getContext()
					.getString(R.string.response_ko_international_number);
			break;
		case 38:
			message = AppContext.getContext().getString(
					R.string.response_ko_incomplete_subscription);
			break;

		case 31:
			message = AppContext.getContext().getString(R.string.response_ko_incorrect_input);
			break;

		case 42:
			message = AppContext.getContext().getString(
					R.string.response_ko_insufficient_credit);
			break;

		case 43:
			message = AppContext.getContext().getString(
					R.string.response_ko_recipient_not_vodafone);
			break;
		case 44:
			message = AppContext.getContext().getString(
					R.string.response_ko_vodafone_fromnumber);
			break;
		case 45:
			message = AppContext.getContext().getString(
					R.string.response_ko_vodafone_bm_fromnumber);
			break;
		case 75:
			// The maintenance message is formatted with the forum URL resource.
			String site = AppContext.getContext().getString(R.string.url_forum);
			message = AppContext.getContext().getString(R.string.response_ko_manteinance, site);
			break;

		case 14:
			message = AppContext.getContext().getString(R.string.response_ko_no_response);
			break;
		case 32:
			message = AppContext.getContext().getString(R.string.response_ko_number_not_valid);
			break;
		case 46:
			message = AppContext.getContext().getString(R.string.response_ko_number_not_tim);
			break;
		case 74:
			message = AppContext.getContext().getString(R.string.response_ko_old_version);
			break;
		case 35:
			message = AppContext.getContext().getString(
					R.string.response_ko_wrong_ralbezo_username_or_pass);
			break;

		// Codes 93 and 92 fill two placeholders, the general label and the site resource.
		case 93:
			message = AppContext.getContext().getString(
					R.string.response_ko_pers_sender_not_verified,
					AppContext.getContext().getString(R.string.easy_sms_general_label),
					AppContext.getContext().getString(R.string.about_site));
			break;
		case 92:
			message = AppContext.getContext().getString(
					R.string.response_ko_pers_sender_not_setted,
					AppContext.getContext().getString(R.string.easy_sms_general_label),
					AppContext.getContext().getString(R.string.about_site));
			break;

		case 94:
			message = AppContext.getContext()
					.getString(R.string.response_ko_payment_manteinance);
			break;
		case 72:
			message = AppContext.getContext().getString(
					R.string.response_ko_temporary_failure);
			break;

		case 13:
			message = AppContext.getContext().getString(R.string.response_ko_server_down);
			break;

		case 71:
		case 73:
			message = AppContext.getContext().getString(R.string.response_ko_service_down);
			break;

		case 77:
			message = AppContext.getContext().getString(
					R.string.response_ko_service_in_testing);
			break;
		case 34:
			message = AppContext.getContext().getString(R.string.response_ko_text_too_long);
			break;
		case 99:
			message = AppContext.getContext()
					.getString(R.string.response_ko_too_many_recipients);
			break;
		case 47:
			message = AppContext.getContext().getString(R.string.response_ko_max_sms_recipient);
			break;
		case 37:
			message = AppContext.getContext().getString(
					R.string.response_ko_user_or_pass_wrong);
			break;
		// Needs params with at least one element; a null array throws here.
		case 55:
			message = AppContext.getContext().getString(R.string.ko_username_not_available,
					params[0]);
			break;
		case 56:
			message = AppContext.getContext().getString(R.string.ko_username_not_valid);
			break;
		case 60:
			message = AppContext.getContext().getString(R.string.ko_number_not_valid);
			break;
		case 61:
			message = AppContext.getContext().getString(R.string.ko_number_already_associated);
			break;
		case 59:
			message = AppContext.getContext().getString(R.string.ko_email_not_valid);
			break;

		case 62:
			message = AppContext.getContext().getString(R.string.ko_session_id_not_valid);
			break;
		case 63:
			message = AppContext.getContext().getString(
					R.string.ko_reg_incomplete_phone_required);
			break;
		case 64:
			message = AppContext.getContext().getString(
					R.string.ko_reg_email_already_associated);
			break;

		case 1000:
			message = AppContext.getContext().getString(R.string.ko_service_unavailable);
			break;
		case 65:
			message = AppContext.getContext().getString(R.string.err_username_less_than_3);
			break;
		case 66:
			message = AppContext.getContext().getString(R.string.err_pass_less_than_5);
			break;
		case 67:
			message = AppContext.getContext().getString(R.string.err_username_password_equal);
			break;
		case 68:
			message = AppContext.getContext().getString(R.string.err_password_too_simple);
			break;
		case 110:

			// Example: params {"5"} yields the first text, then the second text formatted with "5
			// " plus the currency string, then a period. With null params or a null first element,
			// only the first text and the period remain.
			String errorDesc = "";
			if (params != null && params[0] != null) {
				String currency = AppContext.getContext().getString(R.string.credit_move_currency);
				errorDesc = AppContext.getContext().getString(
						R.string.ko_credit_moving_not_enough_money_2, params[0] + " " + currency);
			}
			message = AppContext.getContext().getString(
					R.string.ko_credit_moving_not_enough_money_1)
					+ errorDesc + ".";
			break;
		case 16:
			message = AppContext.getContext().getString(R.string.error_request_data);
			break;
		case 122: {
			String sName = AppContext.getContext().getString(R.string.ralbezo_in_name);
			message = AppContext.getContext().getString(
					R.string.response_ko_ralbezo_in_not_authorized, sName);
			break;
		}
		// This is also one of the three codes that isValid rejects.
		case 121: {
			String sName = AppContext.getContext().getString(R.string.ralbezo_in_name);
			message = AppContext.getContext().getString(
					R.string.response_ko_ralbezo_in_not_yet_authorized, sName);
			break;
		}
		case 120:
			message = AppContext.getContext().getString(R.string.ko_skebbyin_number_not_present);
			break;

		case 123:
			message = AppContext.getContext().getString(
					R.string.ko_skebbyin_username_not_present);
			break;

		case 124:
			message = AppContext.getContext().getString(
					R.string.ko_skebbyin_pn_username_wrong_association);
			break;

		case 125:
			message = AppContext.getContext().getString(
					R.string.response_ko_ralbezo_in_generic_error);
			break;

		case 126: {
			String sName = AppContext.getContext().getString(R.string.ralbezo_in_name);
			message = AppContext.getContext().getString(
					R.string.response_ko_ralbezo_in_sender_not_verified, sName);
			break;
		}
		case 127:
			message = AppContext.getContext().getString(
					R.string.response_ko_ralbezo_in_message_sent_without_buzz);
			break;

		case 153:
			message = AppContext.getContext().getString(
					R.string.response_ko_status_update_authorizations_missing);
			break;
		case 170:
			message = AppContext.getContext().getString(
					R.string.response_ko_tmp_password_too_many_sms);
			break;
		case 210:
			message = AppContext.getContext().getString(R.string.ko_profile_zip_code_not_valid);
			break;
		case 1001:
			message = AppContext.getContext().getString(R.string.ko_radio_turned_off);
			break;
		case 176:
			message = AppContext.getContext().getString(
					R.string.response_ko_verification_code_for_pwd_change_not_found);
			break;
		case 173:
			message = AppContext.getContext().getString(
					R.string.response_ko_verification_code_for_chg_pwd_wrong);
			break;
		case 171:
			message = AppContext.getContext().getString(R.string.response_ko_tmp_password);
			break;
		case 172:
			message = AppContext.getContext().getString(
					R.string.response_ko_no_verification_code_found);
			break;
			
		case 140:
			message = AppContext.getContext().getString(R.string.response_ko_invite_sms_limit_reached);
			break;
			
		// Any code without a case, including success codes, gets the unexpected-error text.
		default:
			message = AppContext.getContext().getString(
					R.string.response_ko_unexpected_error);
			break;
		}
		return message;
	}

	/**
	 * Returns the live table, so changes made by a caller are seen by the flag, image, account and
	 * gm getters.
	 */
	public Hashtable getParams() {
		return params;
	}

	public Hashtable getObjects() {
		return objects;
	}

	public String getRawResponse() {
		return this.rawResponse;
	}

	/**
	 * Valida gli oggetti parsati
	 */
	private void validateObjects() {
		// controllo gli oggetti
		if (objects != null) {
			Object o;
			// Stops at the first FormData whose hasAllEntries is false and sets 15; Attributes
			// objects are not checked.
			for (Enumeration en = objects.keys(); en.hasMoreElements();) {
				o = objects.get(en.nextElement());
				if (o instanceof FormData) {
					if (!((FormData) o).hasAllEntries()) {
						code = 15;
						break;
					}
				}
			}
		}
	}

	/**
	 * True only when s, once trimmed, is exactly 1; a missing s or any other value gives false.
	 */
	public boolean isSentFlag() {
		String sent = (String) params.get("s");
		return !Util.isEmpty(sent) && sent.trim().equals("1");
	}

	/**
	 * Same test as isSentFlag, applied to the p param.
	 */
	public boolean isPartialFlag() {
		String partial = (String) params.get("p");
		return !Util.isEmpty(partial) && partial.trim().equals("1");
	}

	/**
	 * returns the byte array containing the decoded image
	 * 
	 * @throws RalbezoException
	 *             when a decoding problem occurs
	 */
	public byte[] getImageBytes() throws RalbezoException {
		// A null or empty decode result is thrown inside this try, so it is also logged and
		// replaced; callers always get the generic decoding-failure exception.
		try {
			String b64Image = (String) params.get("i");

			byte[] byteArray = Base64Codec.decode(b64Image);

			if (byteArray == null || byteArray.length == 0) {
				throw new RalbezoException("The returned decoded byte string is empty");
			}

			return byteArray;
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new RalbezoException("Decoding of image failed");
		}
	}

	/**
	 * Returns the decoded a param, or null when the reply had none.
	 */
	public String getAccount() {
		String account = null;

		if (this.params != null) {
			account = (String) this.params.get("a");
		}

		return account;
	}

	/**
	 * Stores g as the integer preference gm: g=3 stores 3, a missing g stores 0, and a non-integer
	 * g is logged and leaves the stored value unchanged.
	 */
	public void storeGmValue() {

		Hashtable params = getParams();

		if (params != null) {
			String g = (String) params.get("g");

			if (g != null) {
				try {
					int gmValue = Integer.parseInt(g);

					PreferenceStore.putInt(AppContext.getContext(), "gm",
							gmValue);

				} catch (Exception e) {
					Log.e(LOG_TAG, e.getMessage(), e);
				}
			} else {
				PreferenceStore.putInt(AppContext.getContext(), "gm", 0);
			}
		}
	}
}
