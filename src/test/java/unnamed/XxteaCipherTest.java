package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * The cipher that the sign-in answers and stored tokens are read with. Its text entry points name their charset by a
 * hidden string, so the byte-level rules are checked here.
 */
public class XxteaCipherTest {

    private static final int DELTA = 772515655;

    @Test
    public void decryptsWhatXxteaEncryptsAndRefusesWrongKeysAndBadHex() {
        byte[] key = "short key".getBytes(StandardCharsets.UTF_8); // padded to 16 bytes
        for (String text : new String[]{"a", "sign-in answer", "exactly sixteen!", "a longer answer of several blocks"}) {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            byte[] sealed = XxteaCipher.intsToBytes(encrypt(XxteaCipher.bytesToInts(plain, true),
                    XxteaCipher.bytesToInts(XxteaCipher.padKey(key), false)), false);
            assertArrayEquals(text, plain, XxteaCipher.decryptBytes(sealed, key));
            assertNull(text, XxteaCipher.decryptBytes(sealed, "other key".getBytes(StandardCharsets.UTF_8)));
        }
        assertArrayEquals(new byte[0], XxteaCipher.decryptBytes(new byte[0], key));
        assertArrayEquals(new byte[]{0, -1, 0x7f, -0x80}, XxteaCipher.HexDecoder.decode("00fF7f80"));
    }

    /** XXTEA encryption with the cipher's delta and round function: what decryptInts must undo. */
    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int z = v[n], y, sum = 0, p;
        for (int q = 6 + 52 / (n + 1); q > 0; q--) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += XxteaCipher.mix(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += XxteaCipher.mix(sum, y, z, p, e, k);
        }
        return v;
    }
}
