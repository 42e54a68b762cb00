/*
 * Both directions build a fresh Cipher through cipher, which hashes the key text with MD5 into 16
 * bytes and so always yields AES-128 in ECB mode with PKCS5 padding. encrypt then Base64-encodes
 * the result without line breaks, and decrypt reverses each step in the opposite order.
 */
package unnamed;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request params and decrypts responses: AES keyed by the MD5 of the key, the cipher
 * bytes carried as Base64 text, so decrypt undoes encrypt.
 */
public class CryptoUtil {

	public static String encrypt(String text, String key, String charset) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(charset));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key, String charset) throws Exception {
		// A wrong key or altered text makes doFinal throw, typically a BadPaddingException, which
		// goes to the caller.
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, charset);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// The key is read as UTF-8 whatever charset the text uses; a key of any length gives
		// exactly 16 bytes.
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}
}
