/*
 * Hashes text plus salt with MD5 into lower-case hex; if the digest or the encoding throws, an
 * empty string comes back.
 */
package hk.garbenia.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtils {

	/**
	 * The lower-case hex MD5 of the text followed by the salt.
	 */
	public static String getMD5Hash(String text, String salt) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest((text + salt).getBytes("UTF-8"));
			for (byte b : hash) {
				// %02x pads each byte to two digits, so byte 10 gives 0a and byte -1 gives ff.
				stringBuilder.append(String.format("%02x", b));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}
}
