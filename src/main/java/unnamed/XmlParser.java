/*
 * Parses an XML stream one character at a time into ChatMessage2 nodes and reports real elements
 * to a MessageListener. feed dispatches on targMode: TD runs the tag state machine in xst, AI,
 * SQV, DQV and CO collect characters in xml, and SKIP passes over whitespace. When a run ends,
 * flushText decodes it from UTF-8 and stores it as a tag name, attribute name, attribute value or
 * text, chosen by caat. currentNode is the innermost open node; a tag pushes a new node built from
 * it, and a closing or empty tag returns to its parent. The static methods use no parser state.
 */
package unnamed;

public class XmlParser implements CharListener {

    private MessageListener xmlhandler;

    private StringBuffer xml;

    private boolean lt; // set once a real element has been opened

    private short xst; // xml state, using constants below

    private char nxt; // the next character to process

    private short targMode; // the processing method to apply to the next character

    // states:
    private static final short BM = 0; // basic (outside of tags)

    private static final short BA = 1; // after '<'

    private static final short TAG = 2; // start of a tag name

    private static final short SA = 3; // spaces after a name or value

    private static final short AN = 4; // start of an attribute name

    private static final short AEQ = 6; // expecting '=' after an attribute name

    private static final short AE1 = 7; // after equal sign

    private static final short AE2 = 8; // start of an attribute value

    private static final short PI = 12; // after '?' in a processing instruction

    private static final short FD = 13; // find data

    private static final short EMPTY = 14; // after '/' in an empty element

    private static final short CM3 = 17; // after tag name

    private static final short CLT = 18; // spaces after an attribute name

    private static final short CLOSE = 19; // after "</"

    private static final short CLOSE_END = 20; // end of a closing tag

    // modes:
    private static final short TD = 0; // tag state machine

    private static final short CO = 1; // char by char content output

    private static final short AI = 2; // attribute or identifier

    private static final short SKIP = 5; // skips spaces, returns when it finds something else

    private static final short SQV = 3; // single quote value

    private static final short DQV = 4; // double quote value

    private ChatMessage2 currentNode;

    private String cat; // current attribute name

    private short caat; // what the flushed text is: 0 tag name, 1 attribute name, 2 attribute value, 3 text

    private boolean feedOk = false;

    /**
     * Starts outside any tag in TD mode with no open node; the error listener argument is not
     * kept.
     */
    public XmlParser(MessageListener xmlhandler,ErrorListener owner) {
        feedOk = false;
        this.xmlhandler = xmlhandler;
        xst = BM;
        lt = false;
        targMode = TD;
        xml = new StringBuffer();
        currentNode = null;
    }
    
