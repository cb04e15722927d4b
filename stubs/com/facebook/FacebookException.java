/* Stand-in for the Facebook SDK (not served here): the Facebook service is not rebuilt. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
