/*
 * Lets the user walk the device file system through JSR-75, listing directories and only those
 * files whose extension passes the filter mode, and then uploads a chosen file as a multipart HTTP
 * request. commandAction turns each command into a small Runnable on a new thread; those tasks
 * lock this screen and call back into listDirectory, navigateTo, showProperties, showConfirmation
 * or uploadSelectedFile. currentPath and selectedFileName are the shared state: navigation
 * rewrites currentPath, confirmation stores selectedFileName, and the upload reads both. open must
 * run first so that returnScreen and the filter are set.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import com.tallerex.chat.Assets;

/**
  * This is the file browser which uses the JSR-75 API. It has a reference to the
  * screen to return to when this screen is dismissed.
  */
public final class FileBrowser extends List implements Runnable, FileSystemListener, CommandListener {
	/**
	  * the name of entry that used to hold the parent directory entry.
	  */
	private String parentEntryName = "..";

	/**
	  * Month names used when formatting dates.
	  */
	private final String []MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May",
								"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	/**
	  * Type labels used when creating Properties Form
	  */
	private final String []TYPE_LABELS = {"Type:", "Directory", "Regular File"};

	/**
	  * Array of Image file extension names
	  */
	private String []IMAGE_EXTENSIONS = {"png", "jpg", "jpeg", "bmp", "gif"};

	/**
	  * Array of MIME type for image file extension
	  */
	private String []IMAGE_MIME_TYPES = {"image/png", "image/jpeg", "image/jpeg", "image/bmp", "image/gif"};

	/**
	  * Array of Video file extension names
	  */
	private String []VIDEO_EXTENSIONS = {"3gpp", "3gp", "mp4", "avi", "mov", "mpg"};

	/**
	  * Array of MIME type for video file extension
	  */
	private String []VIDEO_MIME_TYPES = {"video/3gpp", "video/3gpp", "video/mp4", "video/msvideo", "video/quicktime", "video/mpeg"};

	/**
	  * 0: show supported videos, 1: show supported images, 2: show supported videos and images
	  */
	private int filterMode = 0;

	/**
	  * Displayable screen to return to upon completion of choosing file.
	  */
	private Displayable returnScreen;

	/**
	  * String representation of current path
	  */
	private String currentPath;

	private Command cancelCommand  =
			new Command("Cancel",  Command.ITEM, 10);

	private Command okCommand  =
			new Command("Ok", Command.ITEM, 2);

	/**
	 * Built in the constructor; commandAction tells them apart by identity, not by label.
	 */
	private Command 
		propertiesCommand,
		selectCommand,
		backCommand,
		previousCommand,
		upCommand,
		yesCommand,
		noCommand;
	
	/**
	 * Title and lead text of the upload confirmation alert; showConfirmation adds the file name on
	 * its own line.
	 */
	private String
		confirmTitle,
		confirmMessage;

	/**
	 * Each stays null when its resource is missing; MIDP List.append accepts a null image, so
	 * entries then show text only.
	 */
	private Image
		dirIcon,
		fileIcon,
		upIcon;



	/**
	 * The last list built by listDirectory; error alerts and the No answer return to it.
	 */
	private List fileListScreen;
	/**
	 * Name of the file picked for upload, relative to currentPath; set by showConfirmation and
	 * read by readSelectedFile and getMimeType.
	 */
	private String selectedFileName;

	public FileBrowser () {
		super("Config.ADDITEM_SCREEN_TITLE", List.IMPLICIT);
		new Command("Config.CREATE_LABEL_COMMAND", Command.ITEM, 8);
		propertiesCommand = new Command("Properties", Command.ITEM, 7);
		selectCommand = new Command("Select", Command.ITEM, 6);
		backCommand = new Command("Back", Command.BACK, 5);
		previousCommand = new Command("Previous", Command.ITEM, 4);
		upCommand = new Command("Up 1 Level", Command.ITEM, 3);
		yesCommand = new Command("Yes", Command.OK, 20);
		noCommand = new Command("No", Command.CANCEL, 21);
		confirmTitle = "Confirmation required:";
		confirmMessage = "The following file will be uploaded:";
		dirIcon = null;
		fileIcon = null;
		upIcon = null;
		selectedFileName = "";

		// Each icon loads in its own try, so one missing image does not drop the others.
		try {
			dirIcon = Image.createImage("/icons/dir.png");
		} catch (IOException ioe) {
			dirIcon = null;
		}
		try {
			fileIcon = Image.createImage("/icons/file.png");
		} catch (IOException ioe) {
			fileIcon = null;
		}
		try {
			upIcon = Image.createImage("/icons/up.png");
		} catch (IOException ioe) {
			upIcon = null;
		}
	}

