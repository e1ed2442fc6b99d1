package com.linkedin.util;

import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * This is the utility class for generating a md5 string form an input string. 
 *
 */
public class MD5Utility {
	/**
	 * Generate MD5 Hash code for a str
	 * @param str String str
	 * @return MD5 Hash code value
	 * @throws Exception
	 */
	public static String generateHashCode(String str)
			throws Exception {

		if (null == str) {
			return null;
		}

		MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset, so the same non-ASCII text can hash
		// differently on different machines.
		byte[] bytes = md.digest(str.getBytes());
		// Gives 32 lowercase hex characters for the 16-byte MD5 digest.
		String result = new String(Hex.encodeHex(bytes));

		return result;
	}

	/**
	 * Generate MD5 Hash code for a str
	 * @param str String str
	 * @return MD5 Hash code value
	 * @throws Exception
	 */
	public static String generateHashCodeForException(String str)
			throws Exception {

		if (null == str) {
			return null;
		}

		// remove all line numbers
		String tmpStr = str.replaceAll("\\:\\d+", "");

		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes = md.digest(tmpStr.getBytes());
		String result = new String(Hex.encodeHex(bytes));

		return result;
	}
}
