package com.ralbezo.error;

/**
 * 
 * Indica un'eccezione non gestita
 * 
 */
public class UnknownException extends Exception {

}
