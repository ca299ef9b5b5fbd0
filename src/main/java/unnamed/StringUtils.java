/*
 * Static text helpers: a check for characters above 128, a hex form of a string's UTF-8 bytes made
 * with HexEncoder.encode, a splitter that returns its pieces in a Vector, and a key:value print to
 * standard output.
 */
package unnamed;

import java.util.Vector;

public final class StringUtils {
    
    public static boolean containsNonAscii(String s) {

        // Any exception, such as a null argument, is caught and the method returns false.
        try {

            int l = s.length();
            
            for (int i = 0; i < l; i++) {
                
                if (s.charAt(i) > 128) {
                    return true;
                }
                
            }
            
        } catch (Exception e) {
        }
        
        return false;

    }
    
    public static String utf8Hex(String in) {

        if (in == null) {
            return null;
        }
        
        String old = in;
        
        try {
            old = new String(HexEncoder.encode(in.getBytes("UTF-8")));
        } catch (Exception e) {
            // If encoding fails, the input is returned with "=" and the exception text appended.
            old = old + "=" + e;
        }
        
        return old;

    }
    
    public static Vector split(String in, String sep) {

        Vector retorno = new Vector();
        int desde = 0;
        int pos;
        
        // Consecutive or trailing separators give empty pieces: "a,,b" split on "," gives a, "", b
        // and "a," gives a, "". With no match, the whole input is the only piece.
        do {

            pos = in.indexOf(sep, desde);

            if (pos != -1) {
                retorno.addElement(in.substring(desde, pos));
            } else {
                retorno.addElement(in.substring(desde));
            }
            
            desde = pos + sep.length();

        } while (pos != -1);
        
        return retorno;
        
    }
    
    public static void logPair(String k, String v) {
        System.out.println(k + ":" + v);
    }

}
