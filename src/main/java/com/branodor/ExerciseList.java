/*
 * Lists a workout's exercises so the user can pick one, and sends the pick to the matching screen.
 * The constructor fills the list from the Workout's exercise array, and commandAction maps the
 * selected row index straight back into that same array, so row order must match exercise order.
 */
package com.branodor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ExerciseList extends List implements CommandListener {
    BranoDor branodor = null;
    Workout workout = null;
    int exerciseIdx = 0;
    Command cmdBack = null;
    Command cmdSelect = null;
    
    public ExerciseList(BranoDor _branodor, Workout w) {
        super(w.strName, IMPLICIT);
        branodor = _branodor;
        workout = w;

        try {
            // Both icons are loaded before the loop, so a failed load skips every entry and leaves
            // the list empty; the catch only logs.
            Image exerciseImage = Image.createImage("/j2meStrength.png");
            Image cardioImage = Image.createImage("/j2meCardio.png");
            for (int i = 0; i < w.exercises.length; i ++) {
                Image img = null;
                // Type codes '1' and '3' get the strength icon; every other code gets the cardio
                // icon.
                if (w.exercises[i].strType.charAt(0) == '1'
                    || w.exercises[i].strType.charAt(0) == '3') {

                    img = exerciseImage;
                } else {
                    img = cardioImage;
                }

                // Names are fitted to branodor.screenWidth, which the splash screen records when
                // it paints.
                append(DbHelper.fitScreen(w.exercises[i].strName, 2, branodor.screenWidth), img);
            }
        } catch (Exception e) {
            System.out.println("ExerciseList: failed to create images");
        }

        cmdBack = new Command("Back", Command.BACK, 1);
        addCommand(cmdBack);
        cmdSelect = new Command("Select", Command.OK, 1);
        addCommand(cmdSelect);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == List.SELECT_COMMAND || c == cmdSelect) {
            exerciseIdx = getSelectedIndex();
            Exercise e = workout.exercises[exerciseIdx];
            
            char type = e.strType.charAt(0);
            // A non-empty description shows the Note screen first; Note's Next command then opens
            // Strength or Cardio by the same type codes.
            if (e.strDesc.length() > 0) {
                Display.getDisplay(branodor).setCurrent(new Note(branodor, workout, exerciseIdx));
            } else {
                if (type == '1' || type == '3') {                    
                    Display.getDisplay(branodor).setCurrent(new Strength(branodor, workout, exerciseIdx));
                } else if (type == '2' || type == '4') {
                    Display.getDisplay(branodor).setCurrent(new Cardio(branodor, workout, exerciseIdx));
                } else {
                    // An unknown type code only logs, leaving this list on screen.
                    System.out.println("ExerciseList: Exercise Type is wrong");
                }
            }
        } else if (c == cmdBack) {
            Display.getDisplay(branodor).setCurrent(new WorkoutList(branodor));
        }
    }
}
