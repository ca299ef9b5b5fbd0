package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class ChatPane {
    public Vector messages;
    public String contact;
    public boolean active;
    // Set when the user has been kicked from this room.
    public boolean kicked;

    private Font font = Font.getFont(0,1,8);
    
    public ChatPane(String contact) {
        messages = new Vector();
        this.contact = contact;
        active = false;
    }
    

    // Splits a long message into several lines; emoticons count as 14 pixels wide.
    public final void addWrapped(ChatMessage chatmessage) {
        String s1;
        int i;
        String s2 = chatmessage.format();
        String from = chatmessage.from;
        String s = new String(s2.substring(0, s2.indexOf(">")));
        // The width budget depends on the prefix: "server" lines get a fixed 225 pixels. Other
        // senders get 240 minus the prefix width minus 15, so a 60-pixel prefix leaves 165.
        if ((s1 = (new StringBuffer()).append(s).append(" > ").toString()).equals("server > ")) {
            i = 225;
        } else {
            int serverprefixwidth = font.stringWidth(s1);
            i = 240 - (serverprefixwidth + 15);
        }
        // Keeps only the text after the first ">", so a ">" inside the body stays in the body.
        s2 = new String(s2.substring(s2.indexOf(">") + 1, s2.length()));
     
        String subject = chatmessage.subject;
               
        if (exceedsWidth(i, s2)) {
            // candidate is the pixel width of the current fragment, and fragmentStart is the index
            // where that fragment begins.
            int candidate = 0;
            int k;
            k = s2.length();
            int fragmentStart = 0;
            
            int i1;
            
            // i1 can jump ahead inside the loop to skip the rest of an emoticon, so it may pass k
            // - 1 without ever being equal to it.
            for (i1 = 0; i1 < k; i1++) {
                
                // Reset for each character; every case below sets tagType to the total number of
                // characters in the emoticon starting here, or 1 for a plain character.
                tagType = 1;
                char character = s2.charAt(i1);
                switch(character){
                case ';':  
                    char k1;
                    char l1;
                    // Past the end the lookahead is a space, which never completes an emoticon, so
                    // short tails are read as plain characters.
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';                    
                        // Three-character forms are tested before two-character ones, so ";-)" is
                        // not taken as ";" followed by "-)".
                        if (k1 == '-' && l1 == ')' || k1 == ';' && l1 == ')') {
                            tagType = 3;break;
                        }
                        if (k1 == ')') {
                            tagType = 2;break;
                        }
                    break;
                case '8':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                    // The middle character is not checked here, unlike exceedsWidth, so any
                    // character between '8' and '|' or '}' counts.
                    if (l1 == '|' || l1 == '}') {
                        tagType = 3;
                    }
                    break;
                    
                case '(':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                        if (k1 == ':' && l1 == '|') {
                            tagType = 3;
                        }
                    
                    break;
                case 'O': 
                case 'o':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                    char i2 = i1 < k - 3 ? s2.charAt(i1 + 3) : ' ';
                    if (k1 == ':' && l1 == '-' && i2 == ')') {
                        tagType = 4;
                    }
                    break;
                case 'I':
                case 'i':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                    if (k1 == '-' && l1 == ')') {
                            tagType = 3;
                    }                    
                    break;    
                    
                case 'B':
                case 'b':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';                    
                    if (k1 == '-' && l1 == ')') {
                            tagType = 3;
                    }                    
                    break;    
                    
                case 'X': 
                case 'x':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                    if (k1 == '-' && l1 == '(') {
                            tagType = 3;                        
                    } else{
                        if (k1 == '('){
                            tagType = 2;
                        }
                    }
                    break;
                case '@':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';                 
                    if (k1 == ':' && l1 == ')') {
                        tagType = 3;
                    }                                       
                    break;
                case '=':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';                 
                    if (k1 == 'P' || k1 == 'p') {
                        if (l1 == '~'){
                            tagType = 3;
                        }
                    }                    
                    break;
                case ':':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                     
                        // The longest match wins. The three-character forms must come before the
                        // two-character check below, or ":-)" would be measured as ":-" plus ")".
                        if (k1 == ')' && l1 == ')' ||
                            k1 == '(' && l1 == '(' ||
                            k1 == '-' && l1 == '/' ||
                            k1 == '-' && l1 == ')' ||
                            k1 == '-' && l1 == '(' ||
                            k1 == '"' && l1 == '>' ||
                            k1 == '-' && l1 == '*' ||
                            k1 == '-' && l1 == '>' ||
                            k1 == '-' && l1 == '|' ||
                            k1 == '-' && l1 == '&' ||
                            k1 == '-' && l1 == '<' ||
                            k1 == '-' && (l1 == 'D' || l1 == 'd') ||
                            k1 == '-' && (l1 == 'p' || l1 == 'P') ||
                            k1 == '-' && (l1 == 'X' || l1 == 'x') ||
                            k1 == '-' && (l1 == 'O' || l1 == 'o') ||
                            k1 == '-' && (l1 == 'T' || l1 == 't') ||
                            k1 == '-' && (l1 == 'S' || l1 == 's') ||
                            k1 == '-' && (l1 == 'B' || l1 == 'b')||
                            k1 == '^' && (l1 == 'O' || l1 == 'o')||
                            k1 == '-' && (l1 == 'W' || l1 == 'w')){
                            tagType = 3;
                        }
                        else{      
                            if( k1 == ')' ||
                                k1 == '(' ||
                                k1 == 'D' || k1 == 'd'||
                                k1 == 'P' || k1 == 'p'||
                                k1 == 'X' || k1 == 'x'||
                                k1 =='*'||
                                k1 == 'O'||k1 == 'o'||
                                k1 =='>' || k1 == '|'){
                                tagType = 2;
                            }   
                        }
                    
                    break;
                    
                case '>':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                    i2 = i1 < k - 3 ? s2.charAt(i1 + 3) : ' ';
                    if (k1 == ':' && (l1=='D' || l1 == 'd') && i2=='<'){
                        tagType = 4;
                    } 
                    else{
                        if (k1 == ':' && (l1=='P' || l1 == 'p')) {                          
                            tagType = 3;
                         }
                        else{
                            if(k1 == ':' && l1==')'){
                                tagType = 3;
                            } 
                        }
                    }
                    break;
                case '/':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                        if (k1 == ':'){
                            if(l1==')'){
                                tagType = 3;
                            }                    
                }
                    
                    break;
                case '~':
                    k1 = i1 < k - 1 ? s2.charAt(i1 + 1) : ' ';
                    l1 = i1 < k - 2 ? s2.charAt(i1 + 2) : ' ';
                    if (k1 == 'X' || k1 == 'x') {                        
                        if (l1 == '('){                     
                            tagType = 3;
                        }                        
                    }
                    break;
                    
                                                        
                default:
                     tagType = 1;
                     break;
            
                }
                
                // Any emoticon adds 14 pixels whatever its length. i1 is moved to its last
                // character, so the loop's i1++ lands after it. For example, ":-)" at index 5
                // leaves i1 at 7.
                if (tagType == 4) {
                    candidate += 14;
                    i1 += 3;                    
                } 
                else{
                    if (tagType == 3) {
                        candidate += 14;
                        i1 += 2;
                    }
                    else{
                        if (tagType == 2) {
                            candidate += 14;
                            i1 += 1;
                        }
                        else{
                            candidate += font.charWidth(character);
                        }
                    }
                }
                // fragmentStart is still 0 until the first break, so this branch cuts the first
                // line. A later cut that lands back at index 0 also comes here again.
                if (fragmentStart == 0 ){
                    if(candidate < i) {                                             
                        // The last character ends the line even if it is under budget, so the
                        // remaining text is always stored.
                        if(i1 != s2.length()-1) {
                            continue;
                        }
                    }  
                    String s4;
                    // The cut goes just before the current emoticon or character. That item then
                    // starts the next fragment, and its own width seeds candidate. The final
                    // character is left out of the stored text for this reason.
                    if (tagType == 4) {
                        s4 = s2.substring(fragmentStart, i1 -3);
                        candidate = 14;
                        fragmentStart = i1-3;
                        
                    } else{
                        if (tagType == 3) {
                            s4 = s2.substring(fragmentStart, i1 -2);
                            candidate = 14;
                            fragmentStart = i1 -2;
                            
                        } else{
                            if(tagType ==2){
                                s4 = s2.substring(fragmentStart, i1 -1);
                                candidate = 14;
                                fragmentStart = i1 -1;
                                
                            }
                            else{
                                s4 = s2.substring(fragmentStart, i1);
                                candidate = font.charWidth(character);
                                fragmentStart = i1;
                            }
                        }
                    }
                    // Only this first fragment keeps the sender; later fragments from non-server
                    // senders get an empty from.
                    ChatMessage chatmessage1 = new ChatMessage(subject, s4, from);
                    messages.addElement(chatmessage1);                    
                    
                } else {
                
                    // Server text wraps at the same 225 budget for every line.
                    if(s1.equals("server > ") && (candidate >= i || i1 == s2.length() - 1)){
                                String s5;
                                if (tagType == 4) {
                                    s5 = s2.substring(fragmentStart, i1 -3);
                                    candidate = 14;
                                    fragmentStart = i1-3;
                                    
                                }
                                else{
                                    if (tagType == 3) {
                                        s5 = s2.substring(fragmentStart, i1 -2);
                                        candidate = 14;
                                        fragmentStart = i1 -2;
                                    }
                                    else{
                                        if (tagType == 2) {
                                            s5 = s2.substring(fragmentStart, i1 -1);
                                            candidate = 14;
                                            fragmentStart = i1 -1;
                                            
                                        }else{
                                            s5 = s2.substring(fragmentStart, i1);
                                            candidate = font.charWidth(character);
                                            fragmentStart = i1;
                                        }
                                    }
                                }
                                ChatMessage chatmessage1 = new ChatMessage(subject, s5, from);
                                messages.addElement(chatmessage1);
                    }else{
                        // After the first line, other senders wrap at a fixed 220 pixels instead
                        // of the prefix-based budget.
                        if ( candidate >= 220 || i1 == s2.length() - 1 ) {                            
                            String s3;
                            if (tagType == 4) {
                                        s3 = s2.substring(fragmentStart, i1 - 3);
                                        candidate = 14;
                                        fragmentStart = i1 - 3;
                                        
                                    }
                            else{
                                if (tagType == 3) {
                                s3 = s2.substring(fragmentStart, i1 - 2);
                                candidate = 14;
                                fragmentStart = i1 - 2;
                                
                                }
                                else{
                                    if (tagType == 2) {
                                        s3 = s2.substring(fragmentStart, i1 -1);
                                        candidate = 14;
                                        fragmentStart = i1 -1;
                                        
                                    }
                                    else{
                                        s3 = s2.substring(fragmentStart, i1);
                                        candidate = font.charWidth(character);
                                        fragmentStart = i1;
                                    }
                                }
                            }
                            ChatMessage chatmessage1 = new ChatMessage(subject, s3, "");                               
                            messages.addElement(chatmessage1);    
                            
                       }
                    }
                }
            }
        } else {
            messages.addElement(chatmessage);
        }
    }

    /**
     * Compares bare JIDs with the resource removed, so any resource of the contact matches.
     */
    public boolean isFromContact(ChatMessage2 param) {
        String s = JabberId.stripResource(XmlParser.unescapeXml(param.getAttribute("from")));
        String s1 = JabberId.stripResource(contact);
        if (s.equals(s1)) {
            return true;
        } else {
            return false;
        }
    }
    
    // Number of characters taken by the emoticon found at the current position.
    private byte tagType = 0;

    // Tells whether the text, with emoticons 14 pixels wide, reaches the given width.
    public final boolean exceedsWidth(int i, String s) {       
        int m = 0;                
        int count = s.length();
        for (int i1 = 0; i1 < count; i1++) {
            // alz is the number of extra characters to skip after the current one: 0 for a plain
            // character, and 1 to 3 for an emoticon. This is one less than tagType in addWrapped.
            int alz = 0;
            char character = s.charAt(i1);
            switch(character){
                case ';':
                    char k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    char l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    if (k1 == '-' && l1 == ')' || k1 == ';' && l1 == ')') {
                        alz = 2;
                    }
                    else{
                        if (k1 == ')') {
                            alz = 1;
                        }
                    }
                    break;
                    
                case '8': 
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    // Unlike addWrapped, this also needs '-' in the middle, so the two methods can
                    // disagree on text like "8x|".
                    if (k1 == '-' && (l1 == '|' ||  l1 == '}')){
                        alz = 2;
                    }
                    break;
                    
                case '@':                    
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';                    
                    if (k1 == ':' && l1 == ')') {
                        alz = 2;
                    }   
                    
                    break;
                case ':':
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                        // This list includes ":-T" like addWrapped's. Both lists must stay in
                        // step, or measuring and splitting will disagree.
                        if (k1 == ')' && l1 == ')' ||
                            k1 == '(' && l1 == '(' ||
                            k1 == '-' && l1 == '/' ||
                            k1 == '-' && l1 == ')' ||
                            k1 == '-' && l1 == '(' ||
                            k1 == '"' && l1 == '>' ||
                            k1 == '-' && l1 == '*' ||
                            k1 == '-' && l1 == '>' ||
                            k1 == '-' && l1 == '|' ||
                            k1 == '-' && l1 == '&' ||
                            k1 == '-' && l1 == '<' ||
                            k1 == '-' && (l1 == 'D'|| l1 == 'd') ||
                            k1 == '-' && (l1 == 'p'|| l1 == 'P')||
                            k1 == '-' && (l1 == 'X'|| l1 == 'x') ||
                            k1 == '-' && (l1 == 'O'|| l1 == 'o') ||
                            k1 == '-' && (l1 == 'S'|| l1 == 's') ||
                            k1 == '-' && (l1 == 'B'|| l1 == 'b')||
                            k1 == '^' && (l1 == 'O'|| l1 == 'o')||
                            k1 == '-' && (l1 == 'W'|| l1 == 'w')||
                            k1 == '-' && (l1 == 'T'|| l1 == 't')){    
                            alz = 2;
                    }                                                    
                    else{
                        if(k1 == ')' ||
                           k1 == '(' ||
                           k1 == 'D' || k1 == 'd' ||
                           k1 == 'P' || k1 == 'p' ||
                           k1 == 'X' || k1 == 'x' ||
                           k1 =='*' ||
                           k1 == 'O' || k1 == 'o' ||
                           k1 =='>' || k1 == '|'){
                               
                              alz = 1;
                              
                        }                            
                         
                    }
                    
                    break;
                               
                case 'X':
                case 'x':
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    if (k1 == '-' && l1 == '(') {                        
                        alz = 2;
                    }  
                    else if (k1 == '('){                        
                    alz = 1;
                    }
                    break;
                    
                case 'i': 
                case 'I':
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                   if (k1 == '-' && l1 == ')') {                        
                      alz = 2;
                    }
                    break;
                case 'o':
                case 'O':                
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    char i2 = i1 < count - 3 ? s.charAt(i1 + 3) : ' ';
                    if (k1 == ':' && l1 == '-' && i2 == ')'){
                        alz = 3;
                    }
                    
                    break;
                 
                case 'b':
                case 'B':                
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    
                    if (k1 == '-' && l1 == ')') {                        
                        alz = 2;
                    }
                    break;
                    
                case '>':
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    i2 = i1 < count - 3 ? s.charAt(i1 + 3) : ' ';
                    if (k1 == ':' && (l1=='D' || l1 == 'd') &&i2=='<'){
                        alz = 3;
                    } 
                    else{
                        if (k1 == ':' && (l1=='P' || l1 == 'p')) {                          
                            alz = 2;
                        }
                        else{
                            if(k1 == ':' && l1==')'){
                                alz = 2;
                            } 
                        }
                    }
                    
                    
                    break;
                case '~':
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    if (k1 == 'X' || k1 == 'x') {                          
                        if (l1 == '('){                     
                            alz = 2;                               
                        }
                        
                    }
                    break;
                    
                case '=':
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';                 
                    if (k1 == 'P' || k1 == 'p') {
                        if (l1 == '~'){
                            alz = 2;
                        }
                    }                    
                    break;
                case '(':
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    if (k1 == ':' && l1 == '|') {
                        alz = 2;
                    }
                    
                    break;        
                case '/':
                    k1 = i1 < count - 1 ? s.charAt(i1 + 1) : ' ';
                    l1 = i1 < count - 2 ? s.charAt(i1 + 2) : ' ';
                    if (k1 == ':' && l1==')'){
                        alz = 2;
                    }
                    break;
             default:                        
                 alz = 0;
                 break;
            }
                       
                if (alz != 0){
                    m += 14;
                    
                    if(alz== 3){
                        i1 += 3;
                    }
                    else{
                        if(alz == 2){
                            i1 += 2;
                        }
                        else{
                            if(alz == 1){
                                i1 += 1;
                            }
                        }
                    }
                }
                else{
                m += font.charWidth(character);
                }    
                                
                // Reaching the width exactly counts as too wide.
                if(m >= i){
                return true;
                }
            }
        
        return false;
        
       
    }
}