	public final void open(int mode, Displayable returnScreen) {
		this.returnScreen = returnScreen;
		this.filterMode = mode;
		// currentPath survives between openings, so reopening resumes in the same directory; only
		// an unset or empty path starts at the roots.
		if (currentPath == null || currentPath.length() == 0) {
			currentPath = "/";
		}
		this.listDirectory(currentPath);
	}

	/**
	 * Runs on the UI event thread, so file system and network work goes to new threads, while
	 * cancel, back and no only switch screens here.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == cancelCommand) {
			Assets.midlet.display.setCurrent(returnScreen);
		} else if (command == okCommand) {
			// DO NOTHING
		} else if (command == backCommand) {
			Assets.midlet.display.setCurrent(returnScreen);
		} else if (command == previousCommand) {
			(new Thread(new ListDirTask(this))).start();
		} else if (command == selectCommand) {
			List list = (List) displayable;
			// The entry text is the name as listed, with a trailing slash for directories, which
			// OpenEntryTask relies on.
			String str = list.getString(list.getSelectedIndex());
			// execute the selected action using a Runnable executed in a new thread
			(new Thread(new OpenEntryTask(this, str))).start();
		} else if (command == propertiesCommand) {
			List list = (List) displayable;
			String str = list.getString(list.getSelectedIndex());
			(new Thread(new PropertiesTask(this, str))).start();
		} else if (command == upCommand) {
			List list = (List) displayable;
			list.getString(list.getSelectedIndex());
			(new Thread(new NavigateUpTask(this))).start();
		} else if (command == yesCommand) {
			(new Thread(new UploadStarter(this))).start();
		} else if (command == noCommand) {
			// Declining returns to the listing and leaves selectedFileName as it was.
			Assets.midlet.display.setCurrent(fileListScreen);
		}
	}

	/**
	  * Displays the upload result or an error for this screen
	  * @param String message
	  */
	private void showStatus(String message) {
		// message is either the upload response body or an internal code: "100" counts as success
		// and returns to returnScreen; Error1, Error2 and Error3 mark failures at reading the
		// file, building the request and sending it; any other text is shown after Error4.
		StringUtils.logPair("FileBrowser_Dev", message);
		if (message.equals("Error1")) {
			Alert alrt = new Alert("Error", "Error", null, AlertType.ERROR);
			alrt.setTimeout(Alert.FOREVER);
			Assets.midlet.display.setCurrent(alrt, fileListScreen);
		} else if (message.equals("Error2")) {
			Alert alrt = new Alert("Error", "Error2", null, AlertType.ERROR);
			alrt.setTimeout(Alert.FOREVER);
			Assets.midlet.display.setCurrent(alrt, fileListScreen);
		} else if (message.equals("Error3")) {
			Alert alrt = new Alert("Error", "Error3", null, AlertType.ERROR);
			alrt.setTimeout(Alert.FOREVER);
			Assets.midlet.display.setCurrent(alrt, fileListScreen);
		} else if (message.equals("100")) {
			Alert alrt = new Alert("Completed", "File successfully Uploaded", null, AlertType.INFO);
			alrt.setTimeout(Alert.FOREVER);
			Assets.midlet.display.setCurrent(alrt, returnScreen);
		} else {
			Alert alrt = new Alert("Error", "Error4:" + message, null, AlertType.ERROR);
			alrt.setTimeout(Alert.FOREVER);
			Assets.midlet.display.setCurrent(alrt, fileListScreen);
		}
	}
	
