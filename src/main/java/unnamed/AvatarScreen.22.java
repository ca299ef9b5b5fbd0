package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Screen that handles server replies for profiles, search and friend requests. The static handlers
 * take the screen as an argument, write its private fields directly, then either move to another
 * screen through setScreen or report through midlet.errorMessage.
 */
public final class AvatarScreen extends GameCanvas implements Runnable {
    public ChatMidlet midlet;
    private Image backgroundImage = null;
    public boolean needsRedraw = true;
    private boolean paused;
    private boolean pressedOnCell = false;
    public boolean connected = false;
    private int lastKey = 0;
    public byte activeState = 1;
    public boolean loading = false;
    private boolean busy = false;
    private int counter = 0;
    private String currentMessage = "";
    private boolean updating = false;
    /**
     * Starts at 235, the same value resetBottomY restores.
     */
    private int bottomY = 235;
    private boolean online = false;
    public boolean dirty = false;
    private Thread thread;
    private short menuWidth;
    private String backgroundName;
    private short maxIndex = 0;
    private short topIndex = 0;
    /**
     * Starts at -1 while the other list indexes start at 0.
     */
    private short lastIndex = -1;
    private short menuIndex = 0;
    private short selectedIndex = 0;
    public Vector frens;
    private String[] searchResults;
    private String currentPageText;
    private String lastPageText;

