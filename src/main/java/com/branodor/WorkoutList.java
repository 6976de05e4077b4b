package com.branodor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/*
* Display Workout list from Workouts.dat
*/
public class WorkoutList extends List 
implements CommandListener, CommListener
{
	// Variables
	BranoDor branodor = null;

	// Commands
	Command cmdExit = null;
	Command cmdSelect = null;
	Command cmdYes = null;
	Command cmdNo = null;

	/**
	 * recordIds maps each list position to its Workouts.dat record id.
	 */
	int [] recordIds = null;

	// Sync flag
	boolean bExit = true;
	String strWorkoutId = "";

	public WorkoutList(BranoDor branodor) {
		// Initialize base List
		super("Workouts", List.IMPLICIT);

		this.branodor = branodor;

		/*
		* Add list items
		*/
		RecordStore rs = null;
		RecordEnumeration re = null;
		Image image = null;

		try {
			// Load image
			image = Image.createImage("/j2meFull.png");

			// Open records
			rs = RecordStore.openRecordStore("Workouts.dat", false);

			// Enumerate records
			re = rs.enumerateRecords(null, null, false);
			// The array is sized to the record count, so every list row has a slot.
			recordIds = new int[re.numRecords()];
			for (int i = 0; re.hasNextElement(); i++) {

				int recordId = re.nextRecordId();
				byte [] data = rs.getRecord(recordId);

				// Get workout name
				String strTxt = DbHelper.getField(data, DbHelper.WORKOUT);
				if (strTxt.charAt(0) == '"') {
					strTxt = strTxt.substring(1, strTxt.length() - 1);
				}
				strTxt = DbHelper.fitScreen(strTxt, 2, branodor.screenWidth);

				// Set if there is description
				Image setImage = null;
				// Rows whose field 5 is non-empty get the image. The same test in commandAction
				// decides whether the workout opens directly or a sync runs first.
				if (DbHelper.getField(data, DbHelper.EXERCISE_START).length() != 0) {
					setImage = image;
				}

				// A record whose field 1 starts with '1' goes to the top of the list. Earlier ids
				// shift down one place to stay aligned with the rows. For example, at i=2 the ids
				// at 0 and 1 move to 1 and 2.
				if (DbHelper.getField(data, DbHelper.TODAY).charAt(0) == '1') {
					// Insert the current workout at top
					this.insert(0, strTxt, setImage);

					// Shift id list
					for (int j = i - 1; j >= 0; j--) {
						recordIds[j + 1] = recordIds[j];
					}
					// Insert the current workout id at top
					recordIds[0] = recordId;
				} else {
					// Add workout to the select list
					this.append(strTxt, setImage);
					// Add workout id to the id list
					recordIds[i] = recordId;
				}
			}
		} catch (Exception e) {
			System.out.println("WorkoutList: failed to get workouts");
		} finally {
			try {
				rs.closeRecordStore();
				re.destroy();
			} catch (Exception e2) {}
		}

		// Add commands
		this.addCommand(this.cmdExit = new Command("Exit BranoDor", Command.OK, 1));
		this.addCommand(this.cmdSelect = new Command("Select", Command.BACK, 1));

		// Set listener
		this.setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable item) 
	{
		if (cmd == List.SELECT_COMMAND || cmd == this.cmdSelect) {
			RecordStore rs = null;
			RecordEnumeration re = null;
			// With bExit false, a failed sync shows a popup instead of ending the MIDlet.
			bExit = false;

			try {
				byte [] data = DbHelper.getRecord("Workouts.dat", recordIds[this.getSelectedIndex()]);

				try {
					rs = RecordStore.openRecordStore("Data.dat", false);
					re = rs.enumerateRecords(null, null, false);

					// Looks for a Data.dat record with today's date (field 1) and the same workout
					// id (field 3), so that workout is resumed rather than started again.
					for (int i = 0; re.hasNextElement(); i++) {
						int recordId = re.nextRecordId();
						byte [] workout = rs.getRecord(recordId);

						// Check if it is today's workout
						if (branodor.strNow.equals(DbHelper.getField(workout, DbHelper.TODAY)) && 
						DbHelper.getField(data, DbHelper.WORKOUT_ID).equals(DbHelper.getField(workout, DbHelper.WORKOUT_ID))) {
							Display.getDisplay(branodor).setCurrent(new ExerciseList(branodor, new Workout(branodor, recordId, workout)));
							return;
						}
					}
				} catch (Exception e) {
					// If Data.dat doesn't exist, opening it throws, and a new workout is started
					// instead.
					System.out.println("WorkoutList: No data was created for this workout today");
				}
				if (DbHelper.getField(data, DbHelper.EXERCISE_START).length() != 0) {
					// Ask to update the workout
					if (DbHelper.getField(data, DbHelper.TODAY).charAt(0) != '1') {
						// When field 1 doesn't start with '1', Confirmation is asked first.
						// Otherwise a new unsaved Workout with id -1 is opened.
						Display.getDisplay(branodor).setCurrent(new Confirmation(branodor, -1, data));
					} else {
						// Create new Workout and display empty fields
						Display.getDisplay(branodor).setCurrent(new ExerciseList(branodor, new Workout(branodor, -1, data)));
					}
				} else {
					// The workout id is kept so the callback can load this workout from
					// Workouts.dat once the sync finishes.
					try {
						bExit = false;

						// Get workout ID
						strWorkoutId = DbHelper.getField(data, DbHelper.WORKOUT_ID);

						// Get sync data
						String strRMData = branodor.strUsername + "\n" + branodor.strPassword + "\n" + strWorkoutId + "\n" +
						DbHelper.createRecordSet(branodor);
						branodor.commHelper.post(strRMData, this);
					} catch (Exception e) {
						System.out.println("Login: failed to get workout id");
					}
				}
			} catch (Exception e) {
				System.out.println("WorkoutList: something is wrong");
			} finally {
				try {
					rs.closeRecordStore();
					re.destroy();
				} catch (Exception e2) {}
			}
		} else if (cmd == this.cmdExit) {
			// Send Sync command to upload data
			bExit = true;
			try {
				// Get sync data
				String strRMData = branodor.strUsername + "\n" + branodor.strPassword + "\n" + "1\n" + 
				DbHelper.createRecordSet(branodor);
				branodor.commHelper.post(strRMData, this);
			} catch (Exception e) {
				System.out.println("Login: failed to get sync data");
			}
		}
	}

	/**
	 * A null response, or one starting with "ERROR", counts as a failure. A response shorter than
	 * five bytes makes the String constructor throw and ends up in the catch, which takes the same
	 * failure path.
	 */
	public void callback(byte [] response) {
		try {
			// Make sure data is valid
			if (response == null || 
			(response != null && new String(response, 0, "ERROR".length()).equals("ERROR"))) {
				System.out.println("WorkoutList: sync failed");
				if (bExit == false) {
					// Popup screen and return to WorkoutList
					Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "Sync Failed"));
				}else {
					// Exit BranoDor
					branodor.notifyDestroyed();
				}
			} else if (bExit == true) {
				// if Exit, sync with server and notify destroy
				DbHelper.processRecordSet(response);

				// Delete all records after sync
				DbHelper.deleteAllRecords("Data.dat");

				// Exit
				branodor.notifyDestroyed();
			} else {
				// Process response
				DbHelper.processRecordSet(response);

				// Delete all records after sync
				DbHelper.deleteAllRecords("Data.dat");

				// Go Next
				byte [] data = DbHelper.getRecord("Workouts.dat", strWorkoutId);

				// Make sure record exists 
				if (data != null && DbHelper.getField(data, DbHelper.EXERCISE_START).length() != 0) {
					// After the sync, the workout is read again by its workout id and opened as a
					// new unsaved Workout.
					Display.getDisplay(branodor).setCurrent(new ExerciseList(branodor, new Workout(branodor, -1, data)));
				}else {
					// If the record is missing or has no exercises, a popup is shown and then a
					// rebuilt WorkoutList.
					Display.getDisplay(branodor).setCurrent(new Popup(branodor, new WorkoutList(branodor), "No Exercise"));
				}
			}
		} catch (Exception e2) {
			System.out.println("WorkoutList: sync failed");
			if (bExit == true) {
				// Exit BranoDor
				branodor.notifyDestroyed();
			} else {
				// Popup screen and return to WorkoutList
				Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "Sync Failed"));
			}
		}
	}
}
