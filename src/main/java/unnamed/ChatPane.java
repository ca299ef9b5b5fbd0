/*
 * Keeps the message list for one conversation and splits long incoming messages into screen lines
 * that fit a 240-pixel display. addWrapped formats a message and takes the text before the first
 * '>' as the sender label and the rest as the body. It then asks exceedsWidth whether the body
 * reaches the allowed width. If not, the message is stored whole; otherwise it is cut into
 * fragments, each stored in messages as a separate ChatMessage. Both methods recognise emoticons
 * with their own switch statements and count each as 14 pixels, measuring other characters with
 * the bold small system font. The field tagLength is scratch state that addWrapped writes for
 * every character.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * One instance per contact or room; active and kicked are flags for callers, and neither width
 * method reads them.
 */
public class ChatPane {
    /**
     * Display lines in arrival order; addWrapped appends either the original ChatMessage or, for a
     * long body, one new ChatMessage per fragment.
     */
    public Vector messages;
    /**
     * Address of the other side; isFromContact compares it with a stanza sender after both go
     * through JabberId.stripResource.
     */
    public String contact;
    /**
     * Starts false in the constructor; nothing in this class sets it later.
     */
    public boolean active;
    // Set when the user has been kicked from this room.
    public boolean kicked;

    /**
     * Used only for measuring: character widths in both width methods, and the prefix width that
     * sets maxWidth for non-server senders.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
    public ChatPane(String contact) {
        // Starts with an empty list so addWrapped can append at once.
        messages = new Vector();
        this.contact = contact;
        active = false;
    }
    

    // Splits a long message into several lines; emoticons count as 14 pixels wide.
    public final void addWrapped(ChatMessage message) {
        String prefix;
        int maxWidth;
        // The formatted text must contain '>', since the sender label and the body are both
        // located by its first index; without one, indexOf gives -1 and the first substring
        // throws.
        String text = message.format();
        // Kept so the first fragment, and for server lines every fragment, still names the sender.
        String from = message.from;
        // nick stops at the first '>' in the formatted text; the prefix built from it adds " > "
        // back.
        String nick = text.substring(0, text.indexOf(">"));
        // The prefix is the label plus " > ". A server label gets a fixed 225-pixel budget; any
        // other gets 240 pixels less the prefix width and a 15-pixel margin. Example: a prefix 30
        // pixels wide gives 240 - (30 + 15) = 195.
        if ((prefix = (new StringBuffer()).append(nick).append(" > ").toString()).equals("server > ")) {
            maxWidth = 225;
        } else {
            maxWidth = 240 - (font.stringWidth(prefix) + 15);
        }
        // The body is everything after the first '>', so any later '>' stays in the body and can
        // start an emoticon such as ">:)".
        text = text.substring(text.indexOf(">") + 1, text.length());
     
        // Copied onto each fragment so every stored line keeps the subject of the message it came
        // from.
        String subject = message.subject;
               
        // Only a body whose measured width reaches maxWidth is split; a shorter one skips the
        // loop, and the original message object is stored unchanged.
        if (exceedsWidth(maxWidth, text)) {
            // width is the pixel width of the current fragment, and fragmentStart is the index
            // where that fragment begins.
            int width = 0;
            int length;
            // Read once; text is not modified inside the loop, so the bound and the lookahead
            // checks use this value.
            length = text.length();
            int fragmentStart = 0;
            
            // Declared outside the loop because the body moves it forward past emoticons, and the
            // cut code computes the item start from it.
            int pos;
            
            // pos can jump ahead inside the loop to skip the rest of an emoticon, so it may pass length
            // - 1 without ever being equal to it.
            for (pos = 0; pos < length; pos++) {
                
                // Reset for each character; every case below sets tagLength to the total number of
                // characters in the emoticon starting here, or 1 for a plain character.
                tagLength = 1;
                // The same character is used after the switch to measure a plain character and to
                // seed width when a cut starts a fragment with it.
                char character = text.charAt(pos);
                switch(character){
                // Semicolon forms: ";-)" and ";;)" take three characters, ";)" takes two; anything
                // else leaves tagLength at 1.
                case ';':  
                    char next1;
                    char next2;
                    // Positions past the end read as a space, which no pattern below matches, so
                    // lookahead near the end of the body cannot go out of range.
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';                    
                        if (next1 == '-' && next2 == ')' || next1 == ';' && next2 == ')') {
                            tagLength = 3;break;
                        }
                        if (next1 == ')') {
                            tagLength = 2;break;
                        }
                    break;
                case '8':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                    if (next2 == '|' || next2 == '}') {
                        tagLength = 3;
                    }
                    break;
                    
                // "(:|" is the only form starting with a parenthesis; a lone '(' stays a plain
                // character.
                case '(':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                        if (next1 == ':' && next2 == '|') {
                            tagLength = 3;
                        }
                    
                    break;
                // "o:-)" in either case is four characters, one of the two longest forms, so pos
                // later jumps by 3.
                case 'O': 
                case 'o':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                    char next3 = pos < length - 3 ? text.charAt(pos + 3) : ' ';
                    if (next1 == ':' && next2 == '-' && next3 == ')') {
                        tagLength = 4;
                    }
                    break;
                // "i-)" in either case; the same shape as the 'b' case below.
                case 'I':
                case 'i':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                    if (next1 == '-' && next2 == ')') {
                            tagLength = 3;
                    }                    
                    break;    
                    
                // "b-)" in either case gives three characters; a lone 'b' is plain.
                case 'B':
                case 'b':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';                    
                    if (next1 == '-' && next2 == ')') {
                            tagLength = 3;
                    }                    
                    break;    
                    
                // "x-(" is tried before "x(", so the longer form wins when both could match.
                case 'X': 
                case 'x':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                    if (next1 == '-' && next2 == '(') {
                            tagLength = 3;                        
                    } else{
                        if (next1 == '('){
                            tagLength = 2;
                        }
                    }
                    break;
                // "@:)" is the only form starting with '@'.
                case '@':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';                 
                    if (next1 == ':' && next2 == ')') {
                        tagLength = 3;
                    }                                       
                    break;
                // "=p~" with 'p' in either case; "=p" alone is not an emoticon here.
                case '=':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';                 
                    if (next1 == 'P' || next1 == 'p') {
                        if (next2 == '~'){
                            tagLength = 3;
                        }
                    }                    
                    break;
                // Colon forms are checked longest first: a three-character match such as ":-)" or
                // ":))" is taken before the two-character fallback, so ":))" counts as one
                // emoticon rather than ":)" followed by a plain ')'.
                case ':':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                     
                        if (next1 == ')' && next2 == ')' ||
                            next1 == '(' && next2 == '(' ||
                            next1 == '-' && next2 == '/' ||
                            next1 == '-' && next2 == ')' ||
                            next1 == '-' && next2 == '(' ||
                            next1 == '"' && next2 == '>' ||
                            next1 == '-' && next2 == '*' ||
                            next1 == '-' && next2 == '>' ||
                            next1 == '-' && next2 == '|' ||
                            next1 == '-' && next2 == '&' ||
                            next1 == '-' && next2 == '<' ||
                            next1 == '-' && (next2 == 'D' || next2 == 'd') ||
                            next1 == '-' && (next2 == 'p' || next2 == 'P') ||
                            next1 == '-' && (next2 == 'X' || next2 == 'x') ||
                            next1 == '-' && (next2 == 'O' || next2 == 'o') ||
                            next1 == '-' && (next2 == 'T' || next2 == 't') ||
                            next1 == '-' && (next2 == 'S' || next2 == 's') ||
                            next1 == '-' && (next2 == 'B' || next2 == 'b')||
                            next1 == '^' && (next2 == 'O' || next2 == 'o')||
                            next1 == '-' && (next2 == 'W' || next2 == 'w')){
                            tagLength = 3;
                        }
                        else{      
                            // Two-character colon forms such as ":)", ":D", ":P" or ":|"; a colon
                            // followed by anything else is measured as a plain character.
                            if( next1 == ')' ||
                                next1 == '(' ||
                                next1 == 'D' || next1 == 'd'||
                                next1 == 'P' || next1 == 'p'||
                                next1 == 'X' || next1 == 'x'||
                                next1 =='*'||
                                next1 == 'O'||next1 == 'o'||
                                next1 =='>' || next1 == '|'){
                                tagLength = 2;
                            }   
                        }
                    
                    break;
                    
                // ">:D<" is four characters; ">:P" and ">:)" are three. A plain '>' in the body
                // falls through as one character.
                case '>':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                    next3 = pos < length - 3 ? text.charAt(pos + 3) : ' ';
                    if (next1 == ':' && (next2=='D' || next2 == 'd') && next3=='<'){
                        tagLength = 4;
                    } 
                    else{
                        if (next1 == ':' && (next2=='P' || next2 == 'p')) {                          
                            tagLength = 3;
                         }
                        else{
                            if(next1 == ':' && next2==')'){
                                tagLength = 3;
                            } 
                        }
                    }
                    break;
                // "/:)" only; other slashes are plain.
                case '/':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                        if (next1 == ':'){
                            if(next2==')'){
                                tagLength = 3;
                            }                    
                }
                    
                    break;
                // "~x(" with 'x' in either case.
                case '~':
                    next1 = pos < length - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < length - 2 ? text.charAt(pos + 2) : ' ';
                    if (next1 == 'X' || next1 == 'x') {                        
                        if (next2 == '('){                     
                            tagLength = 3;
                        }                        
                    }
                    break;
                    
                                                        
                // Every character not listed above is plain and measured with the font.
                default:
                     tagLength = 1;
                     break;
            
                }
                
                // Any emoticon adds 14 pixels whatever its length. pos is moved to its last
                // character, so the loop's pos++ lands after it. For example, ":-)" at index 5
                // leaves pos at 7.
                if (tagLength == 4) {
                    width += 14;
                    pos += 3;                    
                } 
                else{
                    if (tagLength == 3) {
                        width += 14;
                        pos += 2;
                    }
                    else{
                        if (tagLength == 2) {
                            width += 14;
                            pos += 1;
                        }
                        else{
                            // Plain character: its real width in the measuring font, so narrow and
                            // wide letters fill lines differently.
                            width += font.charWidth(character);
                        }
                    }
                }
                // This branch handles the first cut, while fragmentStart is still 0; its fragment
                // is compared against maxWidth and keeps the sender.
                if (fragmentStart == 0 ){
                    if(width < maxWidth) {                                             
                        // Keeps accumulating until width reaches maxWidth or pos sits exactly on
                        // the last index; only then does control fall through to the cut.
                        if(pos != text.length()-1) {
                            continue;
                        }
                    }  
                    String fragment;
                    // The cut goes just before the current emoticon or character. That item then
                    // starts the next fragment, and its own width seeds width. The final
                    // character is left out of the stored text for this reason.
                    if (tagLength == 4) {
                        fragment = text.substring(fragmentStart, pos -3);
                        width = 14;
                        // If the cut item began at index 0, fragmentStart stays 0, and the next
                        // cut is again handled by this first-fragment branch.
                        fragmentStart = pos-3;
                        
                    } else{
                        if (tagLength == 3) {
                            // Example: with maxWidth 195, width at 190 and ":-)" at index 40, the
                            // emoticon lifts width to 204 and pos to 42; the fragment is text from
                            // 0 up to 40, width restarts at 14 and fragmentStart becomes 40.
                            fragment = text.substring(fragmentStart, pos -2);
                            width = 14;
                            fragmentStart = pos -2;
                            
                        } else{
                            if(tagLength ==2){
                                fragment = text.substring(fragmentStart, pos -1);
                                width = 14;
                                fragmentStart = pos -1;
                                
                            }
                            else{
                                fragment = text.substring(fragmentStart, pos);
                                width = font.charWidth(character);
                                fragmentStart = pos;
                            }
                        }
                    }
                    // The first fragment is stored with the original sender, unlike later
                    // non-server fragments.
                    messages.addElement(new ChatMessage(subject, fragment, from));                    
                    
                } else {
                
                    // Later server fragments use the same 225-pixel maxWidth as the first and are
                    // cut when width reaches it or pos is exactly the last index.
                    if(prefix.equals("server > ") && (width >= maxWidth || pos == text.length() - 1)){
                                String fragment;
                                if (tagLength == 4) {
                                    fragment = text.substring(fragmentStart, pos -3);
                                    width = 14;
                                    fragmentStart = pos-3;
                                    
                                }
                                else{
                                    if (tagLength == 3) {
                                        fragment = text.substring(fragmentStart, pos -2);
                                        width = 14;
                                        fragmentStart = pos -2;
                                    }
                                    else{
                                        if (tagLength == 2) {
                                            fragment = text.substring(fragmentStart, pos -1);
                                            width = 14;
                                            fragmentStart = pos -1;
                                            
                                        }else{
                                            fragment = text.substring(fragmentStart, pos);
                                            width = font.charWidth(character);
                                            fragmentStart = pos;
                                        }
                                    }
                                }
                                // Server fragments keep the original sender.
                                messages.addElement(new ChatMessage(subject, fragment, from));
                    }else{
                        // Later fragments from other senders are measured against a fixed 220
                        // pixels instead of the prefix-based maxWidth.
                        if ( width >= 220 || pos == text.length() - 1 ) {                            
                            String fragment;
                            if (tagLength == 4) {
                                        fragment = text.substring(fragmentStart, pos - 3);
                                        width = 14;
                                        fragmentStart = pos - 3;
                                        
                                    }
                            else{
                                if (tagLength == 3) {
                                fragment = text.substring(fragmentStart, pos - 2);
                                width = 14;
                                fragmentStart = pos - 2;
                                
                                }
                                else{
                                    if (tagLength == 2) {
                                        fragment = text.substring(fragmentStart, pos -1);
                                        width = 14;
                                        fragmentStart = pos -1;
                                        
                                    }
                                    else{
                                        fragment = text.substring(fragmentStart, pos);
                                        width = font.charWidth(character);
                                        fragmentStart = pos;
                                    }
                                }
                            }
                            // These fragments are stored with an empty sender, so only the first
                            // line of a long non-server message names who sent it.
                            messages.addElement(new ChatMessage(subject, fragment, ""));    
                            
                       }
                    }
                }
            }
        } else {
            // A body that fits is kept as the original object, so no new ChatMessage is built.
            messages.addElement(message);
        }
    }

    /**
     * Reads the stanza's from attribute, undoes XML escaping with XmlParser.unescapeXml, passes it
     * through JabberId.stripResource and compares the result with contact treated the same way;
     * equals is case-sensitive, so addresses differing only in case do not match.
     */
    public boolean isFromContact(ChatMessage2 stanza) {
        String from = JabberId.stripResource(XmlParser.unescapeXml(stanza.getAttribute("from")));
        return from.equals(JabberId.stripResource(contact));
    }
    
