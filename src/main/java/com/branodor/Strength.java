/*
 * Shows one strength exercise of a workout as a form with a weight field and a reps field for each
 * set, and turns menu commands into edits, saves and screen changes. The constructor lays out
 * three items per set, and commandAction relies on that layout to read the fields back. It stamps
 * changed values with the current time and saves the whole Workout before acting on the command.
 * Adding a set changes the shared Exercise, saves, and rebuilds this form. Other commands move to
 * Note, ExerciseList, SetList, Cardio or another Strength screen, or post a sync.
 */
package com.branodor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class Strength extends Form 
implements CommandListener
{
	// Variables
	BranoDor branodor = null;
	/**
	 * Shared with the screens this form opens; edits here change the same Exercise and Set objects
	 * that Workout.save writes out.
	 */
	Workout workout = null;
	/**
	 * Index into workout.exercises of the exercise shown; the constructor uses it without a bounds
	 * check, so it must be valid.
	 */
	int exerciseIdx = 0;

	// Commands
	Command cmdNext = null;
	/**
	 * Stays null when the workout has only one exercise, so comparisons with it in commandAction
	 * never match.
	 */
	Command cmdPrev = null;
	Command cmdBack = null;
	Command cmdExit = null;
	Command cmdAddSet = null;
	/**
	 * Stays null while the exercise has no sets, so Remove Set is not offered then.
	 */
	Command cmdRemoveSet = null;

	public Strength(BranoDor branodor, Workout workout, int exerciseIdx) {
		super(workout.exercises[exerciseIdx].strName);

		this.branodor = branodor;
		this.workout = workout;
		this.exerciseIdx = exerciseIdx;

		Exercise exercise = workout.exercises[exerciseIdx];

		// Show current workout in the form
		for (int i = 0; i < exercise.setCount; i++) {

			// Each set adds exactly three items in this order: label, weight field, reps field;
			// commandAction reads set i's fields at i*3+1 and i*3+2, e.g. set 1 at items 4 and 5.
			Set set = exercise.sets[i];

			// Add set label
			this.append(new StringItem("Set " + (i + 1), ""));

			// Add weights
			this.append(new TextField("Weight (Last:" + set.strLastWeight + 
			",Target:" + set.strTargetWeight + ")",
			set.strWeight, 
			10, 
			TextField.NUMERIC));

			// Add reps
			this.append(new TextField("Reps (Last:" + set.strLastReps + 
			",Target:" + set.strTargetReps + ")",
			set.strReps, 
			10, 
			TextField.NUMERIC));
		}

		// Commands
		if (workout.exercises.length > 1) {
			// Next and Prev appear only when there is another exercise to move to; commandAction
			// wraps around at both ends of the list.
			this.addCommand(this.cmdNext = new Command("Next Exercise", Command.OK, 1));
			this.addCommand(this.cmdPrev = new Command("Prev Exercise", Command.OK, 1));
		}
		this.addCommand(this.cmdAddSet = new Command("Add Set", Command.OK, 2));
		if (exercise.setCount > 0) {
			this.addCommand(this.cmdRemoveSet = new Command("Remove Set", Command.OK, 3));
		}
		this.addCommand(this.cmdBack = new Command("Back", Command.BACK, 4));
		this.addCommand(this.cmdExit = new Command("Exit BranoDor", Command.OK, 5));

		this.setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable item) 
	{
		// Form values are copied back before any command is handled, so every command, including
		// Exit and navigation, keeps the user's edits.
		Exercise exercise= workout.exercises[exerciseIdx];
		boolean bModified = false;

		// Get form data only if changed
		for (int i = 0; i < exercise.setCount; i++) {
			try {
				// A changed weight or reps value gets this timestamp as its date; unchanged values
				// keep their old dates.
				String now = DbHelper.getNow();
				Set set = exercise.sets[i];
				// Items are read by position, which holds only while the form matches the layout
				// built in the constructor.
				String strWeight = ((TextField)this.get(i * 3 + 1)).getString();
				String strReps = ((TextField)this.get(i * 3 + 2)).getString();

				if (!set.strWeight.equals(strWeight)) {
					bModified = true;

					set.strWeightDate = now;
					set.strWeight = strWeight;
				}
				if (!set.strReps.equals(strReps)) {
					bModified = true;

					set.strRepsDate = now;
					set.strReps = strReps;
				}
			} catch (Exception e) {
				// A failed read skips only this set; the loop goes on with the next one.
				System.out.println("Strength: failed to get Form data");
			}

			try {
				// The save sits inside the set loop, so once a change has been seen, it is written
				// again on each remaining pass.
				if (bModified == true) {
					// Save workout in RMS
					workout.save();
				}
			} catch (Exception e2) {
				System.out.println("Strength: failed to save workout data");

				// Show "File System Error"
				Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "File System Error"));
				// Returning here leaves the command unhandled; the popup is given this form.
				return;
			}
		}

		if (cmd == cmdBack) {
			// Back returns to the exercise's note when it has a description, otherwise to the
			// exercise list.
			if (workout.exercises[exerciseIdx].strDesc.length() != 0) {
				// Show Note form
				Display.getDisplay(branodor).setCurrent(new Note(branodor, workout, exerciseIdx));
			} else {
				// Show Exercise List
				Display.getDisplay(branodor).setCurrent(new ExerciseList(branodor, workout));
			}
		} else if (cmd == cmdExit) {
			// Send Sync to upload data
			try {
				// Get sync data
				String strRMData = branodor.strUsername + "\n" + branodor.strPassword + "\n" + "1\n" + 
				DbHelper.createRecordSet(branodor);
				// The third line of the payload is the fixed value 1, and a new WorkoutList is
				// passed as the listener for the reply.
				branodor.commHelper.post(strRMData, new WorkoutList(branodor));
			} catch (Exception e) {
				System.out.println("Strength: failed to get sync data");
			}
		} else if (cmd == cmdAddSet) {
			// The counter gives each added set an id of "-" plus its value, e.g. "-1" and then
			// "-2".
			exercise.newSetCount++;
			Set set = null;

			// Create a set
			if (exercise.setCount == 0) {
				// 11 data fields
				set = new Set("-" + exercise.newSetCount, "2", "", "", "", "", "1", "", "", "", "");
			} else {
				// Later sets copy labels, targets and last values from the final existing set,
				// leaving weight, reps and their dates empty for entry; the very first set gets
				// labels 2 and 1 with every other field empty.
				Set lastSet = exercise.sets[exercise.setCount - 1];

				// 11 data fields
				set = new Set("-" + exercise.newSetCount, lastSet.strWeightLabel, 
				"", lastSet.strTargetWeight, lastSet.strLastWeight, 
				"", lastSet.strRepsLabel, 
				"", lastSet.strTargetReps, lastSet.strLastReps, "");
			}

			// Add a set
			exercise.sets[exercise.setCount] = set;
			// The sets array must already have a free slot at setCount; nothing here grows it.
			exercise.setCount++;

			try {
				// Save modified workout in RMS
				workout.save();
			} catch (Exception e2) {
				System.out.println("Strength: failed to save workout data");

				// Show "File System Error"
				Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "File System Error"));
				return;
			}

			// Show Strength form again to update changes
			Display.getDisplay(branodor).setCurrent(new Strength(branodor, workout, exerciseIdx));
		} else if (cmd == cmdRemoveSet) {
			// Show SetList to remove a set
			Display.getDisplay(branodor).setCurrent(new SetList(branodor, workout, exerciseIdx));
		} else if (cmd == cmdNext || cmd == cmdPrev) {
			// Index arithmetic wraps around: with 3 exercises, Prev at 0 gives -1, and (-1 + 3) %
			// 3 = 2; Next at 2 gives 3 % 3 = 0.
			int nextIdx = (cmd == cmdNext) ? exerciseIdx + 1 : exerciseIdx - 1;

			// Go to Next exercise or Prev exercise
			nextIdx = (nextIdx + workout.exercises.length) % workout.exercises.length;
			// A description sends the user to Note first; otherwise type 1 or 3 opens Strength and
			// 2 or 4 opens Cardio, and any other type leaves the current screen in place.
			char type = workout.exercises[nextIdx].strType.charAt(0);

			// Load another exercise
			if (workout.exercises[nextIdx].strDesc.length() > 0) {
				// Show Note Form
				Display.getDisplay(branodor).setCurrent(new Note(branodor, workout, nextIdx));
			} else if (type == '1' || type == '3') {
				// Show weight exercise Form
				Display.getDisplay(branodor).setCurrent(new Strength(branodor, workout, nextIdx));
			} else if (type == '2' || type == '4') {
				// Show cardio exercise Form
				Display.getDisplay(branodor).setCurrent(new Cardio(branodor, workout, nextIdx));
			}
		}
	}
}
