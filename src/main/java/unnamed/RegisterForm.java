/*
 * Registration screen for a new chat account that collects phone number, nickname, gender,
 * password with a retyped copy, and date of birth. On Register, commandAction checks the fields
 * one by one and stops at the first failure with a short alert. Once the fields pass, it shows a
 * wait alert, enforces a minimum age of 13, builds a form-encoded request body and starts an
 * ApplyPresenceTask thread with the HttpRequest. The static getResponseMessage and
 * showRegistrationResult turn a server result code into text and show the outcome, going back to
 * the chat canvas login screen only on code "200". Login leaves the form for the chat canvas
 * without registering.
 */
package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

public final class RegisterForm extends Form implements CommandListener {

    /**
     * Gender values in the same order as the entries appended to genderChoice, so the choice's
     * selected index also indexes this vector.
     */
    private Vector genderValues = new Vector();
    private Vector genderLabels = new Vector();
    private ChatMidlet midlet;

    // Commands
    private final static Command REGISTER_COMMAND = new Command("Register", Command.OK, 0);
    /**
     * LOGIN_COMMAND and CANCEL_COMMAND share type and priority; commandAction tells them apart
     * only by object identity.
     */
    private final static Command LOGIN_COMMAND = new Command("Login", Command.BACK, 0);
    private final static Command CANCEL_COMMAND = new Command("Cancel", Command.BACK, 0);

    // Gender list choice
    private ChoiceGroup genderChoice = new ChoiceGroup("Gender", Choice.POPUP);
    // Form fields
    TextField nicknameField = new TextField("Nickname", "", 30, TextField.ANY);
    public TextField phoneField = new TextField("Mobile Phone Number",
            "", 30, TextField.PHONENUMBER);
    public TextField passwordField = new TextField("Password", "", 30,
            TextField.PASSWORD);
    private TextField retypePasswordField = new TextField("Re-type Password",
            "", 30, TextField.PASSWORD);
    private DateField dobField;
    
    /**
     * Both hints are appended as plain string items directly under the field they describe.
     */
    private String phoneHint = "*Enter full number e.g. country code + your number.",
            ageHint = "*You must be 13 years or older.";

    /**
     * Captured once when the form is built. It seeds the date-of-birth default and is the
     * reference point for the age check, so a form kept open stays tied to its creation time.
     */
    private Date now;

    public RegisterForm(ChatMidlet aMidlet) {
        super("Register");
        this.now = new Date(System.currentTimeMillis());
        this.dobField = new DateField("DOB (dd/mm/yyyy)", DateField.DATE);

        midlet = aMidlet;

        // Gender choice
        addGender("Male", "Male");
        addGender("Female", "Female");
        this.genderChoice.append("Male", null);
        this.genderChoice.append("Female", null);

        this.append(this.phoneField);
        this.append(phoneHint);
        this.append(this.nicknameField);
        this.append(this.genderChoice);
        this.append(this.passwordField);
        this.append(this.retypePasswordField);

        // The date of birth starts at today, which fails the 13-year check until the user changes
        // it.
        this.dobField.setDate(now);
        this.append(this.dobField);
        this.append(ageHint);

        this.addCommand(REGISTER_COMMAND);
        this.addCommand(LOGIN_COMMAND);

        this.setCommandListener(this);
    }

    private void addGender(String value, String label) {
        genderValues.addElement(value);
        genderLabels.addElement(label);
    }
    
    /**
     * Shows a two-second informational alert, after which the display returns to this form; every
     * validation failure goes through here.
     */
    public final void showAlert(String message)
    {
    	 Alert alert = new Alert("Alert", message,
                 null,
                 AlertType.INFO);
         alert.setTimeout(2000);
         midlet.display.setCurrent(alert, this);
    }

    /**
     * Checks that the nickname holds only ASCII letters and digits or
     * characters from U+0080 upward.
     */
    private static boolean isValidNickname(String nick) {
        try	{
            for (int i = 0, N = nick.length(); i < N; i++){
                char c = nick.charAt(i);
                // Rejects anything below '0' and the gaps between '9' and 'A' and between 'Z' and
                // 'a'; the next test rejects '{' through 0x7F. So '_' (0x5F) or a space fails,
                // while 'é' (0xE9) or any CJK character passes.
                if (c < '0' || c > '9' && c < 'A' || c > 'Z' && c < 'a') {
                    return false;
                } else if (c > 'z' && c < 0x80) {
                    return false;
                }
            }
        } catch (Exception e)
		{
        	
		}
        // An empty string skips the loop and counts as valid; the length checks in commandAction
        // run before this one.
        return true;
    }

