/*
 * Percent-encodes text for URLs: ASCII letters, digits and the characters in SAFE_CHARS are copied
 * as they are, and every other char is turned into its UTF-8 bytes, each written as '%' and two
 * upper-case hex digits.
 */
package unnamed;

public final class UrlEncoder
{
  private static String SAFE_CHARS = "-_.!~*'()\"";

  private static char hexDigit(int digit)
  {
    if (digit < 10) {
      return (char)('0' + digit);
    }
    // Values 10 to 15 map to 'A' to 'F', e.g. 12 gives 'C'.
    return (char)('A' + (digit - 10));
  }

  public static String encode(String s)
  {
    StringBuffer sb = new StringBuffer();
    int len = s.length();
    for (int i = 0; i < len; i++) {
      char c;
      if (((c = s.charAt(i)) >= '0') && (c <= '9')) sb.append(c);
      else if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
        sb.append(c);
      } else {
        if (SAFE_CHARS.indexOf(c) >= 0) {
          sb.append(c);
        } else {
          // Each UTF-8 byte of the char is encoded: a space becomes "%20", an e acute "%C3%A9".
          byte[] bytes;
          try {
            bytes = String.valueOf(c).getBytes("UTF-8");
          } catch (java.io.UnsupportedEncodingException e) {
            // Without a UTF-8 encoder the char is cast to one byte, so only its low 8 bits are
            // encoded.
            bytes = new byte[] { (byte) c };
          }
          for (int j = 0; j < bytes.length; j++) {
            sb.append('%');
            // Masking first keeps the sign-extended byte in 0..15: byte 0xC3 (-61) yields 12,
            // written as 'C'.
            sb.append(hexDigit((bytes[j] & 0xF0) >> 4));
            sb.append(hexDigit(bytes[j] & 0xF));
          }
        }
      }
    }

    return sb.toString();
  }
}
