/*
 * Keeps a random salt in the given SharedPreferences and derives a secret key and IV from it on
 * construction, through initKey(false). initKey reuses a stored salt, or, when none is stored or a
 * reset is asked for, removes every entry under the current prefix and stores a fresh salt. Stored
 * entry names are formed by keyPrefix or buildKey from the prefix field.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefs {

	public static final String TAG = StringDecoder.decode("", "");

	public final SharedPreferences prefs;
	public SecretKey key;
	public IvParameterSpec iv;
	public String prefix = StringDecoder.decode("", "");


	public EncryptedPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
		initKey(false);
	}


	public byte[] salt;
	public String keyAlgorithm;


	/**
	 * Writes 16 random bytes as Base64 without line breaks; apply writes to disk later but updates
	 * the in-memory map at once, so the loadSalt right after it in initKey already sees the value.
	 */
	public final void saveSalt() {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), Base64.encodeToString(salt, Base64.NO_WRAP));
		editor.apply();
	}


	/**
	 * Null means no salt is stored or the stored text is not valid Base64, and initKey treats both
	 * as a reason to make a new one.
	 */
	public final byte[] loadSalt() {
		try {
			String saltString = prefs.getString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
			return saltString != null ? Base64.decode(saltString, Base64.DEFAULT) : null;
		} catch (Exception e) {
			return null;
		}
	}


	public final String keyPrefix(String key) {
		return key != null
				? String.format(StringDecoder.decode("", ""), prefix, key)
				: String.format(StringDecoder.decode("", ""), prefix);
	}


	public final String buildKey(String key, String subKey) {
		return String.format(StringDecoder.decode("", ""), prefix, key, subKey);
	}


	public void initKey(boolean reset) {
		keyAlgorithm = StringDecoder.decode("", "");
		byte[] iv = {};
		String password = StringDecoder.decode("", "");

		salt = null;
		if (!reset)
			salt = loadSalt();

		// Clearing first drops entries tied to the old salt before the new one replaces it.
		if (reset || salt == null) {
			clearPrefixed(null);
			saveSalt();
			salt = loadSalt();
		}

		if (salt != null) {
			try {
				SecretKeyFactory fac = SecretKeyFactory.getInstance(
						StringDecoder.decode("", ""));
				// Uses 16 iterations and a 128-bit key; the derived bytes are rewrapped so the key
				// carries keyAlgorithm instead of the factory's algorithm name.
				SecretKey tmp = fac.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 16, 128));
				key = new SecretKeySpec(tmp.getEncoded(), keyAlgorithm);
				this.iv = new IvParameterSpec(iv);
			} catch (Exception e) {
				StringDecoder.decode("", "");
				// On any failure both key and prefix become null, so callers must check key before
				// use.
				key = null;
				prefix = null;
			}
		} else {
			key = null;
			prefix = null;
		}
	}


	public void clearPrefixed(String key) {
		SharedPreferences.Editor editor = prefs.edit();
		Set<String> keys = prefs.getAll().keySet();
		String prefix = keyPrefix(key);
		for (String toRemove : keys)
			if (toRemove.startsWith(prefix))
				editor.remove(toRemove);
		editor.apply();
	}


	public void removeKey(String key, String subKey) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(buildKey(key, subKey));
		edit.apply();
	}
}
