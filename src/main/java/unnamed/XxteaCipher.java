/*
 * Decrypts hex text with an XXTEA-style cipher. decrypt turns the hex into bytes, decryptWithKey
 * encodes the key string, and decryptBytes packs the data and a 16-byte key into little-endian
 * ints. It then undoes the rounds in decryptInts and unpacks the result, checking a stored length
 * word; an encoding failure or a bad length word yields null.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class XxteaCipher
{
	public static final byte[] decryptWithKey(byte[] data, String key)
	{
		try {
			return decryptBytes(data, key.getBytes(StringDecoder.decode("", "")));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}


	public static final byte[]
	decryptBytes(byte[] data, byte[] key)
	{
		int[] encryptedInts;
		byte[] pb;

		if (data.length == 0) {
			return data;
		}
		encryptedInts = bytesToInts(data, false);
		pb = padKey(key);
		encryptedInts = decryptInts(encryptedInts, bytesToInts(pb, false));
		return intsToBytes(encryptedInts, true);
	}


	public static int[]
	decryptInts(int[] v, int[] k) {
		// With fewer than two words the data is returned unchanged; otherwise v is changed in
		// place and returned.
		int n = v.length - 1;
		if (n < 1)
			return v;
		int z = v[n],
		  y = v[0];
		int mx;
		int delta = 772515655;
		// The round count shrinks as the data grows: 2 words give 6+26=32 rounds, and 14 words
		// give 6+3=9.
		int q = 6 + 52 / (n + 1);
		for (int sum = q * delta; sum != 0; sum -= delta) {
			int e = (sum >>> 2) & 3;

			for (int p = n; p > 0; p--) {
				z = v[p - 1];
				mx = (((z >>> 5) ^ (y << 2)) +
						  ((y >>> 3) ^ (z << 4))) ^
						((sum ^ y) + (k[p & 3 ^ e] ^ z));
				v[p] -= mx;
				y = v[p];
			}
			z = v[n];
			mx = (((z >>> 5) ^ (y << 2)) +
					  ((y >>> 3) ^ (z << 4))) ^
					((sum ^ y) + (k[0 & 3 ^ e] ^ z));
			v[0] -= mx;
			y = v[0];
		}
		return v;
	}


	public static final String
	decrypt(String hexEncodedCiphertext, String unencodedKey)
	{
		try {
			byte[] ciphertext = HexDecoder.decode(hexEncodedCiphertext);
			byte[] output = decryptWithKey(ciphertext, unencodedKey);
			if (output == null) {
				return null;
			}
			return new String(output, StringDecoder.decode("", ""));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}


	public static byte[]
	padKey(byte[] key)
	{
		// A 16-byte key is returned as the same array; shorter keys are zero-padded and longer
		// ones cut to 16 bytes.
		if (key.length == 16) {
			return key;
		}
		byte[] k;
		k = new byte[16];
		System.arraycopy(key, 0, k, 0, key.length < 16 ? key.length : 16);
		return k;
	}


	public static byte[]
	intsToBytes(int[] v, boolean useStopByte)
	{
		int len, n;
		byte[] b;

		n = v.length << 2;
		if (useStopByte) {
			// The last word holds the plaintext length m, which must lie within the four bytes
			// before it: with 3 words n=12, so m must be 5 to 8, otherwise the result is null.
			int m = v[v.length - 1];
			len = n - 4;
			if ((m < n - 7) || (m > len))
				return null;
			n = m;
		}
		b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
		}
		return b;
	}


	public static int[]
	bytesToInts(byte[] b, boolean addStopByte) {
		int i;
		int[] v;
		int n;

		// Rounds up to whole words, so 5 bytes need 2 ints, with byte i placed at bits 8*(i%4) of
		// word i/4.
		n = (((b.length & 3) == 0)
				 ? (b.length >>> 2)
				 : ((b.length >>> 2) + 1));
		if (addStopByte) {
			v = new int[n + 1];
			v[n] = b.length;
		} else
			v = new int[n];
		for (i = 0; i < b.length; i++)
			v[i >>> 2] |= (b[i] & 0xff) << ((i & 3) << 3);
		return v;
	}


	public static int
	mix(int sum, int y, int z, int p, int e, int[] k) {
		return ((((z >>> 5) ^ (y << 2)) +
				         ((y >>> 3) ^ (z << 4))) ^
						        ((sum ^ y) + (k[p & 3 ^ e] ^ z)));
	}


	// Turns hex text (two digits a byte) into its bytes.
	public static final class HexDecoder
	{
		public static byte[] decode(String hex)
		{
			// An odd-length string drops its last character.
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
			}
			return b;
		}
	}
}
