/*
 * Builds the URL-style query strings and Payload objects that the app sends to its server. Most
 * factory methods start from buildCommonParams, add the stored account string and the stored
 * password run through Util.encode, then append their own fields in a fixed order and wrap the
 * result in a Payload. That Payload's third argument is a preference string with a fixed fallback.
 * Arrays of model objects are flattened by appendPayloads and appendHashtable into indexed bracket
 * keys. The class keeps no state: every value is read from PreferenceStore, RalbezoActivity
 * statics and RequestCodeCounter at call time, so two calls can differ if those change in between.
 */
package com.ralbezo.net;

import com.ralbezo.RalbezoActivity;
import com.ralbezo.model.Contact2;
import com.ralbezo.model.NameNumber;
import com.ralbezo.model.SenderNumber;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.model.TypedLabel;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.RequestCodeCounter;
import com.ralbezo.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stateless holder of static builders; instances carry nothing, so callers use the static methods
 * directly.
 */
public class PacketFactory
{

    public PacketFactory()
    {
    }

    /**
     * Adds one key=value pair to a query string, putting the separator only between pairs. For
     * example, a buffer holding "a=1" plus key "b" and value "x" becomes "a=1&b=" followed by
     * Util.urlEncode("x"). Only the value is URL-encoded, so keys must already be safe to place in
     * a query string.
     */
    public static final void appendParam(StringBuffer buffer, String key, String value)
    {
        // An empty buffer gets no leading "&", so the first pair starts the string.
        if (buffer.length() != 0)
            buffer.append("&");
        buffer.append(key);
        buffer.append("=");
        buffer.append(Util.urlEncode(value));
    }

