/*
 * Shows an exercise's description before its workout screen, then hands off by type. Next opens
 * Strength for type codes '1' and '3' and Cardio for '2' and '4', and Back rebuilds the exercise
 * list.
 */
package com.branodor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class Note extends Form  implements CommandListener {
    BranoDor branodor = null;
    Workout workout = null;
    int exerciseIdx = 0;
    Command cmdNext = null;
    Command cmdPrev = null;

    public Note(BranoDor _branodor, Workout w, int i) {
        super(w.exercises[i].strName);
        branodor = _branodor;
        workout = w;
        exerciseIdx = i;

        append("Note:");
        String strDesc = w.exercises[i].strDesc;
        // A description wrapped in double quotes loses its first and last characters, so "Keep
        // back straight" with its quotes shows without them; ExerciseList only builds this screen
        // for a non-empty description.
        if (strDesc.charAt(0) == '"') {
            strDesc = strDesc.substring(1, strDesc.length() - 1);
        }
        append(strDesc);

        cmdNext = new Command("Next", Command.OK, 1);
        addCommand(cmdNext);
        cmdPrev = new Command("Back", Command.BACK, 1);
        addCommand(cmdPrev);

        setCommandListener(this);
    }//end constructor

    public void commandAction(Command c, Displayable s) {
        javax.microedition.lcdui.Display d = javax.microedition.lcdui.Display.getDisplay(branodor);

        if (c == cmdNext) {
            char type = workout.exercises[exerciseIdx].strType.charAt(0);
            if (type == '1' || type == '3') {
                d.setCurrent(new Strength(branodor, workout, exerciseIdx));
            } else if (type == '2' || type == '4') {
                d.setCurrent(new Cardio(branodor, workout, exerciseIdx));
            }
        } else if (c == cmdPrev) {
            d.setCurrent(new ExerciseList(branodor, workout));
        }
    }
}//end Note CLASS
