package net.calvirix.game;

/**
 * Decodes the Base64 text of the stored puzzle data.
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