    /**
     * Register runs its checks in this order: empty phone, nickname, password and retyped
     * password, then mismatched passwords, nickname length, password length and nickname
     * characters. Only after all of them pass does it reach the age check and the request.
     */
    public final void commandAction(Command cmd, Displayable dis) {
        if (cmd == REGISTER_COMMAND) {
            if(phoneField.getString().equals(""))
            {
            	showAlert("Please enter phone number");
            	return;
            }
            if(nicknameField.getString().equals(""))
            {
            	showAlert("Please enter nickname");
            	return;
            }
            if(passwordField.getString().equals(""))
            {
            	showAlert("Please enter password");
            	return;
            }
            if(retypePasswordField.getString().equals(""))
            {
            	showAlert("Please enter re-type password");
            	return;
            }
            if(!passwordField.getString().equals(retypePasswordField.getString()))
            {
            	showAlert("Password and re-type password must equal");
            	return;
            }
            // Together with the next check, nickname lengths 6 to 12 inclusive are accepted:
            // "abcde" (5) is rejected, while "abcdef" (6) passes.
            if(nicknameField.getString().length() < 6)
            {
            	showAlert("The nickname must have more than 6 characters");
            	return;
            }
            if(nicknameField.getString().length() > 12)
            {
            	showAlert("The nickname cannot have more than 12 characters");
            	return;
            }
            // Passwords are held to the same 6 to 12 inclusive range; the retyped copy already
            // equals the password, so it needs no separate check.
            if(passwordField.getString().length() < 6)
            {
            	showAlert("The password must have more than 6 characters");
            	return;
            }
            if(passwordField.getString().length() > 12)
            {
            	showAlert("The password cannot have more than 12 characters");
            	return;
            }
            
            if(!isValidNickname(nicknameField.getString()))
            {
            	showAlert("Invalid nickname format, please re-enter nickname. Nickname can only consists of the following characters A-Z, 0-9 and chinese character.");
            	return;
            }

            // The wait alert has no timeout and carries Cancel, so it stays up until another
            // screen or alert is made current or the user cancels.
            String waitText = "Please wait ..";
            Alert alert = new Alert("Alert", waitText,
                    null,
                    AlertType.INFO);
            Gauge inlimbo = new Gauge(null, false, Gauge.INDEFINITE,
                    Gauge.CONTINUOUS_RUNNING);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(CANCEL_COMMAND);
            alert.setCommandListener(this);
            Assets.midlet.display.setCurrent(alert, this);

            // The cutoff is this.now moved back 13 calendar years in the default time zone, and a
            // date of birth later than the cutoff is rejected. If now falls on day D of year Y,
            // the cutoff is day D of year Y-13, and any birth date after that instant fails.
            Calendar fromCal = Calendar.getInstance(TimeZone.getDefault());
            fromCal.setTime(this.now);
            fromCal.set(Calendar.YEAR, fromCal.get(Calendar.YEAR) - 13);

            Date dobDate = this.dobField.getDate();
            if (fromCal.getTime().getTime() < dobDate.getTime()) {
                // This alert replaces the wait alert and returns to the form after two seconds; no
                // request is started.
                showAlert("Sorry, you do not meet the age requirement to use this application.");
               
                return;
            }

            // DOB is sent as day-month-year without zero padding; see formatDate.
            String dobText = formatDate(dobDate);
            String nickname = this.nicknameField.getString();
            String msisdn = this.phoneField.getString();

            String genderText = "";

            // When the choice has entries, the selected index picks the matching gender value;
            // genderText stays empty only if the choice has none.
            if (this.genderChoice.size() != 0) {
                genderText = (String) genderValues.elementAt(this.genderChoice.getSelectedIndex());
            }

            String pswd = this.passwordField.getString();
            String repswd = this.retypePasswordField.getString();

            // URL-encoded request values.
            String tmpNickname = UrlEncoder.encode(nickname);
            // The password's bytes, in the platform's default encoding, go through
            // HexEncoder.encode and then URL encoding before they are sent.
            String tmpPswd = UrlEncoder.encode(new String(HexEncoder.encode(pswd.getBytes())));

            String tmpMsisdn = UrlEncoder.encode(msisdn);
            // Anything other than "Female" maps to "M", including an empty genderText.
            String gender = genderText.equals("Female") ? "F" : "M";
            String nicknameEncLevel = "0";

            // -- Check Nickname
            if (StringUtils.containsNonAscii(nickname)) {
                // A non-ASCII nickname is sent as the URL-encoded output of StringUtils.utf8Hex
                // with ENC=1, so the server can tell it from a plain nickname sent with ENC=0.
                nicknameEncLevel = "1";
                tmpNickname = UrlEncoder.encode(StringUtils.utf8Hex(nickname));
            }

            // -- Get SMSC Number.
            String smsc = System.getProperty("wireless.messaging.sms.smsc");
            
            String origin = "CHATBUDDY";
            String url = "http://api.chatbuddy.example:8080/api/im/register.php";
            // The body is a form-encoded string of NAME=value pairs joined by '&' in this fixed
            // order; DOB, GENDER and ORIGIN are appended without URL encoding.
            StringBuffer body = new StringBuffer();
            body.append("NICKNAME=" + tmpNickname);
            body.append("&PASSWORD=" + tmpPswd);
            body.append("&MSISDN=" + tmpMsisdn);
            body.append("&GENDER=" + gender);
            body.append("&DOB=" + dobText);
            body.append("&ENC=" + nicknameEncLevel);
            body.append("&ORIGIN=" + origin);
            // If the SMSC system property is absent, smsc is null and string concatenation sends
            // the text "null" as its value.
            body.append("&SMSC=" + smsc);
            body.append("&APP=IM");
            HttpRequest request = new HttpRequest(url);
            request.setBody(body);
            // The request runs on its own thread, so commandAction returns at once and the wait
            // alert can show; the form is passed along with the request.
            Thread thread = new Thread(new ApplyPresenceTask(this, request));
            thread.start();
        } else if (cmd == this.LOGIN_COMMAND) {
            // Login marks the session logged out and disconnects any live connection. It then
            // clears the chat session and shows the canvas in full-screen mode with screen (1, 9,
            // 5), leaving the form's contents untouched.
            Assets.midlet.chatCanvas.loggedOut = true;
            if (midlet.communicationManager != null) midlet.communicationManager.disconnect();
            midlet.chatCanvas.clearSession();
            midlet.chatCanvas.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
            midlet.chatCanvas.setFullScreenMode(true);
            midlet.display.setCurrent(midlet.chatCanvas);
            return;
        } else if (cmd == this.CANCEL_COMMAND) {
            // Cancel only dismisses the wait alert by showing the form again; the request thread
            // started by Register keeps running.
            this.midlet.display.setCurrent(this);
        }
    }
    
