/*
 * Acts as the MIDlet entry point and central event hub of an XMPP chat client: it shows a splash
 * canvas at construction, builds the forms, the connection and the main AvatarScreen in
 * createObjeck, and then turns ChatListener callbacks for messages, invitations, presence and
 * errors into state changes and redraws on that screen. Login runs on a LoginTask thread.
 * processServerReply parses a delimited reply and then either starts an update download or stores
 * profile data and opens the XMPP connection. Most callbacks read and write public fields of
 * chatCanvas such as internalState, busy2 and hideOffline, so createObjeck must run before any of
 * them. The skin loaders read a length-prefixed PNG resource, overwrite bytes at fixed offsets
 * with colours from Assets, rewrite the PLTE chunk CRC and decode the result.
 */
package com.tallerex.chat;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Presence;
import unnamed.XmppConnection;
import unnamed.AvatarScreen;
import unnamed.JabberId;
import unnamed.RegisterForm;
import unnamed.ContactRegistry;
import unnamed.ChatInputForm;
import unnamed.ChatMessage;
import unnamed.FileBrowser;
import unnamed.XmlParser;
import unnamed.StringUtils;
import unnamed.ChatPane;
import unnamed.ChatListener;
import unnamed.SplashCanvas;

/**
 * ChatMidlet.java 
 *
 * This class is the MIDlet class.
 * 
 */
 
public class ChatMidlet extends MIDlet implements ChatListener{
    
	/**
	 * Obtained in the constructor; every screen switch in this class goes through it.
	 */
	public Display display;
	    
    /**
     * Shown from construction until createObjeck calls cleanSplash, which sets it to null;
     * startApp checks for null so a later resume does not bring it back.
     */
    public SplashCanvas splashScreen = null;
    
    /**
     * Built in createObjeck; the callbacks below dereference it without a null check, so
     * createObjeck must have run first.
     */
    public AvatarScreen chatCanvas = null;
    	    
    /**
     * Created in createObjeck; processServerReply creates a new one if it is null before calling
     * connect(0).
     */
    public XmppConnection communicationManager;
    
    public ChatInputForm formHandle;
    
    /**
     * Roster entry matching the most recent presence event, or null when the sender is not in
     * ContactRegistry.contactsById.
     */
    private JabberId lastContact;
    
    public FileBrowser fileBrowser = null;
    
    public RegisterForm register = null;
    
    /**
     * Small plain system font, created once when the MIDlet instance is built.
     */
    public Font fontPlain = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    
    /**
     * Buffer shared by all image loaders; each call replaces it with the bytes of the resource
     * just read.
     */
    private byte[] skinBytes;
	    
    /**
     * Stream shared by the image loaders; each call reassigns it.
     */
    private DataInputStream skinStream;	    
    
	/**
	 * Construct the MIDlet
	 *
	 * creates an instance of SplashCanvas
	 */
	public ChatMidlet() {
		
		// The splash takes this MIDlet as its argument and is shown at once, before the platform
		// calls startApp.
		splashScreen = new SplashCanvas(this);
		
		display = Display.getDisplay(this);
		
		display.setCurrent(splashScreen);
	}
	
	/**
	 * This function should be called when the app starts up initially.
	 */
	protected void startApp() {
		
		// Re-shows the splash only while it still exists; once cleanSplash has run, resuming
		// leaves the current screen unchanged.
		if (splashScreen != null) {
			display.setCurrent(splashScreen);
		}
	}
	
	/**
	 * Creates all objects
	 */
	public void createObjeck(){
		
		// Registers this MIDlet in Assets first; processServerReply later reaches the MIDlet
		// through Assets.midlet for platformRequest and notifyDestroyed.
		Assets.setMidlet(ChatMidlet.this);
				
		register = new RegisterForm(this);
				
		formHandle = new ChatInputForm(ChatMidlet.this);
				
		communicationManager = new XmppConnection(ChatMidlet.this);
		
		fileBrowser = new FileBrowser();
		
		chatCanvas = new AvatarScreen(ChatMidlet.this);
		
		(ChatMidlet.this).getAppProperty("MIDlet-Version");
				
		// The canvas is prepared, switched to the login view and given its screen before it
		// becomes current.
		chatCanvas.showNotify();
		
		chatCanvas.showLoginScreen();
		
		chatCanvas.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
		
		display.setCurrent(chatCanvas); 
		
		// The splash is released only after the canvas is current, so the display never points at
		// the dropped splash.
		cleanSplash();		
	}
	
	/**
	 * Releases the splash screen and runs the garbage collector.
	 */
	public void cleanSplash() {
		
				
		splashScreen = null;
		
		
		
		// gc is only a request to the VM; it runs after the splash reference is cleared so the
		// splash can be reclaimed.
		Runtime.getRuntime().gc();
				  
	}
	
    /**
     * This function should be called whenever the application
     * is being paused.
     */
	protected void pauseApp() {
		
	}
	