    // Number of characters taken by the emoticon found at the current position.
    private byte tagLength = 0;

    // Tells whether the text, with emoticons 14 pixels wide, reaches the given width.
    public final boolean exceedsWidth(int maxWidth, String text) {       
        // Running total in pixels, grown by 14 for each emoticon and by the font width for each
        // other character.
        int width = 0;                
        int count = text.length();
        // The loop body moves pos onto the last character of an emoticon, so pos++ resumes just
        // after it.
        for (int pos = 0; pos < count; pos++) {
            // extraChars is the number of extra characters to skip after the current one: 0 for a plain
            // character, and 1 to 3 for an emoticon. This is one less than tagLength in addWrapped.
            int extraChars = 0;
            char character = text.charAt(pos);
            switch(character){
                case ';':
                    // Lookahead past the end reads as a space, as in addWrapped, so short
                    // remainders never index out of range.
                    char next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    char next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    if (next1 == '-' && next2 == ')' || next1 == ';' && next2 == ')') {
                        extraChars = 2;
                    }
                    else{
                        if (next1 == ')') {
                            extraChars = 1;
                        }
                    }
                    break;
                    
                case '8': 
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    // Here '8' needs '-' next and then '|' or '}', making "8-|" and "8-}" three
                    // characters.
                    if (next1 == '-' && (next2 == '|' ||  next2 == '}')){
                        extraChars = 2;
                    }
                    break;
                    
                case '@':                    
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';                    
                    if (next1 == ':' && next2 == ')') {
                        extraChars = 2;
                    }   
                    
                    break;
                // The same colon forms as in addWrapped, checked longest first.
                case ':':
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                        if (next1 == ')' && next2 == ')' ||
                            next1 == '(' && next2 == '(' ||
                            next1 == '-' && next2 == '/' ||
                            next1 == '-' && next2 == ')' ||
                            next1 == '-' && next2 == '(' ||
                            next1 == '"' && next2 == '>' ||
                            next1 == '-' && next2 == '*' ||
                            next1 == '-' && next2 == '>' ||
                            next1 == '-' && next2 == '|' ||
                            next1 == '-' && next2 == '&' ||
                            next1 == '-' && next2 == '<' ||
                            next1 == '-' && (next2 == 'D'|| next2 == 'd') ||
                            next1 == '-' && (next2 == 'p'|| next2 == 'P')||
                            next1 == '-' && (next2 == 'X'|| next2 == 'x') ||
                            next1 == '-' && (next2 == 'O'|| next2 == 'o') ||
                            next1 == '-' && (next2 == 'S'|| next2 == 's') ||
                            next1 == '-' && (next2 == 'B'|| next2 == 'b')||
                            next1 == '^' && (next2 == 'O'|| next2 == 'o')||
                            next1 == '-' && (next2 == 'W'|| next2 == 'w')||
                            next1 == '-' && (next2 == 'T'|| next2 == 't')){    
                            extraChars = 2;
                    }                                                    
                    else{
                        if(next1 == ')' ||
                           next1 == '(' ||
                           next1 == 'D' || next1 == 'd' ||
                           next1 == 'P' || next1 == 'p' ||
                           next1 == 'X' || next1 == 'x' ||
                           next1 =='*' ||
                           next1 == 'O' || next1 == 'o' ||
                           next1 =='>' || next1 == '|'){
                               
                              extraChars = 1;
                              
                        }                            
                         
                    }
                    
                    break;
                               
                case 'X':
                case 'x':
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    if (next1 == '-' && next2 == '(') {                        
                        extraChars = 2;
                    }  
                    else if (next1 == '('){                        
                    extraChars = 1;
                    }
                    break;
                    
                case 'i': 
                case 'I':
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                   if (next1 == '-' && next2 == ')') {                        
                      extraChars = 2;
                    }
                    break;
                // "o:-)" in either case gives 3 extra characters, the most any form has here
                // together with ">:D<".
                case 'o':
                case 'O':                
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    char next3 = pos < count - 3 ? text.charAt(pos + 3) : ' ';
                    if (next1 == ':' && next2 == '-' && next3 == ')'){
                        extraChars = 3;
                    }
                    
                    break;
                 
                case 'b':
                case 'B':                
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    
                    if (next1 == '-' && next2 == ')') {                        
                        extraChars = 2;
                    }
                    break;
                    
                // ">:D<" gives 3 extra characters; ">:P" and ">:)" give 2.
                case '>':
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    next3 = pos < count - 3 ? text.charAt(pos + 3) : ' ';
                    if (next1 == ':' && (next2=='D' || next2 == 'd') &&next3=='<'){
                        extraChars = 3;
                    } 
                    else{
                        if (next1 == ':' && (next2=='P' || next2 == 'p')) {                          
                            extraChars = 2;
                        }
                        else{
                            if(next1 == ':' && next2==')'){
                                extraChars = 2;
                            } 
                        }
                    }
                    
                    
                    break;
                case '~':
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    if (next1 == 'X' || next1 == 'x') {                          
                        if (next2 == '('){                     
                            extraChars = 2;                               
                        }
                        
                    }
                    break;
                    
                case '=':
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';                 
                    if (next1 == 'P' || next1 == 'p') {
                        if (next2 == '~'){
                            extraChars = 2;
                        }
                    }                    
                    break;
                case '(':
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    if (next1 == ':' && next2 == '|') {
                        extraChars = 2;
                    }
                    
                    break;        
                case '/':
                    next1 = pos < count - 1 ? text.charAt(pos + 1) : ' ';
                    next2 = pos < count - 2 ? text.charAt(pos + 2) : ' ';
                    if (next1 == ':' && next2==')'){
                        extraChars = 2;
                    }
                    break;
             // Plain characters add no extra characters and are measured with the font below.
             default:                        
                 extraChars = 0;
                 break;
            }
                       
                // Every emoticon counts as 14 pixels whatever its length; pos then jumps by
                // extraChars, so its remaining characters are not measured again.
                if (extraChars != 0){
                    width += 14;
                    
                    if(extraChars== 3){
                        pos += 3;
                    }
                    else{
                        if(extraChars == 2){
                            pos += 2;
                        }
                        else{
                            if(extraChars == 1){
                                pos += 1;
                            }
                        }
                    }
                }
                else{
                // A plain character is measured at its real width in the bold small system font.
                width += font.charWidth(character);
                }    
                                
                // Returns on the first character that brings width to maxWidth or beyond, so
                // reaching the limit exactly counts as exceeding. Example: maxWidth 195 with width
                // reaching exactly 195 returns true.
                if(width >= maxWidth){
                return true;
                }
            }
        
        // Reached only when the whole text stays below maxWidth, including an empty string.
        return false;
        
       
    }
}
