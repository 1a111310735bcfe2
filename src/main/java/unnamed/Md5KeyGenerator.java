/*
 * Turns a value into an MD5-based key: it hashes the value's default-charset bytes and prints the
 * digest in base 36.
 */
package unnamed;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5KeyGenerator implements KeyGenerator {
	private byte[] digestMd5(byte[] contentBytes) {
		byte[] digestMd5 = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(contentBytes);
			digestMd5 = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e(AppConstants.TAG, e.getMessage(), e);
		}
		return digestMd5;
	}

	@Override
	public String generateKey(String value) {
		byte[] digestMd5 = digestMd5(value.getBytes());
		// `BigInteger` reads the digest as a signed number, and `abs` removes the minus sign.
		// Leading zeros disappear, so key lengths vary.
		return new BigInteger(digestMd5).abs().toString(36);
	}
}