	private String getMimeType (String file) {
		String mimetype = "";
		// Both sides are upper-cased, so matching ignores case; e.g. "clip.MP4" in mode 0 gives
		// video/mp4.
		String ext = getFileExtension(file).toUpperCase();
		if (filterMode == 0) {
			for (int i=0; i<VIDEO_EXTENSIONS.length; i++) {
				if (ext.equals(VIDEO_EXTENSIONS[i].toUpperCase())) {
					try {
						mimetype = VIDEO_MIME_TYPES[i];
					} catch (Exception e) {
						mimetype = "";
					}
					break;
				}
			}
		} else if (filterMode == 1) {
			for (int i=0; i<IMAGE_EXTENSIONS.length; i++) {
				if (ext.equals(IMAGE_EXTENSIONS[i].toUpperCase())) {
					try {
						mimetype = IMAGE_MIME_TYPES[i];
					} catch (Exception e) {
						mimetype = "";
					}
					break;
				}
			}
		} else if (filterMode == 2) {
			for (int i=0; i<VIDEO_EXTENSIONS.length; i++) {
				if (ext.equals(VIDEO_EXTENSIONS[i].toUpperCase())) {
					try {
						mimetype = VIDEO_MIME_TYPES[i];
					} catch (Exception e) {
						mimetype = "";
					}
					break;
				}
			}
			// In mode 2 an image match would overwrite a video one, but the two tables share no
			// extension; an unknown extension or mode leaves the empty string.
			for (int i=0; i<IMAGE_EXTENSIONS.length; i++) {
				if (ext.equals(IMAGE_EXTENSIONS[i].toUpperCase())) {
					try {
						mimetype = IMAGE_MIME_TYPES[i];
					} catch (Exception e) {
						mimetype = "";
					}
					break;
				}
			}
		}
		return mimetype;
	}
	