    /**
     * Handles one character, so it must be called once per character in stream order, because all
     * progress lives in fields. Trace for <a x='1'>hi</a>: 'a' opens a node and is collected as
     * its name up to the space; x is collected up to '='; the quote switches to SQV and '1' is
     * collected up to the closing quote; '>' calls elementOpened; "hi" is collected in CO up to
     * '<'; "</a" stores "a" as the name again, and '>' calls elementClosed and pops.
     */
    public final void feed(int c) {
        
        nxt = (char) c;
        
        // go is true while the current character has not been consumed yet
        boolean go = true;

        // Setting go to true sends the same character through again under the new mode or state,
        // so one character can pass through several states.
        while (go) {

            go = false;

            switch (targMode) {

                case TD:
                    
                    // cap is true only for ASCII letters, so a tag must start with A-Z or a-z; any
                    // other character after '<' leaves the state at BA.
                    boolean cap = (nxt >= 0x61 && nxt <= 0x7a) || (nxt >= 0x41 && nxt <= 0x5a);
                    boolean isSpace = (nxt == ' ') || (nxt == '\n') || (nxt == '\t') || (nxt == '\r');
                    
                    switch (xst) {
                        case BM: // basic

                            // Whitespace between elements is the server's keep-alive, reported
                            // through keepAlive().
                            if (nxt == '<') {
                               xst = BA;
                            } else if (isSpace) {
                                xmlhandler.keepAlive();
                            }
                            
                            // Any other character here, such as text after a closing tag, is
                            // dropped.
                            break;

                        case BA: // basic start of tag
                            
                            if (nxt == '?') {                                
                                // A processing instruction before the first real element, such as
                                // <?xml ...?>, gets its own node so its name and attributes have
                                // somewhere to go; PI pops it again. Once lt is set, '?' is
                                // ignored.
                                if (lt == false) {                                
                                    ChatMessage2 newne = new ChatMessage2(currentNode);
                                    currentNode = newne;
                                    xst = TAG;
                                }
                            } else if (nxt == '/') {                                
                                xst = CLOSE;
                            } else if (cap) {
                                ChatMessage2 newne2 = new ChatMessage2(currentNode);
                                currentNode = newne2;
                                lt = true;
                                xst = TAG;
                                // go makes the letter be read again as the first character of the
                                // name.
                                go = true;
                            }
                            
                            break;
                            
                        case TAG:
                            
                            // TAG only switches to name collection; caat 0 tells flushText to
                            // store the run as currentNode.name.
                            targMode = AI;
                            caat = 0;
                            xst = SA;
                            
                            break;

                        case SA:
                                
                            targMode = SKIP;
                            xst = CM3;

                            break;
                            
                        case AN:
                            
                            targMode = AI;
                            caat = 1;
                            xst = CLT;

                            break;
                            
                        case AEQ:
                                
                            if (nxt == '=') {
                                xst = AE1;
                            } else {
                                xst = SA;
                            }

                            break;
                            
                        case AE1:
                                    
                            targMode = SKIP;
                            xst = AE2;

                            break;
                            
                        case AE2:
                                    
                            // The opening quote is consumed here, since SQV and DQV are not sent
                            // through again. An unquoted value re-reads its first character in AI
                            // and ends at whitespace, '=', '>' or '/'.
                            if (nxt == '\'') {
                                targMode = SQV;
                            } else if (nxt == '"') {
                                targMode = DQV;
                            } else {
                                targMode = AI;
                            }
                            caat = 2;
                            // SA is set now so that, once the value is flushed, the next character
                            // looks for another attribute or the end of the tag.
                            xst = SA;
                            
                            break;
                            
                        case PI:
                            
                            if (nxt == '>') {
                                // The processing-instruction node is dropped without any listener
                                // call, and currentNode returns to what it was before, null at the
                                // start of a stream.
                                currentNode = currentNode.parent;
                                xst = FD;
                            }
                            
                            break;
                            
                        case FD:
                        
                            // After the prolog currentNode can be null, which flushText checks
                            // before storing text.
                            targMode = CO;
                            caat = 3;
                            xst = BM;

                            break;
                            
                        case EMPTY:
                                    
                            if (nxt == '>') {
                                // "<x/>": the element is reported as closed and popped without an
                                // earlier elementOpened.
                                xmlhandler.elementClosed(currentNode);
                                currentNode = currentNode.parent;
                                xst = BM;
                            }
                            
                            break;
                            
                        case CM3:

                            if (nxt == '?') {
                                xst = PI;
                            } else if (nxt == '>') {
                                // elementOpened fires after all attributes are stored but before
                                // any text, which is set only when the next '<' arrives.
                                xmlhandler.elementOpened(currentNode);
                                xst = FD;
                            } else if (nxt == '/') {
                                xst = EMPTY;
                            } else {
                                // Any other character starts an attribute name and is read again
                                // by AN.
                                xst = AN;
                                go = true;
                            }
                            
                            break;
                            
                        case CLT:
                            
                            targMode = SKIP;
                            xst = AEQ;

                            break;
                            
                        case CLOSE:
                                        
                            targMode = AI;
                            caat = 0;
                            // The name after "</" is flushed with caat 0, so it overwrites
                            // currentNode.name before elementClosed sees the node.
                            xst = CLOSE_END;

                            break;
                            
                        case CLOSE_END:
                            
                            if (nxt == '>') {
                                // The closing name is not compared with currentNode.name; any
                                // "</...>" pops one level.
                                xmlhandler.elementClosed(currentNode);
                                currentNode = currentNode.parent;
                                xst = BM;
                            }
                            
                            break;
                            
                        default:
                        
                            break;
                            
                    }
                    
                    // these modes start with the current character
                    if (targMode == AI || targMode == CO || targMode == SKIP) {
                        go = true;
                    }
                
                    break;
                    
                case CO:
                        
                    boolean found = false;

                    // '<' ends the text: the text is flushed and go re-reads the '<' in TD, where
                    // BM moves to BA.
                    if (nxt == '<') {
                        flushText();
                        xml = new StringBuffer();
                        targMode = TD;
                    } else {
                        xml.append(nxt);
                        found = true;
                    }

                    if (found) {
                        go = false;
                    } else {
                        go = true;
                    }

                    break;
                    
                case SQV:
                case DQV:
                            
                    // Only the matching quote ends the value and is consumed; the other kind of
                    // quote is kept as data.
                    if ((targMode == SQV && nxt == '\'') || (targMode == DQV && nxt == '"')) {
                        flushText();
                        xml = new StringBuffer();
                        targMode = TD;
                    } else {
                        xml.append(nxt);
                    }

                    break;
                    
                case AI:
                        
                    boolean isspace = (nxt == ' ') || (nxt == '\n') || (nxt == '\t');
                    
                    // The character that ends a name or unquoted value is not consumed; TD reads
                    // it to choose the next state.
                    if (isspace || nxt == '=' || nxt == '>' || nxt == '/') {
                        flushText();
                        xml = new StringBuffer();
                        targMode = TD;
                        go = true;
                    } else {
                        xml.append(nxt);
                    }
                    
                    break;
                    
                case SKIP:
                        
                    boolean sp = (nxt == ' ') || (nxt == '\n') || (nxt == '\t') || (nxt == '\r');
                    
                    // The first character that is not whitespace goes back to TD unconsumed.
                    if (!sp) {
                        targMode = TD;
                        go = true;
                    }

                    break;

                default:
                
                    break;
                    
            }
            
        }
        
    }

