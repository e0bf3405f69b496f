/*
 * Holds one fixed browser User-Agent value; every call returns the same string.
 */
package util;

public class UserAgent {

	/**
	 * The User-Agent header of a desktop browser, sent with each request to the shop.
	 */
	public static String createUserAgent() {
		return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
	}
	
}