	private byte[] readSelectedFile () {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		FileConnection c = null;
		try {
			// The URL is built by plain concatenation, so currentPath must end with a slash before
			// the file name is added.
			c = (FileConnection)Connector.open("file:///" + currentPath + selectedFileName, Connector.READ);
			if (!c.exists()) {
				throw new IOException("File does not exists");
			}
			is = c.openInputStream();
			baos = new ByteArrayOutputStream();
			// The file is read whole into memory, up to 100000 bytes per read call.
			byte []buffer = new byte[100000];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = is.read(buffer)) >= 0) {
				baos.write(buffer, 0, len);
			}
		} catch (Exception e) {
		} finally {
			// the stream, then the file's connection, whether the read ended or failed
			if (is != null) {
				try { is.close(); } catch (Exception fe) {}
			}
			if (c != null) {
				try { c.close(); } catch (Exception fe) {}
			}
		}
		// null when the file could not be opened
		return baos == null ? null : baos.toByteArray();
	}

	/**
	 * Required by FileSystemListener; a change of roots does not refresh the list.
	 */
	public final void rootChanged(int state, String rootName) {
		//Do Nothing here
	}

	public final void run() {
	}

	/**
	  * Lists the given directory, or the file system roots for "/", showing
	  * directories and accepted files, and makes the list the current screen.
	  */
	public final void listDirectory(String path) {
		FileConnection fc = null;
		try {
			Enumeration entries;
			List l;
			// The pseudo path "/" stands for the list of roots, which gets no parent entry.
			if ("/".equals(path)) {
				entries = FileSystemRegistry.listRoots();
				l = new List(path, List.IMPLICIT);
			} else {
				fc = (FileConnection)Connector.open("file:///" + path, Connector.READ);
				entries = fc.list();
				l = new List(path, List.IMPLICIT);
				// The ".." entry comes first in every directory listing so navigateTo can climb
				// from it.
				l.append(parentEntryName, upIcon);
			}

			if (!entries.hasMoreElements()) {
				Alert alrt = new Alert("Config.UNABLE_TO_OPEN_FILE_DIRECTORY_ERROR_MESSAGE_HDR",
						"Config.UNABLE_TO_OPEN_FILE_DIRECTORY_ERROR_MESSAGE_DTL", null, AlertType.ERROR);
				alrt.setTimeout(Alert.FOREVER);
				Assets.midlet.display.setCurrent(alrt, returnScreen);
			}

			boolean keepOn = true;
			String name;
			while ((entries.hasMoreElements()) && (keepOn)) {
				try {
					name = (String)entries.nextElement();
					// Names ending in a slash are directories as FileConnection.list reports them;
					// directories are always shown, files only when their extension passes
					// isAcceptedFile.
					if (name.charAt(name.length()-1) == '/') {
						l.append(name, dirIcon);
					} else if (isAcceptedFile(name)) {
						l.append(name, fileIcon);
					}
				} catch (Exception e) {
					// A failure on one entry stops the loop; entries already added stay in the
					// list.
					keepOn = false;
					Alert alrt = new Alert("Config.UNABLE_TO_OPEN_FILE_DIRECTORY_ERROR_MESSAGE_HDR", 
							"Config.UNABLE_TO_OPEN_FILE_DIRECTORY_ERROR_MESSAGE_DTL", null, AlertType.ERROR);
					alrt.setTimeout(Alert.FOREVER);
	
					Assets.midlet.display.setCurrent(alrt, returnScreen);
				}
			}
			// As the implicit list's select command, pressing an item sends selectCommand to
			// commandAction.
			l.setSelectCommand(selectCommand);
			l.addCommand(upCommand);
			l.addCommand(backCommand);
			l.addCommand(propertiesCommand);
			l.setCommandListener(this);
			fileListScreen = l;
			if (fc != null) {
				try { fc.close(); } catch (Exception fe) {}
			}
			Assets.midlet.display.setCurrent(l);
		} catch (java.io.IOException ioe) {
			// make sure the path always points to a directory
			int slash = path.lastIndexOf('/', path.length() - 2) + 1;
			try {
				currentPath = path.substring(0, slash);
			} catch (Exception e) {
			}
			
			Alert alrt = new Alert("Info", "Unable to traverse the device. Please try again.", null, AlertType.ERROR);
			alrt.setTimeout(Alert.FOREVER);
			Assets.midlet.display.setCurrent(alrt, returnScreen);
		} catch (java.lang.SecurityException ex) {
			Alert alrt = new Alert("Info", "Unable to traverse the device. You have chosen not to traverse. Please try again.", null, AlertType.ERROR);
			alrt.setTimeout(Alert.FOREVER);
			Assets.midlet.display.setCurrent(alrt, returnScreen);
		}
	}
	
	/**
	 * A dot at index 0 does not count, so ".png" gives ""; "a.b.PNG" gives "PNG", and a trailing
	 * dot gives "".
	 */
	private static String getFileExtension(String file) {
		String ext = "";
		// check if the name contains extension
		int extPos = file.lastIndexOf('.');
		if (extPos > 0) {
			// get the part after the last dot
			ext = file.substring(extPos + 1, file.length());
		}
		return ext;
	}
	
	private boolean isAcceptedFile (String file) {
		String ext = getFileExtension(file).toUpperCase();
		boolean isFound = false;
		// Mode 2 accepts either table; any mode other than 0, 1 or 2 accepts no file, so only
		// directories would be listed.
		if (filterMode == 0) {
			for (int i=0; i<VIDEO_EXTENSIONS.length; i++) {
				if (ext.equals(VIDEO_EXTENSIONS[i].toUpperCase())) {
					isFound = true;
					break;
				}
			}
		} else if (filterMode == 1) {
			for (int i=0; i<IMAGE_EXTENSIONS.length; i++) {
				if (ext.equals(IMAGE_EXTENSIONS[i].toUpperCase())) {
					isFound = true;
					break;
				}
			}
		} else if (filterMode == 2) {
			for (int i=0; i<VIDEO_EXTENSIONS.length; i++) {
				if (ext.equals(VIDEO_EXTENSIONS[i].toUpperCase())) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				for (int i=0; i<IMAGE_EXTENSIONS.length; i++) {
					if (ext.equals(IMAGE_EXTENSIONS[i].toUpperCase())) {
						isFound = true;
						break;
					}
				}
			}
		}
		return isFound;
	}

	//NAVIGATION ROUTINE
	final void navigateTo(String entryName) {
		if (currentPath.equals("/")) {
			// at the root there is no parent directory to go back to
			if (entryName.equals(parentEntryName)) return;
			// At the roots, the entry name is itself the root name and becomes the whole path.
			currentPath = entryName;
		} else {
			// check if this is the "Back" entry
			if (entryName.equals(parentEntryName)) {
				// move to the parent directory
				int ix = currentPath.lastIndexOf('/', currentPath.length() - 2);
				if (ix != -1) {
					currentPath = currentPath.substring(0, ix + 1);
				} else {
					currentPath = "/";
				}
			} else {
				currentPath += entryName;
			}
		}
		listDirectory(currentPath);
	}
	
	//PROPERTIES
	final void showProperties(String entryName) {
		try {
			if (entryName.equals(parentEntryName)) return;
			FileConnection c = (FileConnection)Connector.open("file://localhost/" + currentPath + entryName, Connector.READ);
			if (!c.exists()) {
				throw new IOException("File does not exists");
			}
	
			Form f = new Form("Properties: " + entryName);
			try {
				f.append(new StringItem("Location:", currentPath));
			} catch (Exception e) {
			}
			try {
				f.append(new StringItem(TYPE_LABELS[0], c.isDirectory()?TYPE_LABELS[1]:TYPE_LABELS[2]));
			} catch (Exception e) {
			}
			try {
				long last = c.lastModified();
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date(last));
				StringBuffer modified = new StringBuffer();
				// Hours, minutes and seconds are appended without zero padding, so five past nine
				// shows as 9:5 followed by the seconds.
				modified.append(cal.get(Calendar.HOUR_OF_DAY));
				modified.append(':');
				modified.append(cal.get(Calendar.MINUTE));
				modified.append(':');
				modified.append(cal.get(Calendar.SECOND));
	
				modified.append(',');
				modified.append(' ');
	
				modified.append(cal.get(Calendar.DATE));
				modified.append(' ');
				// Calendar.MONTH is zero-based, matching the index into MONTH_NAMES.
				modified.append(MONTH_NAMES[cal.get(Calendar.MONTH)]);
				modified.append(' ');
				modified.append(cal.get(Calendar.YEAR));
	
				f.append(new StringItem("Modified:", modified.toString()));
	
			} catch (Exception e) {
			}
			try {
				long size = c.fileSize();
				f.append(new StringItem("Size:", "" + size + " B"));
			} catch (Exception e) {
			}
	
			f.addCommand(previousCommand);
			f.setCommandListener(this);
			c.close();
			Assets.midlet.display.setCurrent(f);
		} catch (Exception e) {
			Alert alrt = new Alert("Error!", "Can not access file " + entryName + " in directory " + currentPath, null, AlertType.ERROR);
			alrt.setTimeout(Alert.FOREVER);
			Assets.midlet.display.setCurrent(alrt, returnScreen);
		}
	}

	public final synchronized void stop() {

	}

	public final synchronized void start() {

	}

	/**
	  * Accessors used by the task classes.
	  */
	static String getCurrentPath(FileBrowser screen) {
		return screen.currentPath;
	}

	static String getParentEntryName(FileBrowser screen) {
		return screen.parentEntryName;
	}

	/**
	 * The name is stored before asking, so a Yes answer uploads exactly this file.
	 */
	static void showConfirmation(FileBrowser screen, String fileName) {
		screen.selectedFileName = fileName;
		Alert alrt = new Alert(screen.confirmTitle, screen.confirmMessage + "\n" + fileName, null, AlertType.CONFIRMATION);
		alrt.setTimeout(Alert.FOREVER);
		alrt.addCommand(screen.yesCommand);
		alrt.addCommand(screen.noCommand);
		alrt.setCommandListener(screen);
		Assets.midlet.display.setCurrent(alrt);
	}

	/**
	 * Runs on the UploadStarter thread: starts the loading canvas on its own thread, reads the
	 * file, builds the form fields and hands the request to an UploadTask thread, which reports
	 * the result through forwardStatus.
	 */
	static void uploadSelectedFile(final FileBrowser screen) {
		final LoadingCanvas loading = new LoadingCanvas();
		(new Thread(loading)).start();
		byte []fileData = screen.readSelectedFile();
		if (fileData != null) {
			try {
				Hashtable ht = new Hashtable();
				String nickname = UrlEncoder.encode(Assets.username);
				// The password is sent as the HexEncoder form of its platform-default bytes.
				String password = new String(HexEncoder.encode(Assets.password.getBytes()));
				String enc = "0";
				// ENC becomes "1" when the name has non-ASCII characters; the name is then passed
				// through StringUtils.utf8Hex before URL encoding.
				if (StringUtils.containsNonAscii(Assets.username)) {
					enc = "1";
					nickname = UrlEncoder.encode(StringUtils.utf8Hex(Assets.username));
				}
				String origin = "CHATCLIENT";
				ht.put("NICKNAME", nickname);
				ht.put("PASSWORD", password);
				ht.put("ENC", enc);
				ht.put("ORIGIN", origin);
				// Field FILE carries the bytes under the selected name with the type from
				// getMimeType, which is empty for an extension outside the current filter.
				MultipartRequest multi = new MultipartRequest("http://api.chat.example:8080/api/im/mms_upload.php", ht,
				  "FILE", screen.selectedFileName, screen.getMimeType(screen.selectedFileName), fileData);
				(new Thread(new UploadTask(screen, multi, loading))).start();
			} catch (Exception e) {
				loading.stop();
				screen.showStatus("Error2");
			} finally {
				loading.stop();
			}
		} else {
			loading.stop();
			screen.showStatus("Error1");
		}
	}

	/**
	 * Lets UploadTask, another class, reach the private showStatus.
	 */
	static void forwardStatus(FileBrowser screen, String message) {
		screen.showStatus(message);
	}
}
