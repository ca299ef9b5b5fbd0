/*
 * Shows a form holding one search criterion at a time and writes the chosen label into a matching
 * text field of the midlet's chat canvas. setMode picks the criterion and displays the form, and
 * commandAction then handles Ok or Cancel and returns to the canvas. Each criterion has a
 * ChoiceGroup plus a parallel values Vector filled in the same order, so a choice index selects
 * its value, which is then mapped back to a label. The last label chosen for each criterion stays
 * in a field across calls.
 */
package unnamed;

import com.tallerex.chat.ChatMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SearchForm extends Form implements CommandListener {
   private final ChatMidlet midlet;
   private ChoiceGroup interestChoice;
   private ChoiceGroup ageChoice;
   private ChoiceGroup lookingForChoice;
   private ChoiceGroup onlineChoice;
   private Vector interestValues;
   private Vector interestLabels;
   private Vector ageValues;
   private Vector ageLabels;
   private Vector lookingForValues;
   private Vector lookingForLabels;
   private Vector onlineValues;
   private Vector onlineLabels;
   /**
    * Start null and are set only by commandAction; each keeps its last value across later uses of
    * the form.
    */
   private String selectedInterest;
   private String selectedAge;
   private String selectedLookingFor;
   private String selectedOnline;
   private final Command cancelCommand;
   private Command okCommand;
   /**
    * Which criterion is shown: 0 interest, 1 age, 2 looking for, 3 online; any other value shows
    * an empty form.
    */
   private int mode;

   public SearchForm(ChatMidlet chatMidlet) {
      super("Search Frineds");
      this.interestChoice = new ChoiceGroup("Interested In", Choice.POPUP);
      this.ageChoice = new ChoiceGroup("Age", Choice.POPUP);
      this.lookingForChoice = new ChoiceGroup("Looking For", Choice.POPUP);
      this.onlineChoice = new ChoiceGroup("Online", Choice.POPUP);
      this.interestValues = new Vector();
      this.interestLabels = new Vector();
      this.ageValues = new Vector();
      this.ageLabels = new Vector();
      this.lookingForValues = new Vector();
      this.lookingForLabels = new Vector();
      this.onlineValues = new Vector();
      this.onlineLabels = new Vector();
      // Cancel is a BACK command and Ok an OK command; both are handled by this form's own
      // commandAction.
      this.cancelCommand = new Command("Cancel", Command.BACK, 1);
      this.okCommand = new Command("Ok", Command.OK, 0);
      this.midlet = chatMidlet;
      // The add*Option calls and the append calls below must list entries in the same order,
      // because commandAction uses the choice's selected index to read the values Vector; for age,
      // index 2 gives value "2".
      this.addInterestOption("0", "Please Select");
      this.addInterestOption("All", "Girls & Guys");
      this.addInterestOption("F", "Girls");
      this.addInterestOption("M", "Guys");
      this.addAgeOption("0", "Please Select");
      this.addAgeOption("1", "All Ages");
      this.addAgeOption("2", "18 - 22");
      this.addAgeOption("3", "23 - 26");
      this.addAgeOption("4", "26 & Above");
      this.addLookingForOption("0", "Please Select");
      this.addLookingForOption("1", "Friendship");
      this.addLookingForOption("2", "Casual Dating");
      this.addLookingForOption("3", "Relationship");
      this.addLookingForOption("4", "Marriage");
      this.addOnlineOption("0", "All");
      this.addOnlineOption("1", "OnLine");
      this.interestChoice.append("Please Select", null);
      this.interestChoice.append("Girls & Guys", null);
      this.interestChoice.append("Girls", null);
      this.interestChoice.append("Guys", null);
      this.ageChoice.append("Please Select", null);
      this.ageChoice.append("All Ages", null);
      this.ageChoice.append("18 - 22", null);
      this.ageChoice.append("23 - 26", null);
      this.ageChoice.append("26 & Above", null);
      this.lookingForChoice.append("Please Select", null);
      this.lookingForChoice.append("Friendship", null);
      this.lookingForChoice.append("Casual Dating", null);
      this.lookingForChoice.append("Relationship", null);
      this.lookingForChoice.append("Marriage", null);
      this.onlineChoice.append("All", null);
      this.onlineChoice.append("Online", null);
      this.addCommand(this.cancelCommand);
      this.addCommand(this.okCommand);
      this.setCommandListener(this);
   }

   public final void setMode(int mode) {
      this.mode = mode;
      // Removes the previous criterion first; MIDP throws IllegalStateException when appending an
      // item that a form already owns, so repeating the same mode also depends on this.
      this.deleteAll();
      if (mode == 0) {
         // The same ChoiceGroup objects are reused, so each keeps the selection from its last
         // display.
         this.append(this.interestChoice);
      } else if (mode == 1) {
         this.append(this.ageChoice);
      } else if (mode == 2) {
         this.append(this.lookingForChoice);
      } else if (mode == 3) {
         this.append(this.onlineChoice);
      }

      // Shows the form even for a mode outside 0 to 3, which leaves it empty.
      this.midlet.display.setCurrent(this);
   }

   private void addInterestOption(String value, String label) {
      this.interestValues.addElement(value);
      this.interestLabels.addElement(label);
   }

   private void addAgeOption(String value, String label) {
      this.ageValues.addElement(value);
      this.ageLabels.addElement(label);
   }

   private void addLookingForOption(String value, String label) {
      this.lookingForValues.addElement(value);
      this.lookingForLabels.addElement(label);
   }

   private void addOnlineOption(String value, String label) {
      this.onlineValues.addElement(value);
      this.onlineLabels.addElement(label);
   }

   /**
    * Display.setCurrent with an Alert returns to the current screen after the 3-second timeout, so
    * the form stays open for a new choice.
    */
   private void showAlert(String message) {
      Alert alert;
      (alert = new Alert("Alert", message, null, AlertType.INFO)).setTimeout(3000);
      this.midlet.display.setCurrent(alert);
   }

   /**
    * Ok validates and applies the choice, and Cancel only returns to the canvas; any other command
    * is ignored.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.okCommand) {
         // Any exception, such as the NullPointerException from a selection field that is still
         // null, ends the command silently with the form still shown.
         try {
            // Map the selected option value back to its label
            if (this.mode == 0) {
               if (this.interestChoice.size() != 0) {
                  String value;
                  // Example: picking Girls at index 2 reads value "F" and stores the label
                  // "Girls".
                  if ((value = (String)this.interestValues.elementAt(this.interestChoice.getSelectedIndex())).equals("0")) {
                     this.selectedInterest = "Please Select";
                  } else if (value.equals("All")) {
                     this.selectedInterest = "Girls & Guys";
                  } else if (value.equals("F")) {
                     this.selectedInterest = "Girls";
                  } else if (value.equals("M")) {
                     this.selectedInterest = "Guys";
                  }
               }
            } else if (this.mode == 1) {
               if (this.ageChoice.size() != 0) {
                  String value;
                  if ((value = (String)this.ageValues.elementAt(this.ageChoice.getSelectedIndex())).equals("0")) {
                     this.selectedAge = "Please Select";
                  } else if (value.equals("1")) {
                     this.selectedAge = "All Ages";
                  } else if (value.equals("2")) {
                     this.selectedAge = "18 - 22";
                  } else if (value.equals("3")) {
                     this.selectedAge = "23 - 26";
                  } else if (value.equals("4")) {
                     this.selectedAge = "26 & Above";
                  }
               }
            } else if (this.mode == 2) {
               if (this.lookingForChoice.size() != 0) {
                  String value;
                  if ((value = (String)this.lookingForValues.elementAt(this.lookingForChoice.getSelectedIndex())).equals("0")) {
                     this.selectedLookingFor = "Please Select";
                  } else if (value.equals("1")) {
                     this.selectedLookingFor = "Friendship";
                  } else if (value.equals("2")) {
                     this.selectedLookingFor = "Casual Dating";
                  } else if (value.equals("3")) {
                     this.selectedLookingFor = "Relationship";
                  } else if (value.equals("4")) {
                     this.selectedLookingFor = "Marriage";
                  }
               }
            } else if (this.mode == 3 && this.onlineChoice.size() != 0) {
               String value;
               if ((value = (String)this.onlineValues.elementAt(this.onlineChoice.getSelectedIndex())).equals("0")) {
                  this.selectedOnline = "All";
               } else if (value.equals("1")) {
                  this.selectedOnline = "Online";
               }
            }

            // Choosing the placeholder shows an alert and returns before the canvas is touched,
            // keeping the form up.
            if (this.mode == 0) {
               if (this.selectedInterest.equals("Please Select")) {
                  this.showAlert("Please select value for interested in.");
                  return;
               }

               // A canvas field may be null; the label is then kept here but not shown.
               if (this.midlet.chatCanvas.interestField != null) {
                  this.midlet.chatCanvas.interestField.setText(this.selectedInterest);
               }
            } else if (this.mode == 1) {
               if (this.selectedAge.equals("Please Select")) {
                  this.showAlert("Please select value for age.");
                  return;
               }

               if (this.midlet.chatCanvas.ageField != null) {
                  this.midlet.chatCanvas.ageField.setText(this.selectedAge);
               }
            } else if (this.mode == 2) {
               if (this.selectedLookingFor.equals("Please Select")) {
                  this.showAlert("Please select value for looking for.");
                  return;
               }

               if (this.midlet.chatCanvas.lookingForField != null) {
                  this.midlet.chatCanvas.lookingForField.setText(this.selectedLookingFor);
               }
            } else if (this.mode == 3 && this.midlet.chatCanvas.onlineField != null) {
               this.midlet.chatCanvas.onlineField.setText(this.selectedOnline);
            }

            // Reached after a field update or when no mode matched; it sets needsRedraw and
            // full-screen mode before the canvas is shown again.
            this.midlet.chatCanvas.needsRedraw = true;
            this.midlet.chatCanvas.setFullScreenMode(true);
            this.midlet.display.setCurrent(this.midlet.chatCanvas);
            return;
         } catch (Exception e) {
            return;
         }
      }

      // Cancel leaves every selection and canvas field unchanged and does not set needsRedraw.
      if (command == this.cancelCommand) {
         this.midlet.chatCanvas.setFullScreenMode(true);
         this.midlet.display.setCurrent(this.midlet.chatCanvas);
      }
   }
}
