/*
 * Holds the program's shared state as static fields: layout sizes, loaded images and buttons,
 * fonts, login details, roster and preference flags, and fixed lookup tables. Field initializers
 * and then the static block give the defaults when the class is first used, and the load methods
 * fill the image fields on demand. Every loader except the six icon loaders goes through the
 * midlet stored by setMidlet, so that call must come first. The icon loaders read PNG resources
 * directly and leave the field null when reading fails. Single-image loaders keep the first image
 * they get, while button loaders rebuild their button on every call.
 */
package com.tallerex.chat;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.LabeledImage;

public final class Assets {
   /**
    * Set only through setMidlet; every loader that calls loadImage dereferences it, so calling one
    * before setMidlet throws NullPointerException.
    */
   public static ChatMidlet midlet = null;
   public static long loginTimeoutMs = 5000L;
   public static long frameDelayMs = 10L;
   public static short tabHeightA = 9;
   public static short tabHeightB = 9;
   public static short messageRows = 10;
   public static short visibleTabs = 5;
   public static short settingsMaxRow = 5;
   public static short menuMaxRow = 7;
   public static short paddingA = 9;
   public static short paddingB = 9;
   public static String backgroundName = null;
   /**
    * Filled once by loadBackground; once it is non-null, later calls keep it whatever name they
    * pass.
    */
   public static Image backgroundImage = null;
   /**
    * Each of these image fields is loaded lazily by its own load method and stays null until then,
    * or for as long as loading yields null.
    */
   public static Image foregroundImage = null;
   public static Image tabPlayerImage = null;
   public static Image sliderImage = null;
   public static Image selectedImage = null;
   public static Image logoImage = null;
   public static Image matchesLogoImage = null;
   public static Image emoticonImage = null;
   public static Image emoticonZoomImage = null;
   public static Image presenceIconImage = null;
   public static Image arrowLeftRightImage = null;
   public static Image textSelectedImage = null;
   public static Image commandSelectedImage = null;
   public static Image tabAllImage = null;
   public static Image charImage = null;
   public static Image charSelectedImage = null;
   public static Image chatIcon = null;
   public static Image homeIcon = null;
   public static Image friendsIcon = null;
   public static Image chatSelectedIcon = null;
   public static Image homeSelectedIcon = null;
   public static Image friendsSelectedIcon = null;
   /**
    * Each button pairs a normal and a selected image under an empty label; its loader replaces the
    * object on each call.
    */
   public static LabeledImage arrowButton = null;
   public static LabeledImage loginButton = null;
   public static LabeledImage registerButton = null;
   public static LabeledImage searchButton = null;
   public static LabeledImage recentButton = null;
   public static LabeledImage popularButton = null;
   public static LabeledImage nearbyButton = null;
   /**
    * Fields without an initializer get their starting values in the static block at the end of the
    * class.
    */
   public static Font plainFont;
   public static Font boldFont;
   public static String username;
   public static String password;
   /**
    * These three start null in the static block, unlike savedScreen and pendingInvitations, which
    * start as empty collections; code reading them must allow for null.
    */
   public static Vector tabTitles;
   public static Vector groups;
   public static Hashtable groupStates;
   /**
    * Final, so it must be assigned exactly once in the static block, and only after plainFont is
    * set there.
    */
   public static final short lineHeight;
   public static Hashtable savedScreen;
   public static Vector pendingInvitations;
   public static boolean soundOn;
   public static boolean vibrateOn;
   public static boolean autoLoginMsn;
   public static boolean autoLoginYahoo;
   public static boolean autoLoginGTalk;
   public static boolean msnInRoster;
   public static boolean yahooInRoster;
   public static boolean gtalkInRoster;
   public static boolean msnAvailable;
   public static boolean yahooAvailable;
   public static boolean gtalkAvailable;
   public static boolean showEmoticons;
   public static boolean showTimestamps;
   public static boolean notifyEnabled;
   public static boolean debugMode;
   public static boolean offlineMode;
   public static boolean joiningInvitedRoom;
   public static short autoAwayMinutes;
   public static short tickerRestartSeconds;
   public static String msnGateway;
   public static String yahooGateway;
   public static String gtalkGateway;
   public static String roomService;
   public static String matchesLabel;
   /**
    * For the char and command pairs, each offsets entry is the previous offset plus the previous
    * width, e.g. charOffsets[9] = 56 + charWidths[8] = 57 and commandOffsets[1] = 0 + 117.
    */
   public static final short[] charWidths;
   public static final short[] charOffsets;
   public static final short[] commandWidths;
   public static final short[] commandOffsets;
   public static final short[] labelWidths;
   public static final short[] labelOffsets;
   /**
    * Holds 0 to 35 in order, so entry i equals i and lines up with emoticonCodes[i] among the 36
    * codes.
    */
   public static final byte[] emoticonIndexes;
   public static final String[] emoticonCodes;
   /**
    * colorNames has 10 entries, while colorRed, colorGreen and colorBlue hold 30 each and have
    * equal lengths.
    */
   public static final String[] colorNames;
   public static final short[] colorRed;
   public static final short[] colorGreen;
   public static final short[] colorBlue;
   public static int colorIndex;
   public static int listRows;
   /**
    * Not set in this class, so these five stay 0 unless assigned.
    */
   public static short chatRows;
   public static short gridRows;
   public static short menuRows;
   public static short shortListRows;
   public static short maxVisibleRows;
   public static long refreshDelaySeconds = 5L;

