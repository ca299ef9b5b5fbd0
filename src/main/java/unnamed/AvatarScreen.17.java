package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main canvas of the chat client. Which screen shows is set through setScreen, and menu actions
 * are dispatched from onMenuSelect.
 */
public final class AvatarScreen extends GameCanvas implements Runnable {

    private TargetRequest targetRequest = null;

    public ChatMidlet midlet;

    private Image offscreenImage = null;

    public boolean needsRedraw = true;
    private boolean paused2 = false;

    public boolean busy = false;

    private TimerTask refreshTask = null;

    public Vector searchResults2 = new Vector();

    public boolean connected2 = false;
    private boolean busy2 = false;

    public boolean online = false;

    private short fontHeight;

    private Vector friendsList = null;

    private Vector alertCounts = null;
    public short screenState = 0;
    private short scrollOffset = 0;
    private short maxIndex = 0;

    private ScrollingBanner header = null;
    private Dialog dialog = null;

    private Vector friendList;
    public Vector contactRoles;

    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastIndex = -1;

    private short firstVisible = 0;
    private short lastVisible = 0;
    /**
     * Order and length matter. The logout branches restore labels by offset from the end, so with
     * these 14 entries length-8, length-7 and length-6 are indices 6, 7 and 8: Login MSN, Login
     * Yahoo and Login GTalk.
     */
    public String[] menuLabels = {"Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos", "Login MSN",
            "Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings",
            "Login Facebook"};
    private short menuIndex = 0;
    private short menuScroll = 0;
    public Vector items = new Vector();
    private int accountType = 0;
    public short hideOffline = 0;
    public InputField usernameField = null;
    public InputField passwordField = null;
    public InputField btnItem1 = null;
    public InputField ageField = null;
    public InputField btnItem3 = null;
    public InputField btnItem4 = null;

