package com.symevo.cnblogs.cache;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * Calculate a MD5 digest and return it an a 32 character hex-digits string.
 */
public class Md5Key {
	private final String TAG = "StrMD5";
	private String source;
	private MessageDigest digest;
	private String hash;

	public Md5Key(String source) {
		this.source = source;
		try {
			digest = MessageDigest.getInstance("MD5");
			hash = digestHex(toBytes(this.source));
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "MD5 algorithm not available.");
		}
	}

	/*
	 * Returns the digits in hexadecimal format as a String.
	 */
	public String getHash() {
		return hash;
	}

	/*
	 * Copies string to bytes.
	 */
	private static byte[] toBytes(String s) {
		// Uses the platform default charset, so non-ASCII input hashes according to that charset.
		return s.getBytes();
	}

	/*
	 * Returns a digest in hexadecimal format.
	 */
	private String digestHex(byte digestBytes[]) {
		digest.reset();
		digest.update(digestBytes);
		digestBytes = digest.digest();

		String hexdigest = "";

		// Two bytes per step relies on the 16-byte MD5 digest having even length. Each byte
		// becomes two hex digits, zero-padded, e.g. 0x0a -> "0a", giving 32 characters.
		for (int i = 0; i < digestBytes.length; i += 2) {
			int value = (digestBytes[i] & 0xFF);
			if (value < 16) {
				hexdigest += "0" + Integer.toHexString(value);
			} else {
				hexdigest += Integer.toHexString(value);
			}

			value = (digestBytes[i + 1] & 0xFF);
			if (value < 16) {
				hexdigest += "0" + Integer.toHexString(value);
			} else {
				hexdigest += Integer.toHexString(value);
			}
		}
		return hexdigest.trim().toLowerCase();
	}

	/**
	 * An empty source returns null and a null source throws. getHash is also null when MD5 is
	 * unavailable.
	 */
	public static String md5Of(String source) {
		String hash = null;
		if (source.length() > 0) {
			hash = new Md5Key(source).getHash();
		}
		return hash;
	}
}
