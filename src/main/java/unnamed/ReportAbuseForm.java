/*
 * Abuse report screen where the user describes what happened. show fills in the reporting user's
 * nickname, the reported nickname and a date, then makes the form current. On Report,
 * commandAction shows a wait alert and encodes the three text values, each with its own ENC flag,
 * into a form-encoded body. It then starts a ReportAbuseResultTask thread with the HttpRequest.
 * The static getResponseMessage and showResult map reply codes to text and either return to the
 * chat canvas on "500" or keep the form up with the message. Back returns to the chat canvas
 * without sending.
 */
package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

public final class ReportAbuseForm extends Form implements CommandListener {

    /**
     * Set only by show, so show must run before Report for the request to carry the reporter's
     * nickname.
     */
    private String userNickname;
    private final ChatMidlet midlet;
    /**
     * Formatted once in the constructor from the creation time, so every later show displays that
     * same date.
     */
    private String dateText;

    /**
     * Uneditable, so the reported nickname sent is the one show put there.
     */
    private TextField complaintField = new TextField("Complaint about", "", 50, TextField.UNEDITABLE);
    private TextField dateField = new TextField("Date", "", 50, TextField.UNEDITABLE);
    private TextField detailsField = new TextField("\'What happened?", "", 165, TextField.ANY);

    /**
     * cancelCommand is added only to the wait alert, not to the form.
     */
    private Command reportCommand = new Command("Report Abuse", Command.SCREEN, 0);
    private Command backCommand = new Command("Back", Command.BACK, 0);
    private Command cancelCommand = new Command("Cancel", Command.BACK, 0);
    private Date now;

    public ReportAbuseForm(ChatMidlet midlet) {
        super("Report Abuse");
        this.now = new Date(System.currentTimeMillis());

        this.midlet = midlet;

        this.dateText = formatDate(now);

        this.append(this.complaintField);
        this.append(this.dateField);
        this.append(this.detailsField);

        this.addCommand(backCommand);
        this.addCommand(reportCommand);
        this.setCommandListener(this);
    }

    public final void show(String userNickname, String abuserNickname) {
        this.userNickname = userNickname;
        this.complaintField.setString(abuserNickname);
        this.dateField.setString(this.dateText);
        this.midlet.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable display) {
        // The wait alert has no timeout and offers Cancel; it stays until another screen replaces
        // it or the user cancels.
        if (cmd == reportCommand) {
            String waitText = "Please wait ..";
            Alert alert = new Alert("Alert", waitText,
                    null,
                    AlertType.INFO);
            Gauge inlimbo = new Gauge(null, false, Gauge.INDEFINITE,
                    Gauge.CONTINUOUS_RUNNING);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(cancelCommand);
            alert.setCommandListener(this);
            Assets.midlet.display.setCurrent(alert, this);

            String nickname = userNickname;
            String abuserNickname = this.complaintField.getString();
            String messageText = this.detailsField.getString();

            String tmpNickname = UrlEncoder.encode(nickname);
            String tmpAbuser = UrlEncoder.encode(abuserNickname);
            String tmpMessage = UrlEncoder.encode(messageText);
            // Each of the three values is checked on its own. A non-ASCII value is replaced by the
            // URL-encoded StringUtils.utf8Hex output and its ENC flag becomes "1"; otherwise the
            // plain URL-encoded text is sent with "0".
            String userNicknameEncLevel = "0";
            String abuserNicknameEncLevel = "0";
            String messageEncLevel = "0";

            // -- Check user nickname
            if (StringUtils.containsNonAscii(nickname)) {
                userNicknameEncLevel = "1";
                tmpNickname = UrlEncoder.encode(StringUtils.utf8Hex(nickname));
            }

            // -- Check abuser nickname
            if (StringUtils.containsNonAscii(abuserNickname)) {
                abuserNicknameEncLevel = "1";
                tmpAbuser = UrlEncoder.encode(StringUtils.utf8Hex(abuserNickname));
            }

            // -- Check message
            if (StringUtils.containsNonAscii(messageText)) {
                messageEncLevel = "1";
                tmpMessage = UrlEncoder.encode(StringUtils.utf8Hex(messageText));
            }

            String origin = "CHATBUDDY";
            String url = "http://api.chatbuddy.example:8080/api/im/report_abuse.php";
            // Form-encoded body of NAME=value pairs joined by '&' in this fixed order; ORIGIN and
            // APP are constants.
            StringBuffer body = new StringBuffer();
            body.append("USER_NICKNAME=" + tmpNickname);
            body.append("&USER_NICK_ENC=" + userNicknameEncLevel);
            body.append("&ABUSER_NICKNAME=" + tmpAbuser);
            body.append("&ABUSER_NICK_ENC=" + abuserNicknameEncLevel);
            body.append("&MESSAGE=" + tmpMessage);
            body.append("&MESSAGE_ENC=" + messageEncLevel);
            body.append("&ORIGIN=" + origin);
            body.append("&APP=IM");
            HttpRequest request = new HttpRequest(url);
            request.setBody(body);
            // Runs the request off the event thread so the wait alert can show; commandAction
            // returns right after.
            Thread thread = new Thread(new ReportAbuseResultTask(this, request));
            thread.start();
            return;
        } else if (cmd == this.backCommand) {
            // Back restores the full-screen chat canvas, resumes it and sets screen (2, 9, 0), the
            // same steps showResult takes after a successful report.
            this.midlet.chatCanvas.setFullScreenMode(true);
            this.midlet.display.setCurrent(midlet.chatCanvas);
            midlet.chatCanvas.handleResume();
            midlet.chatCanvas.setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
        } else if (cmd == this.cancelCommand) {
            // Cancel dismisses the wait alert by showing the form again; the report thread keeps
            // running.
            this.midlet.display.setCurrent(this);
        }
    }

