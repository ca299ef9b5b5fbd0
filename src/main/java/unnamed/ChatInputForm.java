/*
 * Serves every text-entry step of the chat client through shared mutable state. Callers set
 * chatMidlet.chatCanvas.screenState before showing a screen, except showSignInForm, which sets
 * state 0 itself. inputField and passwordField are re-appended and relabelled by each show method.
 * Friend invites take three steps: loadFrens fills sortedContacts and frensList in the same order,
 * OK in state 10 checks that something is selected and moves to state 11, and OK in state 11 maps
 * the selected rows back to contacts by index. Cancel in state 11 returns to the still-selected
 * list.
 */
package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One form reused for every text-entry screen; each show method relabels and re-constrains the
 * same two fields, and commandAction dispatches OK on chatCanvas.screenState rather than on which
 * screen is visible.
 */
public final class ChatInputForm extends Form implements CommandListener {

	/**
	 * Gives access to the display and to chatCanvas, whose screenState, fields and methods
	 * commandAction reads and calls.
	 */
	private final ChatMidlet chatMidlet;
	
	/**
	 * The form is the listener for every command below, so each is told apart by reference in
	 * commandAction.
	 */
	private final Command cancelCommand = new Command("Cancel", Command.BACK, 1);
	private Command okCommand = new Command("Ok", Command.OK, 0);
	private Command removeCommand = new Command("Remove", Command.OK, 0);
	private Command emotionCommand = new Command("Emotion", Command.OK, 0);
	private Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * Read only in screenState 4: 1 routes the nickname to renameContact, 0 to
	 * joinRoomAs, any other value does nothing.
	 */
	public static short nicknameMode;

	/**
	 * Holds up to 1024 characters and is read only when OK is pressed in screenState 2; sending or
	 * cancelling in that state clears it.
	 */
	public TextBox messageBox = new TextBox("","", 1024, TextField.ANY);
	/**
	 * Shared by every show method, which resets its label, constraints and maximum size, so its
	 * meaning depends on the last screen shown.
	 */
	public TextField inputField = new TextField("", "", 50, TextField.ANY);
	/**
	 * Holds a masked password on the sign-in screens, but is relabelled as a visible Nickname
	 * field by showGroupForm for screenState 8.
	 */
	private TextField passwordField = new TextField("", "", 50, TextField.ANY);
	/**
	 * Entries follow the name list from populateUsernames plus one trailing "New Username" row;
	 * commandAction relies on that last row being extra.
	 */
	public List usernameList = new List("Username", List.IMPLICIT);
	/**
	 * Row i always matches sortedContacts element i, because loadFrens appends the rows in that
	 * order.
	 */
	private List frensList = new List("Select Frens", List.MULTIPLE);
	private Vector contacts;
	private Vector sortedContacts = new Vector();
	/**
	 * Rebuilt on each OK in state 11 from the checked rows and handed to sendInvites.
	 */
	private Vector selectedContacts = new Vector();
	/**
	 * Set when the Emotion command opens the picker and cleared once the message is sent or
	 * cancelled in state 2.
	 */
	public boolean emotionMode = false;

	/**
	 * usernameList uses okCommand as its select command, so picking a row runs the same OK
	 * dispatch as pressing Ok.
	 */
	public ChatInputForm(ChatMidlet chatMidlet) {
		super("");

		this.chatMidlet = chatMidlet;

		messageBox.addCommand(cancelCommand);
		messageBox.addCommand(okCommand);
		messageBox.addCommand(emotionCommand);
		messageBox.setCommandListener(this);

		usernameList.setSelectCommand(okCommand);
		usernameList.addCommand(cancelCommand);
		usernameList.setCommandListener(this);

		frensList.addCommand(okCommand);
		frensList.addCommand(cancelCommand);
		frensList.setCommandListener(this);

		addCommand(cancelCommand);
		addCommand(okCommand);
		setCommandListener(this);
		
	}

