package com.ralbezo.model;

import com.ralbezo.net.Payload;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Hashtable;

public final class NameNumber extends Payload implements Serializable {
	public String name;
	public String number;
	public int type;


	public NameNumber() {
		name = "";
		number = "";
	}

	public NameNumber(String name, String number, int type) {
		this.name = name;
		this.number = number;
		this.type = type;
	}

	public NameNumber(String name, String number) {
        this(name, number, 0);
	}


    /**
	 * Returns a string representation of this NameNumber
	 * @return String representation of this NameNumber
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(" ").append(number);
		return sb.toString();
	}


    public static NameNumber fromContact(Contact c) {
	    return new NameNumber(c.name, c.getPhone());
    }


    /**
	 * Two NameNumbers are equals if their numbers are equals
	 * @return true if the number of this NameNumber and the number of
	 * the argument NameNumber are equals, false otherwise
	 */
	@Override
	public boolean equals(Object obj) {
		String objNumber = ((NameNumber)obj).number;
		return this.number.equals(objNumber);
	}

    @Override
    public Hashtable getParameters() {
        Hashtable hash = new Hashtable(1);
        hash.put("", Util.formatNumber(number));
        return hash;
    }

}
