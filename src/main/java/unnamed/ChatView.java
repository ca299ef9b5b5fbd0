/*
 * Splits an incoming chat message into display lines that fit a 240-pixel-wide pane, stores them
 * in the inherited messages vector, then hands the original message to the subclass through
 * onMessageAdded. appendMessage measures text with a small bold font and counts each recognised
 * smiley as a fixed 14-pixel glyph, so a smiley is never cut across two lines. Only the first
 * stored line carries the sender; continuation lines are built with an empty sender, which
 * ChatMessage turns into an empty nick.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Abstract class for managing chat session
 * 
 */
public abstract class ChatView extends ChatPane {
    /**
     * Conversation thread and type given at construction, protected so subclasses can read them.
     */
    protected String thread;
    protected String type;
    /**
     * Bold small system font used for every width measurement in appendMessage, both for the nick
     * prefix and for each character.
     */
    private Font font2 = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
    // 1: plain character; 2, 3, 4: smiley of that many characters
    private byte smileyKind = 0;

    protected ChatView(String contact,String type,String thread) {
		super(contact);
		this.type = type;
		this.thread = thread;
	}
    
    /**
     * Works on the formatted text rather than the raw body, so the split text includes the subject
     * and the newlines that format() adds; the nick is recovered as everything before the first
     * '>'.
     */
    public final void appendMessage(ChatMessage message) {
    	String text = message.format();
		String from = message.from;
		int index = text.indexOf(">");
		String nick = text.substring(0,index);
		// A nick of six or more characters keeps its first six and gains '..'; e.g. 'charlie'
		// becomes 'charli..'.
		if(nick.length() > 5)
			nick = nick.substring(0,6) + "..";
		String prefix = nick + " > ";
		String body = text.substring(text.indexOf(">") + 1,text.length());
		String subject = message.subject;
		// 240 is the line width in pixels; 15 plus the prefix width is taken off the first line
		// only.
		int length = 240 - (15 + font2.stringWidth(prefix));
		// Only a body that exceedsWidth reports as too wide for the first line's budget is split;
		// otherwise the message is stored whole.
		if(exceedsWidth(length,body) ) {
			// width is the pixel width of the line built so far, and pointer is where that line
			// starts in body.
			int width = 0, pointer = 0,textLength = body.length();
			for(int i = 0 ; i < textLength ; i++) {
				// Reset for each character: 1 means an ordinary character unless a case below
				// recognises a smiley starting here.
				smileyKind = 1;
				char current = body.charAt(i);
				char next_1 = ' ';
				char next_2 = ' ';
				switch(current) {
				    case ':':
				        // Look-ahead past the end yields a space, which matches no pattern, so a
				        // colon at the very end of the body counts as plain.
				        next_1 = i < textLength - 1?body.charAt(i + 1):' ';
						next_2 = i < textLength - 2?body.charAt(i + 2):' ';
						// Three-character smileys are tested before two-character ones, so ':))'
						// is taken whole rather than as ':)' followed by ')'.
						if ((next_1 == ')' && next_2 == ')') ||   // Happy
							(next_1 == '(' && next_2 == '(') ||   // Confused 
							(next_1 == '-' && next_2 == '/') ||   // Slanted
							(next_1 == '-' && next_2 == ')') ||   // Smile
							(next_1 == '-' && next_2 == '(') ||   // frown
							(next_1 == '"' && next_2 == '>') ||   // Condescending
							(next_1 == '-' && next_2 == '*') ||   // Kiss
							(next_1 == '-' && next_2 == '>') ||   // Straight
							(next_1 == '-' && next_2 == '|') ||   // Indifferent
							(next_1 == '-' && next_2 == '&') ||   // Sealed lips
							(next_1 == '-' && next_2 == '<') ||   // Ugly
							(next_1 == '-' && (next_2 == 'D' || next_2 == 'd')) ||   // Laughing
							(next_1 == '-' && (next_2 == 'p' || next_2 == 'P')) ||   // Phooey!
							(next_1 == '-' && (next_2 == 'X' || next_2 == 'x')) ||   // Dead
							(next_1 == '-' && (next_2 == 'O' || next_2 == 'o')) ||   // Surprised :O
							(next_1 == '-' && (next_2 == 'T' || next_2 == 't')) ||   // Silent
							(next_1 == '-' && (next_2 == 'S' || next_2 == 's')) ||   // Confused 
							(next_1 == '-' && (next_2 == 'B' || next_2 == 'b')) ||   // Smoking a pipe
							(next_1 == '^' && (next_2 == 'O' || next_2 == 'o')) ||
							(next_1 == '-' && (next_2 == 'W' || next_2 == 'w'))) 
								smileyKind = 3;
						else if ((next_1 == ')') ||   // Smile
							(next_1 == '(') ||   // Frown
							(next_1 == 'D' || next_1 == 'd') ||   // Smile big :D
							(next_1 == 'P' || next_1 == 'p') ||   // Tongue out :p
							(next_1 == 'X' || next_1 == 'x') ||   // Kiss me :X
							(next_1 == '*')  ||   // Kiss
							(next_1 == 'O' || next_1 == 'o') ||   // Surprised
							(next_1 == '>') ||
							(next_1 == '|')) // Indifferent
								smileyKind = 2;
				        break;
				    case 'X':
				    case 'x':
			    		next_1 = i < textLength - 1?body.charAt(i + 1):' ';
			    		next_2 = i < textLength - 2?body.charAt(i + 2):' ';
			    		if( (next_1 == '-' && next_2 == '(') || 
			    				(next_1 == '(') ) {
			    			if(next_1 == '-' && next_2 == '(')
			    				smileyKind = 3;
			    			else 
			    				smileyKind = 2;
			    		}    
			    		break;
				    case 'O':
				    case 'o':
			    		next_1 = i < textLength - 1?body.charAt(i + 1):' ';
			    		next_2 = i < textLength - 2?body.charAt(i + 2):' ';
			    		char next_3 = i < textLength - 3?body.charAt(i + 3):' ';
			    		// Four-character smiley 'O:-)'.
			    		if( next_1 == ':' && next_2 == '-' && next_3 == ')')
			    				smileyKind = 4;
			    		break;
				    case 'b':
				    case 'i':
				    case 'I':
				    case 'B':
			    		next_1 = i < textLength - 1?body.charAt(i + 1):' ';
			    		next_2 = i < textLength - 2?body.charAt(i + 2):' ';
			    		if( next_1 == '-' && next_2 == ')')
			    				smileyKind = 3;
			    		break;
				    case ';':
			    		next_1 = i < textLength - 1?body.charAt(i + 1):' ';
			    		next_2 = i < textLength - 2?body.charAt(i + 2):' ';
			    		if( ( next_1 == '-' && next_2 == ')') ||
			    				(next_1 == ';' && next_2 == ')')) 
			    				smileyKind = 3;
			    		else if( next_1 == ')')
		    				smileyKind = 2;
			    		break;
				    case '=':
			    		next_1 = i < textLength - 1?body.charAt(i + 1):' ';
			    		next_2 = i < textLength - 2?body.charAt(i + 2):' ';
			    		// '=' followed by 'P' and then '~' is a three-character smiley; anything
			    		// else stays plain.
			    		if ((next_2  == '~') &&
			    				(next_1 == 'P' || next_1 == 'p'))
						 smileyKind = 3;
			    		else
			    			smileyKind = 1;
				    	break;
				    case '/':
			    		next_1 = i < textLength - 1?body.charAt(i + 1):' ';
			    		next_2 = i < textLength - 2?body.charAt(i + 2):' ';
				    	if( next_1 == ':' && next_2 == ')')
			    				smileyKind = 3;
			    		else
			    			smileyKind = 1;
				    	break;
				    case '~': 
						next_1 = i < textLength - 1?body.charAt(i + 1):' ';
						next_2 = i < textLength - 2?body.charAt(i + 2):' ';
						if( (next_1 == 'X' || next_1 == 'x')&& next_2 == '(')
								smileyKind = 3;
				    	break;
				    case '(': 
						next_1 = i < textLength - 1?body.charAt(i + 1):' ';
						next_2 = i < textLength - 2?body.charAt(i + 2):' ';
						if( next_1 == ':' && next_2 == '|')
								smileyKind = 3;
				    	break;
				    case '8':
						next_1 = i < textLength - 1?body.charAt(i + 1):' ';
						next_2 = i < textLength - 2?body.charAt(i + 2):' ';
						// Only the character two ahead is checked, so '8' followed by any
						// character and then '|' or '}' counts as a three-character smiley.
						if( next_2 == '|' || next_2 == '}')
								smileyKind = 3;
				    	break;
				    case '@':
						next_1 = i < textLength - 1?body.charAt(i + 1):' ';
						next_2 = i < textLength - 2?body.charAt(i + 2):' ';
						if( next_1 == ':' && next_2 == ')')
								smileyKind = 3;
				    	break;
				    case '>':
						next_1 = i < textLength - 1?body.charAt(i + 1):' ';
						next_2 = i < textLength - 2?body.charAt(i + 2):' ';
						next_3 = i < textLength - 3?body.charAt(i + 3):' ';
						// '>:D<' is a four-character smiley, while '>:P' and '>:)' are
						// three-character ones.
						if( next_1 == ':' && (next_2 == 'D' || next_2 == 'd') && next_3 == '<')
							smileyKind = 4;
						else if( next_1 == ':' && ((next_2 == 'P' || next_2 == 'p'))||
									(next_1 == ':' && next_2 == ')'))
								smileyKind = 3;
				    	break;
				}
				// A smiley adds a flat 14 pixels and i jumps past its remaining characters; e.g.
				// ':-)' at i = 0 adds 14 and sets i to 2, so the loop resumes at 3.
				if(smileyKind == 4) {
	    			width += 14;
	    			i += 3;
				} else if(smileyKind == 3) {
	    			width += 14;
	    			i += 2;
				}
				else if(smileyKind == 2) {
	    			width += 14;
	    			i += 1;
				}
				else
					width += font2.charWidth(current);
				// pointer is still 0 only while the first line is being built, and that line has
				// less room because the nick prefix precedes it.
				if(pointer == 0) {
					
					// Keep accumulating until the line reaches its budget or the last character;
					// with a 40-pixel prefix the first line gets 240 - 55 = 185 pixels.
					if(width < (240 - (15 + font2.stringWidth(prefix))) 
							&& (i !=  body.length() - 1))
						continue;
					String mssg;
					// When the overflowing step was a three-character smiley, the cut is made
					// before it, and it opens the next line, whose width starts at its 14 pixels.
					if(smileyKind == 3) {
						mssg = body.substring(pointer,i - 2);
						width = 14;
						pointer = i - 2;
					}
					else if(smileyKind == 2) {
						mssg = body.substring(pointer,i - 1);
						width = 14;
						pointer = i - 1;
					}
					else {
						// For a plain character the cut is made before character i, which then
						// opens the next line with its own width.
						mssg = body.substring(pointer,i);
						width = font2.charWidth(current);
						pointer = i;
					}
					// The first chunk keeps the real sender, so ChatMessage resolves its nick
					// through ContactRegistry.
					messages.addElement(new ChatMessage(subject,mssg.trim(),from));
				}
				else {
					// Later lines have no prefix and get 225 pixels, which is 240 less the
					// 15-pixel margin.
					if(width < 225 && (i !=  body.length() - 1))
						continue;
					String mssg;
					if(smileyKind == 3) {
						mssg = body.substring(pointer,i - 2);
						width = 14;
						pointer = i - 2;
					} 
					else if(smileyKind == 2) {
						mssg = body.substring(pointer,i - 1);
						width = 14;
						pointer = i - 1;
					}
					else {	
						mssg = body.substring(pointer,i);
						width = font2.charWidth(current);
						pointer = i;
					}
					// An empty sender makes ChatMessage set an empty nick, so continuation lines
					// show no name.
					messages.addElement(new ChatMessage(subject,mssg.trim(),""));
				}
			}
        } else
            messages.addElement(message);
		// Called with the original message whether or not it was split.
		onMessageAdded(message);
	}

    /**
     * Subclass hook, run once per appendMessage after the lines are stored.
     */
    protected abstract void onMessageAdded(ChatMessage message);
}
