package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas whose two key handlers drive the member search list and the match list. Each
 * handler's menu has four actions: next page, profile, photo and add friend.
 */
public final class AvatarScreen extends GameCanvas
implements Runnable
{
  public ChatMidlet midlet;
  private Image backgroundImage = null;
  public boolean needsRedraw = true;
  private boolean paused2 = false;
  private byte nextState = 2;

  public boolean online = false;

  private MessageList menu;
  private short selectedIndex2 = 0;

  private short scrollOffset2 = 0;

  private short lastIndex = -1;

  private short menuIndex = 0;
  private short menuScroll = 0;

  private short selectedIndex = 0;

  private short chatCursor = 0;

  /**
   * Static, so both soft key codes are read from KeyCodes once, when the class loads.
   */
  private static int commandLeft = KeyCodes.leftSoftKey;
  private static int backKey = KeyCodes.rightSoftKey;

  private String[] searchResults;
  private String helpTitle;
  private String aboutText;
  private String footerText;
  private String emptyText;
  private String currentPageText;
  private String lastPageText;
  private String lastError;
  private String[] buttonLabels;
  private String photoUrl;

  /**
   * Key handler for the member search results. Back returns to screen 50, UP and DOWN move the
   * menu selection, and FIRE acts on the selected item. Every FIRE action shows the connecting
   * screen before its request starts.
   */
  private void handleMemberCommand(int command, int keyCode)
  {
      // the left soft key acts as the select key
      if (command == commandLeft) {
          keyCode = Canvas.FIRE;
      } else if (command == backKey) {
          setScreen(Assets.backgroundImage, (short) 50, (short) 9,
                  (short) 1);
          return;
      }
      switch (keyCode) {
          case Canvas.UP:
              menu.selectPrevious();
              break;
          case Canvas.DOWN:
              menu.selectNext();
              break;
          case Canvas.FIRE:
              AvatarScreen state = this;
              int selectedItem;
              selectedItem = menu.getSelected();

              if (selectedItem == 0) {
                  try {
                      String nextPage = "";
                      // A null or non-numeric page text throws NumberFormatException here. The
                      // catch then relays out the menu and shows screen 48 before any request or
                      // connecting screen.
                      int page = Integer
                              .parseInt(state.currentPageText);
                      int totalPages = Integer
                              .parseInt(state.lastPageText);
                      // Advances whenever page is not past totalPages; for example, page 2 of 5
                      // gives "3". nextPage stays empty only when page exceeds totalPages, and the
                      // search is still sent with that empty value.
                      if (page <= totalPages) {
                          nextPage = String.valueOf(page + 1);
                      }
                      state.showConnecting();
                      // Screens shown while a request is pending use -1 and 2, while the back and
                      // failure paths use 9 or 10 and 1.
                      state.setScreen(Assets.backgroundImage,
                              (short) 49, (short) -1, (short) 2);
                      state.sendSearch(state.helpTitle, state.aboutText,
                              state.footerText, nextPage,
                              state.emptyText);
                      return;
                  } catch (Exception e) {
                      state.layoutMenu();
                      state.setScreen(Assets.backgroundImage,
                              (short) 48, (short) 10, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 1) {
                  try {
                      // A null searchResults or a selectedIndex outside its range throws here. The
                      // catch resets the list cursor and returns to screen 50.
                      String nickname = state.searchResults[state.selectedIndex];
                      state.lastError = nickname;
                      state.showConnecting();
                      state.setScreen(Assets.backgroundImage,
                              (short) 52, (short) -1, (short) 2);

                      {
                          HttpRequest request = new HttpRequest(
                                  "http://api.chatapp.example:8080/api/im/member_profile.php");
                          StringBuffer body = new StringBuffer();
                          String nicknameParam = nickname;
                          String encFlag = "0";
                          // Non-ASCII nicknames pass through decodeUtf8Safe and are marked ENC=1;
                          // ASCII ones are encoded as they are with ENC=0. Both paths URL-encode,
                          // so an & or = inside a nickname cannot split the form fields.
                          if (StringUtils
                                  .containsNonAscii(nicknameParam)) {
                              encFlag = "1";
                              nicknameParam = UrlEncoder
                                      .encode(StringUtils
                                              .decodeUtf8Safe(nicknameParam));
                          } else {
                              nicknameParam = UrlEncoder.encode(nicknameParam);
                          }
                          body.append("NICKNAME="
                                          + nicknameParam);
                          body.append("&ENC="
                                  + encFlag);
                          body.append("&ORIGIN="
                                  + "CHATAPP");
                          body.append("&SCREEN_SIZE="
                                  + "240X320");
                          body.append("&APP=IM");
                          request.setBody(body);
                          // The request runs on its own thread so the blocking HTTP call stays off
                          // the event thread that delivered the key. The catch below only sees
                          // failures while building or starting the thread, never exceptions
                          // thrown inside it.
                          Thread t = new Thread(
                                  new StatusResponseTask(
                                          AvatarScreen.this, request));
                          t.start();
                      }

                      return;
                  } catch (Exception e) {
                      state.resetListCursor();
                      state.setScreen(Assets.backgroundImage,
                              (short) 50, (short) 9, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 2) {
                  try {
                      String nickname = state.searchResults[state.selectedIndex];
                      state.lastError = nickname;
                      state.showConnecting();
                      state.setScreen(Assets.backgroundImage,
                              (short) 62, (short) -1, (short) 2);

                      {
                          HttpRequest request = new HttpRequest(
                                  "http://api.chatapp.example:8080/api/im/member_photo.php");
                          StringBuffer body = new StringBuffer();
                          String nicknameParam = nickname;
                          String encFlag = "0";
                          if (StringUtils
                                  .containsNonAscii(nicknameParam)) {
                              encFlag = "1";
                              nicknameParam = UrlEncoder
                                      .encode(StringUtils
                                              .decodeUtf8Safe(nicknameParam));
                          } else {
                              nicknameParam = UrlEncoder.encode(nicknameParam);
                          }
                          body.append("NICKNAME="
                                          + nicknameParam);
                          body.append("&ENC="
                                  + encFlag);
                          body.append("&ORIGIN="
                                  + "CHATAPP");
                          body.append("&SCREEN_SIZE="
                                  + "240X320");
                          body.append("&APP=IM");
                          request.setBody(body);
                          Thread t = new Thread(
                                  new ApplyDataRunnable(
                                          AvatarScreen.this, request));
                          t.start();
                      }
                      return;
                  } catch (Exception e) {
                      state.resetListCursor();
                      state.setScreen(Assets.backgroundImage,
                              (short) 50, (short) 9, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 3) {
                  try {
                      String nickname = state.searchResults[state.selectedIndex];
                      state.showConnecting();
                      state.setScreen(Assets.backgroundImage,
                              (short) 53, (short) -1, (short) 2);
                      // The member list passes 17 to addFriend and the match list passes 24. Both
                      // show screen 53 while waiting.
                      state.addFriend(nickname, (short) 17);
                      return;
                  } catch (Exception e) {
                      state.resetListCursor();
                      state.setScreen(Assets.backgroundImage,
                              (short) 50, (short) 9, (short) 1);
                      return;
                  }
              }
              return;
      }
      
      // Only UP, DOWN and keys the switch does not handle reach this line. Every FIRE path returns
      // early, so selecting an item never sets needsRedraw here.
      needsRedraw = true;
  }

  /**
   * Same layout for the match list. Back and every failure return to screen 65, except a paging
   * failure, which relays out the form and shows screen 63.
   */
  private void handlePhotoCommand(int command, int keyCode)
  {
      // the left soft key acts as the select key
      if (command == commandLeft) {
          keyCode = Canvas.FIRE;
      } else if (command == backKey) {
          setScreen(Assets.backgroundImage, (short)65, (short)9,
                  (short)1);
          return;
      }
      switch (keyCode) {
          case Canvas.UP:
              menu.selectPrevious();
              break;
          case Canvas.DOWN:
              menu.selectNext();
              break;
          case Canvas.FIRE:
              AvatarScreen state = this;
              int selectedItem;
              selectedItem = menu.getSelected();
              if (selectedItem == 0) {
                  try {
                      state.showConnecting();
                      // Unlike the member list, the waiting screen is set before the page numbers
                      // are parsed. On a parse failure the catch replaces it with screen 63.
                      state.setScreen(Assets.backgroundImage,
                              (short) 64, (short) -1, (short) 2);
                      String nextPage = "";
                      int page = Integer
                              .parseInt(state.currentPageText);
                      int totalPages = Integer
                              .parseInt(state.lastPageText);
                      if (page <= totalPages) {
                          nextPage = String.valueOf(page + 1);
                      }
                      String orderBy = null;
                      // If matchesLabel equals neither label, orderBy stays null and is passed on
                      // as null. A null matchesLabel throws here and is caught below.
                      if (Assets.matchesLabel
                              .equals("Popular Matches")) {
                          orderBy = "POPULAR";
                      } else if (Assets.matchesLabel
                              .equals("Nearby Matches")) {
                          orderBy = "NEARBY";
                      }

                      state.requestMatchList(orderBy, nextPage);
                      return;
                  } catch (Exception e) {
                      state.layoutForm();
                      state.setScreen(Assets.backgroundImage,
                              (short) 63, (short) 10, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 1) {
                  try {
                      // Reads buttonLabels at chatCursor, not searchResults at selectedIndex. A
                      // null array or out-of-range cursor resets the match list cursor and returns
                      // to screen 65.
                      String nickname = state.buttonLabels[state.chatCursor];
                      // photoUrl receives the chosen nickname, as lastError does in the member
                      // handler.
                      state.photoUrl = nickname;
                      state.showConnecting();
                      state.setScreen(Assets.backgroundImage, (short) 67, (short) -1, (short) 2);
                      HttpRequest request = new HttpRequest("http://api.chatapp.example:8080/api/im/member_profile.php");
                      StringBuffer body = new StringBuffer();
                      String nicknameParam = nickname;
                      String encFlag = "0";
                      if (StringUtils.containsNonAscii(nicknameParam)) {
                          encFlag = "1";
                          nicknameParam = UrlEncoder.encode(StringUtils.decodeUtf8Safe(nicknameParam));
                      } else {
                          nicknameParam = UrlEncoder.encode(nicknameParam);
                      }
                      body.append("NICKNAME=" + nicknameParam);
                      body.append("&ENC=" + encFlag);
                      body.append("&ORIGIN=" + "CHATAPP");
                      body.append("&SCREEN_SIZE=" + "240X320");
                      body.append("&APP=IM");
                      request.setBody(body);
                      Thread t = new Thread(new SendRequestTask(AvatarScreen.this,request));
                      t.start();
                      return;
                  } catch (Exception e) {
                      state.resetMatchListCursor();
                      state.setScreen(Assets.backgroundImage,
                              (short) 65, (short) 9, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 2) {
                  try {
                      String nickname = state.buttonLabels[state.chatCursor];
                      state.photoUrl = nickname;
                      state.showConnecting();
                      state.setScreen(Assets.backgroundImage,
                              (short) 71, (short) -1, (short) 2);

                      {
                          HttpRequest request = new HttpRequest(
                                  "http://api.chatapp.example:8080/api/im/member_photo.php");
                          StringBuffer body = new StringBuffer();
                          String nicknameParam = nickname;
                          String encFlag = "0";
                          if (StringUtils
                                  .containsNonAscii(nicknameParam)) {
                              encFlag = "1";
                              nicknameParam = UrlEncoder
                                      .encode(StringUtils
                                              .decodeUtf8Safe(nicknameParam));
                          } else {
                              nicknameParam = UrlEncoder
                                      .encode(nicknameParam);
                          }
                          body.append("NICKNAME="
                                          + nicknameParam);
                          body.append("&ENC="
                                  + encFlag);
                          body.append("&ORIGIN="
                                  + "CHATAPP");
                          body.append("&SCREEN_SIZE="
                                  + "240X320");
                          body.append("&APP=IM");
                          request.setBody(body);
                          Thread t = new Thread(
                                  new ProcessResponseTask(
                                          AvatarScreen.this, request));
                          t.start();
                      }

                      return;
                  } catch (Exception e) {
                      state.resetMatchListCursor();
                      state.setScreen(Assets.backgroundImage,
                              (short) 65, (short) 9, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 3) {
                  try {
                      String nickname = state.buttonLabels[state.chatCursor];
                      state.showConnecting();
                      state.setScreen(Assets.backgroundImage,
                              (short) 53, (short) -1, (short) 2);
                      state.addFriend(nickname, (short) 24);
                      return;
                  } catch (Exception e) {
                      state.resetMatchListCursor();
                      state.setScreen(Assets.backgroundImage,
                              (short) 65, (short) 9, (short) 1);
                      return;
                  }
              }
              return;
      }
      
      needsRedraw = true;
  }

}