    private String helpTitle;
    private String aboutText;
    private String footerText;
    private String emptyText;
    private String currentPageText;
    private String lastPageText;
    private String[] buttonLabels;

   
    /**
     * Dispatches on the label text at menuIndex, not on its position. A branch runs only while
     * menuLabels holds exactly that text, so renaming a label without changing its branch disables
     * the action. When no branch matches, nothing happens.
     */
    private void onMenuSelect() {
        // Checked before any menu label, so while the target request is inverted its current label
        // is opened on the platform and the menu selection is ignored. A failed platform request
        // is swallowed.
        if(targetRequest.isInverted()) {
            try {
                midlet.platformRequest(targetRequest.getCurrentLabel());
            } catch(Exception e) {}
        }
        else if(menuLabels[menuIndex].equals("Invite Friends")) {
            
            // The state is set before the form is shown, so the canvas knows it is in the invite
            // flow when it regains the display.
            screenState = 7;
            midlet.formHandle.prepare();
            midlet.display.setCurrent(midlet.formHandle);
        } 
        else if(menuLabels[menuIndex].equals("Snap, Tag & Load")) {
            new Thread(new RefreshBrowserTask(this)).start();
            
        } 
        
        else if(menuLabels[menuIndex].equals("Photos")) {
            try {
                String targetUrl = "http://m.chatapp.example/photo.php?ORIGIN=CHATAPP&session_id=";
                
                AuthController itemURLAuth = new AuthController(targetUrl, this, midlet);
                itemURLAuth.authenticate("PHOTO_VIEW");
               
            } 
            catch(Exception e) {
                showPhotoError();
            }
        }
        else if(menuLabels[menuIndex].equals("Videos")) {
            try {
                String targetUrl = "http://m.chatapp.example/video.php?ORIGIN=CHATAPP&session_id=";
                
                AuthController itemURLAuth = new AuthController(targetUrl, this, midlet);
                itemURLAuth.authenticate("VIDEO_VIEW");
       
            } 
            catch(Exception e) {
                showVideoError();
            }
        }
        
        
        else if(menuLabels[menuIndex].equals("Chat Room")) {
            
            showConnecting();
           setScreen(Assets.backgroundImage, (short)21, (short)-1, (short)2);
            
            ConnectionHandler.joinChatRoom(Assets.chatRoomId);
        } else if(menuLabels[menuIndex].equals("Settings")) {
            // Takes a copy of the shared selection at entry. The visible window is reset so the
            // settings list opens at its top.
            accountType = Assets.selectedIndex;
            firstVisible = 0;
            lastVisible = 0;
           setScreen(Assets.backgroundImage, (short)17, (short)8, (short)2);
        } else if(menuLabels[menuIndex].equals("Login MSN")) {
            // Each login is gated by its own Assets flag: menuOpen for MSN, connecting for Yahoo
            // and reconnecting for GTalk. When the flag is false, only the maintenance message is
            // shown.
            if (Assets.menuOpen) {
                screenState = (byte)0;
                scrollOffset = (short)0;
                maxIndex = (short)(2);

                int lineHeight = (int)Assets.lineHeight;
                // Places the password field below the username field. For example, lineHeight 16
                // gives 160 + 24 + 14 = 198.
                int vertOffset = 160 + lineHeight*3/2 + 14;

                // The fields are created once and reused by all three logins. Their positions come
                // from the lineHeight at first creation.
                if (usernameField == null) {
                    usernameField = new InputField(60, 160, 120, lineHeight);
                }
                if (passwordField == null) {
                    passwordField = new InputField(60, vertOffset, 120,
                            lineHeight);
                    passwordField.setMasked(true);
                }
                
                // restore the last two saved records as user name and password
                try {
                    RecordStore rs = RecordStore.openRecordStore("loginmsn", true);
                    // Record IDs start at 1, so the two newest records are read. With 2 records
                    // that is IDs 1 and 2; with 4 records, IDs 3 and 4. The second-to-last record
                    // is the user name and the last is the password.
                    int recordCount = rs.getNumRecords();
                    String storedUser = new String(rs.getRecord(recordCount - 1));
                    String storedPass = new String(rs.getRecord(recordCount));
                    usernameField.setText(storedUser);
                    passwordField.setText(storedPass);
                    rs.closeRecordStore();
                } catch(RecordStoreException rse) {
                    usernameField.setText("");
                    passwordField.setText("");
                }

                if (Assets.loginButton == null)
                    Assets.loadLoginButton();
                // Centers the button on a 240-pixel-wide layout. An 80-pixel button gives x = 80.
                final int btnX = (240 - Assets.loginButton.getWidth()) / 2;
                final int btnY = passwordField.getY() + 3*lineHeight/2;
                Assets.loginButton.setX(btnX);
                Assets.loginButton.setY(btnY);

                    // Focus always starts on the user name, with the password field and the button
                    // unfocused.
                    usernameField.setSelected(true);
                    passwordField.setSelected(false);

                Assets.loginButton.setFocused(false);

               setScreen(Assets.backgroundImage, (short)14, (short)10, (short)1);
            }
            else {
                midlet.errorMessage("Sorry, we could not sign you in to the MSN service. We\u2019re currently undergoing maintenance for this service. Please check back in a few days.",
                                    (short)12);
            }
        }
        else if(menuLabels[menuIndex].equals("Logout MSN")) {
            if (Assets.menuOpen) {
                ConnectionHandler.logout(Assets.statusMessage);
                // Puts back the login label at the fixed MSN slot before the menu tab is rebuilt,
                // so the next selection offers login again.
                menuLabels[menuLabels.length - 8] = "Login MSN";
                showMenuTab();
               setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
                updateContactList();
            }
        }
        else if(menuLabels[menuIndex].equals("Login GTalk")) {
            if (Assets.reconnecting) {
                screenState = (byte)0;
                scrollOffset = (short)0;
                maxIndex = (short)(2);

                int lineHeight = (int)Assets.lineHeight;
                int vertOffset = 160 + lineHeight*3/2 + 14;

                if (usernameField == null) {
                    usernameField = new InputField(60, 160, 120, lineHeight);
                }
                if (passwordField == null) {
                    passwordField = new InputField(60, vertOffset, 120,
                            lineHeight);
                    passwordField.setMasked(true);
                }

                // restore the last two saved records as user name and password
                try {
                    RecordStore rs = RecordStore.openRecordStore("logingmail", true);
                    int recordCount = rs.getNumRecords();
                    String storedUser = new String(rs.getRecord(recordCount - 1));
                    String storedPass = new String(rs.getRecord(recordCount));
                    usernameField.setText(storedUser);
                    passwordField.setText(storedPass);
                    rs.closeRecordStore();
                } catch(RecordStoreException rse) {
                    usernameField.setText("");
                    passwordField.setText("");
                }

                if (Assets.loginButton == null)
                    Assets.loadLoginButton();
                final int btnX = (240 - Assets.loginButton.getWidth()) / 2;
                final int btnY = passwordField.getY() + 3*lineHeight/2;
                Assets.loginButton.setX(btnX);
                Assets.loginButton.setY(btnY);

                    usernameField.setSelected(true);
                    passwordField.setSelected(false);

                Assets.loginButton.setFocused(false);
                
               setScreen(Assets.backgroundImage, (short)72, (short)10, (short)1);
            }
            else {
                midlet.errorMessage("Sorry, we could not sign you in to the GTalk service. We\u2019re currently undergoing maintenance for this service. Please check back in a few days.",
                                    (short)12);
            }
        }
        else if(menuLabels[menuIndex].equals("Logout GTalk")) {
            if (Assets.reconnecting) {
                ConnectionHandler.logout(Assets.infoMessage);
                // Same restore for GTalk at index 8.
                menuLabels[menuLabels.length - 6] = "Login GTalk";
                showMenuTab();
               setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
                updateContactList();
            }
        } 
        else if(menuLabels[menuIndex].equals("Login Yahoo")) {
            if (Assets.connecting) {
                screenState = (byte)0;
                scrollOffset = (short)0;
                maxIndex = (short)(2);

                int lineHeight = (int)Assets.lineHeight;
                int vertOffset = 160 + lineHeight*3/2 + 14;

                if (usernameField == null) {
                    usernameField = new InputField(60, 160, 120, lineHeight);
                }
                if (passwordField == null) {
                    passwordField = new InputField(60, vertOffset, 120,
                            lineHeight);
                    passwordField.setMasked(true);
                }

                // restore the last two saved records as user name and password
                try {
                    RecordStore rs = RecordStore.openRecordStore("loginyahoo", true);
                    int recordCount = rs.getNumRecords();
                    String storedUser = new String(rs.getRecord(recordCount - 1));
                    String storedPass = new String(rs.getRecord(recordCount));
                    usernameField.setText(storedUser);
                    passwordField.setText(storedPass);
                    rs.closeRecordStore();
                } catch(RecordStoreException rse) {
                    usernameField.setText("");
                    passwordField.setText("");
                }

                if (Assets.loginButton == null)
                    Assets.loadLoginButton();
                final int btnX = (240 - Assets.loginButton.getWidth()) / 2;
                final int btnY = passwordField.getY() + 3*lineHeight/2;
                Assets.loginButton.setX(btnX);
                Assets.loginButton.setY(btnY);

                    usernameField.setSelected(true);
                    passwordField.setSelected(false);

                Assets.loginButton.setFocused(false);

               setScreen(Assets.backgroundImage, (short)31, (short)10, (short)1);
            }
            else {
                midlet.errorMessage("Sorry, we could not sign you in to the Yahoo chat service. We\u2019re currently undergoing maintenance for this service. Please check back in a few days.",
                                    (short)12);
            }
        }
        else if(menuLabels[menuIndex].equals("Logout Yahoo")) {
            if (Assets.connecting) {
                ConnectionHandler.logout(Assets.errorMessage);
                // Same restore for Yahoo at index 7.
                menuLabels[menuLabels.length - 7] = "Login Yahoo";
                showMenuTab();
               setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
                updateContactList();
            }
        }
        else if(menuLabels[menuIndex].equals("Add Blog"))                                         
        {
            // no action for this entry
        }
        else if(menuLabels[menuIndex].equals("Update")) {
            try {
                String blogUrl = "http://m.chatapp.example";

                midlet.platformRequest(blogUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            // The application exits even when the URL could not be opened.
            midlet.exit();
        }
        else if(menuLabels[menuIndex].equals("Pending Frens")) {
            // The connecting screen is set before the request thread starts, so it is already
            // showing while the request runs.
            showConnecting();
            setScreen(Assets.backgroundImage, (short)36, (short)-1, (short)2);
            String nickname = loadLoginName();

            String encodedNick = UrlEncoder.encode(nickname);
            String encodeFlag = "0";

            // ENC or USER_NICK_ENC becomes 1 only for a nickname with non-ASCII characters, and
            // then the nickname goes through decodeUtf8Safe before URL encoding. Pure ASCII names
            // are sent with flag 0.
            if (StringUtils.containsNonAscii(nickname)) {
                encodeFlag = "1";
                encodedNick = UrlEncoder.encode(StringUtils.decodeUtf8Safe(nickname));
            }

            String origin = "CHATAPP";
            String url = "http://api.chatapp.example:8080/api/im/get_buddy_request.php";
            String currPkt = "1";

            StringBuffer loadPendingReq = new StringBuffer();
            loadPendingReq.append("CURRENT_PACKET=" + currPkt);
            loadPendingReq.append("&USER_NICKNAME=" + encodedNick);
            loadPendingReq.append("&USER_NICK_ENC=" + encodeFlag);
            loadPendingReq.append("&ORIGIN=" + origin);
            loadPendingReq.append("&APP=IM");
            String url1 = url;
            HttpRequest pendingRequest = new HttpRequest(url1);
            pendingRequest.setBody(loadPendingReq);
            // The network call runs on its own thread, so the UI thread is not blocked while it
            // waits. CURRENT_PACKET 1 asks for the first page.
            new Thread(new ApplyIdRunnable(this, pendingRequest)).start();
        } 
            else if(menuLabels[menuIndex].equals("Image/Video upload")) {
            try {
                new Thread(new BrowseRemoteFilesTask(this)).start();
            } 
            catch(Exception e) {
                showUploadError();
            }
        }
        else if(menuLabels[menuIndex].equals("Video upload")) {
            new Thread(new BrowseLocalFilesTask(this)).start();
        }
        else if ( menuLabels[menuIndex].equals("Profile") ) {
            
            setScreen(Assets.backgroundImage, (short)45, (short)11, (short)1);
            
        } else if(menuLabels[menuIndex].equals("Search")) {
            
            layoutMenu();
           setScreen(Assets.backgroundImage, (short)48, (short)10, (short)1); 

        } else if(menuLabels[menuIndex].equals("Matches")) {
            
            layoutForm();
            setScreen(Assets.backgroundImage, (short)63, (short)10, (short)1);

        } else if(menuLabels[menuIndex].equals("Topup credit")) {
            try {
                String targetUrl = "http://m.chatapp.example/purchase_credit.php?ORIGIN=CHATAPP&session_id=";
                
                AuthController itemURLAuth = new AuthController(targetUrl, this, midlet);
                itemURLAuth.authenticate("TOP_UP");
       
            } 
            catch(Exception e) {
                showTopupError();
            }
        }
    } 
    
    /**
     * ensureDialog comes first so the dialog exists before its message is set.
     */
    private void confirmLogout() {
        ensureDialog();
        dialog.setMessage("Are you sure you want to logout?");
        setScreen(Assets.backgroundImage, (short)19, (short)8, (short)2);
    }

   
    /**
     * All five error helpers reset scrolling and show the same screen. Callers differ only in
     * which failure they report.
     */
    private void showLoadError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }
    private void showUploadError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }
    private void showPhotoError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }
    private void showVideoError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }
    
    private void showTopupError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }

    private void returnToHome() {
        showMenuTab();
       setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
    }


    private void showSearchForm2() {
        resetListCursor();
        setScreen(Assets.backgroundImage, (short)50, (short)9, (short)1);
        }

    /**
     * Only a focused Popular or Nearby button sends a request. With neither focused, nothing is
     * sent and the screen is unchanged.
     */
    private void requestMatches() {
        if(Assets.popularButton.isFocused() == true) {
            String pkt = "1";
            showConnecting();
            setScreen(Assets.backgroundImage, (short)64, (short)-1, (short)2);
            requestMatchList("POPULAR", pkt);
        } else if(Assets.nearbyButton.isFocused() == true) {
            String pkt = "1";
            showConnecting();
            setScreen(Assets.backgroundImage, (short)64, (short)-1, (short)2);
            requestMatchList("NEARBY", pkt);
        }
    }

    /**
     * matches is sent as MATCHES and passed on to the response runnable, which lets the reply be
     * tied to Popular or Nearby. pkt selects the page.
     */
    private void requestMatchList(String matches, String pkt) {
        String nickname = loadLoginName();

        String encodedNick = UrlEncoder.encode(nickname);
        String encodeFlag = "0";

        if (StringUtils.containsNonAscii(nickname)) {
            encodeFlag = "1";
            encodedNick = UrlEncoder.encode(StringUtils.decodeUtf8Safe(nickname));
        }

        String origin = "CHATAPP";
        String url = "http://api.chatapp.example:8080/api/im/match_list.php";
        String currPkt = pkt;

        StringBuffer loadMatches = new StringBuffer();
        loadMatches.append("NICKNAME=" + encodedNick);
        loadMatches.append("&CURRENT_PACKET=" + currPkt);
        loadMatches.append("&MATCHES=" + matches);
        loadMatches.append("&ENC=" + encodeFlag);
        loadMatches.append("&ORIGIN=" + origin);
        loadMatches.append("&APP=IM");
        String url1 = url;
        HttpRequest matchesRequest = new HttpRequest(url1);
        matchesRequest.setBody(loadMatches);
        new Thread(new SendTextRunnable(this, matchesRequest, matches)).start();
    }

    /**
     * Here matches is the reply text and pkt carries the match type. For a reply starting with
     * 400, element 1 is compared against element 2 to size the label list. Elements 3 and 4 are
     * the page texts, and labels start at element 5. A reply that matches none of the known
     * prefixes is ignored.
     */
    public final void handleMatchResponse(String matches, String pkt) {
        String firsthalf;
        try {
            if (matches.startsWith("400")) {
                // Parse
                Vector vector = StringUtils.split(matches, "[$%^]");

                // A reply that cannot be split leaves every field untouched.
                if (vector == null)
                    return;
                firsthalf = ((String) vector.elementAt(1)).trim();
                String secondhalf = (String) vector.elementAt(2);
                currentPageText = (String) vector.elementAt(3);
                lastPageText = (String) vector.elementAt(4);
                if(firsthalf.equals("0"))
                    midlet.errorMessage("Sorry, no matches available. Please try again.",(short)23);
                else if(!firsthalf.equals("0")) {
                    // Takes the smaller of the two counts when element 1 is not below element 2.
                    // For example, 12 and 10 read 10 labels from elements 5 to 14. When element 1
                    // is the smaller, buttonLabels keeps its previous contents.
                    if(Integer.parseInt(firsthalf) > Integer.parseInt(secondhalf)) {
                        buttonLabels = new String[Integer.parseInt(secondhalf)];
                        for(int i = 0; i < buttonLabels.length; i++) {
                            buttonLabels[i] = (String)vector.elementAt(i+5);
                        }
                    } else if(Integer.parseInt(firsthalf) == Integer.parseInt(secondhalf)) {
                        buttonLabels = new String[Integer.parseInt(firsthalf)];
                        for(int i = 0; i < buttonLabels.length; i++) {
                            buttonLabels[i] = (String)vector.elementAt(i+5);
                        }
                    }
                    if(pkt.equals("POPULAR")) {
                        Assets.matchesLabel = "Popular Matches";
                    } else if(pkt.equals("NEARBY")) {
                        Assets.matchesLabel = "Nearby Matches";
                    } 
                // Reached only when the count in element 1 is not 0. The title is set from the
                // match type before the list screen opens.
                resetChatCursor();
                setScreen(Assets.backgroundImage, (short)65, (short)9, (short)1);
                }
            } else if (matches.startsWith("401")) {
                midlet.errorMessage("There are no users available for chat at the moment. Try again in a few minutes.",(short)23);
            
            }
            else if (matches.startsWith("402")) {
                midlet.errorMessage("Sorry, no matches available.",(short)23);
            
            }

            else if ((matches.startsWith("102")) || (matches.startsWith("251")) ) {
                midlet.errorMessage("Ohoh! The ChatApp server is a little busy. Please try again.",(short)23);
            }

            else if (matches.startsWith("Please check your")) {
                midlet.errorMessage(matches,(short)23);
                }
             else if (matches.startsWith("You have chosen")) {
                midlet.errorMessage(matches,(short)23);
                }

        }   catch(Exception ex) {
            // Any parse or index failure in the reply returns to the Matches form instead of
            // propagating.
            layoutForm();
            setScreen(Assets.backgroundImage, (short)63, (short)10, (short)1);
                    }
                    }

    /**
     * While one of the four fields is selected, this only opens its picker in mode 0 to 3. A
     * search is sent only when the search button holds focus.
     */
    private void submitSearch() {
        SearchForm searchForm = new SearchForm(midlet);

        if (btnItem1.isSelected()) {
            searchForm.setMode(0);
        } else if (ageField.isSelected()) {
            searchForm.setMode(1);
        } else if (btnItem3.isSelected()) {
            searchForm.setMode(2);
        } else if (btnItem4.isSelected()) {
            searchForm.setMode(3);
        } else if (Assets.searchButton.isFocused()) {
            // Fields are checked in form order, and only the first empty one is reported.
            String str1 = btnItem1.getText();
            if(str1.equals("")) {
                // State is saved before the error screen, so the form can come back with its
                // entries.
                saveState();
                midlet.errorMessage("Please select value for interested in.",(short)16);
            } else {
                String str2 = ageField.getText();
                if(str2.equals("")) {
                    saveState();
                    midlet.errorMessage("Please select value for age.",(short)16);
                } else {
                    String str3 = btnItem3.getText();
                    if(str3.equals("")) {
                        saveState();
                        midlet.errorMessage("Please select value for looking for.",(short)16);
                    } else {
                        String str4 = btnItem4.getText();
                        if(str4.equals("")) {
                            saveState();
                            midlet.errorMessage("Please select value for status.",(short)16);
                        } else {
                            // The codes are stored in instance fields. Text that matches none of
                            // these options leaves the code from the previous search in place.
                            // "Please Select" maps to 0.
                            if(str1.equals("Please Select")) {
                                helpTitle = "0";
                            } else if(str1.equals("Girls & Guys")) {
                                helpTitle = "All";
                            } else if(str1.equals("Girls")) {
                                helpTitle = "F";
                            } else if(str1.equals("Guys")) {
                                helpTitle = "M";
                            }

                            if(str2.equals("Please Select")) {
                                aboutText = "0";
                            } else if(str2.equals("All Ages")) {
                                aboutText = "1";
                            } else if(str2.equals("18 - 22")) {
                                aboutText = "2";
                            } else if(str2.equals("23 - 26")) {
                                aboutText = "3";
                            } else if(str2.equals("26 & Above")) {
                                aboutText = "4";
                            }

                            if(str3.equals("Please Select")) {
                                footerText = "0";
                            } else if(str3.equals("Friendship")) {
                                footerText = "1";
                            } else if(str3.equals("Casual Dating")) {
                                footerText = "2";
                            } else if(str3.equals("Relationship")) {
                                footerText = "3";
                            } else if(str3.equals("Marriage")) {
                                footerText = "4";
                            }

                            // Status has no "Please Select" option, so only All (0) and Online (1)
                            // change its code.
                            if(str4.equals("All")) {
                                emptyText = "0";
                            } else if(str4.equals("Online")) {
                                emptyText = "1";
                            }

                            String pkt = "1";
                            showConnecting();
                            setScreen(Assets.backgroundImage, (short)49, (short)-1, (short)2);
                            // The packet number is the fourth argument, between the looking-for
                            // code and the status code.
                            sendSearch(helpTitle, aboutText, footerText, pkt, emptyText);
                        }
                    }
                }
            }
        }
    }
}
