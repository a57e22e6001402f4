/*
 * Hashes the UTF-8 bytes with SHA-1 into 40 lowercase hex characters, or returns an empty string
 * when the algorithm or charset is unavailable.
 */
package com.drarilia.lingtong.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** SHA1 摘要，小写十六进制 */
	public static String encryptToSHA(String info) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
