/*
 * Empty base type shared by Attributes and FormData.
 */
package com.ralbezo.form;

public class FormElement {
}