    /**
     * Returns a new buffer with six header parameters in this order: the current
     * RequestCodeCounter value, the activity's default type, numeric version and language code, a
     * stored integer (0 if unset) and the caller's type. Callers append more pairs to the returned
     * buffer, so this header always comes first.
     */
    public static final StringBuffer buildCommonParams(String type)
    {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "", Integer.toString(RequestCodeCounter.current()));
        appendParam(buffer, "", RalbezoActivity.defaultType);
        appendParam(buffer, "", RalbezoActivity.numericVersion);
        appendParam(buffer, "", RalbezoActivity.languageCode);
        // The stored integer goes through StringBuilder, so a missing preference is sent as "0"
        // rather than being left out.
        appendParam(buffer, "", (new StringBuilder()).append(
            PreferenceStore.getInt(AppContext.getContext(), "", 0)).toString());
        appendParam(buffer, "", type);
        return buffer;
    }

    /**
     * Session request: the common header, then the stored account string and encoded password,
     * plus one extra "1" pair only when check_reminder is true.
     */
    public static Payload createSessionPacket(boolean check_reminder)
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", PreferenceStore.getString(
            AppContext.getContext(), "", ""));
        // The password is read from PreferenceStore and passed through Util.encode before the URL
        // encoding in appendParam, so the value is encoded twice.
        appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
        if(check_reminder)
        	appendParam(buffer, "", "1");
        
        return new Payload("",
            buffer.toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Unlike buildCommonParams, this header has no request counter and no stored integer. It holds
     * type, version, language, the stored account string and the encoded password.
     */
    public static String buildEncodedHeader()
    {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "", RalbezoActivity.defaultType);
        appendParam(buffer, "", RalbezoActivity.numericVersion);
        appendParam(buffer, "", RalbezoActivity.languageCode);
        appendParam(buffer, "", PreferenceStore.getString(
            AppContext.getContext(), "", ""));
        appendParam(buffer, "", 
            Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
        // The whole joined query is passed through Util.encode and then URL-encoded, so the result
        // is a single opaque token that is safe to embed as one value in another query or header.
        return Util.urlEncode(Util.encode(buffer.toString(), ""));
    }

    /**
     * Common header plus stored credentials and nothing else; the result is built the same way as
     * createDefaultPacket and createPlainPacket.
     */
    public static final Payload createBasicPacket()
    {
        StringBuffer s = buildCommonParams("");
        appendParam(s, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
        appendParam(s, "", Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
        return new Payload("", s
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Carries only the common header and no credentials, and sets a longer timeout on the returned
     * Payload.
     */
    public static final Payload createLongTimeoutPacket()
    {
        StringBuffer buffer = buildCommonParams("");
        Payload payload = new Payload("",
            buffer.toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
        // The timeout is set after construction, so it replaces whatever default the Payload
        // constructor gave it.
        payload.timeout = 20000L;
        return payload;
    }

    /**
     * Appends value, then email (encoded) and day only when non-empty, then the normalized
     * month_year, then a "0"/"1" marker. The order of these calls fixes the order of the pairs in
     * the body.
     */
    public static final Payload createFlaggedPacket(String value, String email, 
    		String day, String month_year, boolean remove)
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", value);
        if (!Util.isEmpty(email))
            appendParam(buffer, "", 
                Util.encode(email, ""));
        if (!Util.isEmpty(day))
            appendParam(buffer, "", day);
        appendParam(buffer, "", 
            Util.normalize(month_year));
        // remove=true sends "0" and remove=false sends "1", so the marker is the inverse of the
        // flag.
        if (remove)
            appendParam(buffer, "", "0");
        else
            appendParam(buffer, "", "1");
        return new Payload("", buffer
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Common header plus a single field run through Util.normalize; no credentials are sent.
     */
    public static final Payload createNormalizedPacket(String value)
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", 
            Util.normalize(value));
        return new Payload("", buffer
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }
    
	/**
	 * Sends the stored account string, the encoded user, status as "1" or "0", and the phone only
	 * when it is not empty. The stored password is not included here.
	 */
	public static final Payload createOptionPacket(String user, boolean status, String phone)
	{
		StringBuffer s = buildCommonParams("");
		appendParam(s, "", PreferenceStore.getString(AppContext.getContext(),"", ""));
		appendParam(s, "", Util.encode(user, ""));
		if(status)
			appendParam(s, "", "1");
		else
			appendParam(s, "", "0");
        if (!Util.isEmpty(phone))
            appendParam(s,"",phone);
		return new Payload("", s.toString(), PreferenceStore.getString(AppContext.getContext(), "dd", 
			"r.messaging.example"));
	}
	
	/**
	 * The user is encoded and sent only when non-empty, the index is always sent as decimal text,
	 * and data is normalized before it is encoded.
	 */
	public static final Payload createIndexedPacket(String user, String data, int index)
	{
		StringBuffer s = buildCommonParams("");
		appendParam(s, "", PreferenceStore.getString(AppContext.getContext(),"", ""));
		if (!Util.isEmpty(user))
			appendParam(s, "", Util.encode(user, ""));
		appendParam(s, "", Integer.toString(index));
		// The normalization runs first, so Util.encode works on the normalized text and not on the
		// raw input.
		appendParam(s, "", Util.encode(Util.normalize(data), ""));
		return new Payload("", s.toString(), PreferenceStore.getString(AppContext.getContext(), "dd", 
			"r.messaging.example"));
	}

    /**
     * The sender is appended as given and the reminder is encoded. Password and detect_daylight
     * are each left out entirely when empty rather than sent with an empty value.
     */
    public static final Payload createFieldsPacket(String sender, 
    		String reminder, String password, String detect_daylight)
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", sender);
        appendParam(buffer, "", 
            Util.encode(reminder, ""));
        if (!Util.isEmpty(password))
            appendParam(buffer, "", password);
        if (!Util.isEmpty(detect_daylight))
            appendParam(buffer, "", detect_daylight);
        return new Payload("", buffer
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Unlike most builders, this one leaves out the password pair when no password is stored.
     */
    public static final Payload createFlagsPacket(boolean flag1, boolean flag2)
    {
    	StringBuffer s = buildCommonParams("");
    	appendParam(s, "", PreferenceStore.getString(AppContext.getContext(),"", ""));
    	String v = PreferenceStore.getPassword(AppContext.getContext());
    	if(!Util.isEmpty(v))
    		appendParam(s, "", Util.encode(v, ""));
    	// flag2 is appended before flag1, and each adds its "1" pair only when true. A false flag
    	// produces no pair at all.
    	if (flag2)
    		appendParam(s, "", "1");
    	if (flag1)
    		appendParam(s, "", "1");
    	return new Payload("", s.toString(), PreferenceStore.getString(AppContext.getContext(), "dd", 
    			"r.messaging.example"));
    }

    /**
     * Stored credentials, an optional "1" when flag is set, then each contact flattened into
     * indexed bracket keys.
     */
    public static final Payload createContactsPacket(Contact2 contact[], boolean flag)
    {
        StringBuffer s = buildCommonParams("");
        appendParam(s, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
        appendParam(s, "", Util.encode(
            PreferenceStore.getPassword(AppContext.getContext()), ""));
        if(flag)
        	appendParam(s, "", "1");
        // Passing Contact2[] where Payload[] is expected relies on Java array covariance, so each
        // element's getParameters() supplies its fields.
        appendPayloads(s, contact, "");
        return new Payload("", s
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Sends one TypedLabel with a fixed "1" marker; the label is wrapped in a one-element array so
     * it is flattened with index 0.
     */
    public static final Payload createTypedLabelPacket(TypedLabel tl)
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
        appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
        appendParam(buffer, "", "1");
        appendPayloads(buffer, new TypedLabel[] {
            tl
        }, "");
        return new Payload("",
            buffer.toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Returns a plain string, not a Payload: a stored signature value and a space, followed by the
     * query pairs.
     */
    public static final String buildHeaderString()
    {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "", "");
        appendParam(buffer, "", RalbezoActivity.defaultType);
        appendParam(buffer, "", RalbezoActivity.numericVersion);
        appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
        appendParam(buffer, "", Util.encode(
            PreferenceStore.getPassword(AppContext.getContext()), ""));
        String signature = PreferenceStore.getString(AppContext.getContext(), "", "");
    	// insert(0, ...) puts the signature in front of the already-built pairs. A result looks
    	// like "SIG a=..&b=..", where the first space separates the signature from the query.
    	buffer.insert(0, signature +  " ");
       
        return buffer.toString();
    }

    /**
     * Same shape as buildHeaderString, but with the caller's version and encoded dev_id in place
     * of the stored credentials.
     */
    public static final String buildSignedString(String sig, 
    		String version, 
    		String dev_id)
    {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "", "");
        appendParam(buffer, "", RalbezoActivity.defaultType);
        appendParam(buffer, "", RalbezoActivity.numericVersion);
        appendParam(buffer, "", version);
        appendParam(buffer, "", 
            Util.encode(dev_id, ""));
        // sig is only the fallback for the preference lookup, so a stored value, when present,
        // takes precedence over the argument.
        String signature = PreferenceStore.getString(AppContext.getContext(), "",
        		sig);
        
        buffer.insert(0, signature + " ");
        return buffer.toString();
    }

	/**
	 * The pair order is third (plain), then first and second (both encoded), which differs from
	 * the parameter order.
	 */
	public static final Payload createTwoFieldPacket(String first, String second, 
			String third)
	{
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", third);
        appendParam(buffer, "", 
            Util.encode(first, ""));
        appendParam(buffer, "", 
        	Util.encode(second, ""));
        return new Payload("", buffer
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
	}

    /**
     * The type argument is appended as an ordinary field after the common header; it is not the
     * type slot inside buildCommonParams.
     */
    public static final Payload createSimplePacket(String type)
    {
        StringBuffer s = buildCommonParams("");
        appendParam(s, "", type);
        return new Payload("",
            s.toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Builds the same string as buildSignedString for the same sig, version and dev_id, whatever
     * add_prefix is.
     */
    public static final String buildSignedStringFlagged(String sig, 
    		String version, 
    		String dev_id, 
    		boolean add_prefix)
    {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "", "");
        appendParam(buffer, "", RalbezoActivity.defaultType);
        appendParam(buffer, "", RalbezoActivity.numericVersion);
        appendParam(buffer, "", version);
        appendParam(buffer, "", 
            Util.encode(dev_id, ""));
        String signature = PreferenceStore.getString(AppContext.getContext(), "",
        		sig);
        
        buffer.insert(0, signature + " ");
     
        return buffer.toString();
    }

    /**
     * Builds its own header instead of using buildCommonParams. It has the request counter, an
     * extra leading pair before the type, and no stored integer.
     */
    public static final Payload createStatePacket(String authenticated_number, boolean registration, String state)
    {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "", Integer.toString(RequestCodeCounter.current()));
        appendParam(buffer, "", "");
        appendParam(buffer, "", RalbezoActivity.defaultType);
        appendParam(buffer, "", RalbezoActivity.numericVersion);
        appendParam(buffer, "", RalbezoActivity.languageCode);
        appendParam(buffer, "", authenticated_number);
        appendParam(buffer, "", Util.encode(state, ""));
        // The "1" pair is added only when registration is false.
        if(!registration)
        	appendParam(buffer, "", "1");
        return new Payload("", buffer
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Common header plus one caller-supplied field, appended as given.
     */
    public static final Payload createTextPacket(String s)
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", s);
        return new Payload("", buffer
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

	/**
	 * Stored credentials, number_type as decimal text, an optional dev_id, then each NameNumber
	 * flattened by position.
	 */
	public static final Payload createNamedNumbersPacket(NameNumber np[], int number_type, 
			String dev_id)
	{
		StringBuffer s = buildCommonParams("");
		appendParam(s, "", PreferenceStore.getString(AppContext.getContext(),"", ""));
		appendParam(s, "", Util.encode(PreferenceStore.getPassword(
	            AppContext.getContext()), ""));
		appendParam(s, "", Integer.toString(number_type));
		// Only null skips dev_id; an empty string is still sent as a pair with an empty value.
		if(dev_id != null)
			appendParam(s, "", dev_id);
		appendPayloads(s, np, "");
		return new Payload("", s.toString(), PreferenceStore.getString(AppContext.getContext(), "dd", 
			"r.messaging.example"));
	}
	
	/**
	 * After the credentials and services string, a non-null user adds two pairs: the user and a
	 * fixed "2". Each ServiceInfo entry follows as indexed keys.
	 */
	public static final Payload createServicesPacket(ServiceInfo si[], String services, String user)
	{
		StringBuffer buffer = buildCommonParams("");
		appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(),"", ""));
		appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(
	            AppContext.getContext()), ""));
		appendParam(buffer, "", services);
        if(user != null)
        {
        	appendParam(buffer, "", user);
        	appendParam(buffer, "", "2");
        }
        appendPayloads(buffer, si, "");
        return new Payload("", buffer.toString(), PreferenceStore.getString(AppContext.getContext(), 
        	"dd", "r.messaging.example"));
	}

	/**
	 * Pairs go data first, then index, and the Payload uses a separate preference key and fallback
	 * from the main builders.
	 */
	public static final Payload createMobilePacket(String index, String data)
	{
		StringBuffer buffer = buildCommonParams("");
		appendParam(buffer, "", data);
		appendParam(buffer, "", index);
		Payload result = new Payload("", buffer.toString(), PreferenceStore.getString(
			AppContext.getContext(), "", "m.messaging.example"));
		// The Payload flag is set only here among these builders.
		result.flag = true;
		return result;
	}

	/**
	 * Same host lookup as createMobilePacket, but with only the data field and the flag left
	 * unchanged.
	 */
	public static final Payload createMobileTextPacket(String data)
	{
		StringBuffer s = buildCommonParams("");
		appendParam(s, "", data);
		return new Payload("", s.toString(), PreferenceStore.getString(AppContext.getContext(), "", 
			"m.messaging.example"));
	}

	/**
	 * Common header plus the stored credentials.
	 */
	public static Payload createDefaultPacket()
	{
		StringBuffer s = buildCommonParams("");
		appendParam(s, "", PreferenceStore.getString(AppContext.getContext(),"", ""));
		appendParam(s, "", Util.encode(PreferenceStore.getPassword(
	            AppContext.getContext()), ""));
		return new Payload("", s.toString(), PreferenceStore.getString(AppContext.getContext(), "dd", 
			"r.messaging.example"));
	}
	
    /**
     * Builds the same body as createDefaultPacket and createBasicPacket.
     */
    public static Payload createPlainPacket()
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
        appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
        return new Payload("",
            buffer.toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }
	
	/**
	 * After the credentials come last_selected as text, then secondValue before firstValue, then
	 * each SenderNumber as indexed keys.
	 */
	public static Payload createSendersPacket(String firstValue, String secondValue, SenderNumber sn[], 
			int last_selected)
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
        appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
        appendParam(buffer, "", String.valueOf(last_selected));
        appendParam(buffer, "", secondValue);
        appendParam(buffer, "", firstValue);
        appendPayloads(buffer, sn, "");
        return new Payload("",
            buffer.toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }
	
	/**
	 * Uses the first sender's priority as last_selected, so sn must be non-null and non-empty; an
	 * empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static Payload createSendersPacketDefault(String firstValue, String secondValue, SenderNumber sn[])
	{
		return createSendersPacket(firstValue, secondValue, sn, 
			sn[0].getPriority());
	}

    /**
     * Credentials, then the normalized first value and the raw second and third values, in that
     * order.
     */
    public static final Payload createThreeFieldPacket(String first, String second, String third)
    {
    	StringBuffer buffer = buildCommonParams("");
    	appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
    	appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
    	appendParam(buffer, "", Util.normalize(first));
    	appendParam(buffer, "", second);
    	appendParam(buffer, "", third);
    	return new Payload("", buffer.toString(), PreferenceStore.getString(AppContext.getContext(), "dd", 
    		"r.messaging.example"));
    }

    /**
     * Credentials followed by the integer sent as decimal text, for example -5 becomes "-5".
     */
    public static final Payload createIntPacket(int value)
    {
    	StringBuffer buffer = buildCommonParams("");
    	appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
    	appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
    	appendParam(buffer, "", String.valueOf(value));
    	return new Payload("", buffer.toString(), PreferenceStore.getString(AppContext.getContext(), "dd", 
    		"r.messaging.example"));
    }

    /**
     * A non-null name is appended before the four range numbers. The numbers always follow in the
     * order start day, start year, end day, end year.
     */
    public static final Payload createRangePacket(String name, int start_day, int start_year, int end_day, int end_year)
    {
    	StringBuffer buffer = buildCommonParams("");
    	appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(),"", ""));
    	appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(
	            AppContext.getContext()), ""));
	    if(name != null)
	    	appendParam(buffer, "", name);
	    appendParam(buffer, "", String.valueOf(start_day));
	    appendParam(buffer, "", String.valueOf(start_year));
	    appendParam(buffer, "", String.valueOf(end_day));
	    appendParam(buffer, "", String.valueOf(end_year));
	    return new Payload("", buffer.toString(), PreferenceStore.getString(AppContext.getContext(), 
	    	"dd", "r.messaging.example"));
    }

    /**
     * Sends the time as decimal text, a fixed "0", and the type. A "1" pair is added only when
     * flag is set.
     */
    public static final Payload createTimedPacket(long time, boolean flag, int type)
    {
        StringBuffer buffer = buildCommonParams("");
        appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(), "", ""));
        appendParam(buffer, "", Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
        appendParam(buffer, "", Long.toString(time));
        appendParam(buffer, "", "0");
        appendParam(buffer, "", Integer.toString(type));
        if(flag)
            appendParam(buffer, "", "1");
		// A stored integer is appended only when positive, so 0 (also the default when unset) and
		// negative values leave the pair out.
		int request_code = PreferenceStore.getInt(AppContext.getContext(), "", 0);
		if(request_code > 0)
			appendParam(buffer, "", String.valueOf(request_code));
        return new Payload("", buffer
            .toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * The body is a single pair with no header or credentials, because appendParam adds no
     * separator to an empty buffer.
     */
    public static final Payload createEmptyPacket()
    {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "", "");
        return new Payload("",
            buffer.toString(), PreferenceStore.getString(AppContext.getContext(), "dd",
        	"r.messaging.example"));
    }

    /**
     * Returns a new String with the same characters as value, since both branches append an empty
     * string; a null value throws from the StringBuffer constructor.
     */
    public static final String passThroughString(String value, boolean flag)
    {
        StringBuffer buffer = new StringBuffer(value);
        if(flag)
        	buffer.append("");
        else
        	buffer.append("");
        return buffer.toString();
    }

    /**
     * Builds its own header without the request counter but with a fixed pair and an optional
     * positive stored integer. Then it sends credentials, a derived interval, a "0" marker, a
     * stored long and the step number.
     */
    public static final Payload createStatusPacket(int step)
    {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "", 
            RalbezoActivity.defaultType);
        appendParam(buffer, "", 
            RalbezoActivity.numericVersion);
        appendParam(buffer, "", 
            RalbezoActivity.languageCode);
        appendParam(buffer, "", "");
		int request_code = PreferenceStore.getInt(AppContext.getContext(), "", 0);
		if(request_code > 0)
			appendParam(buffer, "", String.valueOf(request_code));
        appendParam(buffer, "", PreferenceStore.getString(
            AppContext.getContext(), "", ""));
        appendParam(buffer, "", 
        	Util.encode(PreferenceStore.getPassword(AppContext.getContext()), ""));
        // The stored integer (default 2) is multiplied by 60 before it is sent, so the default
        // becomes "120". Very large stored values would overflow int arithmetic.
        appendParam(buffer, "", Integer.toString(PreferenceStore.getInt(AppContext.getContext(), "", 2) * 60));
        // The stored long defaults to 0L when unset and is sent as decimal text after the "0"
        // marker.
        long refresh_timestamp = PreferenceStore.getLong(AppContext.getContext(), "", 0L);
        appendParam(buffer, "", "0");
        appendParam(buffer, "", (new StringBuilder()).append(refresh_timestamp).toString());
        appendParam(buffer, "", Integer.toString(step));
        // This Payload uses a third preference key and fallback, separate from the r. and m.
        // defaults used elsewhere.
        Payload payload = new Payload("", buffer
            .toString(), PreferenceStore.getString(AppContext.getContext(), "",
        	"p.messaging.example"));
        return payload;
    }

    /**
     * Flattens each element's parameter table, using the element's array index as the position. A
     * null array adds nothing, but a null element would throw when getParameters() is called.
     */
    public static void appendPayloads(StringBuffer buffer,
        Payload data[], String key)
    {
        if(data == null)
        	return;
        for (int i = 0; i < data.length; i++)
        {
        	// i starts at 0, so appendHashtable always takes its indexed branch from here, giving
        	// keys like key[0][name].
        	appendHashtable(buffer, key, data[i].getParameters(), i);
        }

        return;
    }
    
    // Keys become prefix[position][key], or prefix[key] when position is negative.
    private static final void appendHashtable(StringBuffer buffer, String prefix, Hashtable data, int position)
    {
    	// Hashtable enumeration order is unspecified, so the pairs for one element may come out in
    	// any order. The server side must not depend on field order within an element.
    	Enumeration keys = data.keys();
    	while(keys.hasMoreElements())
    	{
    		// Keys and values are cast to String, so a table holding any other type throws
    		// ClassCastException here.
    		String key = (String)keys.nextElement();
    		String value = (String)data.get(key);
    		StringBuffer keyb = new StringBuffer();
    		// Example: prefix "p", position 2 and key "n" give the key "p[2][n]"; with a negative
    		// position the key would be "p[n]".
    		if(position >= 0)
    			appendParam(buffer, keyb.append(prefix).append("[").append(position).append("][").append(key).append("]").toString(),
                    value);
    		else
    			appendParam(buffer, keyb.append(prefix).append("[").append(key).append("]").toString(),
        			value);
    	}
    }

	/**
	 * Returns a new String with the same characters as data; a null argument yields the text
	 * "null" because StringBuilder.append renders null that way.
	 */
	public static String copyString(String data)
	{
		return (new StringBuilder()).append(data).append("").toString();
	}
}