    /**
     * Same day-month-year format without zero padding as RegisterForm.formatDate; an exception
     * leaves the text empty.
     */
    private static String formatDate(Date now) {
        String dateText = "";
        try {
            StringBuffer content = new StringBuffer();
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTime(now);

            content.append(cal.get(Calendar.DATE) + "-");
            content.append((cal.get(Calendar.MONTH) + 1) + "-");
            content.append(cal.get(Calendar.YEAR));
            dateText = content.toString();
        } catch (Exception e) {
        }

        return dateText;
    }

    /**
     * Text for the reply code; any other reply is shown as it came.
     */
    static String getResponseMessage(ReportAbuseForm form, String resultCode) {
        // Starting from the raw code lets unknown replies, such as connection error texts, pass
        // through; the form argument is not read.
        String responseText = resultCode;

        if (resultCode.equals("500")) {
            responseText = "Thank you. Your report has been sent.";
        } else if (resultCode.equals("503") || resultCode.equals("504")) {
            responseText = "Sorry, this nickname doesn't exist.";
        } else if (resultCode.equals("102") || resultCode.equals("251") || resultCode.equals("505")) {
            responseText = "Ohoh! The ChatPals server is a little busy. Please try again.";
        }

        return responseText;
    }

    /**
     * Only "500" counts as sent: the chat canvas is restored and resumed, then the alert is shown
     * over it. Any other reply shows its text in an alert titled "Registration" over this form, so
     * the user can retry with the details kept.
     */
    static void showResult(ReportAbuseForm form, String responseText, String resultCode) {
        if (resultCode.equals("500")) {
            Alert alert = new Alert("Report Abuse",
                    responseText,
                    null,
                    AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);

            // The canvas is restored before the alert is made current, so dismissing the alert
            // lands on the resumed chat canvas.
            form.midlet.chatCanvas.setFullScreenMode(true);
            form.midlet.display.setCurrent(form.midlet.chatCanvas);
            form.midlet.chatCanvas.handleResume();
            form.midlet.chatCanvas.setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);

            form.midlet.display.setCurrent(alert, form.midlet.chatCanvas);
        }else {
            Alert alert = new Alert("Registration",
                    responseText,
                    null,
                    AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);

            form.midlet.display.setCurrent(alert, form);
        }
    }
}