    /**
     * This function should be called when the application
     * is being destroyed.
     *
     * @param unconditional The indicator of whether or not the app
     * should be destroyed unconditionally.
     */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
		// Calls notifyDestroyed itself, so both the platform and exit end the MIDlet through this
		// method.
		notifyDestroyed();
		
	}
	

    // @fixme maybe this should be moved to the formHandle class?
    public void requestLogin (String jid, String password) {
    	
    	// Credentials are kept in Assets before the task starts; processServerReply later builds
    	// the own JID from Assets.username. The LoginTask runs on its own thread, so this method
    	// returns at once to its caller.
    	Assets.username = jid;
    	
    	Assets.password = password;
    	
        LoginTask thread = new LoginTask(this, jid, password);
        
        new Thread(thread).start();
    }
    
    public void requestRegister() {

        // Opens the connection with argument 0, the same value processServerReply passes after a
        // successful login check.
        communicationManager.connect(0);
    }

    public void notifyRoster() {
        // The menu is redrawn unless busy2 is true and internalState is 2 at the same time; busy2
        // true with state 5 still redraws, busy2 true with state 2 leaves the screen alone.
        if(chatCanvas.busy2  == false || chatCanvas.internalState != 2){
            chatCanvas.showMenuTab();
            
            chatCanvas.setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
        }
    }
    
    public void notifyRosterPublicIM(JabberId jid, boolean manual) {
        // Adds the contact to the canvas list, passing manual through unchanged.
        chatCanvas.addToList(jid, manual);
    }
    
	/**
	 * Sends an in-band registration request: an XMPP iq of type set holding a jabber:x:data submit
	 * form with username and password fields. Each user value goes through XmlParser.escapeXml
	 * before it is inserted.
	 */
	public void joinPublicIm(String server, String id, String password) {
		try {
			// This is the XMPP reg str formatted into XMPP format
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("<iq type='set' to='");
			buffer.append(XmlParser.escapeXml(server));
			buffer.append("'>");
			buffer.append("<query xmlns='jabber:iq:register'>");
			buffer.append("<x xmlns='jabber:x:data' type='submit'>");
			buffer.append("<field var='username'><value>").append(XmlParser.escapeXml(id)).append("</value></field>");
			buffer.append("<field var='password'><value>").append(XmlParser.escapeXml(password)).append("</value></field>");
			buffer.append("</x></query></iq>");
			
			// Any exception while building or writing the stanza lands in the catch, which resets
			// scrolling and switches the canvas to screen 27.
			ContactRegistry.writer.append(buffer.toString());
		} catch(Exception e){
			chatCanvas.resetScroll();
			chatCanvas.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
		}

		
	}
	
	public void notifyPublicIm(){
		 
	}
	
	public void notifyJudInfo(String infoText)  {
		
		
	}
	    
    //------------------------------------------
    //  ChatListener methods
    //------------------------------------------
    public void newConversationEvent(ChatPane conversation) {
    	// A new conversation goes to the canvas the same way as a message for an inactive pane in
    	// newMessageEvent.
    	chatCanvas.onMessageReceived(conversation);
        
        // When internalState is 2 and rowMode is on, the marquee timer is stopped and needsRedraw
        // is set before the repaint.
        if(chatCanvas.internalState == 2 && chatCanvas.rowMode == true){
            chatCanvas.stopMarqueeTimer();
            
            chatCanvas.needsRedraw = true;
        }
                        
        chatCanvas.repaint();        
        
        // busy2 is set after every event; notifyRoster then skips its menu redraw while
        // internalState is 2.
        chatCanvas.busy2 = true;
    }

    public void newMessageEvent(ChatPane conversation) {
        // Active panes go to onRoomMessageReceived, all others to onMessageReceived.
        if(conversation.active == true){
            chatCanvas.onRoomMessageReceived(conversation);
        } else {
        	chatCanvas.onMessageReceived(conversation);
        }
        
        if(chatCanvas.internalState == 2 && chatCanvas.rowMode == true){
            chatCanvas.stopMarqueeTimer();
            
            chatCanvas.needsRedraw = true;
        }
            
        chatCanvas.repaint();
        
        chatCanvas.busy2 = true;
    }
   

	public void newInvitationEvent(String roomName, String roomNickame, String roomInvite) {
		
		// The invite is shown only when internalState is neither 30 nor 44, the first values
		// passed to setScreen here and in declineInvitationEvent; otherwise the event is queued
		// instead of shown.
		if(chatCanvas.internalState != 30 && chatCanvas.internalState != 44){
			
			// The current state and softkeys are saved before the invite screen replaces them.
			saveChatState();
			chatCanvas.showInvite(roomName, roomNickame, roomInvite);
			chatCanvas.setScreen(Assets.backgroundImage, (short) 30, (short) 8, (short) 2);
			
		}else {
			
			// Each queued event takes four consecutive Vector entries: a tag ("invitation" or
			// "decline"), then room name, nickname and invite text. Readers must consume them in
			// groups of four in this order.
			Assets.pendingInvitations.addElement("invitation");
			Assets.pendingInvitations.addElement(roomName);
			Assets.pendingInvitations.addElement(roomNickame);
			Assets.pendingInvitations.addElement(roomInvite);
		}
		
	}

    public void declineInvitationEvent(String roomName, String roomNickame, String roomInvite) {
    	
    	// Same gate as newInvitationEvent with the two states checked in the other order; declines
    	// share the pending queue and are told apart by their tag.
    	if(chatCanvas.internalState != 44 && chatCanvas.internalState != 30){
			
			saveChatState();
			chatCanvas.showDecline(roomName, roomNickame, roomInvite);
			chatCanvas.setScreen(Assets.backgroundImage, (short) 44, (short) 8, (short) -1);
			
		}else {
			
			Assets.pendingInvitations.addElement("decline");			
			Assets.pendingInvitations.addElement(roomName);
			Assets.pendingInvitations.addElement(roomNickame);
			Assets.pendingInvitations.addElement(roomInvite);
		}
    }
    
	
	public void notifyError(ChatPane manager, ChatMessage errorMessage) {
        // Canvas state is saved before the error screen, and the error body is shown with pending
        // action 10.
        chatCanvas.saveState();
        errorMessage(errorMessage.body, (short) 10);
    }
	
	public void errorMessage(String r, short order) {
        
        // order is stored as the canvas pendingAction, then the status text and screen -2 are set;
        // callers in this class pass 1, 10 or 12.
        chatCanvas.pendingAction = order;
        
        chatCanvas.setStatus(r);
        
        chatCanvas.setScreen(Assets.backgroundImage, (short) -2, (short) 8, (short) -1);
       
    }

    /**
     * Only "online", "unavailable", "xa" and "dnd" update presence; other types such as
     * "subscribe" go straight to the request handling below. Counters move only on a change into
     * or out of "offline", checked against the presence held before the update.
     */
    public void notifyPresence(JabberId jid, String type) {
        // The lookup is keyed by the sender's getBareJid(); a null result makes the presence
        // updates below do nothing.
        lastContact = (JabberId)ContactRegistry.contactsById.get(jid.getBareJid());
        
        if(type.equals("online") || type.equals("unavailable") || type.equals("xa") || type.equals("dnd")){
            if(type.equals("unavailable")){
                if(lastContact != null){
                	
                    // The previous presence is read before setPresence so the transition can be
                    // detected: "online" to unavailable decrements the group count, while a
                    // contact already "offline" changes no counter.
                    String tmpPresence = lastContact.getPresence();
                    
                    lastContact.setPresence(Presence.getPresenceText(type));
                    
                    if(!tmpPresence.equals("offline")){
                        chatCanvas.adjustOnlineCount(lastContact.group, false);
                    }
                                     
                    // hideOffline chooses the list update: with 1 the contact is marked offline
                    // through setContactOnline, with 0 it is removed from the rows.
                    if(chatCanvas.hideOffline == 1 && !tmpPresence.equals("offline")){
                        chatCanvas.setContactOnline(lastContact, false);
                    }
                    
                    if(chatCanvas.hideOffline == 0 && !tmpPresence.equals("offline")){
                        chatCanvas.removeFromRows(lastContact);
                    }
                    
                    // The same JID may also be in contactMap; that copy gets the same presence,
                    // and recentOnlineCount is decremented under the same rule as the group count.
                    if(chatCanvas.contactMap.containsKey(lastContact.getBareJid())){
                        JabberId onlineContact = (JabberId)chatCanvas.contactMap.get(lastContact.getBareJid());
                        
                        onlineContact.setPresence(Presence.getPresenceText(type));
                        
                        if(!tmpPresence.equals("offline")){
                            chatCanvas.recentOnlineCount--;
                        }
                                         
                        if(chatCanvas.hideOffline == 1 && !tmpPresence.equals("offline")){
                            chatCanvas.addRecent(onlineContact, false);
                        }
                        
                        if(chatCanvas.hideOffline == 0 && !tmpPresence.equals("offline")){
                            chatCanvas.refreshRow(onlineContact);
                        }
                    }
                }                
            } else {
                if(lastContact != null){
                	
                    String tmpPresence = lastContact.getPresence();
                    
                    // An empty status message sets the presence text alone; otherwise presence and
                    // status are set together. equals is called on statusMessage, so it must not
                    // be null.
                    if (jid.statusMessage.equals("")) {
						lastContact.setPresence(Presence.getPresenceText(type));
					} else {
						lastContact.setPresenceAndStatus(Presence.getPresenceText(type),jid.statusMessage);
					}                    
                    // Counters rise only when the contact was "offline" before: "online" to "dnd"
                    // changes nothing, while "offline" to "online" increments the group count and,
                    // if the contact is in contactMap, recentOnlineCount.
                    if(tmpPresence.equals("offline")){
                        chatCanvas.adjustOnlineCount(lastContact.group, true);
                    }
                                     
                    if(chatCanvas.hideOffline == 1 && tmpPresence.equals("offline")){
                        chatCanvas.setContactOnline(lastContact, true);
                    }
                    
                    if(chatCanvas.hideOffline == 0 && tmpPresence.equals("offline")){
                        chatCanvas.removeFromRows(lastContact);
                    }
                    
                    if(chatCanvas.contactMap.containsKey(lastContact.getBareJid())){
                    	
                        JabberId onlineContact = (JabberId)chatCanvas.contactMap.get(lastContact.getBareJid());
                        
                        if (jid.statusMessage.equals("")) {
    						onlineContact.setPresence(Presence.getPresenceText(type));
    					} else {
    						onlineContact.setPresenceAndStatus(Presence.getPresenceText(type),jid.statusMessage);
                        }
                        
                        if(tmpPresence.equals("offline")){
                            chatCanvas.recentOnlineCount++;
                        }
                                         
                        if(chatCanvas.hideOffline == 1 && tmpPresence.equals("offline")){
                            chatCanvas.addRecent(onlineContact, true);
                        }
                        
                        if(chatCanvas.hideOffline == 0 && tmpPresence.equals("offline")){
                            chatCanvas.refreshRow(onlineContact);
                        }
                    }
                }
            }           
        }
        
        // A subscription request saves the screen, points selectedContact at the roster entry if
        // one exists or else at the sender JID, and opens the request view with cursorY 0.
        if(type.equals("subscribe")){
            //provision for friend request
        	chatCanvas.cursorY = 0;
        	
        	saveChatState();
        	
        	if(lastContact == null){
            	chatCanvas.selectedContact = jid;
            } else {
                chatCanvas.selectedContact = lastContact;
            }
        	
        	chatCanvas.showSubscribeRequest();
        	
        	chatCanvas.setScreen(Assets.backgroundImage, (short) 9, (short) 8, (short) 2);
            
        }else if(type.equals("subscribed")){
        	// "subscribed" opens the same view with cursorY 1, but only for a sender not yet in
        	// the roster.
        	if(!ContactRegistry.contactsById.containsKey(jid.getBareJid())){
        		chatCanvas.cursorY = 1;
        		saveChatState();
            	chatCanvas.selectedContact = jid;
            	chatCanvas.showSubscribeRequest();
            	chatCanvas.setScreen(Assets.backgroundImage, (short) 9, (short) 8, (short) 2);
        	}
        }
         
        // Every presence event ends with a repaint, after the same row-mode handling used for
        // messages.
        if(chatCanvas.internalState == 2 && chatCanvas.rowMode == true){
            chatCanvas.stopMarqueeTimer();
            
            chatCanvas.needsRedraw = true;
        }
        
        chatCanvas.repaint();
        
        
        if(chatCanvas.busy2 == false){
            chatCanvas.busy2 = true;
        }
        
        
    }
    
    public void notifyPresenceError(String errMsg) {
    }
    
    
    public void updateScreen() {
        
    }
    
    public void connectedEvent() {
    	
    }

    public void unauthorizedEvent(String errorMsg) {
        
        // Makes the canvas current if another displayable is showing, so the status text set next
        // is on screen.
        if(display.getCurrent() != chatCanvas){ 
            display.setCurrent(chatCanvas);
        }
        
        chatCanvas.setStatus(errorMsg);
        
        chatCanvas.setScreen(Assets.backgroundImage, (short) -2, (short) 8, (short) -1);
    }
    
    public void serverUnreachable(String errorMsg) {
        
        // The error is shown only while internalState is -1; in any other state it is dropped.
        if(chatCanvas.internalState == -1){
            
            chatCanvas.setStatus(errorMsg);
            
            chatCanvas.setScreen(Assets.backgroundImage, (short) -2, (short) 8, (short) -1);
        }
    }
    
    public void disconnectedEvent() {
        
    }
    
	public void registrationFailure(Exception e, boolean started) {
		// TODO Implement me.
	}
	
	private void saveChatState()
	{
		// Nothing is written while internalState is -2, so whatever snapshot Assets.savedScreen
		// already holds stays in place.
		if(chatCanvas.internalState != -2)
		{
			// Values are stored as strings under three fixed keys; each call overwrites the
			// previous snapshot.
			Assets.savedScreen.put("internal_state", String.valueOf(chatCanvas.internalState));
			 
			Assets.savedScreen.put("left_softkey", String.valueOf(chatCanvas.leftSoftkey));
			 
			Assets.savedScreen.put("right_softkey", String.valueOf(chatCanvas.rightSoftkey));
		}
	}
	
    
	
	public void exit() {
		
		try {
			
			// References are dropped before destroyApp so the objects can be reclaimed; a
			// MIDletStateChangeException is caught and ignored.
			register = null;
			
			chatCanvas = null;
			
			formHandle = null;
			
			communicationManager = null;
			
			fileBrowser = null;
			
			destroyApp(true);
			
			notifyDestroyed();
			
		}catch (MIDletStateChangeException meStChExc) {
			
		}
	}
	
	  public Image loadImage(String path){
			
		  try {
		    // The resource starts with a 4-byte big-endian length (readInt), followed by that many
		    // image bytes. A missing resource fails here and goes to the fallback.
		    skinStream = new DataInputStream(this.getClass().getResourceAsStream(path));
		    
			int iSize = skinStream.readInt();
			skinBytes = new byte[iSize];
			
			skinStream.read(skinBytes, 0, skinBytes.length);
			// Decodes exactly iSize bytes, the length taken from the prefix.
			Image img = Image.createImage(skinBytes, 0, iSize);
			return img;
			
		} catch (Exception e) {
			
			// On any failure (missing resource, bad prefix or undecodable bytes) the shared stream
			// is closed and cleared before the fallback.
			try {
				
		    	if (skinStream != null) {
			      skinStream.close();
			      skinStream = null;
			    }
		    	
		    }catch (IOException ioe) {
		    	
		    	ioe.printStackTrace();
		    	
		    }
			
			try { // Resource is not compressed
				 
		    	// The fallback treats the resource as a plain image file with no length prefix;
		    	// null is returned only if this also fails.
		    	return Image.createImage(path);
		    	
		    }catch (IOException ioe1) {
		    	
		    	ioe1.printStackTrace();
		    	
		    }
		}
		return null;
	}

	  /**
	   * Loads a length-prefixed PNG, overwrites three bytes at offset 60 with colorRed and three
	   * at offset 75 with colorBlue, then rewrites the PLTE chunk CRC so the stored checksum
	   * matches. Returns null on any exception, including a file with no PLTE chunk, where the
	   * scan runs past the end of the array.
	   */
	  public Image loadImageChangeSkin(String path){
			try {
				int index = 60;
				int index2 = 75;
				
				byte buffer[] = new byte[4];
				String chunkType = "";
				long fullChunk;
				int chunkLength =0;
				// Scanning starts at 8, just past the PNG signature; chunkLength 0 makes the first
				// pass land there.
				int bufferPosition = 8;
				
			    	skinStream = new DataInputStream(this.getClass().getResourceAsStream(path));
			    
			    skinBytes = new byte[skinStream.readInt()];
			    skinStream.read(skinBytes);
			    				    
			    for(int j= 0 ; j<3 ; j++){
			    	// Colour tables hold three entries per colorIndex, so colorIndex 2 copies
			    	// entries 6, 7 and 8. These edits happen before the CRC pass below, so the
			    	// checksum covers them when they fall inside the palette data.
			    	skinBytes[index] = (byte)Assets.colorRed[(Assets.colorIndex*3)+j];
				    index++;
			    }
			    
			    for(int j= 0 ; j<3 ; j++){
			    	skinBytes[index2] = (byte)Assets.colorBlue[(Assets.colorIndex*3)+j];
				    index2++;
			    }
			    
			// Each pass reads a 4-byte length and a 4-byte type, then adds 4 to chunkLength for
			// the CRC, so the next pass skips data plus CRC. For a 13-byte first chunk: length at
			// 8, type at 12, data at 16, next length at 16 + 17 = 33.
			while(!(chunkType.equals("PLTE")))
	        {
	            bufferPosition += chunkLength;
	            
	            for(int i = 0; i < 4; i++)
	            {
	                buffer[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
	            
	            chunkLength = bytesToInt(buffer);
	            
	            for(int i = 0; i < 4; i++)
	            {
	                buffer[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
	            
	            chunkType = bytesToAscii(buffer);
	            
	            chunkLength+=4;
	        }
			    // Removes the extra 4 so chunkLength is the PLTE data length; bufferPosition now
			    // points at its first data byte.
			    chunkLength-=4;
			    
			    byte[] toCheck = new byte[chunkLength];
			    
			    for(int i = 0; i < chunkLength; i++)
	            {
	                toCheck[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
			    
			    // The type CRC is fed into the data CRC. Because calculateCRC32 inverts on entry
			    // and exit, the result equals one CRC-32 over type followed by data, which is what
			    // PNG stores.
			    int typeCrc = calculateCRC32(chunkType.getBytes(), 0, chunkType.length(), 0x00000000);
				int dataCrc = calculateCRC32(toCheck, 0, toCheck.length, typeCrc);
				
			    for(int i = 0; i < 4; i++)
			    {
			        // Shift binds looser than minus, so this is dataCrc >> (24 - 8i). Shifts of
			        // 24, 16, 8 and 0 write the CRC big-endian into the four bytes after the data.
			        fullChunk = dataCrc >> 24 - (i << 3);
			        skinBytes[bufferPosition] =(byte)fullChunk;
			        bufferPosition++;
			    }
			    
			    Image img = Image.createImage(skinBytes, 0, skinBytes.length);
				return img;
			}catch (Exception e) {
			    
			    return null;
			}
		}
	  
	  /**
	   * Same PNG patching as loadImageChangeSkin, but only the three bytes at offset 57 are
	   * replaced, taken from colorGreen.
	   */
	  public Image loadImageChangeTextSkin(String path){
			try {
				int index = 57;
				
				byte buffer[] = new byte[4];
				String chunkType = "";
				long fullChunk;
				int chunkLength =0;
				int bufferPosition = 8;
				
			    	skinStream = new DataInputStream(this.getClass().getResourceAsStream(path));
			    
			    skinBytes = new byte[skinStream.readInt()];
			    skinStream.read(skinBytes);
			    				    
			    for(int j= 0 ; j<3 ; j++){
			    	skinBytes[index] = (byte)Assets.colorGreen[(Assets.colorIndex*3)+j];
				    index++;
			    }
			    
			while(!(chunkType.equals("PLTE")))
	        {
	            bufferPosition += chunkLength;
	            
	            for(int i = 0; i < 4; i++)
	            {
	                buffer[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
	            
	            chunkLength = bytesToInt(buffer);
	            
	            for(int i = 0; i < 4; i++)
	            {
	                buffer[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
	            
	            chunkType = bytesToAscii(buffer);
	            
	            chunkLength+=4;
	        }
			    chunkLength-=4;
			    
			    byte[] toCheck = new byte[chunkLength];
			    
			    for(int i = 0; i < chunkLength; i++)
	            {
	                toCheck[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
			    
			    int typeCrc = calculateCRC32(chunkType.getBytes(), 0, chunkType.length(), 0x00000000);
				int dataCrc = calculateCRC32(toCheck, 0, toCheck.length, typeCrc);
				
			    for(int i = 0; i < 4; i++)
			    {
			        fullChunk = dataCrc >> 24 - (i << 3);
			        skinBytes[bufferPosition] =(byte)fullChunk;
			        bufferPosition++;
			    }
			    
			    Image img = Image.createImage(skinBytes, 0, skinBytes.length);
				return img;
			}catch (Exception e) {
			    
			    return null;
			}
		}
	  
	  /**
	   * Same as loadImageChangeTextSkin, except the three bytes at offset 57 come from colorBlue.
	   */
	  public Image loadImageChangeCommandSkin(String path){
			try {
				int index = 57;
				
				byte buffer[] = new byte[4];
				String chunkType = "";
				long fullChunk;
				int chunkLength =0;
				int bufferPosition = 8;
				
			    	skinStream = new DataInputStream(this.getClass().getResourceAsStream(path));
			    
			    skinBytes = new byte[skinStream.readInt()];
			    skinStream.read(skinBytes);
			    				    
			    for(int j= 0 ; j<3 ; j++){
			    	skinBytes[index] = (byte)Assets.colorBlue[(Assets.colorIndex*3)+j];
				    index++;
			    }
			    
			while(!(chunkType.equals("PLTE")))
	        {
	            bufferPosition += chunkLength;
	            
	            for(int i = 0; i < 4; i++)
	            {
	                buffer[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
	            
	            chunkLength = bytesToInt(buffer);
	            
	            for(int i = 0; i < 4; i++)
	            {
	                buffer[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
	            
	            chunkType = bytesToAscii(buffer);
	            
	            chunkLength+=4;
	        }
			    chunkLength-=4;
			    
			    byte[] toCheck = new byte[chunkLength];
			    
			    for(int i = 0; i < chunkLength; i++)
	            {
	                toCheck[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
			    
			    int typeCrc = calculateCRC32(chunkType.getBytes(), 0, chunkType.length(), 0x00000000);
				int dataCrc = calculateCRC32(toCheck, 0, toCheck.length, typeCrc);
				
			    for(int i = 0; i < 4; i++)
			    {
			        fullChunk = dataCrc >> 24 - (i << 3);
			        skinBytes[bufferPosition] =(byte)fullChunk;
			        bufferPosition++;
			    }
			    
			    Image img = Image.createImage(skinBytes, 0, skinBytes.length);
				return img;
			}catch (Exception e) {
			    
			    return null;
			}
		}
	  
	  /**
	   * Identical to loadImageChangeCommandSkin: three colorBlue bytes at offset 57, then the PLTE
	   * CRC rewrite.
	   */
	  public Image loadImageChangeSettingSkin(String path){
			try {
				int index = 57;
				
				byte buffer[] = new byte[4];
				String chunkType = "";
				long fullChunk;
				int chunkLength =0;
				int bufferPosition = 8;
				
			    	skinStream = new DataInputStream(this.getClass().getResourceAsStream(path));
			    
			    skinBytes = new byte[skinStream.readInt()];
			    skinStream.read(skinBytes);
			    				    
			    for(int j= 0 ; j<3 ; j++){
			    	skinBytes[index] = (byte)Assets.colorBlue[(Assets.colorIndex*3)+j];
				    index++;
			    }
			    
			while(!(chunkType.equals("PLTE")))
	        {
	            bufferPosition += chunkLength;
	            
	            for(int i = 0; i < 4; i++)
	            {
	                buffer[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
	            
	            chunkLength = bytesToInt(buffer);
	            
	            for(int i = 0; i < 4; i++)
	            {
	                buffer[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
	            
	            chunkType = bytesToAscii(buffer);
	            
	            chunkLength+=4;
	        }
			    chunkLength-=4;
			    
			    byte[] toCheck = new byte[chunkLength];
			    
			    for(int i = 0; i < chunkLength; i++)
	            {
	                toCheck[i] = skinBytes[bufferPosition];
	                bufferPosition++;
	            }
			    
			    int typeCrc = calculateCRC32(chunkType.getBytes(), 0, chunkType.length(), 0x00000000);
				int dataCrc = calculateCRC32(toCheck, 0, toCheck.length, typeCrc);
				
			    for(int i = 0; i < 4; i++)
			    {
			        fullChunk = dataCrc >> 24 - (i << 3);
			        skinBytes[bufferPosition] =(byte)fullChunk;
			        bufferPosition++;
			    }
			    
			    Image img = Image.createImage(skinBytes, 0, skinBytes.length);
				return img;
			}catch (Exception e) {
			    
			    return null;
			}
		}

	/**
	 * Maps each byte to the char with the same 0–255 value; used to compare chunk types with
	 * "PLTE".
	 */
	private static String bytesToAscii(byte[] value) {
		String rtnString = "";
		
        for(int i = 0; i < value.length; i++) 
        {
            rtnString += (char)(value[i] & 0xFF);
        }
        
        return rtnString;
	}
	
	private static int bytesToInt(byte[] value) {
		long rtnValue = 0;
		
        // Big-endian: bytes 00 00 01 0D give 256 + 13 = 269. The expression is computed in int, so
        // a first byte of 0x80 or more yields a negative value.
        rtnValue = ((value[0] & 0xFF) << 24) 
        | ((value[1] & 0xFF) << 16) 
        | ((value[2] & 0xFF) << 8) 
        | (value[3]  & 0xFF);
        
        
        return (int)(rtnValue);
	}

	/**
	 * Performs CRC32 on a set of bytes.
	 * <p>
	 * @param b
	 *            A byte array that will have CRC32 performed on it.
	 * @param off
	 *            Offset to start at.
	 * @param len
	 *            Length of data.
	 * @param crc32
	 *            Current crc32 value. If first crc32, then the value should be
	 *            0.
	 * @return An <code>int</code> containing crc32 of the byte array.
	 */
	public int calculateCRC32(byte[] b, int off, int len, int crc32)
	{
	    // Bitwise CRC-32 with the reflected polynomial 0xedb88320, eight shift steps per byte and
	    // no lookup table. The complement on entry and exit lets a returned value be passed back
	    // as crc32 to continue the same checksum.
	    int i, j, k;

	    k = ~crc32;
	    for(j = off; j < off+len; j++)
	    {
	        // The mask keeps the value in 0–255, since b[j] is a signed byte.
	        i = (k ^ b[j]) & 0xff;
	        for(int h = 8; h > 0; h--)
	        {
	            if((i & 1) == 1) i = ((i >>> 1) ^ 0xedb88320);
	            else i >>>=1;
	        }
	        k = i ^ (k >>> 8);
	    }
	    k = ~k;

	    return k;
	}

	/**
	 * Parses the login-check reply. Two text prefixes show an error screen with pending action 12
	 * and return. Otherwise the reply is split into 15 fields: code, url, flag, ten profile
	 * values, picture url and pending friend count.
	 */
	static void processServerReply(ChatMidlet midlet, String server_reply)
	{
		if(server_reply.startsWith("You have chosen"))
		{
			midlet.chatCanvas.saveState();
			midlet.errorMessage(server_reply, (short) 12);
			return;

		} 
		else if(server_reply.startsWith("Please check"))
		{
			midlet.chatCanvas.saveState();
			midlet.errorMessage(server_reply, (short) 12);
			return;
		}
		

		String delimiter = "[$%^]"; // Divide the server reply into vector
		String server_code = "";
		
		String url = "";
		String flag = "";
		String profileName = "";
		String country="";
		String gender = "";
		String state = "";
		String relationship = "";
		String birthMonth = "";
		String birthDay = "";
		String birthYear = "";
		String interests = "";
		String occupation = "";
		String profilePicUrl = "";
		String pendingFriendCount = "";	
		
		Vector serverReply;
		
		// The split result needs at least 15 elements; Vector.elementAt throws for a shorter one,
		// and that exception leaves this method. If split returns null, every field stays empty
		// and neither branch below matches.
		if ((serverReply = StringUtils.split(server_reply, delimiter)) != null){
			
			server_code = ((String) serverReply.elementAt(0)).trim();
			
		    url = (String) serverReply.elementAt(1);
			
		    flag = (String) serverReply.elementAt(2);
			
		    profileName = (String) serverReply.elementAt(3);
			
		    gender = (String) serverReply.elementAt(4);
			
		    country=(String) serverReply.elementAt(5);
			
		    state = (String) serverReply.elementAt(6);
			
		    relationship = (String) serverReply.elementAt(7);
			
		    birthMonth = (String) serverReply.elementAt(8);
			
		    birthDay = (String) serverReply.elementAt(9);
			
		    birthYear = (String) serverReply.elementAt(10);
			
		    interests = (String) serverReply.elementAt(11);
			
		    occupation = (String) serverReply.elementAt(12);
			
		    profilePicUrl = (String) serverReply.elementAt(13);
			
		    pendingFriendCount = (String) serverReply.elementAt(14);
			
		}
			
		// Code "0" with an http URL tells the user an update exists, hands the URL to
		// platformRequest, and then destroys the MIDlet whether or not the request succeeded.
		if (server_code.equals("0") && !url.equals("") && url.startsWith("http://")){
			
			
			midlet.errorMessage("ChatPal Application has new updated version available for download!", (short) 1);
			
			try {
				// Uses Assets.midlet rather than the midlet argument, so createObjeck must already
				// have registered it.
				Assets.midlet.platformRequest(url);
			}
			catch (Exception e) {	
				
				
				midlet.errorMessage("Sorry, We are unable to update ChatPal on your handset. Please download the latest version from the ChatPal WAP site.", (short) 1);
				
			}
			
			try {
				Assets.midlet.notifyDestroyed();
				
			} catch (Exception e) {
				
			}					
		}// Great it is the latest version / check for contents available
		else if (server_code.equals("1") && url.equals("")){
			
			
				// Code "1" with no URL: flags "1" and "0" both replace empty profile fields with
				// "not available" (the pending count with "0") and save them. Any other flag skips
				// the profile but still connects.
				if (flag.equals("1")){
					
				
					
					if(profileName.equals(""))
		         	   profileName = "not available";

		            if(gender.equals(""))
		         	   gender = "not available";            
		          
		            if(country.equals(""))
		         	   country = "not available";
		            
		            if(state.equals(""))
		         	   state = "not available"; 

		            if(relationship.equals(""))
		         	   relationship = "not available";  
		            
		            if(birthMonth.equals(""))
		         	   birthMonth = "not available";
		            
		            if(birthDay.equals(""))
		         	   birthDay = "not available";
		            
		            if(birthYear.equals(""))
		         	   birthYear = "not available";
		            
		            if(interests.equals(""))
		         	   interests = "not available";
		            
		            if(occupation.equals(""))
		         	   occupation = "not available";
		            
		            if(profilePicUrl.equals(""))
		         	   profilePicUrl = "not available";
		            
		            if(pendingFriendCount.equals(""))
		         	   pendingFriendCount = "0";
					
					//set value into profile page
					
					AvatarScreen.saveUserProfile(profileName, gender, country, state, relationship, birthMonth, birthDay, birthYear, interests, occupation);
					AvatarScreen.saveProfilePicUrl(profilePicUrl);
					AvatarScreen.savePendingFriendCount(pendingFriendCount);
					
				}
				else if(flag.equals("0")){
					
					if(profileName.equals(""))
		         	   profileName = "not available";

		            if(gender.equals(""))
		         	   gender = "not available";            
		          
		            if(country.equals(""))
		         	   country = "not available";
		            
		            if(state.equals(""))
		         	   state = "not available"; 

		            if(relationship.equals(""))
		         	   relationship = "not available";  
		            
		            if(birthMonth.equals(""))
		         	   birthMonth = "not available";
		            
		            if(birthDay.equals(""))
		         	   birthDay = "not available";
		            
		            if(birthYear.equals(""))
		         	   birthYear = "not available";
		            
		            if(interests.equals(""))
		         	   interests = "not available";
		            
		            if(occupation.equals(""))
		         	   occupation = "not available";
		            
		            if(profilePicUrl.equals(""))
		         	   profilePicUrl = "not available";
		            
		            if(pendingFriendCount.equals(""))
		         	   pendingFriendCount = "0"; 
					
		            //set value into profile page
		            
		            AvatarScreen.saveUserProfile(profileName, gender, country, state, relationship, birthMonth, birthDay, birthYear, interests, occupation);
		            AvatarScreen.saveProfilePicUrl(profilePicUrl);
					AvatarScreen.savePendingFriendCount(pendingFriendCount);
				}
				
				// We build the connection here
				
				try {
					
					// The own JID is built from the username stored by requestLogin, with a fixed
					// domain and the resource "Mobile".
					ContactRegistry.ownJid =  new JabberId(Assets.username
							+ "@"
							+ "chatpal.example" + "/"
							+ "Mobile");
					
						if (midlet.communicationManager == null) {
							midlet.communicationManager = new XmppConnection(midlet);
						}
  
						// Any exception while building the JID or connecting returns the canvas to
						// the login screen.
						midlet.communicationManager.connect(0);
						
				} catch (Exception e) {						
					
					midlet.chatCanvas.showLoginScreen();
					
					midlet.chatCanvas.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);					
					return;
				}	
					
		}

	}
}
