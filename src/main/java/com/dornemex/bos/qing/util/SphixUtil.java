package com.dornemex.bos.qing.util;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Decrypts the share token of a light-app link. No key ships with this build, so no token can be
 * decrypted.
 */
public class SphixUtil {

	public static String aa(String cipherText) throws InvalidCipherTextException {
		throw new InvalidCipherTextException("no key");
	}
}
