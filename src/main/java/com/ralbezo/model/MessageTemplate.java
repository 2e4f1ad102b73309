package com.ralbezo.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * Rappresenta un template di messaggio
 *
 */
public class MessageTemplate implements Serializable {
	
	private int id;
	private int type;
	private String template;
	private String defaultText;
	private String customText;
	
	public MessageTemplate(){
	}
	
	/**
	 * Crea un nuovo template con il tipo e il testo associato
	 * @param type tipo del messaggio
	 * @param template testo del messaggio
	 */
	public MessageTemplate(int type, String template){
		this.type = type;
		this.template = template;
	}
	
	/**
	 * Restituisce il testo di default del messaggio
	 * @return testo di default del messaggio
	 */
	public String getDefaultText(){
		return defaultText;
	}
	/**
	 * 
	 * @param defaultText
	 */
	public void setDefaultText(String defaultText){
		this.defaultText = defaultText;
	}
	
	/**
	 * Setta il testo personalizzato del messaggio
	 * @param customText testo personalizzato del messaggio
	 */
	public void setCustomText(String customText){
		this.customText = customText;
	}
	
	/**
	 * Costruisce il testo del messaggio utilizzando
	 * il testo personalizzato specificato, oppure (in assenza di testo personalizzato)
	 * il testo di default
	 * @return testo finale del messaggio
	 */
	public String getFormattedText(){
		String text = customText != null ? customText : defaultText;
		return template.replaceAll("", text);	
	}
	/**
	 * Verifica se il tipo di messaggio è valido
	 * @return <code>true</code> se il tipo del messaggio è valido,
	 * <code>false</code> altrimenti
	 */
	public boolean isValidType(){
		switch(type){
		case 1:
        case 2:
        case 4:
		return true;
		default: return false;
		}
	}
	
	public int getPartCount(){
		return type == 4 ? 2 : 1;
			
	}
	
	/**
	 * Carica un template a partire da un cursore
	 * 
	 * @param cursor cursore che punta ad un template da caricare
	 */
	public void loadFromCursor(Cursor cursor){
		id = (int)cursor.getInt(0);
		type = (int)cursor.getInt(1); 
		template = cursor.getString(2);
	}
	
	/**
	 * Restituisce il ContentValues del template. 
	 * @return ContentValues del template. 
	 */
	public ContentValues toContentValues(){
			ContentValues vals = new ContentValues();
       	 	vals.put("type", type);
        	vals.put("text", template);
        	return vals;
	}
}
