/*
 * Represents one address-book contact identified by its phone number, with carrier, registration
 * and selection flags. The String constructor and setPhone normalize the phone through
 * Util.transformPhoneUsingDefaultPrefix, while initializeBy copies the stored value as it is.
 * getContentValues and initializeBy map the same five data columns to and from a database row, and
 * getDataForProtocolStructure turns the name and phone into a protocol payload table.
 */
package com.ralbezo.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

public class RalbezoContact extends BasePayloadObject implements Serializable{

    public static byte RALBEZO_IN_STATUS_UKNOWN       = -1;
    public static byte RALBEZO_IN_STATUS_NOT_REGISTERED      = 0;
    public static byte RALBEZO_IN_STATUS_REGISTERED          = 1;
    /**
     * Stays -1 for the no-argument constructor and becomes 0 for the phone constructor;
     * getContentValues never writes it, so initializeBy is the only shown way to load a real row
     * id.
     */
    public int db_id = -1;
    private String m_phone = "";
    public int carrierId = -1;
    public boolean isRalbezoIn = false;
    public boolean contactAnalyzed = false;
    public boolean selectedInAb = false;
    public int numberType;
    public String name = "";
    public long accountDataLastUpdateDate = -1;

    public RalbezoContact(){
    }
    public RalbezoContact(String mPhone){
        this.db_id = 0;
        m_phone = Util.transformPhoneUsingDefaultPrefix(mPhone);
    }

    public ContentValues getContentValues(){
        ContentValues temp = new ContentValues();
        temp.put("phone", m_phone);
        temp.put("carrier_id", carrierId);
        temp.put("is_ralbezo", isRalbezoIn ? 1:0);
        temp.put("analyzed", contactAnalyzed ? 1:0);
        temp.put("name", name);
        return temp;
    }

    /**
     * Reads columns by position (0 id, 1 phone, 2 carrier, 3 and 4 as 0/1 flags, 5 name), so the
     * query must return them in this order; any flag value other than 1 reads as false.
     */
    public void initializeBy(Cursor c) {
        db_id = c.getInt(0);
        m_phone = c.getString(1);
        carrierId = c.getInt(2);
        isRalbezoIn = c.getInt(3) == 1;
        contactAnalyzed = c.getInt(4) == 1;
        name = c.getString(5);
    }

    private void deserializeAccountDataArray(DataInputStream s) throws IOException{
    }
    
    private void serializeAccountDataArray(DataOutputStream s) throws IOException{
    }

    public static final int SIM_AT_THE_TOP = 0;
    public static final int SIM_DONT_CHANGE = 1;
    public static final int SIM_AT_THE_BOTTOM = 2;

    public String getPhone(){
        return m_phone;
    }

    public void setPhone(String m_phone){
        this.m_phone = Util.transformPhoneUsingDefaultPrefix(m_phone);
    }

    /**
     * An unanalyzed contact gives the unknown status (-1) whatever isRalbezoIn holds; an analyzed
     * contact gives 1 when isRalbezoIn is true and 0 when it is false.
     */
    public byte getRalbezoInStatus(){
        if(!contactAnalyzed){
            return RALBEZO_IN_STATUS_UKNOWN;
        }else{
            return isRalbezoIn ? RALBEZO_IN_STATUS_REGISTERED : RALBEZO_IN_STATUS_NOT_REGISTERED;
        }
    }

    @Override
    public Hashtable getDataForProtocolStructure() {
        Hashtable<String, String> data = null;
        // The name goes into the table only when it is non-empty, and the initial capacity is
        // sized for one or two entries to match.
        if(Util.isNullOrEmpty(name)){
            data = new Hashtable<String, String>(1);
        }else{
            data = new Hashtable<String, String>(2);
            data.put("", name);
        }
        data.put("", Util.getPhoneNumberToSendMessage(m_phone));
        return data;
    }

    @Override
    public boolean equals(Object o) {
        // Two contacts are equal only when their stored phone strings are identical; an argument
        // of any other type falls back to the superclass's equals.
        if(o instanceof RalbezoContact){
            String phoneToCompare = ((RalbezoContact)o).getPhone();
            return phoneToCompare.equals(this.m_phone);
        }
        return super.equals(o);
    }
}