	/**
	 * Sets screenState 0 before showing, so OK stores the typed username and password; both fields
	 * start empty.
	 */
	public final void showSignInForm() {
		// Set before showing, so the first OK already dispatches to case 0.
		chatMidlet.chatCanvas.screenState = 0;

		chatMidlet.display.setCurrent(this);

		// Removes whatever fields the previous screen appended, so the same two items can be
		// appended again in the order this screen needs.
		deleteAll();

		// Each setter runs only when the value differs; an exception from any of them is swallowed
		// and the form is still shown with whatever settings took effect.
		try {
			if(!inputField.getLabel().equals("Username"))
				inputField.setLabel("Username");
			if(inputField.getConstraints() != TextField.ANY)
				inputField.setConstraints(TextField.ANY);
			if(inputField.getMaxSize() != 50)
				inputField.setMaxSize(50);

			if(!passwordField.getLabel().equals("Password"))
				passwordField.setLabel("Password");
			if(passwordField.getConstraints() != TextField.PASSWORD)
				passwordField.setConstraints(TextField.PASSWORD);
			if(passwordField.getMaxSize() != 50)
				passwordField.setMaxSize(50);
		} catch (Exception ex) {

		}

		append(inputField);
		append(passwordField);

		// Moves focus to the username field.
		chatMidlet.display.setCurrentItem(inputField);
		inputField.setString("");
		passwordField.setString("");
	}

	/**
	 * Rows are numbered by pair, so row i's stored password sits at savedLogins index 2i+1. For
	 * example, [a, p1, b, p2] gives rows a, b and New Username.
	 */
	public final void populateUsernames(Vector savedLogins) {
		usernameList.deleteAll();
		usernameList.addCommand(removeCommand);

		{
			// entries alternate name and value; only the names are listed
			for (int i = 0; i < savedLogins.size(); i++) {
				if(i%2 == 0)
					usernameList.append((String)savedLogins.elementAt(i), null);
			}
		}

		// Added last, so both the Remove command and OK in case 9 recognise it as index size()-1.
		usernameList.append("New Username", null);
	}

	/**
	 * Neither sets screenState nor changes the current displayable; the fields are pre-filled from
	 * the canvas's username and password fields.
	 */
	public final void showCredentialsForm() {
		deleteAll();

		try {
			if(!inputField.getLabel().equals("Username"))
				inputField.setLabel("Username");
			if(inputField.getConstraints() != TextField.ANY)
				inputField.setConstraints(TextField.ANY);
			if(inputField.getMaxSize() != 50)
				inputField.setMaxSize(50);

			if(!passwordField.getLabel().equals("Password"))
				passwordField.setLabel("Password");
			if(passwordField.getConstraints() != TextField.PASSWORD)
				passwordField.setConstraints(TextField.PASSWORD);

			if(passwordField.getMaxSize() != 50)
				passwordField.setMaxSize(50);

		} catch (Exception ex) {

		}

		append(inputField);
		append(passwordField);

		chatMidlet.display.setCurrentItem(inputField);
		inputField.setString(chatMidlet.chatCanvas.usernameField.getText());
		passwordField.setString(chatMidlet.chatCanvas.passwordField.getText());
	}

	/**
	 * Same content as showCredentialsForm, but the focus starts on the password field.
	 */
	public final void showPasswordForm() {
		deleteAll();

		try {
			if(!inputField.getLabel().equals("Username"))
				inputField.setLabel("Username");
			if(inputField.getConstraints() != TextField.ANY)
				inputField.setConstraints(TextField.ANY);
			if(inputField.getMaxSize() != 50)
				inputField.setMaxSize(50);

			if(!passwordField.getLabel().equals("Password"))
				passwordField.setLabel("Password");
			if(passwordField.getConstraints() != TextField.PASSWORD)
				passwordField.setConstraints(TextField.PASSWORD);
			if(passwordField.getMaxSize() != 50)
				passwordField.setMaxSize(50);
		} catch (Exception ex) {

		}

		append(inputField);
		append(passwordField);

		chatMidlet.display.setCurrentItem(passwordField);
		inputField.setString(chatMidlet.chatCanvas.usernameField.getText());
		passwordField.setString(chatMidlet.chatCanvas.passwordField.getText());
	}