    /**
     * Each call creates a new Timer that runs KeepAliveTask once, two seconds later, with this
     * form.
     */
    public final void scheduleDelayedTask() {
        Timer timer = new Timer();
        timer.schedule(new KeepAliveTask(this),
                2000);
    }

    /**
     * Builds day-month-year with no zero padding, adding 1 because Calendar months count from 0;
     * for the fifth of March the text starts "5-3-". Any exception yields an empty string.
     */
    private static String formatDate(Date date) {
        String dateText = "";
        try {
            StringBuffer content = new StringBuffer();
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTime(date);

            content.append(cal.get(Calendar.DATE) + "-");
            content.append((cal.get(Calendar.MONTH) + 1) + "-");
            content.append(cal.get(Calendar.YEAR));
            dateText = content.toString();
        } catch (Exception e) {
        }

        return dateText;
    }

    /**
     * Build response message from error code
     */
    static String getResponseMessage(RegisterForm form, String resultCode) {
        // Unknown codes fall through and are shown as received, so a connection error text is also
        // passed on unchanged; the form argument is not read.
        String responseText = resultCode;

        if (resultCode.equals("200")) {
            responseText = "Registration with Chatbuddy completed successfully.";
        } else if (resultCode.equals("201")) {
            responseText = "INVALID COUNTRY CODE!";
        } else if (resultCode.equals("211")) {
            responseText = "INVALID MSISDN. Please re-enter phone number.";
        } else if (resultCode.equals("212")) {
            responseText = "Mobile number should not be empty.";
        } else if (resultCode.equals("213")) {
            responseText = "INVALID MSISDN LENGTH. Please re-enter phone number";
        } else if (resultCode.equals("214")) {
            responseText = "MSISDN IS NOT NUMERIC";
        } else if (resultCode.equals("215")) {
            responseText = "MALAYSIA MSISDN LENGTH NOT 11 DIGITS. Please re-enter phone number";
        } else if (resultCode.equals("216")) {
            responseText = "MSISDN BLACKLISTED. Please use other phone number";
        } else if (resultCode.equals("217")) {
            responseText = "MSISDN ALREADY REGISTERED. Please use other phone number";
        } else if (resultCode.equals("221")) {
            responseText = "INVALID NICKNAME. Please re-enter nickname";
        } else if (resultCode.equals("222")) {
            responseText = "Nickname should not be empty.";
        } else if (resultCode.equals("223")) {
            responseText = "INVALID NICKNAME LENGTH";
        } else if (resultCode.equals("224")) {
            responseText = "INVALID NICKNAME CHARACTERS. Please re-enter nickname";
        } else if (resultCode.equals("225")) {
            responseText = "NICKNAME CONTAIN SPACE";
        } else if (resultCode.equals("226")) {
            responseText = "NICKNAME CONTAIN FOUL LANGUAGE. Please re-enter nickname";
        } else if (resultCode.equals("227")) {
            responseText = "NICKNAME CONTAIN COMMAND KEYWORD";
        } else if (resultCode.equals("228")) {
            responseText = "NICKNAME ALREADY REGISTERED. Please use other nickname";
        } else if (resultCode.equals("231")) {
            responseText = "INVALID PASSWORD. Please re-enter password";
        } else if (resultCode.equals("232")) {
            responseText = "Password should not be empty.";
        } else if (resultCode.equals("233")) {
            responseText = "INVALID PASSWORD LENGTH";
        } else if (resultCode.equals("234")) {
            responseText = "PASSWORD CONTAIN SPACE. Please re-enter password. Password cannot contain space.";
        } else if (resultCode.equals("241")) {
            responseText = "INVALID GENDER";
        } else if (resultCode.equals("242")) {
            responseText = "EMPTY GENDER";
        } else if (resultCode.equals("251")) {
            responseText = "INVALID ORIGIN";
        } else if (resultCode.equals("252")) {
            responseText = "EMPTY ORIGIN";
        } else if (resultCode.equals("261")) {
            responseText = "INVALID TELCO ID";
        } else if (resultCode.equals("290")) {
            responseText = "Registration process not successful. Please try again later.";
        } else if (resultCode.equals("271")) {
            responseText = "Sorry this service isn't available for your country.";
        } else if (resultCode.equals("102")) {
            responseText = "Sorry for inconvenience, something is wrong with the  app. Please try to downlaod again.";
        } else if (resultCode.startsWith("Please check your GPRS setting")) {
            responseText = resultCode;
        } else if (resultCode.startsWith("You have chosen not to connect")) {
            responseText = resultCode;
        }

        return responseText;
    }

