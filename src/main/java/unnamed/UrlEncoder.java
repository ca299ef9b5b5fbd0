package unnamed;

/**
 * Percent-encodes everything except ASCII letters, digits and the listed safe characters.
 */
public final class UrlEncoder
{
  private static String SAFE_CHARS = "-_.!~*'()\"";

  private static char hexDigit(int digit)
  {
    if (digit < 10) {
      return (char)(48 + digit);
    }
    // Digits above 9 map to uppercase letters, so 11 becomes 'B'.
    return (char)(65 + (digit - 10));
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
        int safe;
        if ((safe = SAFE_CHARS.indexOf(c)) >= 0) {
          sb.append(c);
        } else {
          sb.append('%');
          // Only the low byte of the char is encoded, so characters above 255 lose their high
          // bits. For example, a space (0x20) becomes "%20".
          sb.append(hexDigit((c & 0xF0) >> 4));
          sb.append(hexDigit(c & 0xF));
        }
      }
    }

    return sb.toString();
  }
}