	/**
	 * Prepares the two inputs read by case 8: the group name, and a nickname shown as plain text.
	 */
	public final void showGroupForm() {
		deleteAll();

		try {
			if(!inputField.getLabel().equals("Group"))
				inputField.setLabel("Group");
			if(inputField.getConstraints() != TextField.ANY)
				inputField.setConstraints(TextField.ANY);
			if(inputField.getMaxSize() != 50)
				inputField.setMaxSize(50);

			if(!passwordField.getLabel().equals("Nickname"))
				passwordField.setLabel("Nickname");
			if(passwordField.getConstraints() != TextField.ANY)
				passwordField.setConstraints(TextField.ANY);
			if(passwordField.getMaxSize() != 50)
				passwordField.setMaxSize(50);
		} catch (Exception ex) {

		}

		append(inputField);
		append(passwordField);

		chatMidlet.display.setCurrentItem(inputField);
		inputField.setString("");
		passwordField.setString("");
	}

	/**
	 * Shows only the single field read by case 4.
	 */
	public final void showNicknameForm() {
		deleteAll();

		try {
			if(!inputField.getLabel().equals("Nickname"))
				inputField.setLabel("Nickname");
			if(inputField.getConstraints() != TextField.ANY)
				inputField.setConstraints(TextField.ANY);
			if(inputField.getMaxSize() != 50)
				inputField.setMaxSize(50);
		} catch (Exception ex) {

		}

		append(inputField);
		inputField.setString("");
	}

	/**
	 * The PHONENUMBER constraint limits input to phone characters; case 7 then checks the length.
	 */
	public final void showPhoneForm() {
		deleteAll();

		try {
			if(!inputField.getLabel().equals("Enter a phone number OR choose to add a friend from your contact list."))
				inputField.setLabel("Enter a phone number OR choose to add a friend from your contact list.");
			if(inputField.getConstraints() != TextField.PHONENUMBER)
				inputField.setConstraints(TextField.PHONENUMBER);
			if(inputField.getMaxSize() != 50)
				inputField.setMaxSize(50);
		} catch (Exception ex) {

		}

		append(inputField);
		inputField.setString("");
	}

	public final void clearMessageBox() {
		messageBox.setString("");
	}

	/**
	 * Display.setCurrent with an Alert goes back to the previously shown displayable when the
	 * 3-second timeout ends, so a failed check leaves the user on the same screen.
	 */
	private void showAlert(final String message) {
		Alert myAlert = new Alert("Alert", message, null, AlertType.INFO);
		myAlert.setTimeout(3000);

		chatMidlet.display.setCurrent(myAlert);
	}

	// Fills the selection list with the online contacts of the home domain, sorted by name
	public final int loadFrens(){
		frensList.deleteAll();
		sortedContacts.removeAllElements();
		contacts = ContactRegistry.getContacts();
		for (int j = 0; j < contacts.size(); j++) {
			JabberId jid = (JabberId)contacts.elementAt(j);
			// Only contacts on the fixed home domain whose presence is not "offline" are offered.
			if ((jid.getDomain()).equals("chatpal.example") && !(jid.getPresence()).equals("offline"))
			{
				boolean insert = false;
				String newPresence = jid.nickname;
				// For each sorted nickname, compare characters until one differs. A smaller new
				// character inserts before that entry; a larger one moves on. With sorted [bob]
				// and new "al", 'b' > 'a', so "al" is inserted at 0.
				for (int i = 0; i < sortedContacts.size(); i++) {
					JabberId tempJid = (JabberId)sortedContacts.elementAt(i);
					String sortedPresence = tempJid.nickname;
					forloop:{
					for (int k = 0; k < sortedPresence.length(); k++) {
						// The new nickname is a proper prefix of the sorted one, so it goes first:
						// "bo" is placed before "bob".
						if (k == newPresence.length())
						{ sortedContacts.insertElementAt(jid, i);
						insert = true;
						break forloop;}
							if (sortedPresence.charAt(k) > newPresence.charAt(k))
							{ sortedContacts.insertElementAt(jid, i);
							insert = true;
							break forloop;}
							else if (sortedPresence.charAt(k) < newPresence.charAt(k))
							break forloop;
						} }
					if (insert == true)
						break;
				}
				// Reached when the new nickname sorts after every entry, or equals or extends the
				// last one it was compared against, so equal names keep their arrival order.
				if (insert == false)
					sortedContacts.addElement(jid);
			}
		}
		if (sortedContacts.isEmpty())
			return -1;
		else{
			for (int i = 0; i < sortedContacts.size(); i++) {
				JabberId jid2 = (JabberId)sortedContacts.elementAt(i);
				frensList.append(jid2.nickname, null);
			}}
		chatMidlet.display.setCurrent(frensList);
		return 0;
	}