    /**
     * Called when a collected run ends. It decodes xml as UTF-8 held one byte per char, then
     * stores the result according to caat; the caller clears xml afterwards.
     */
    private void flushText() {

        String ca = xml.toString();
        String ps = ca;
        StringBuffer alu = new StringBuffer();
        char[] cas = ca.toCharArray();
        
        // decode UTF-8 bytes stored one per char; on invalid input keep the text unchanged
        decode:
        for (int i = 0; i < cas.length; i++) {
        
            if (cas[i] < 0x80) {
                alu.append(cas[i]);
            } else if (cas[i] > 0xef) {
                alu = new StringBuffer(ps);
                break;
            } else {
                int eb;
                // The 1110xxxx test comes first because every three-byte lead also passes the
                // 110xxxxx test. A lead in 80..BF passes neither and falls back to the raw run.
                if (((cas[i]) | 0xe0) == (cas[i])) {
                    eb = 2;
                } else if (((cas[i]) | 0xc0) == (cas[i])) {
                    eb = 1;
                } else {
                    alu = new StringBuffer(ps);
                    break;
                }
                // Example: bytes C3 A9 arrive as two chars. C3 gives eb 1 and fcar = C3 & 1F = 03;
                // then fcar = 03 << 6 | (A9 & 3F) = C0 | 29 = E9, one char.
                char fcar = (char) ((cas[i]) & ((1 << (6 - eb)) - 1));
                for (int x = 0; x < eb; x++) {
                    i++;
                    // A missing continuation char, or one above BF, throws away all decoding done
                    // so far and keeps the raw run.
                    if (i == cas.length || cas[i] > 0xbf) {
                        alu = new StringBuffer(ps);
                        break decode;
                    } else {
                        fcar = (char) (fcar << 6 | (int) (cas[i]) & 0x3f);
                    }
                }
                alu.append(fcar);
            }
            
        }

        // The loop runs once and breaks in every branch; it only picks one target by caat.
        while (true) {
            
            ca = alu.toString();
            
            if (caat == 0) {
                currentNode.name=ca;
                break;
            }

            if (caat == 1) {
                cat = ca;
                // An attribute name is stored with an empty value first, so a name without '=' is
                // still recorded; caat 2 later overwrites it under the same cat.
                currentNode.attributes.put(cat, "");
                break;
            }

            if (caat == 2) {
                currentNode.attributes.put(cat, ca);
                break;
            }
            
            if (caat == 3 && currentNode != null) {

                // Only text is entity-unescaped; names and attribute values are stored as decoded.
                currentNode.text = unescapeXml(ca);

                break;
            }
            
            break;
            
        }
        
    }
    