    // Handles the server reply to a profile picture request and starts the download.
    static void handleImageDownloadResponse(AvatarScreen screen, String response) {
        // Replies are matched by prefix and the first matching branch wins; a reply matching none
        // is ignored.
        if (response.startsWith("400")) {
            Vector fields;
            // If the reply cannot be split, the method returns without closing the screen or
            // showing an error.
            if ((fields = TextUtil.split(response, "[$%^]")) != null) {
                String url;
                if ((url = (String) fields.elementAt(1)).startsWith("http://")) {
                    // Both calls finish before the thread is started, so the screen is already
                    // switched when the download task runs.
                    screen.prepareImageDownload();
                    screen.setScreen(Assets.backgroundImage, (short) 69, (short) -1, (short) 2);
                    HttpConnector connector = new HttpConnector();
                    // The download runs on its own thread, so this handler returns without waiting
                    // for it.
                    new Thread(new ImageDownloadTask(screen, connector, url)).start();
                    return;
                }
                // Each failure closes the screen before showing the message.
                screen.closeScreen();
                screen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 25);
            }
            return;
        }
        if (response.startsWith("401")) {
            screen.closeScreen();
            screen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 24);
            return;
        }
        if (response.startsWith("402")) {
            screen.closeScreen();
            screen.midlet.errorMessage("Something is wrong. We are unable to find user account. Please try again", (short) 24);
            return;
        }
        if (response.startsWith("102") || response.startsWith("251")) {
            screen.closeScreen();
            screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 24);
            return;
        }
        if (response.startsWith("You have chosen")) {
            screen.closeScreen();
            screen.midlet.errorMessage(response, (short) 24);
            return;
        }
        if (response.startsWith("Please check")) {
            screen.closeScreen();
            screen.midlet.errorMessage(response, (short) 24);
        }
    }

    // Handles a friend profile reply: saves the details and the profile picture URL.
    static void handleFriendProfileResponse(AvatarScreen screen, String response) {
        // Field 0 is the status, fields 1 to 10 the profile values and field 11 the picture URL. A
        // reply with fewer than 12 fields makes elementAt throw, and nothing in this method
        // catches it.
        if (response.startsWith("400")) {
            String separator = "[$%^]";
            String status = "";
            String field1 = "";
            String field2 = "";
            String field3 = "";
            String field4 = "";
            String field5 = "";
            String field6 = "";
            String field7 = "";
            String field8 = "";
            String field9 = "";
            String field10 = "";
            String pictureUrl = "";
            Vector fields;
            if ((fields = TextUtil.split(response, separator)) != null) {
                status = ((String) fields.elementAt(0)).trim();
                field1 = (String) fields.elementAt(1);
                field2 = (String) fields.elementAt(2);
                field3 = (String) fields.elementAt(3);
                field4 = (String) fields.elementAt(4);
                field5 = (String) fields.elementAt(5);
                field6 = (String) fields.elementAt(6);
                field7 = (String) fields.elementAt(7);
                field8 = (String) fields.elementAt(8);
                field9 = (String) fields.elementAt(9);
                field10 = (String) fields.elementAt(10);
                pictureUrl = (String) fields.elementAt(11);
            }
            // If split returned null, status stays "" so nothing is saved, but the profile screen
            // below is still shown.
            if (status.equals("400")) {
                // Empty values are replaced with "not available" before saving, so the saved
                // values are never empty.
                if (field1.equals("")) {
                    field1 = "not available";
                }
                if (field2.equals("")) {
                    field2 = "not available";
                }
                if (field3.equals("")) {
                    field3 = "not available";
                }
                if (field4.equals("")) {
                    field4 = "not available";
                }
                if (field5.equals("")) {
                    field5 = "not available";
                }
                if (field6.equals("")) {
                    field6 = "not available";
                }
                if (field7.equals("")) {
                    field7 = "not available";
                }
                if (field8.equals("")) {
                    field8 = "not available";
                }
                if (field9.equals("")) {
                    field9 = "not available";
                }
                if (field10.equals("")) {
                    field10 = "not available";
                }
                if (pictureUrl.equals("")) {
                    pictureUrl = "not available";
                }
                saveProfileDetails(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10);
                RecordStore store = null;
                // An empty URL has already become "not available", so that text is what gets
                // stored.
                byte[] data = pictureUrl.getBytes();
                try {
                    // Keep only the latest picture URL in the store.
                    if ((store = RecordStore.openRecordStore("frndProfilePicURL", true)).getNumRecords() > 0) {
                        store.closeRecordStore();
                        RecordStore.deleteRecordStore("frndProfilePicURL");
                        store = RecordStore.openRecordStore("frndProfilePicURL", true);
                    }
                    store.addRecord(data, 0, data.length);
                } catch (RecordStoreException error) {
                } finally {
                    try {
                        // Runs on success and failure alike. RecordStore errors are swallowed, so
                        // the screen switch below still happens.
                        store.closeRecordStore();
                    } catch (RecordStoreException error) {
                    }
                }
            }
            screen.setScreen(Assets.backgroundImage, (short) 46, (short) 11, (short) 1);
            return;
        }
        // Error branches here show the message without calling closeScreen.
        if (response.startsWith("401")) {
            screen.midlet.errorMessage("Sorry, you may only view the profiles of JuzFrens users!", (short) 4);
            return;
        }
        if (!response.startsWith("102") && !response.startsWith("251")) {
            if (response.startsWith("Please check your")) {
                screen.midlet.errorMessage(response, (short) 4);
                return;
            }
            if (response.startsWith("You have chosen")) {
                screen.midlet.errorMessage(response, (short) 4);
            }
            return;
        }
        screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 4);
    }

    /**
     * Parses the same layout as the friend profile reply but without the picture URL field, and
     * shows screen 51 on success. Only "102" counts as busy here; a "251" reply matches no branch
     * and is ignored.
     */
    static void handleProfileViewResponse(AvatarScreen screen, String response) {
        if (response.startsWith("400")) {
            String separator = "[$%^]";
            String status = "";
            String field1 = "";
            String field2 = "";
            String field3 = "";
            String field4 = "";
            String field5 = "";
            String field6 = "";
            String field7 = "";
            String field8 = "";
            String field9 = "";
            String field10 = "";
            Vector fields;
            if ((fields = TextUtil.split(response, separator)) != null) {
                status = ((String) fields.elementAt(0)).trim();
                field1 = (String) fields.elementAt(1);
                field2 = (String) fields.elementAt(2);
                field3 = (String) fields.elementAt(3);
                field4 = (String) fields.elementAt(4);
                field5 = (String) fields.elementAt(5);
                field6 = (String) fields.elementAt(6);
                field7 = (String) fields.elementAt(7);
                field8 = (String) fields.elementAt(8);
                field9 = (String) fields.elementAt(9);
                field10 = (String) fields.elementAt(10);
            }
            if (status.equals("400")) {
                if (field1.equals("")) {
                    field1 = "not available";
                }
                if (field2.equals("")) {
                    field2 = "not available";
                }
                if (field3.equals("")) {
                    field3 = "not available";
                }
                if (field4.equals("")) {
                    field4 = "not available";
                }
                if (field5.equals("")) {
                    field5 = "not available";
                }
                if (field6.equals("")) {
                    field6 = "not available";
                }
                if (field7.equals("")) {
                    field7 = "not available";
                }
                if (field8.equals("")) {
                    field8 = "not available";
                }
                if (field9.equals("")) {
                    field9 = "not available";
                }
                if (field10.equals("")) {
                    field10 = "not available";
                }
                saveProfileDetails(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10);
            }
            screen.setScreen(Assets.backgroundImage, (short) 51, (short) 11, (short) 1);
            return;
        }
        if (response.startsWith("401")) {
            screen.closeScreen();
            screen.midlet.errorMessage("Sorry, you may only view the profiles of JuzFrens users!", (short) 17);
            return;
        }
        if (response.startsWith("102")) {
            screen.closeScreen();
            screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 17);
            return;
        }
        if (response.startsWith("You have chosen")) {
            screen.closeScreen();
            screen.midlet.errorMessage(response, (short) 17);
            return;
        }
        if (response.startsWith("Please check")) {
            screen.closeScreen();
            screen.midlet.errorMessage(response, (short) 17);
        }
    }

    /**
     * Same parsing as handleProfileViewResponse; it differs only in the screen shown on success
     * (66) and the code passed to errorMessage (24).
     */
    static void handleProfileDetailsResponse(AvatarScreen screen, String response) {
        if (response.startsWith("400")) {
            String separator = "[$%^]";
            String status = "";
            String field1 = "";
            String field2 = "";
            String field3 = "";
            String field4 = "";
            String field5 = "";
            String field6 = "";
            String field7 = "";
            String field8 = "";
            String field9 = "";
            String field10 = "";
            Vector fields;
            if ((fields = TextUtil.split(response, separator)) != null) {
                status = ((String) fields.elementAt(0)).trim();
                field1 = (String) fields.elementAt(1);
                field2 = (String) fields.elementAt(2);
                field3 = (String) fields.elementAt(3);
                field4 = (String) fields.elementAt(4);
                field5 = (String) fields.elementAt(5);
                field6 = (String) fields.elementAt(6);
                field7 = (String) fields.elementAt(7);
                field8 = (String) fields.elementAt(8);
                field9 = (String) fields.elementAt(9);
                field10 = (String) fields.elementAt(10);
            }
            if (status.equals("400")) {
                if (field1.equals("")) {
                    field1 = "not available";
                }
                if (field2.equals("")) {
                    field2 = "not available";
                }
                if (field3.equals("")) {
                    field3 = "not available";
                }
                if (field4.equals("")) {
                    field4 = "not available";
                }
                if (field5.equals("")) {
                    field5 = "not available";
                }
                if (field6.equals("")) {
                    field6 = "not available";
                }
                if (field7.equals("")) {
                    field7 = "not available";
                }
                if (field8.equals("")) {
                    field8 = "not available";
                }
                if (field9.equals("")) {
                    field9 = "not available";
                }
                if (field10.equals("")) {
                    field10 = "not available";
                }
                saveProfileDetails(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10);
            }
            screen.setScreen(Assets.backgroundImage, (short) 66, (short) 11, (short) 1);
            return;
        }
        if (response.startsWith("401")) {
            screen.closeScreen();
            screen.midlet.errorMessage("Sorry, you may only view the profiles of JuzFrens users!", (short) 24);
            return;
        }
        if (response.startsWith("102")) {
            screen.closeScreen();
            screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 24);
            return;
        }
        if (response.startsWith("You have chosen")) {
            screen.closeScreen();
            screen.midlet.errorMessage(response, (short) 24);
            return;
        }
        if (response.startsWith("Please check")) {
            screen.closeScreen();
            screen.midlet.errorMessage(response, (short) 24);
        }
    }

    // Handles a search reply: fields 3 and 4 are the page texts, results start at field 5.
    static void handleSearchResponse(AvatarScreen screen, String response) {
        // Any exception while parsing, such as a non-numeric count or a missing field, lands in
        // the catch and shows screen 48 instead of the results.
        try {
            if (response.startsWith("400")) {
                Vector fields;
                if ((fields = TextUtil.split(response, "[$%^]")) == null) {
                    return;
                }
                // Field 1 is the total match count and field 2 the page size; both must parse as
                // integers. Fields 3 and 4 hold the page texts.
                String totalText = ((String) fields.elementAt(1)).trim();
                String pageSizeText = (String) fields.elementAt(2);
                screen.currentPageText = (String) fields.elementAt(3);
                screen.lastPageText = (String) fields.elementAt(4);
                if (totalText.equals("0")) {
                    screen.midlet.errorMessage("Sorry there are no matches for your search. Please try again.", (short) 16);
                    return;
                }
                int pageSize = Integer.parseInt(pageSizeText);
                int total;
                // At most one page is kept. With total 23 and pageSize 10, ten names are copied
                // from fields 5 to 14.
                if ((total = Integer.parseInt(totalText)) > pageSize) {
                    screen.searchResults = new String[pageSize];
                    int length = screen.searchResults.length;
                    for (int i = 0; i < length; i++) {
                        screen.searchResults[i] = (String) fields.elementAt(i + 5);
                    }
                } else if (total == pageSize) {
                    screen.searchResults = new String[total];
                    int length = screen.searchResults.length;
                    for (int i = 0; i < length; i++) {
                        screen.searchResults[i] = (String) fields.elementAt(i + 5);
                    }
                }
                // The list cursor is reset only after searchResults holds the new page.
                screen.resetListCursor();
                screen.setScreen(Assets.backgroundImage, (short) 50, (short) 9, (short) 1);
            } else {
                if (response.startsWith("401")) {
                    screen.midlet.errorMessage("There are no users available for chat at the moment. Try again in a few minutes.",
                            (short) 16);
                    return;
                }
                if (response.startsWith("402")) {
                    screen.midlet.errorMessage("Sorry, no search results available.", (short) 16);
                    return;
                }
                if (response.startsWith("102") || response.startsWith("251")) {
                    screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 16);
                    return;
                }
                if (response.startsWith("Please check your")) {
                    screen.midlet.errorMessage(response, (short) 16);
                    return;
                }
                if (response.startsWith("You have chosen")) {
                    screen.midlet.errorMessage(response, (short) 16);
                }
            }
        } catch (Exception error) {
            screen.resetSearchCursor();
            screen.setScreen(Assets.backgroundImage, (short) 48, (short) 10, (short) 1);
        }
    }

    // Handles the pending friend request list reply.
    static void handlePendingRequestsResponse(AvatarScreen screen, String response) {
        try {
            if (response.startsWith("400")) {
                Vector fields;
                if ((fields = TextUtil.split(response, "[$%^]")) == null) {
                    return;
                }
                String totalText = ((String) fields.elementAt(1)).trim();
                fields.elementAt(2);
                screen.currentPageText = (String) fields.elementAt(3);
                screen.lastPageText = (String) fields.elementAt(4);
                // The list is cleared before the zero check, so a reply with total "0" leaves
                // frens empty.
                screen.frens.removeAllElements();
                if (totalText.equals("0")) {
                    screen.midlet.errorMessage("Sorry there are no add friend request available.", (short) 19);
                    return;
                }
                int total = Integer.parseInt(totalText);
                // Reads total names starting at field 5. If the reply holds fewer, elementAt
                // throws and the catch shows menu screen 27.
                for (int i = 0; i < total; i++) {
                    String name = (String) fields.elementAt(i + 5);
                    screen.frens.addElement(name);
                }
                screen.resetFrenCursor();
                screen.setScreen(Assets.backgroundImage, (short) 35, (short) 9, (short) 1);
            } else {
                // 401 and 402 are reported as a busy server here, while the search handler gives
                // each its own message.
                if (response.startsWith("102") || response.startsWith("251") || response.startsWith("402") || response.startsWith("401")) {
                    screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 19);
                    return;
                }
                if (response.startsWith("Please check your")) {
                    screen.midlet.errorMessage(response, (short) 19);
                    return;
                }
                if (response.startsWith("You have chosen")) {
                    screen.midlet.errorMessage(response, (short) 19);
                }
            }
        } catch (Exception error) {
            screen.resetMenuCursor();
            screen.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
        }
    }

    // Handles the reply to accepting (accepted == true) or rejecting a friend request.
    static void handleFriendRequestReply(AvatarScreen screen, String response, boolean accepted) {
        try {
            if (response.startsWith("500")) {
                String countText;
                // The stored count is decremented only when it is not "0", so this path never
                // stores a negative count; "3" becomes "2". A non-numeric stored value throws and
                // goes to the catch.
                if (!(countText = loadStoredString("pendingFrndCount")).equals("0")) {
                    savePendingFriendCount(String.valueOf(Integer.parseInt(countText) - 1));
                }
                String message = "";
                if (accepted) {
                    message = "Successfully accepted. Please give us a few minutes to update your friend list.";
                } else {
                    message = "Successfully rejected.";
                }
                screen.midlet.errorMessage(message, (short) 19);
                return;
            }
            if (response.startsWith("501")) {
                String message = "";
                if (accepted) {
                    message = "Sorry you cannot add yourself.";
                } else {
                    message = "Sorry you cannot reject yourself.";
                }
                screen.midlet.errorMessage(message, (short) 19);
                return;
            }
            if (response.startsWith("502") || response.startsWith("503")) {
                screen.midlet.errorMessage("Sorry user account not found.", (short) 19);
                return;
            }
            if (response.startsWith("102") || response.startsWith("251") || response.startsWith("504")) {
                screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 19);
                return;
            }
            if (response.startsWith("Please check your")) {
                screen.midlet.errorMessage(response, (short) 19);
                return;
            }
            if (response.startsWith("You have chosen")) {
                screen.midlet.errorMessage(response, (short) 19);
            }
        } catch (Exception error) {
            screen.resetMenuCursor();
            screen.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
        }
    }

    /**
     * Returns the stored key so the call can sit inside an expression.
     */
    static int setLastKey(AvatarScreen screen, int lastKey) {
        screen.lastKey = lastKey;
        return lastKey;
    }

    static short getMenuWidth(AvatarScreen screen) {
        return screen.menuWidth;
    }

    /**
     * The argument is ignored; busy is always set to false and false is returned.
     */
    static boolean clearBusy(AvatarScreen screen, boolean value) {
        screen.busy = false;
        return false;
    }

    /**
     * The argument is ignored; counter is always reset to 0.
     */
    static int resetCounter(AvatarScreen screen, int value) {
        screen.counter = 0;
        return 0;
    }

    /**
     * The argument is ignored; bottomY is always restored to 235.
     */
    static int resetBottomY(AvatarScreen screen, int value) {
        screen.bottomY = 235;
        return 235;
    }

    static String setCurrentMessage(AvatarScreen screen, String currentMessage) {
        screen.currentMessage = currentMessage;
        return currentMessage;
    }

    static int getCounter(AvatarScreen screen) {
        return screen.counter;
    }

    static int incrementCounter(AvatarScreen screen) {
        // Post-increment, so the value before the increment is returned; the first call after
        // resetCounter returns 0.
        return screen.counter++;
    }

    /**
     * The argument is ignored; updating is always set to true.
     */
    static boolean setUpdating(AvatarScreen screen, boolean value) {
        screen.updating = true;
        return true;
    }
}