   /**
    * Must run before any loader that calls loadImage; a second call replaces the stored reference.
    */
   public static final void setMidlet(ChatMidlet chatMidlet) {
      midlet = chatMidlet;
   }

   /**
    * Reads the resource directly, not through the midlet; on IOException it prints the stack trace
    * and returns null, so the caller keeps a null field and tries again on its next call.
    */
   private static Image createImageSafe(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return image;
   }

   /**
    * Matches the name exactly and case-sensitively against four names; any other name leaves
    * backgroundImage null, and a null name throws NullPointerException. Once an image is set the
    * call does nothing, so switching backgrounds needs backgroundImage set back to null first.
    */
   public static void loadBackground(String name) {
      if (backgroundImage == null) {
         if (name.equals("Background01")) {
            backgroundImage = midlet.loadImage("/background01");
         } else if (name.equals("Background02")) {
            backgroundImage = midlet.loadImage("/background02");
         } else if (name.equals("Background03")) {
            backgroundImage = midlet.loadImage("/background03");
         } else if (name.equals("Background04")) {
            backgroundImage = midlet.loadImage("/background04");
         }

      }
   }

   /**
    * Not guarded by a null check: each call loads both images again and replaces loginButton with
    * a new object, and the other button loaders below behave the same way.
    */
   public static void loadLoginButton() {
      Image normal = midlet.loadImage("/buttonlogin");
      Image selected = midlet.loadImage("/buttonloginselected");
      loginButton = new LabeledImage("", normal, selected);
   }

   public static void loadRegisterButton() {
      Image normal = midlet.loadImage("/buttonregister");
      Image selected = midlet.loadImage("/buttonregisterselected");
      registerButton = new LabeledImage("", normal, selected);
   }

   public static void loadSearchButton() {
      Image normal = midlet.loadImage("/buttonsearch");
      Image selected = midlet.loadImage("/buttonsearchselected");
      searchButton = new LabeledImage("", normal, selected);
   }

   public static void loadPopularButton() {
      Image normal = midlet.loadImage("/buttonPopularMatches");
      Image selected = midlet.loadImage("/buttonPopularMatchesSelected");
      popularButton = new LabeledImage("", normal, selected);
   }

   public static void loadNearbyButton() {
      Image normal = midlet.loadImage("/buttonNearByMatches");
      Image selected = midlet.loadImage("/buttonNearByMatchesSelected");
      nearbyButton = new LabeledImage("", normal, selected);
   }

