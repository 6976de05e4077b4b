/*
 * Lets the user delete one set of an exercise, then returns to the Strength screen. The
 * constructor lists the first setCount sets in an exclusive choice group, so choice index k is set
 * k. The remove command compacts the sets array, saves the workout and rebuilds Strength.
 */
package com.branodor;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SetList extends Form implements CommandListener {
    /** Define the Variables */
    BranoDor branodor = null;
    Workout workout = null;
    int exerciseIdx = 0;
    ChoiceGroup cg = null;
    Command cmdRemoveSet = null;
    Command cmdBack = null;
    
    public SetList(BranoDor _branodor, Workout w, int i) {
        super(w.exercises[i].strName);
        branodor = _branodor;
        workout = w;
        exerciseIdx = i;
        Exercise e = w.exercises[i];

        cg = new ChoiceGroup("Please select:", ChoiceGroup.EXCLUSIVE);
        append(cg);

        for (int k = 0; k < e.setCount; k ++) {
            // Labels are one-based, so index 0 with target 10 reps and 50 weight reads "Set
            // 1(Reps:10 Weight:50)".
            cg.append("Set " + (k + 1) + "(Reps:" + e.sets[k].strTargetReps + " Weight:" + e.sets[k].strTargetWeight + ")", null);
        }

        // Define the command buttons for SetList
        cmdRemoveSet = new Command("Remove Set", Command.OK, 1);
        addCommand(cmdRemoveSet);
        cmdBack = new Command("Back", Command.BACK, 1);
        addCommand(cmdBack);

        setCommandListener(this);
    } // End of Constructor

    /** Wait for the command actions */
    public void commandAction(Command c, Displayable s) {
        javax.microedition.lcdui.Display d = javax.microedition.lcdui.Display.getDisplay(branodor);

        if (c == cmdBack) {
            // Display the Strength screen
            d.setCurrent(new Strength(branodor, workout, exerciseIdx));
        } else if (c == cmdRemoveSet) {
            // Initialize Variables
            Exercise e = workout.exercises[exerciseIdx];
            int selectedIndex = cg.getSelectedIndex();
            // Shifts later sets down one slot: with three sets and index 0 removed, sets[1] and
            // sets[2] move to slots 0 and 1 and slot 2 becomes null. Removing the last set runs no
            // iterations and relies on the setCount decrement alone.
            for (int k = selectedIndex; k < (e.setCount - 1); k ++) {
                e.sets[k] = e.sets[k+1];
                e.sets[k+1] = null;
            }
            e.setCount --;

            // Save changes
            try {
                // If the save fails, the in-memory removal has already happened, and the popup
                // returns to this SetList.
                workout.save();
            } catch (Exception e3) {
System.out.println("SetList: failed to save workout data");
                d.setCurrent(new Popup(branodor, this, "File System Error"));
                return;
            }
            // Display the Strength screen
            d.setCurrent(new Strength(branodor, workout, exerciseIdx));
        }
    } // End of commandAction
}