	/**
	 * Used for the invite text after case 10 switches to state 11.
	 */
	public final void showMessageForm() {
		deleteAll();

		try {
			if(!inputField.getLabel().equals("Message"))
				inputField.setLabel("Message");
			if(inputField.getConstraints() != TextField.ANY)
				inputField.setConstraints(TextField.ANY);
			if(inputField.getMaxSize() != 50)
				inputField.setMaxSize(50);
		} catch (Exception ex) {

		}

		append(inputField);
		inputField.setString("");
	}

	/**
	 * Exceptions and OutOfMemoryError in the OK branch are swallowed, which leaves the current
	 * screen showing.
	 */
	public final void commandAction(Command command, Displayable d) {
		// In state 11 it goes back to the friend list with the checked rows kept; otherwise it
		// returns to the canvas.
		if(command == cancelCommand) {
			if(chatMidlet.chatCanvas.screenState == 11)
			{
				chatMidlet.chatCanvas.screenState = 10;
				chatMidlet.display.setCurrent(frensList);
			}
			else
			{
				chatMidlet.chatCanvas.setFullScreenMode(true);
				chatMidlet.display.setCurrent(chatMidlet.chatCanvas);

				// Cancelling the message box throws away the typed text and leaves emotion mode.
				if(chatMidlet.chatCanvas.screenState == 2) {
					messageBox.setString("");
					emotionMode = false;
					chatMidlet.chatCanvas.setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
				}

				chatMidlet.chatCanvas.needsRedraw = true;
			}
		} else if(command == removeCommand) {
			// The trailing New Username row cannot be removed. removeLogin gets the index before
			// the row is deleted, so both lists drop the same position.
			if(usernameList.getSelectedIndex() != usernameList.size() - 1) {
				chatMidlet.chatCanvas.removeLogin(usernameList.getSelectedIndex());

				usernameList.delete(usernameList.getSelectedIndex());
			}
		} else if(command == emotionCommand) {
			// The message box text is kept; emotionMode records that the picker was opened from
			// this box.
			chatMidlet.chatCanvas.showEmoticonPicker();
			chatMidlet.chatCanvas.setFullScreenMode(true);
			chatMidlet.display.setCurrent(chatMidlet.chatCanvas);
			emotionMode = true;
		}
		else if(command == backCommand) {
			chatMidlet.chatCanvas.screenState = 10;
			chatMidlet.display.setCurrent(frensList);
		}else if(command == okCommand) {
			try{
				// Cases that return switch the screen themselves; cases 0 and 9, and any state
				// without a case, fall through to the common tail below.
				switch(chatMidlet.chatCanvas.screenState) {
				case 0:
					// Username is checked before password, so an alert names only the first empty
					// field.
					if(inputField.getString().equals("")) {
						showAlert("Please insert username");
						return;
					}
					if(passwordField.getString().equals("")){
						showAlert("Please insert password");
						return;
					}

					if (chatMidlet.chatCanvas.usernameField != null)
						chatMidlet.chatCanvas.usernameField.setText(inputField.getString());
					if (chatMidlet.chatCanvas.passwordField != null)
						chatMidlet.chatCanvas.passwordField.setText(passwordField.getString());

					break;
				case 2:
					if(messageBox.getString().equals("")) {
						showAlert("Please insert message");
						return;
					}

					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);
					chatMidlet.chatCanvas.setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
					chatMidlet.chatCanvas.addRecentContact(messageBox.getString());
					emotionMode = false;
					messageBox.setString("");
					return;

				// The presence text is passed on unchecked, even when empty.
				case 3:
					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);
					Assets.midlet.chatCanvas.setPresence(inputField.getString());

					return;
				case 4:
					if(inputField.getString().equals("")) {
						showAlert("Please insert nickname");
						return;
					}
					// "server" is rejected as a nickname before the screen is left.
					if (inputField.getString().equals("server"))
					{
						showAlert("Nickname cannot equal to server");
						return;
					}
					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);

					if(nicknameMode == 1)
						Assets.midlet.chatCanvas.renameContact(inputField.getString());
					else if(nicknameMode == 0)
						Assets.midlet.chatCanvas.joinRoomAs(inputField.getString());

					return;
				case 5:
					if(inputField.getString().equals("")) {
						showAlert("Please insert group name");
						return;
					}
					// "Recent Frens" is rejected as a group name.
					if (inputField.getString().equals("Recent Frens"))
					{
						showAlert("Group name cannot equal to Recent Frens");
						return;
					}
					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);

