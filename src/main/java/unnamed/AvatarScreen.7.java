package unnamed;

import com.tallerex.chat.AppData;
import com.tallerex.chat.ChatMidlet;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class AvatarScreen extends GameCanvas implements Runnable {

    public ChatMidlet midlet;
    private Image backImage = null;
    private Image backgroundImage = null;
    public boolean needsRedraw = true;
    private boolean paused;
    private boolean paused2 = false;
    private boolean visible = true;
    public boolean connected = false;
    public boolean connected2 = false;
    private TimerTask refreshTask = null;
    public Vector items = new Vector();
    private byte mode = 0;
    public boolean busy = false;
    private boolean dirty = false;
    private boolean updating = false;
    private boolean visible2 = true;
    private boolean busy2 = false;
    public boolean online = false;
    public short screenState = 0;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    private short rowCount;
    private short bottomEdge;
    private MessageList menu;
    private short recentCount;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastIndex = -1;
    private short menuIndex = 0;
    private short menuScroll = 0;
    private short selectedIndex = 0;
    private short dragDelta = 0;
    private short chatCursor = 0;
    private short chatScroll = 0;
    private short cursorPos = 0;
    private short anchorPos = 0;
    private short cursorMax = 0;
    private static int commandLeft = KeyCodes.COMMAND_LEFT;
    private static int backKey = KeyCodes.COMMAND_RIGHT;
    public InputField usernameField = null;
    public InputField passwordField = null;
    public InputField btnItem1 = null;
    public InputField ageField = null;
    public InputField btnItem3 = null;
    public InputField btnItem4 = null;
    private int firstHelpLine = 0;
    private int helpSelected = -1;
    private int helpLineCount = 0;
    private String[] searchResults;
    private String lastError;
    private String[] buttonLabels;
    private String photoUrl;

    private void onKeyEvent(int keyCode, int gameAction) {
        refreshStatus();
        // the left soft key acts like the fire key
        if (keyCode == commandLeft) gameAction = FIRE;
        else if (keyCode == backKey) {
            confirmPending();
            return;
        }
        if (keyCode != 50 && gameAction == UP) {
            if (cursorPos > 0) cursorPos--;
            if (anchorPos > 0) anchorPos--;
            AppData.listSelection = cursorPos;
            setScreen(AppData.screenImage, (short) 43, (short) 8, (short) 2);
        } else if (keyCode != 56 && gameAction == DOWN) {
            if (cursorPos < cursorMax) cursorPos++;
            if (anchorPos < AppData.tabHeightA - 1 && anchorPos < cursorMax) anchorPos++;
            AppData.listSelection = cursorPos;
            setScreen(AppData.screenImage, (short) 43, (short) 8, (short) 2);
        } else if (keyCode != 53 && gameAction == FIRE) {
            showHomeScreen();
        }
    }

    private void onSelectOptionOne(int keyCode) {
        if (keyCode == backKey) setScreen(AppData.screenImage, (short) 51, (short) 11, (short) 1);
    }

    private void onSelectOptionTwo(int keyCode) {
        if (keyCode == backKey) {
            resetListCursor();
            setScreen(AppData.screenImage, (short) 50, (short) 9, (short) 1);
        }
    }

    private void onSelectOptionThree(int keyCode) {
        if (keyCode == backKey) setScreen(AppData.screenImage, (short) 66, (short) 11, (short) 1);
    }

    private void onSelectOptionFour(int keyCode) {
        if (keyCode == backKey) {
            resetChatCursor();
            setScreen(AppData.screenImage, (short) 65, (short) 9, (short) 1);
        }
    }

    private void onKeyAction(int keyCode, int gameAction) {
        String url;
        if (keyCode == backKey) {
            showPhotoError();
            return;
        }
        if (keyCode == commandLeft) {
            url = readRecordStore("profilePicURL");
            if (url.equals("not available")) {
                saveState();
                midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 20);
                return;
            }
            showConnecting();
            setScreen(AppData.screenImage, (short) 56, (short) -1, (short) 2);
            HttpRequest request = new HttpRequest();
            new Thread(new ProfilePicTask(this, request, url)).start();
            return;
        }
        if (gameAction == UP) {
            if (keyCode != 50 && firstHelpLine > 0) {
                firstHelpLine--;
            }
        } else if (keyCode != 56 && gameAction == DOWN && firstHelpLine < helpSelected - helpLineCount) {
            firstHelpLine++;
        }
        needsRedraw = true;
    }

    private void onSelectViewPhoto(int keyCode) {
        if (keyCode == backKey) {
            showSearchForm2();
            return;
        }
        if (keyCode == commandLeft) {
            showConnecting();
            setScreen(AppData.screenImage, (short) 60, (short) -1, (short) 2);
            String nickname = lastError;
            String nickEnc = UrlEncoder.encode(nickname);
            String origin = "FRIENDCHAT";
            String screenSize = "240X320";
            String endpoint = "http://api.chatservice.example:8080/api/im/member_photo.php";
            String nickEncFlag = "0";
            if (StringUtils.containsNonAscii(nickname)) {
                nickEncFlag = "1";
                nickEnc = UrlEncoder.encode(StringUtils.decodeUtf8Safe(nickname));
            }
            StringBuffer body;
            (body = new StringBuffer()).append("NICKNAME=" + nickEnc);
            body.append("&ENC=" + nickEncFlag);
            body.append("&ORIGIN=" + origin);
            body.append("&SCREEN_SIZE=" + screenSize);
            body.append("&APP=IM");
            HttpRequest request = new HttpRequest(endpoint);
            request.setBody(body);
            new Thread(new MemberPhotoTask(this, request)).start();
            return;
        }
        needsRedraw = true;
    }

    private void onSelectSendPhoto(int keyCode) {
        if (keyCode == backKey) {
            resetChatCursor();
            setScreen(AppData.screenImage, (short) 65, (short) 9, (short) 1);
            return;
        }
        if (keyCode == commandLeft) {
            showConnecting();
            setScreen(AppData.screenImage, (short) 69, (short) -1, (short) 2);
            String nickname = photoUrl;
            String nickEnc = UrlEncoder.encode(nickname);
            String origin = "FRIENDCHAT";
            String screenSize = "240X320";
            String endpoint = "http://api.chatservice.example:8080/api/im/member_photo.php";
            String nickEncFlag = "0";
            if (StringUtils.containsNonAscii(nickname)) {
                nickEncFlag = "1";
                nickEnc = UrlEncoder.encode(StringUtils.decodeUtf8Safe(nickname));
            }
            StringBuffer body;
            (body = new StringBuffer()).append("NICKNAME=" + nickEnc);
            body.append("&ENC=" + nickEncFlag);
            body.append("&ORIGIN=" + origin);
            body.append("&SCREEN_SIZE=" + screenSize);
            body.append("&APP=IM");
            HttpRequest request = new HttpRequest(endpoint);
            request.setBody(body);
            new Thread(new MatchPhotoTask(this, request)).start();
            return;
        }
        needsRedraw = true;
    }

    private void onKeyCycleOption(int keyCode, int gameAction) {
        if (keyCode == backKey) {
            showVideoError();
            return;
        }
        if (keyCode == commandLeft) gameAction = FIRE;
        if (keyCode != 50 && gameAction == UP) {
            if (scrollOffset > 0) scrollOffset--;
            if (scrollOffset == 0) {
                AppData.popularButton.setFocused(true);
                AppData.nearbyButton.setFocused(false);
            } else if (scrollOffset == 1) {
                AppData.popularButton.setFocused(false);
                AppData.nearbyButton.setFocused(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != 56 && gameAction == DOWN) {
            if (scrollOffset < maxIndex) scrollOffset++;
            if (scrollOffset == 0) {
                AppData.popularButton.setFocused(true);
                AppData.nearbyButton.setFocused(false);
            } else if (scrollOffset == 1) {
                AppData.popularButton.setFocused(false);
                AppData.nearbyButton.setFocused(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != 53 && gameAction == FIRE) {
            requestMatches();
            return;
        }
        if (keyCode != 54 && gameAction == RIGHT) return;
        if (keyCode != 52 && gameAction == LEFT) return;
    }

    private void onKeyCycleTab(int keyCode, int gameAction) {
        refreshStatus();
        if (keyCode == backKey) {
            showTopupError();
            return;
        }
        if (keyCode == commandLeft) gameAction = FIRE;
        if (keyCode != 50 && gameAction == UP) {
            if (scrollOffset > 0) scrollOffset--;
            if (scrollOffset == 0) {
                btnItem1.setSelected(true);
                ageField.setSelected(false);
                btnItem3.setSelected(false);
                btnItem4.setSelected(false);
                AppData.searchButton.setFocused(false);
            } else if (scrollOffset == 1) {
                btnItem1.setSelected(false);
                ageField.setSelected(true);
                btnItem3.setSelected(false);
                btnItem4.setSelected(false);
                AppData.searchButton.setFocused(false);
            } else if (scrollOffset == 2) {
                btnItem1.setSelected(false);
                ageField.setSelected(false);
                btnItem3.setSelected(true);
                btnItem4.setSelected(false);
                AppData.searchButton.setFocused(false);
            } else if (scrollOffset == 3) {
                btnItem1.setSelected(false);
                ageField.setSelected(false);
                btnItem3.setSelected(false);
                btnItem4.setSelected(true);
                AppData.searchButton.setFocused(false);
            } else if (scrollOffset == 4) {
                btnItem1.setSelected(false);
                ageField.setSelected(false);
                btnItem3.setSelected(false);
                btnItem4.setSelected(false);
                AppData.searchButton.setFocused(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != 56 && gameAction == DOWN) {
            if (scrollOffset < maxIndex) scrollOffset++;
            if (scrollOffset == 0) {
                btnItem1.setSelected(true);
                ageField.setSelected(false);
                btnItem3.setSelected(false);
                btnItem4.setSelected(false);
                AppData.searchButton.setFocused(false);
            } else if (scrollOffset == 1) {
                btnItem1.setSelected(false);
                ageField.setSelected(true);
                btnItem3.setSelected(false);
                btnItem4.setSelected(false);
                AppData.searchButton.setFocused(false);
            } else if (scrollOffset == 2) {
                btnItem1.setSelected(false);
                ageField.setSelected(false);
                btnItem3.setSelected(true);
                btnItem4.setSelected(false);
                AppData.searchButton.setFocused(false);
            } else if (scrollOffset == 3) {
                btnItem1.setSelected(false);
                ageField.setSelected(false);
                btnItem3.setSelected(false);
                btnItem4.setSelected(true);
                AppData.searchButton.setFocused(false);
            } else if (scrollOffset == 4) {
                btnItem1.setSelected(false);
                ageField.setSelected(false);
                btnItem3.setSelected(false);
                btnItem4.setSelected(false);
                AppData.searchButton.setFocused(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != 53 && gameAction == FIRE) {
            submitSearch();
            return;
        }
        if (keyCode != 54 && gameAction == RIGHT) return;
        if (keyCode != 52 && gameAction == LEFT) return;
        SearchForm search = new SearchForm(midlet);
        if (btnItem1.isSelected()) {
            search.setMode(0);
        } else if (ageField.isSelected()) {
            search.setMode(1);
        } else if (btnItem3.isSelected()) {
            search.setMode(2);
        } else if (btnItem4.isSelected()) {
            search.setMode(3);
        }
    }

    private void requestProfile(String url) {
        HttpRequest request = new HttpRequest();
        LoadAvatarRunnable task = new LoadAvatarRunnable(this, request, url);
        new Thread(task).start();
    }

    private void addFriend(String nickname, short requestCode) {
        StringBuffer body;
        String nickEnc = UrlEncoder.encode(nickname);
        String loginName = loadLoginName();
        String userNick = UrlEncoder.encode(loginName);
        String cmdName = "FRIENDCHAT";
        String endpoint = "http://api.chatservice.example:8080/api/im/add_friend.php?";
        String userNickEnc = "0";
        if (StringUtils.containsNonAscii(loginName)) {
            userNickEnc = "1";
            userNick = UrlEncoder.encode(StringUtils.decodeUtf8Safe(loginName));
        }
        String friendNickEnc = "0";
        if (StringUtils.containsNonAscii(nickname)) {
            friendNickEnc = "1";
            nickEnc = UrlEncoder.encode(StringUtils.decodeUtf8Safe(nickname));
        }
        (body = new StringBuffer()).append("USER_NICKNAME=" + userNick);
        body.append("&USER_NICK_ENC=" + userNickEnc);
        body.append("&FRIEND_NICKNAME=" + nickEnc);
        body.append("&FRIEND_NICK_ENC =" + friendNickEnc);
        body.append("&ORIGIN=" + cmdName);
        body.append("&APP=IM");
        HttpRequest request = new HttpRequest(endpoint);
        request.setBody(body);
        UpdateTask task = new UpdateTask(this, request, requestCode);
        new Thread(task).start();
    }

    private void onKeyNavigateMenu(int keyCode, int gameAction) {
        AppData.paddingB = (short) getMaxVisibleItems();
        if (keyCode == commandLeft) gameAction = FIRE;
        else if (keyCode == backKey) {
            layoutForm();
            setScreen(AppData.screenImage, (short) 63, (short) 10, (short) 1);
            return;
        }
        if (keyCode != 50 && gameAction == UP) {
            if (chatScroll > 0) chatScroll--;
            if (chatCursor > 0) chatCursor--;
        } else if (keyCode != 56 && gameAction == DOWN) {
            if (chatScroll < AppData.paddingB && chatScroll < buttonLabels.length - 1) chatScroll++;
            if (chatCursor < buttonLabels.length - 1) chatCursor++;
        } else if (keyCode != 53 && gameAction == FIRE) {
            menu.clear();
            menu.addItem("Next");
            menu.addItem("View Profile");
            menu.addItem("View Pic");
            menu.addItem("Add Friend");
            setScreen(backgroundImage, (short) -6, (short) -1, (short) -1);
            return;
        }
        needsRedraw = true;
    }

    private void onKeyNavigateGrid(int keyCode, int gameAction) {
        AppData.paddingA = (short) getMaxVisibleRows();
        if (keyCode == commandLeft) gameAction = FIRE;
        else if (keyCode == backKey) {
            layoutMenu();
            setScreen(AppData.screenImage, (short) 48, (short) 10, (short) 1);
            return;
        }
        if (keyCode != 50 && gameAction == UP) {
            if (dragDelta > 0) dragDelta--;
            if (selectedIndex > 0) selectedIndex--;
        } else if (keyCode != 56 && gameAction == DOWN) {
            if (dragDelta < AppData.paddingA && dragDelta < searchResults.length - 1) dragDelta++;
            if (selectedIndex < searchResults.length - 1) selectedIndex++;
        } else if (keyCode != 53 && gameAction == FIRE) {
            menu.clear();
            menu.addItem("Next");
            menu.addItem("View Profile");
            menu.addItem("View Pic");
            menu.addItem("Add Friend");
            setScreen(backgroundImage, (short) -5, (short) -1, (short) -1);
            return;
        }
        needsRedraw = true;
    }

    private void onSelectBack(int keyCode) {
        refreshStatus();
        if (keyCode == backKey) showContacts();
    }

    private void onSelectView(int keyCode) {
        if (keyCode == backKey) showSearchForm();
    }

    private void onSelectEdit(int keyCode) {
        if (keyCode == backKey) showProfileForm();
    }

    private void onSelectSave(int keyCode) {
        if (keyCode == backKey) showSettingsForm();
    }

    private void onSelectMatches(int keyCode) {
        if (keyCode == backKey) {
            resetListCursor();
            setScreen(AppData.screenImage, (short) 50, (short) 9, (short) 1);
        }
    }

    private void onSelectFriend(int keyCode) {
        if (keyCode == backKey) showInviteForm();
    }

    private void onSelectChat(int keyCode) {
        refreshStatus();
        if (keyCode == backKey) showPendingFrens();
    }

    private void onSelectProfile(int keyCode) {
        if (keyCode == backKey) {
            resetChatCursor();
            setScreen(AppData.screenImage, (short) 65, (short) 9, (short) 1);
        }
    }

    private void onSelectPhoto(int keyCode) {
        if (keyCode == backKey) showUploadForm();
    }

    private void onSelectSettings(int keyCode) {
        refreshStatus();
        if (keyCode == backKey) showTopupForm();
    }

    private void onSelectHelp(int keyCode) {
        if (keyCode == backKey) {
            resetChatCursor();
            setScreen(AppData.screenImage, (short) 65, (short) 9, (short) 1);
        }
    }

    private void onSelectFilter(int keyCode) {
        if (keyCode == backKey) {
            if (AppData.popularMatchesLabel.equals("Popular Matches") || AppData.popularMatchesLabel.equals("Nearby Matches")) {
                resetChatCursor();
                setScreen(AppData.screenImage, (short) 65, (short) 9, (short) 1);
            } else {
                resetListCursor();
                setScreen(AppData.screenImage, (short) 50, (short) 9, (short) 1);
            }
        }
    }

    private void onSelectSearch(int keyCode) {
        refreshStatus();
        if (keyCode == backKey) showContactsAgain();
    }

    private void onSelectLogout(int keyCode) {
        refreshStatus();
        if (keyCode == backKey) loginGTalkFinish();
    }

    private void onKeyTabSwitch(int keyCode, int gameAction) {
        refreshStatus();
        if (keyCode == backKey) {
            cancelGTalkLogin();
            return;
        }
        if (keyCode == commandLeft) gameAction = FIRE;
        if (keyCode != 50 && gameAction == UP) {
            if (scrollOffset > 0) scrollOffset--;
            if (scrollOffset == 0) {
                usernameField.setSelected(true);
                passwordField.setSelected(false);
                AppData.loginButton.setFocused(false);
            } else if (scrollOffset == 1) {
                usernameField.setSelected(false);
                passwordField.setSelected(true);
                AppData.loginButton.setFocused(false);
            } else if (scrollOffset == 2) {
                usernameField.setSelected(false);
                passwordField.setSelected(false);
                AppData.loginButton.setFocused(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != 56 && gameAction == DOWN) {
            if (scrollOffset < maxIndex) scrollOffset++;
            if (scrollOffset == 0) {
                usernameField.setSelected(true);
                passwordField.setSelected(false);
                AppData.loginButton.setFocused(false);
            } else if (scrollOffset == 1) {
                usernameField.setSelected(false);
                passwordField.setSelected(true);
                AppData.loginButton.setFocused(false);
            } else if (scrollOffset == 2) {
                usernameField.setSelected(false);
                passwordField.setSelected(false);
                AppData.loginButton.setFocused(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != 53 && gameAction == FIRE) {
            loginGTalk();
            return;
        }
        if (keyCode != 54 && gameAction == RIGHT) return;
        if (keyCode != 52 && gameAction == LEFT) return;
        if (usernameField.isSelected()) {
            screenState = 0;
            midlet.display.setCurrent(midlet.formHandle);
            midlet.formHandle.showUsernameForm();
        } else if (passwordField.isSelected()) {
            screenState = 0;
            midlet.display.setCurrent(midlet.formHandle);
            midlet.formHandle.showPasswordForm();
        }
    }

}
