package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Package-level static helpers take the screen as an argument and write its private fields and
 * state from outside, including from loader threads.
 */
public final class AvatarScreen extends GameCanvas implements Runnable {
    public ChatMidlet midlet;

    private Image backgroundImage = null;
    public boolean needsRedraw = true;
    private boolean paused2 = false;
    public boolean connected2 = false;
    public Vector messages = new Vector();

    private Image avatarImage;
    private Image bannerImage;
    private Image aboutImage;
    private Image frameImage;
    private Image alertImage;
    private Image emblemImage;

    private Timer idleTimer = null;
    
    public boolean busy = false;
    private int bottomY = 235;
    private boolean busy2 = false;
    public boolean online = false;
    private int bottomOffset = 0;

    private String backgroundName;
    private short maxIndex = 0;
    private short recentCount;
    private short selectedIndex2 = 0;


    public static void savePendingFriendCount(String count) {
        RecordStore recordStore = null;
        // getBytes and the String(byte[]...) constructors in the loaders both use the platform
        // default encoding, so values round-trip only on the same device encoding.
        byte[] bytes = count.getBytes();

        try {
            recordStore = RecordStore.openRecordStore("pendingFrndCount", true);
            // Deleting and recreating the store, rather than deleting the record, restarts record
            // IDs at 1, so the single value is always stored as record 1, where the loaders read
            // it.
            if (recordStore.getNumRecords() > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("pendingFrndCount");
                recordStore = RecordStore.openRecordStore("pendingFrndCount", true);
            }

            recordStore.addRecord(bytes, 0, bytes.length);
        } catch (RecordStoreException e) {
            // Error saving record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Returns record 1 of the named store as a string, or null when the store is empty or cannot
     * be read.
     */
    private static String loadStoredString(String recordStoreName) {
        RecordStore recordStore = null;
        String loadedData = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            if (recordStore.getNumRecords() > 0) {
                byte[] storedBytes = recordStore.getRecord(1);
                loadedData = new String(storedBytes, 0, storedBytes.length);
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                // Ignore
            }
        }

        return loadedData;
    }

    public static void saveUserProfile(String profileName, String gender, String country, String state, String relationship, String birthMonth, String birthDay, String birthYear, String interests, String occupation) {
        RecordStore recordStore = null;
        // Every argument is encoded before the store is opened, so a null argument throws here and
        // leaves the existing profile untouched.
        byte[] nameBytes = profileName.getBytes();
        byte[] genderBytes = gender.getBytes();
        byte[] countryBytes = country.getBytes();
        byte[] stateBytes = state.getBytes();
        byte[] relationshipBytes = relationship.getBytes();
        byte[] birthMonthBytes = birthMonth.getBytes();
        byte[] birthDayBytes = birthDay.getBytes();
        byte[] birthYearBytes = birthYear.getBytes();
        byte[] interestsBytes = interests.getBytes();
        byte[] occupationBytes = occupation.getBytes();

        // The old profile is deleted before the new records are added. If an add fails partway,
        // the store keeps fewer than ten records, and loadUserProfile then returns an array of
        // nulls.
        try {
            recordStore = RecordStore.openRecordStore("userprofile", true);
            int recordCount = recordStore.getNumRecords();

            if (recordCount > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("userprofile");
                recordStore = RecordStore.openRecordStore("userprofile", true);
            }

            // These ten records form the stored profile layout. Record IDs 1 to 10 follow this
            // call order, and loadUserProfile reads them back by those IDs, so reordering or
            // inserting a field here must be mirrored there.
            recordStore.addRecord(nameBytes, 0, nameBytes.length);
            recordStore.addRecord(genderBytes, 0, genderBytes.length);
            recordStore.addRecord(countryBytes, 0, countryBytes.length);
            recordStore.addRecord(stateBytes, 0, stateBytes.length);
            recordStore.addRecord(relationshipBytes, 0, relationshipBytes.length);
            recordStore.addRecord(birthMonthBytes, 0, birthMonthBytes.length);
            recordStore.addRecord(birthDayBytes, 0, birthDayBytes.length);
            recordStore.addRecord(birthYearBytes, 0, birthYearBytes.length);
            recordStore.addRecord(interestsBytes, 0, interestsBytes.length);
            recordStore.addRecord(occupationBytes, 0, occupationBytes.length);
        } catch (RecordStoreException e) {
            // Error saving record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    private static String[] loadUserProfile(String recordStoreName) {
        RecordStore recordStore = null;
        String[] profileData = null;

        try {
            // Opening with create set to true creates an empty store as a side effect on first
            // read.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            int recordCount = recordStore.getNumRecords();
            // The array is sized by the record count, but records 1 to 10 are always read. An
            // empty store yields a zero-length array. A store with records but fewer than ten
            // throws on the missing ID, which is caught, so the caller gets an array whose slots
            // are all null.
            profileData = new String[recordCount];

            if (recordStore.getNumRecords() > 0) {
                byte[] nameBytes = recordStore.getRecord(1);
                byte[] genderBytes = recordStore.getRecord(2);
                byte[] countryBytes = recordStore.getRecord(3);
                byte[] stateBytes = recordStore.getRecord(4);
                byte[] relationshipBytes = recordStore.getRecord(5);
                byte[] birthMonthBytes = recordStore.getRecord(6);
                byte[] birthDayBytes = recordStore.getRecord(7);
                byte[] birthYearBytes = recordStore.getRecord(8);
                byte[] interestsBytes = recordStore.getRecord(9);
                byte[] occupationBytes = recordStore.getRecord(10);

                String name = new String(nameBytes, 0, nameBytes.length);
                String gender = new String(genderBytes, 0, genderBytes.length);
                String country = new String(countryBytes, 0, countryBytes.length);
                String state = new String(stateBytes, 0, stateBytes.length);
                String relationship = new String(relationshipBytes, 0, relationshipBytes.length);
                String birthMonth = new String(birthMonthBytes, 0, birthMonthBytes.length);
                String birthDay = new String(birthDayBytes, 0, birthDayBytes.length);
                String birthYear = new String(birthYearBytes, 0, birthYearBytes.length);
                String interests = new String(interestsBytes, 0, interestsBytes.length);
                String occupation = new String(occupationBytes, 0, occupationBytes.length);

                profileData[0] = name;
                profileData[1] = gender;
                profileData[2] = country;
                profileData[3] = state;
                profileData[4] = relationship;
                profileData[5] = birthMonth;
                profileData[6] = birthDay;
                profileData[7] = birthYear;
                profileData[8] = interests;
                profileData[9] = occupation;
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

        return profileData;
    }

    /**
     * This writes to "frndprofile" using the same delete, recreate and add sequence as
     * saveUserProfile.
     */
    private static void saveFriendProfile(String profileName, String gender, String country, String state, String relationship, String birthMonth, String birthDay, String birthYear, String interests, String occupation) {
        RecordStore recordStore = null;
        byte[] nameBytes = profileName.getBytes();
        byte[] genderBytes = gender.getBytes();
        byte[] countryBytes = country.getBytes();
        byte[] stateBytes = state.getBytes();
        byte[] relationshipBytes = relationship.getBytes();
        byte[] birthMonthBytes = birthMonth.getBytes();
        byte[] birthDayBytes = birthDay.getBytes();
        byte[] birthYearBytes = birthYear.getBytes();
        byte[] interestsBytes = interests.getBytes();
        byte[] occupationBytes = occupation.getBytes();

        try {
            recordStore = RecordStore.openRecordStore("frndprofile", true);
            int recordCount = recordStore.getNumRecords();

            if (recordCount > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("frndprofile");
                recordStore = RecordStore.openRecordStore("frndprofile", true);
            }

            // This uses the same ten-record layout as saveUserProfile, and loadFriendProfile reads
            // it back by IDs 1 to 10.
            recordStore.addRecord(nameBytes, 0, nameBytes.length);
            recordStore.addRecord(genderBytes, 0, genderBytes.length);
            recordStore.addRecord(countryBytes, 0, countryBytes.length);
            recordStore.addRecord(stateBytes, 0, stateBytes.length);
            recordStore.addRecord(relationshipBytes, 0, relationshipBytes.length);
            recordStore.addRecord(birthMonthBytes, 0, birthMonthBytes.length);
            recordStore.addRecord(birthDayBytes, 0, birthDayBytes.length);
            recordStore.addRecord(birthYearBytes, 0, birthYearBytes.length);
            recordStore.addRecord(interestsBytes, 0, interestsBytes.length);
            recordStore.addRecord(occupationBytes, 0, occupationBytes.length);
        } catch (RecordStoreException e) {
            // Error saving record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    private static String[] loadFriendProfile(String recordStoreName) {
        RecordStore recordStore = null;
        String[] profileData = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            int recordCount = recordStore.getNumRecords();
            // This has the same sizing and partial-store behaviour as loadUserProfile: the array
            // is empty when there are no records, and all null when fewer than ten records exist.
            profileData = new String[recordCount];

            if (recordStore.getNumRecords() > 0) {
                byte[] nameBytes = recordStore.getRecord(1);
                byte[] genderBytes = recordStore.getRecord(2);
                byte[] countryBytes = recordStore.getRecord(3);
                byte[] stateBytes = recordStore.getRecord(4);
                byte[] relationshipBytes = recordStore.getRecord(5);
                byte[] birthMonthBytes = recordStore.getRecord(6);
                byte[] birthDayBytes = recordStore.getRecord(7);
                byte[] birthYearBytes = recordStore.getRecord(8);
                byte[] interestsBytes = recordStore.getRecord(9);
                byte[] occupationBytes = recordStore.getRecord(10);

                String name = new String(nameBytes, 0, nameBytes.length);
                String gender = new String(genderBytes, 0, genderBytes.length);
                String country = new String(countryBytes, 0, countryBytes.length);
                String state = new String(stateBytes, 0, stateBytes.length);
                String relationship = new String(relationshipBytes, 0, relationshipBytes.length);
                String birthMonth = new String(birthMonthBytes, 0, birthMonthBytes.length);
                String birthDay = new String(birthDayBytes, 0, birthDayBytes.length);
                String birthYear = new String(birthYearBytes, 0, birthYearBytes.length);
                String interests = new String(interestsBytes, 0, interestsBytes.length);
                String occupation = new String(occupationBytes, 0, occupationBytes.length);

                profileData[0] = name;
                profileData[1] = gender;
                profileData[2] = country;
                profileData[3] = state;
                profileData[4] = relationship;
                profileData[5] = birthMonth;
                profileData[6] = birthDay;
                profileData[7] = birthYear;
                profileData[8] = interests;
                profileData[9] = occupation;
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

        return profileData;
    }

    /**
     * This behaves the same as loadStoredString: it returns record 1, or null when the store is
     * empty or cannot be read.
     */
    private static String loadStoredValue(String recordStoreName) {
        RecordStore recordStore = null;
        String loadedData = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            if (recordStore.getNumRecords() > 0) {
                byte[] storedBytes = recordStore.getRecord(1);
                loadedData = new String(storedBytes, 0, storedBytes.length);
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                // Ignore
            }
        }

        return loadedData;
    }

    private static void saveSelectedBackground(String backgroundData) {
        RecordStore recordStore = null;
        byte[] backgroundBytes = backgroundData.getBytes();

        try {
            recordStore = RecordStore.openRecordStore("selectedbackground", true);
            int recordCount = recordStore.getNumRecords();

            if (recordCount > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("selectedbackground");
                recordStore = RecordStore.openRecordStore("selectedbackground", true);
            }

            recordStore.addRecord(backgroundBytes, 0, backgroundBytes.length);
        } catch (RecordStoreException e) {
            // Error saving record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Returns the stored background name, or "Background01" when the store is empty. It returns
     * null only if the store operation fails.
     */
    private String loadBackgroundName(String recordStoreName) {
        RecordStore recordStore = null;
        String loadedData = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            int recordCount = recordStore.getNumRecords();

            // On a first run the default name is persisted as well as returned, so later reads
            // find a record. The nested save opens this same already-open store. MIDP
            // reference-counts opens, so the close in that save does not close this handle.
            if (recordCount > 0) {
                byte[] storedBytes = recordStore.getRecord(1);
                loadedData = new String(storedBytes, 0, storedBytes.length);
            } else if (recordCount == 0) {
                saveSelectedBackground("Background01");
                loadedData = "Background01";
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                // Ignore
            }
        }

        return loadedData;
    }

    /**
     * The flag argument is ignored. paused2 is always cleared and the result is always false.
     */
    static boolean clearLoadingFlag(AvatarScreen avatarScreen, boolean loading) {
        avatarScreen.paused2 = false;
        return false;
    }

    /**
     * Response codes are matched by prefix, so any longer string starting with a listed code is
     * handled the same way. Any unrecognised response is dropped silently, without saveState or a
     * message.
     */
    static void handleProfileImageResponse(AvatarScreen avatarScreen, String response) {
        if (response.startsWith("400")) {
            // On "400", the second split element is taken as the image URL, so the response must
            // yield at least two parts. A null split result falls through with no message shown.
            Vector parts = StringUtils.split(response, "[$%^]");

            if (parts != null) {
                String imageUrl = (String) parts.elementAt(1);

                // Only plain http URLs are fetched, on a separate thread so the canvas thread is
                // not blocked. The loader receives this screen and is expected to deliver the
                // image back into it. Any other URL gets the download error.
                if (imageUrl.startsWith("http://")) {
                    avatarScreen.showConnecting();
                    avatarScreen.setScreen(Assets.backgroundImage, (short) 62, (short) -1, (short) 2);
                    HttpRequest request = new HttpRequest();
                    new Thread(new ProfileImageLoader(avatarScreen, request, imageUrl)).start();
                    return;
                }

                // saveState runs before every error message in these handlers, so the screen state
                // is stored before the alert replaces it.
                avatarScreen.saveState();
                avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 22);
            }
        } else if (response.startsWith("401")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 17);
        } else if (response.startsWith("402")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Something is wrong. We are unable to find user account. Please try again", (short) 17);
        } else if (response.startsWith("102") || response.startsWith("251")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 17);
        } else if (response.startsWith("You have chosen")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 17);
        } else if (response.startsWith("Please check")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 17);
        }
    }

    /**
     * Each image setter stores its image and then switches to its own screen code, so a new image
     * shows up only through that setScreen call.
     */
    static void setFrameImage(AvatarScreen avatarScreen, Image frameImage) {
        avatarScreen.frameImage = frameImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 61, (short) -1, (short) 1);
    }