   public static void loadRecentButton() {
      Image normal = midlet.loadImage("/buttonRecent");
      Image selected = midlet.loadImage("/buttonRecentColapse");
      recentButton = new LabeledImage("", normal, selected);
   }

   public static void loadArrowButton() {
      Image normal = midlet.loadImage("/arrow");
      Image selected = midlet.loadImage("/arrowcolapse");
      arrowButton = new LabeledImage("", normal, selected);
   }

   /**
    * Loads only while tabPlayerImage is null, and if loadImage yields null the next call tries
    * again; the loaders below up to loadCharSelected follow the same pattern.
    */
   public static void loadTabPlayer() {
      if (tabPlayerImage == null) {
         tabPlayerImage = midlet.loadImage("/tabplayer");
      }

   }

   public static void loadForeground() {
      if (foregroundImage == null) {
         foregroundImage = midlet.loadImage("/foreground");
      }

   }

   public static void loadSlider() {
      if (sliderImage == null) {
         sliderImage = midlet.loadImage("/slider");
      }

   }

   public static void loadSelected() {
      if (selectedImage == null) {
         selectedImage = midlet.loadImage("/selected");
      }

   }

   public static void loadLogo() {
      if (logoImage == null) {
         logoImage = midlet.loadImage("/logo");
      }

   }

   public static void loadMatchesLogo() {
      if (matchesLogoImage == null) {
         matchesLogoImage = midlet.loadImage("/matchesLogo");
      }

   }

   public static void loadEmoticon() {
      if (emoticonImage == null) {
         emoticonImage = midlet.loadImage("/emoticon");
      }

   }

   public static void loadEmoticonZoom() {
      if (emoticonZoomImage == null) {
         emoticonZoomImage = midlet.loadImage("/emoticonZoom");
      }

   }

   public static void loadPresenceIcon() {
      if (presenceIconImage == null) {
         presenceIconImage = midlet.loadImage("/iconPresence");
      }

   }

   public static void loadArrowLeftRight() {
      if (arrowLeftRightImage == null) {
         arrowLeftRightImage = midlet.loadImage("/arrowLeftRight");
      }

   }

   public static void loadTextSelected() {
      if (textSelectedImage == null) {
         textSelectedImage = midlet.loadImage("/text_selected");
      }

   }

   public static void loadTabAll() {
      if (tabAllImage == null) {
         tabAllImage = midlet.loadImage("/tabAll");
      }

   }

   public static void loadChar() {
      if (charImage == null) {
         charImage = midlet.loadImage("/char");
      }

   }

   public static void loadCommandSelected() {
      if (commandSelectedImage == null) {
         commandSelectedImage = midlet.loadImage("/command_selected");
      }

   }

   public static void loadCharSelected() {
      if (charSelectedImage == null) {
         charSelectedImage = midlet.loadImage("/char_selected");
      }

   }

   /**
    * The icon loaders use createImageSafe, so they need no midlet, and a failed read leaves the
    * field null for a later retry.
    */
   public static void loadChatIcon() {
      if (chatIcon == null) {
         chatIcon = createImageSafe("/icons/chat.png");
      }

   }

   public static void loadFriendsIcon() {
      if (friendsIcon == null) {
         friendsIcon = createImageSafe("/icons/friends.png");
      }

   }

   public static void loadHomeIcon() {
      if (homeIcon == null) {
         homeIcon = createImageSafe("/icons/home.png");
      }

   }

   public static void loadChatSelectedIcon() {
      if (chatSelectedIcon == null) {
         chatSelectedIcon = createImageSafe("/icons/chat_selected.png");
      }

   }

   public static void loadHomeSelectedIcon() {
      if (homeSelectedIcon == null) {
         homeSelectedIcon = createImageSafe("/icons/home_selected.png");
      }

   }