					Assets.midlet.chatCanvas.moveContactToGroup(inputField.getString());
					return;
				case 7:
					if(inputField.getString().equals("")) {
						showAlert("Please enter phone number");
						return;
					}

					// Accepts 9 to 13 characters inclusive: 8 characters are rejected and 13 pass.
					if (inputField.getString().length() < 9 || inputField.getString().length() > 13)
					{
						showAlert("Please enter a correct phone number");
						return;
					}

					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);

					AvatarScreen.sendInviteSms(inputField.getString());
					return;
				case 8:
					if(inputField.getString().equals("")) {
						showAlert("Please enter group name");
						return;
					}
					if(passwordField.getString().equals("")) {
						showAlert("Please enter nickname");
						return;
					}
					if(passwordField.getString().equals("server")) {
						showAlert("Nickname cannot equal to server");
						return;
					}
					if(passwordField.getString().equals("") || inputField.getString().equals("") || passwordField.getString().equals("server"))
						return;

					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);

					// The room name is lowercased; the nickname is passed as typed.
					Assets.midlet.chatCanvas.addRoom(inputField.getString().toLowerCase(), passwordField.getString());
					return;
				case 9:
					// The New Username row opens the empty sign-in form and returns, so the common
					// tail does not replace it with the canvas.
					if(usernameList.getSelectedIndex() == usernameList.size() - 1) {
						showSignInForm();
						return;
					}

					if (chatMidlet.chatCanvas.usernameField != null)
						chatMidlet.chatCanvas.usernameField.setText(usernameList.getString(usernameList.getSelectedIndex()));
					if (chatMidlet.chatCanvas.passwordField != null)
						chatMidlet.chatCanvas.passwordField.setText((String)chatMidlet.chatCanvas.savedLogins.elementAt((usernameList.getSelectedIndex() << 1) + 1));
					break;
				case 10:
					boolean anySelected = false;
					boolean[] temp = new boolean[frensList.size()];
					// getSelectedFlags fills one flag per row, in row order.
					frensList.getSelectedFlags(temp);
					for (int i = 0;i < temp.length;i++)
					{
						if (temp[i]) {
							anySelected = true;
							break;
						}
					}
					if (!anySelected){
						showAlert("You must choose frens to join to your room");
						return;
					}
					// Switching to state 11 before showing the message form makes the next OK send
					// the invites.
					chatMidlet.chatCanvas.screenState = 11;
					showMessageForm();
					chatMidlet.display.setCurrent(this);
					return;
				case 11:
					// Index z is valid in sortedContacts because loadFrens rebuilt both lists
					// together.
					selectedContacts.removeAllElements();
					boolean[] arr = new boolean[frensList.size()];
					frensList.getSelectedFlags(arr);
					for (int z = 0; z < arr.length; z++)
					{
						if(arr[z])
							selectedContacts.addElement(sortedContacts.elementAt(z));
					}
					// The invite text is passed as typed; no empty check is made.
					chatMidlet.chatCanvas.sendInvites(selectedContacts,inputField.getString());
					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);
					return;
				case 12:
					// Cases 12 to 14 pass the field text unchecked and return to the canvas.
					chatMidlet.chatCanvas.declineInvitation(inputField.getString());
					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);
					return;
				case 13:
					chatMidlet.chatCanvas.kickUser(inputField.getString());
					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);
					return;
				case 14:
					chatMidlet.chatCanvas.banUser(inputField.getString());
					chatMidlet.chatCanvas.setFullScreenMode(true);
					chatMidlet.display.setCurrent(chatMidlet.chatCanvas);
					return;
				}

				// Common tail for the states that only store values: it forces a repaint and shows
				// the canvas.
				chatMidlet.chatCanvas.needsRedraw = true;
				chatMidlet.chatCanvas.setFullScreenMode(true);
				chatMidlet.display.setCurrent(chatMidlet.chatCanvas);
			} catch(Exception ex) {
			} catch(OutOfMemoryError ex) {
			}
		}
	}
}
