/*
 * Builds a form-encoded login request from the stored username and password, sends it on a new
 * thread, and turns the server's reply into something to show. translateResponse sets the shared
 * serverMessage flag and maps short numeric codes to readable text. showResult reads that flag, so
 * translateResponse must run first for the same reply. Server messages that are not known prompts
 * are opened as a URL under urlPrefix, and every other reply appears in an info alert that leads
 * back to returnScreen.
 */
package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class AuthController {

	// instance vars
	private ChatMidlet midlet;
	private String urlPrefix;
	private Displayable returnScreen;
	/**
	 * Set by translateResponse and read by showResult; true only when the last reply was longer
	 * than three characters and contained a dot.
	 */
	private boolean serverMessage;

	public AuthController(String urlPrefix, Displayable returnScreen, ChatMidlet midlet) {
		this.urlPrefix = urlPrefix;
		this.returnScreen = returnScreen;
		this.serverMessage = false;
		this.midlet = midlet;
	}
	
	public final void authenticate(String moduleCode) {
		String nickname = null;
		String password = null;
		String enc = null;
		
		nickname = UrlEncoder.encode(Assets.username);
		// The password is sent as the hex text of its bytes in the platform default encoding, then
		// URL-encoded on top.
		password = UrlEncoder.encode(new String(HexEncoder.encode(Assets.password.getBytes())));
		enc = "0";
		// A nickname with any non-ASCII character is sent as UTF-8 hex and marked ENC=1 so the two
		// forms can be told apart; plain ASCII names keep ENC=0.
		if (StringUtils.containsNonAscii(Assets.username)) {
			enc = "1";
			nickname = UrlEncoder.encode(StringUtils.utf8Hex(Assets.username));
		}
		
		String origin = "CHATAPP";
		String ver = "V1.9";
		
		// create request
		StringBuffer body = new StringBuffer();
		body.append(new StringBuffer().append("NICKNAME=").append(nickname).toString());
		body.append(new StringBuffer().append("&PASSWORD=").append(password).toString());
		body.append(new StringBuffer().append("&VER=").append(ver).toString());
		body.append(new StringBuffer().append("&ENC=").append(enc).toString());
		body.append(new StringBuffer().append("&ORIGIN=").append(origin).toString());
		// moduleCode is appended exactly as given, with no URL encoding.
		body.append(new StringBuffer().append("&MODULECODE=").append(moduleCode).toString());
		
		HttpRequest request = new HttpRequest("http://api.chatservice.example:8080/api/im/authenticate.php?");
		request.setBody(body);
		
		// The request runs off the UI thread, so authenticate returns before any reply arrives.
		new Thread(new ReadAndApplyRunnable(this, request)).start();
		
	}
	
	
	
	static String translateResponse(AuthController controller, String response) {
		AuthController target = controller;
		String result = response;
		String text = response;
	
		// a longer reply containing a dot is a server message rather than an error code
		target.serverMessage = false;
		// For example "303" has length 3 and falls to the code branch, while "See a.b" sets
		// serverMessage; known prompts and unmatched replies come back unchanged.
		if (text.length() > 3 && text.indexOf('.') != -1) {
			target.serverMessage = true;
			if (text.startsWith("You have chosen")) {
				result = text;
			} else if (text.startsWith("Please check")) {
				result = text;
			}
		} else {
			// Codes other than 301 to 304, such as "305", pass through as the raw text.
			if (text.equals("301")) {
				result = "301 - EMPTY NICKNAME. Please exit this application and try again.";
			} else if (text.equals("302")) {
				result = "302 - EMPTY PASSWORD. Please exit this application and try again.";
			} else if (text.equals("303")) {
				result = "303 - INVALID LOGIN. Please exit this application and try again.";
			} else if (text.equals("304")) {
				result = "304 - ACCOUNT SUSPENDED. Your account has been suspended from using this feature";
			} else if (text.startsWith("You have chosen")) {
				result = text;
			} else if (text.startsWith("Please check")) {
				result = text;
			}
		}
		return result;
	}
	
	static void showResult(AuthController controller, String response) {
		AuthController target = controller;
		String text = response;
		
		if (controller.serverMessage) {
			if (text.startsWith("You have chosen")) {
				Alert alert;
				(alert = new Alert("Info", text, null, AlertType.INFO)).setTimeout(-2);
				Display.getDisplay(target.midlet).setCurrent(alert, target.returnScreen);
			} else if (text.startsWith("Please check")) {
				Alert alert;
				(alert = new Alert("Info", text, null, AlertType.INFO)).setTimeout(-2);
				Display.getDisplay(target.midlet).setCurrent(alert, target.returnScreen);
			} else {
				try {
					// Any other server message is URL-encoded, appended to urlPrefix and handed to
					// the platform to open.
					target.midlet.platformRequest(new StringBuffer().append(target.urlPrefix).append(UrlEncoder.encode(text)).toString());
				} catch (ConnectionNotFoundException cnfe) {
					Alert alert;
					(alert = new Alert("Info", "Please check your GPRS setting, as well as the GPRS setting for JAVA in accordance with your celullar operator.", null, AlertType.INFO)).setTimeout(-2);
					Display.getDisplay(target.midlet).setCurrent(alert, target.returnScreen);
				} catch (java.lang.SecurityException se) {
					Alert alert;
					(alert = new Alert("Info", "You have chosen not to connect to your network operator. Please relaunch the app & try again.", null, AlertType.INFO)).setTimeout(-2);
					Display.getDisplay(target.midlet).setCurrent(alert, target.returnScreen);
				}
			}
		} else {
			if (text.startsWith("You have chosen")) {
				Alert alert;
				(alert = new Alert("Info", text, null, AlertType.INFO)).setTimeout(-2);
				Display.getDisplay(target.midlet).setCurrent(alert, target.returnScreen);
				return;
			} else {
				// Every non-server reply ends in the same info alert; these branches differ only
				// in the prefix they test.
				if (!text.startsWith("Please check")) {
					Alert alert;
					(alert = new Alert("Info", text, null, AlertType.INFO)).setTimeout(-2);
					Display.getDisplay(target.midlet).setCurrent(alert, target.returnScreen);
					return;
				} else {
					Alert alert;
					(alert = new Alert("Info", text, null, AlertType.INFO)).setTimeout(-2);
					Display.getDisplay(target.midlet).setCurrent(alert, target.returnScreen);
					return;
				}
			}
		}
	}
}
