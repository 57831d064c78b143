package com.lanretix.android.cheis.v1.interwork;

import android.text.TextUtils;

import com.lanretix.android.cheis.utils.Log;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

abstract class CryptUtils {
  /* log tag */
  private static final String LOG_TAG = "CryptUtils";

  /* hash algorithm */
  private static final String HASH_ALGORITHM = "SHA-256";

  /* secret key algorithm */
  private static final String SECRET_KEY_ALGORITHM = "AES";

  /* cipher transformation */
  private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";

  /* one time password specific string */
  private static final String ONE_TIME_PASSWORD_SPECIFIC_STRING = "Jz$6";

  /* obfuscate elements. must contain same elements and number of elements */
  private static final String OBFUSCATE_KEY = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,-{}[]\":";
  private static final String OBFUSCATE_VALUE = "Z\"bs{Nndu.4K,r7yHO2FpTUQi[zwfSC5tRB8-XIAvP}MGqaxhlL1]EmDV9kW36Jgj:e0coY";

  /*
   * =========
   * obfuscate
   * =========
   */

  /* obfuscate map */
  private static final Map<String, String> OBFUSCATE_MAP = new HashMap<>();

  /* initialize obfuscate map */
  static {
    for (int i = 0; i < OBFUSCATE_KEY.length(); i++) {
      OBFUSCATE_MAP.put(OBFUSCATE_KEY.substring(i, i + 1), OBFUSCATE_VALUE.substring(i, i + 1));
    }
  }

  /**
   * obfuscate
   *
   * @param s string
   * @return obfuscated string
   */
  static String obfuscate(final String s) {
    // Null or empty input gives null, which makes a following encrypt() call return null too.
    if (TextUtils.isEmpty(s)) {
      return null;
    }

    final StringBuilder result = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      // Characters outside the key table, such as spaces, are copied unchanged; each step appends
      // one character, so the output length equals the input length.
      if (OBFUSCATE_MAP.containsKey(s.substring(i, i + 1))) {
        result.append(OBFUSCATE_MAP.get(s.substring(i, i + 1)));
      } else {
        result.append(s.substring(i, i + 1));
      }
    }

    Log.d(LOG_TAG, "obfuscate(): " + result);

    return result.toString();
  }

  /*
   * =======
   * encrypt
   * =======
   */

  /**
   * encrypt data
   *
   * @param s unencrypted data
   * @return encrypted data
   */
  static byte[] encrypt(final String s) {
    if (TextUtils.isEmpty(s)) {
      return null;
    }

    try {
      final long currentTimeMillis = System.currentTimeMillis();
      // Whole minutes since the epoch; for example, 125,000 ms gives 125 s and then 2, so the key
      // changes once per minute.
      final long key = currentTimeMillis / 1000 / 60;

      final byte[] rawKey = getOneTimePassword(key);
      final SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, SECRET_KEY_ALGORITHM);
      // The IV is the first 16 bytes of the 32-byte key, which is one AES block.
      final IvParameterSpec ivParameterSpec = new IvParameterSpec(Arrays.copyOf(rawKey, 16));

      final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

      // PKCS5 padding always adds at least one byte and fills the last 16-byte block, so 20 input
      // bytes give 32 and 16 input bytes also give 32.
      return cipher.doFinal(s.getBytes("UTF-8"));
    } catch (Exception e) {
      Log.e(LOG_TAG, "encrypt()", e);
    }
    return null;
  }

  /**
   * get password
   *
   * @param seed seed
   * @return OTP
   * @throws Exception exceptions
   */
  private static byte[] getOneTimePassword(final long seed) throws Exception {
    final XORShiftRandom xorShiftRandom = new XORShiftRandom(seed);
    final String str = xorShiftRandom.next() + ONE_TIME_PASSWORD_SPECIFIC_STRING;
    final MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
    return Arrays.copyOf(md.digest(str.getBytes()), 32);
  }

  /* Random Number Generator */
  private static class XORShiftRandom {
    private XORShiftRandom(final long seed) {
      mSeed = seed;
    }

    private long mSeed;

    private int next() {
      // One 64-bit xorshift round; the int cast keeps the low 32 bits, so the result can be
      // negative, and seed 0 stays 0. For seed 1 the steps give 2097153, then the same value again
      // because it is below 2^35, then 35651601.
      mSeed ^= (mSeed << 21);
      mSeed ^= (mSeed >>> 35);
      mSeed ^= (mSeed << 4);
      return (int) mSeed;
    }
  }
}