    /**
     * Only code "200" counts as success: the fields are cleared, the session is logged out, the
     * login screen is prepared and the alert is shown over the chat canvas. Any other code shows
     * the alert over this form with its entries kept, so the user can correct them.
     */
    static void showRegistrationResult(RegisterForm form, String responseText, String resultCode) {
        if (resultCode.equals("200")) {
            // Registration Successfully!!
            Alert alert = new Alert("Registration",
                    responseText,
                    null,
                    AlertType.INFO);
            Gauge inlimbo = new Gauge(null, false, Gauge.INDEFINITE,
                    Gauge.CONTINUOUS_RUNNING);
            alert.setTimeout(Alert.FOREVER);

            form.nicknameField.setString("");
            form.phoneField.setString("");
            form.passwordField.setString("");
            form.retypePasswordField.setString("");

            Assets.midlet.chatCanvas.loggedOut = true;
            if (form.midlet.communicationManager != null) form.midlet.communicationManager.disconnect();
            form.midlet.chatCanvas.clearSession();
            // The login screen and background are set up before display.setCurrent, so the canvas
            // is ready when the alert is dismissed.
            form.midlet.chatCanvas.showLoginScreen();
            form.midlet.chatCanvas.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
            form.midlet.display.setCurrent(alert, form.midlet.chatCanvas);
        } else {
            Alert alert = new Alert("Registration",
                    responseText,
                    null,
                    AlertType.INFO);
            Gauge inlimbo = new Gauge(null, false, Gauge.INDEFINITE,
                    Gauge.CONTINUOUS_RUNNING);
            alert.setTimeout(Alert.FOREVER);

            form.midlet.display.setCurrent(alert, form);
        }

    }

    /**
     * Static accessor for the private midlet field, usable by code in this package that holds only
     * the form.
     */
    static ChatMidlet getMidlet(final RegisterForm form) {
        return form.midlet;
    }
}
