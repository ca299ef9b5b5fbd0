/*
 * Runs one login as a Runnable. It builds a version-check URL carrying the user name, a
 * hex-encoded password and fixed version and screen-size values, sends it with HttpRequest and
 * passes the reply to ChatMidlet.processServerReply. If anything throws, it puts the canvas back
 * on the login screen instead.
 */
package com.tallerex.chat;

import unnamed.HttpRequest;
import unnamed.HexEncoder;
import unnamed.StringUtils;
import unnamed.UrlEncoder;

final class LoginTask implements Runnable {
   private final String username;
   private final String password;
   private final ChatMidlet midlet;

   LoginTask(ChatMidlet chatMidlet, String username, String password) {
      this.midlet = chatMidlet;
      this.username = username;
      this.password = password;
   }

   public final void run() {
      // Locks on the shared midlet, so this run cannot overlap other code holding the same lock;
      // if setMidlet has not run, this throws NullPointerException outside the try.
      synchronized(Assets.midlet) {
         try {
            String encFlag = "0";
            String user = this.username;
            String encodedPassword = new String(HexEncoder.encode(this.password.getBytes()));
            // Non-ASCII user names are sent encoded and flagged with ENC=1
            if (StringUtils.containsNonAscii(this.username)) {
               encFlag = "1";
               user = UrlEncoder.encode(StringUtils.utf8Hex(this.username));
            }

            String url = new StringBuffer()
                    .append("http://api.chatservice.example:8080/api/im/ver_check.php?ORIGIN=CHATSERVICE&VER=")
                    .append(UrlEncoder.encode("V1.9")).append("&USERNAME=").append(user).append("&PASSWORD=")
                    .append(encodedPassword).append("&ENC=").append(encFlag).append("&VER_CHK=").append("Y")
                    .append("&SCREEN_SIZE=").append(240).append("X").append(320).toString();
            HttpRequest request = new HttpRequest(url);
            String reply = request.send();
            ChatMidlet.processServerReply(this.midlet, reply);
         } catch (Exception e) {
            // Shared failure path for both the network request and the reply handling.
            this.midlet.chatCanvas.showLoginScreen();
            this.midlet.chatCanvas.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
         }

      }
   }
}
