/*
 * Declares an empty abstract base type with no fields or methods of its own.
 */
package com.ralbezo.net;

public abstract class BaseRequest {
}