   public static void loadFriendsSelectedIcon() {
      if (friendsSelectedIcon == null) {
         friendsSelectedIcon = createImageSafe("/icons/friends_selected.png");
      }

   }

   static {
      // Runs once when the class is first initialised, after the field initializers above;
      // plainFont must be set before lineHeight, which reads its height.
      plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      username = null;
      password = null;
      tabTitles = null;
      groups = null;
      groupStates = null;
      // Adds one sixth of the font height, rounded down: a 12-pixel font gives 7*12/6 = 14.
      lineHeight = (short)(7 * plainFont.getHeight() / 6);
      // Empty collections rather than null, so callers can add to them at once.
      savedScreen = new Hashtable();
      pendingInvitations = new Vector();
      soundOn = true;
      vibrateOn = true;
      autoLoginMsn = true;
      autoLoginYahoo = true;
      autoLoginGTalk = true;
      msnInRoster = false;
      yahooInRoster = false;
      gtalkInRoster = false;
      msnAvailable = false;
      yahooAvailable = false;
      gtalkAvailable = false;
      showEmoticons = true;
      showTimestamps = true;
      notifyEnabled = true;
      debugMode = false;
      offlineMode = false;
      joiningInvitedRoom = false;
      autoAwayMinutes = 5;
      tickerRestartSeconds = 3;
      msnGateway = "";
      yahooGateway = "";
      gtalkGateway = "";
      roomService = null;
      matchesLabel = "Matches:";
      charWidths = new short[]{7, 7, 7, 7, 7, 7, 7, 7, 1, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 2, 7, 7, 7, 7, 7, 7, 7, 7, 2, 2, 1, 13, 13};
      charOffsets = new short[]{0, 7, 14, 21, 28, 35, 42, 49, 56, 57, 64, 71, 78, 85, 92, 99, 106, 113, 120, 127, 134, 141, 148, 155, 162, 169, 176, 183, 185, 192, 199, 206, 213, 220, 227, 234, 241, 243, 245, 246, 259};
      commandWidths = new short[]{117, 59, 81, 68, 65, 43, 44, 77, 26, 81, 79, 75};
      commandOffsets = new short[]{0, 117, 176, 257, 325, 390, 433, 477, 554, 580, 661, 740};
      labelWidths = new short[]{110, 111, 137, 112, 111, 132, 80, 113, 40, 107, 63};
      labelOffsets = new short[]{0, 111, 222, 359, 471, 582, 714, 794, 907, 947, 1054};
      emoticonIndexes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35};
      emoticonCodes = new String[]{":)", ":((", "X-(", ":-P", ";)", "B-)", ":(", ":))", ":-D", ":-|", "I-)", ":X", "(:|", ":\">", "~X(", "O:-)", "=P~", ":-W", ":-O", ":-/", "@-)", ":-<", ";;)", ":-*", ":-S", "/:)", "8-|", "8-}", ">:P", ":-T", ">:D<", ">:)", ":-&", ":-B", ":^O", ":->"};
      colorNames = new String[]{"Cyan", "Green", "Red", "Pink", "Purple", "Brown", "Blue", "Yellow", "Orange", "Grey"};
      colorRed = new short[]{32, 185, 230, 0, 128, 64, 217, 0, 0, 217, 0, 162, 185, 0, 185, 179, 89, 0, 0, 107, 215, 215, 204, 37, 255, 144, 0, 149, 149, 149};
      colorGreen = new short[]{22, 151, 188, 0, 98, 49, 145, 0, 0, 196, 0, 125, 132, 0, 132, 117, 58, 0, 0, 74, 149, 191, 191, 0, 212, 120, 0, 130, 130, 130};
      colorBlue = new short[]{152, 223, 243, 102, 255, 179, 255, 150, 150, 251, 149, 214, 255, 157, 255, 255, 177, 100, 136, 196, 255, 228, 224, 157, 255, 197, 122, 210, 210, 210};
      colorIndex = 0;
      listRows = 9;
   }
}