    /**
     * Hashes the bytes of men, in the platform default encoding, with SHA1Digest into 20 bytes
     * written as 40 lowercase hex digits. Adding 256 maps negative bytes to 0..255: -1 gives 255,
     * "ff"; 10 gives "a", padded to "0a".
     */
    public static String hexDigest(String men) {
        
        SHA1Digest sha = new SHA1Digest();
        byte[] b = men.getBytes();
        sha.update(b, 0, b.length);
        byte[] m = new byte[20];

        sha.digest(m, 0);

        String cad = "";
        for (int i = 0; i < 20; i++) { 
            int p=m[i];
            if(m[i]<0){
                p=p+256;
            }
            String nuevo = Integer.toHexString(p);
            if (nuevo.length() == 1) {
                nuevo = "0" + nuevo;
            }
            cad = cad + nuevo;
        }

        return cad;
        
    }
    
    // XmlUtils
    
    private static final String XML_ENTITY_CHARS = "<>&'\"";

    /**
     * Must stay index-aligned with XML_ENTITY_CHARS, because escapeXml and unescapeXml map by
     * position.
     */
    private static final String[] XML_ENTITY_STRINGS = { "&lt;", "&gt;", "&amp;", "&apos;", "&quot;" };

    /**
     * Replaces each of < > & ' " with the entity at the same position, so "a<b" gives "a&lt;b".
     * Null gives null.
     */
    public static String escapeXml(String original) {

        if (original != null) {

            int index;
            StringBuffer resultado = new StringBuffer();
            
            for (int i = 0; i < original.length(); i++) {
                
                char c = original.charAt(i);

                if ((index = XML_ENTITY_CHARS.indexOf(c)) != -1) {
                    resultado.append(XML_ENTITY_STRINGS[index]);
                } else {
                    resultado.append(c);
                }
                
            }
            
            return (resultado.toString());
        }

        return (null);
        
    }
    
    /**
     * Copies text up to each '&', then tries the five entities in array order. A match appends its
     * character; otherwise only the '&' is dropped, so "a&amp;b" gives "a&b" and "x&y" gives "xy".
     * Null gives null.
     */
    public static String unescapeXml(String original) {

        if (original != null) {

            int index;
            int stringPos;
            StringBuffer retorno = new StringBuffer();

            boolean found;
        
            while ((index = original.indexOf('&')) != -1) {
                retorno.append(original.substring(0, index));
                original = original.substring(index);
                stringPos = 0;
                found = false;

                do {
                
                    if (original.startsWith(XML_ENTITY_STRINGS[stringPos])) {
                        found = true;
                    } else {
                        stringPos++;
                    }
                
                } while (!found && stringPos < XML_ENTITY_STRINGS.length);
            
                if (found) {
                    retorno.append(XML_ENTITY_CHARS.charAt(stringPos));
                    original = original.substring(XML_ENTITY_STRINGS[stringPos].length());
                } else {
                    original = original.substring(1);
                }
                
            }

            retorno.append(original);
            return (retorno.toString());
        }

        return (null);
        
    }
    
    // end XmlUtils
    
    public XmlParser() {
    }

}
