/*
 * Turns strings into AES ciphertext written as uppercase hex, and back again, using the JCE "AES"
 * cipher with the provider's default mode and padding. Both directions need a key of exactly 16
 * characters, whose bytes come from the platform default charset. encrypt passes the cipher output
 * through toHex. decrypt parses its input with hexToBytes and decodes the plaintext with the
 * default charset.
 */
package app.lottery;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesUtil {
    public static String toHex(byte[] bytes) {
      StringBuilder builder = new StringBuilder();
      int i = 0;

      for(; i < bytes.length; ++i) {
         // Masking with 255 maps the signed byte into 0..255, so -1 becomes "ff" rather than a
         // sign-extended int. A single digit, such as "a" for 10, is padded below to "0a".
         String hex = Integer.toHexString(bytes[i] & 255);
         if (hex.length() == 1) {
            builder.append("0");
         }

         builder.append(hex);
      }

      return builder.toString().toUpperCase();
   }

   public static String decrypt(String key, String data) throws Exception {
      // The length check counts characters; null or any other length throws before a cipher is
      // built.
      if (key != null && key.length() == 16) {
         SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
         Cipher cipher = Cipher.getInstance("AES");
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, spec);
         return new String(cipher.doFinal(hexToBytes(data)));
      } else {
         throw new Exception("key不满足条件");
      }
   }

   public static String encrypt(String key, String data) throws Exception {
      if (key != null && key.length() == 16) {
         SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
         Cipher cipher = Cipher.getInstance("AES");
         // Mode 1 is Cipher.ENCRYPT_MODE.
         cipher.init(1, spec);
         String result = toHex(cipher.doFinal(data.getBytes()));
         return result;
      } else {
         throw new Exception("key不满足条件");
      }
   }

   public static byte[] hexToBytes(String hex) {
      if (hex == null) {
         return null;
      } else if (hex.length() % 2 == 1) {
         return null;
      } else {
         byte[] result = new byte[hex.length() / 2];
         int i = 0;

         while(true) {
            if (i == result.length) {
               return result;
            }

            int offset = i * 2;
            // Each byte comes from characters 2i and 2i+1: "7F" gives 127, while "FF" gives 255,
            // which narrows to byte -1. A pair such as "zz" makes parseInt throw
            // NumberFormatException.
            result[i] = (byte)Integer.parseInt(hex.substring(offset, offset + 2), 16);
            ++i;
         }
      }
   }
}