    /**
     * This follows the same response protocol as handleProfileImageResponse, but the download is
     * started through BannerImageLoader with its own screen code.
     */
    static void handleBannerResponse(AvatarScreen avatarScreen, String response) {
        if (response.startsWith("400")) {
            Vector parts = StringUtils.split(response, "[$%^]");

            if (parts != null) {
                String imageUrl = (String) parts.elementAt(1);

                if (imageUrl.startsWith("http://")) {
                    avatarScreen.showConnecting();
                    avatarScreen.setScreen(Assets.backgroundImage, (short) 60, (short) -1, (short) 2);
                    HttpRequest request = new HttpRequest();
                    new Thread(new BannerImageLoader(avatarScreen, request, imageUrl)).start();
                    return;
                }

                avatarScreen.saveState();
                avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 22);
            }
        } else if (response.startsWith("401")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 17);
        } else if (response.startsWith("402")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Something is wrong. We are unable to find user account. Please try again", (short) 17);
        } else if (response.startsWith("102") || response.startsWith("251")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 17);
        } else if (response.startsWith("You have chosen")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 17);
        } else if (response.startsWith("Please check")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 17);
        }
    }

    /**
     * The icon is stored in aboutImage.
     */
    static void setIconImage(AvatarScreen avatarScreen, Image iconImage) {
        avatarScreen.aboutImage = iconImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 59, (short) -1, (short) 1);
    }

    static void setBannerImage(AvatarScreen avatarScreen, Image bannerImage) {
        avatarScreen.bannerImage = bannerImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 57, (short) -1, (short) 1);
    }

    static void setAvatarImage(AvatarScreen avatarScreen, Image avatarImage) {
        avatarScreen.avatarImage = avatarImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 55, (short) -1, (short) 1);
    }

    /**
     * Unlike the image handlers, numeric codes here must match exactly, while server text messages
     * still match by prefix. The caller's short is passed unchanged to every message.
     */
    static void handleFriendRequestResponse(AvatarScreen avatarScreen, String response, short count) {
        if (response.equals("500")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Your friend request has been sent.", count);
        } else if (response.equals("501")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Sorry, we can't add your nickname to your buddy list.", count);
        } else if (response.equals("502")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("This user is already in your buddy list.", count);
        } else if (response.equals("503")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Sorry, this nickname doesn't exist.", count);
        } else if (response.equals("504")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Sorry, this nickname doesn't exist.", count);
        } else if (response.equals("102") || response.equals("251") || response.equals("505")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", count);
        } else if (response.startsWith("You have chosen")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, count);
        } else if (response.startsWith("Please check")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, count);
        }
    }

    static void setEmblemImage(AvatarScreen avatarScreen, Image emblemImage) {
        avatarScreen.emblemImage = emblemImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 68, (short) -1, (short) 1);
    }

    /**
     * This follows the same response protocol as handleProfileImageResponse, but the download uses
     * ThumbnailLoader, and the error messages use 25 and 24 where the other image handlers use 22
     * and 17.
     */
    static void handleThumbnailResponse(AvatarScreen avatarScreen, String response) {
        if (response.startsWith("400")) {
            Vector parts = StringUtils.split(response, "[$%^]");

            if (parts != null) {
                String imageUrl = (String) parts.elementAt(1);

                if (imageUrl.startsWith("http://")) {
                    avatarScreen.showConnecting();
                    avatarScreen.setScreen(Assets.backgroundImage, (short) 71, (short) -1, (short) 2);
                    HttpRequest request = new HttpRequest();
                    new Thread(new ThumbnailLoader(avatarScreen, request, imageUrl)).start();
                    return;
                }

                avatarScreen.saveState();
                avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 25);
            }
        } else if (response.startsWith("401")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 24);
        } else if (response.startsWith("402")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Something is wrong. We are unable to find user account. Please try again", (short) 24);
        } else if (response.startsWith("102") || response.startsWith("251")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 24);
        } else if (response.startsWith("You have chosen")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 24);
        } else if (response.startsWith("Please check")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 24);
        }
    }

    /**
     * The thumbnail is stored in alertImage, not in a field named after it, so drawing code must
     * read alertImage.
     */
    static void setThumbImage(AvatarScreen avatarScreen, Image thumbImage) {
        avatarScreen.alertImage = thumbImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 70, (short) -1, (short) 1);
    }
}
