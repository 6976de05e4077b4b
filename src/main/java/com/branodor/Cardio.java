/*
 * Shows one cardio exercise of a workout as a form of five text fields, each labelled with its
 * last and target values. Any command first copies changed field values into the Exercise,
 * stamping each with the current time, and saves the workout once if anything changed. Only after
 * a successful save does it go back, start a sync and exit, or move to the neighbouring exercise.
 */
package com.branodor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class Cardio extends Form implements CommandListener
{
  BranoDor branodor = null;
  Workout workout = null;
  int exerciseIdx = 0;
  TextField fldMin = null, fldDist = null, fldLevel = null, fldCarb = null, fldHeart = null;

  Command cmdNext = null, cmdPrev = null, cmdBack = null, cmdExit = null;

  public Cardio(BranoDor branodor, Workout workout, int exerciseIdx)
  {
    super(workout.exercises[exerciseIdx].strName);
   
    this.branodor = branodor;
    this.workout = workout;
    this.exerciseIdx = exerciseIdx;
    
    Exercise exercise = workout.exercises[exerciseIdx];

    fldMin = new TextField("Minutes (Last:" + exercise.strLastMin + ",Target:" + exercise.strTargetMin + ")",	exercise.strMin, 10, TextField.NUMERIC);
    append(fldMin);

    fldDist = new TextField("Distance (Last:" + exercise.strLastDist + ",Target:" + exercise.strTargetDist + ")", exercise.strDist, 10, TextField.ANY);
    append(fldDist);

    fldLevel = new TextField("Level (Last:" + exercise.strLastLevel + ",Target:" + exercise.strTargetLevel + ")", exercise.strLevel, 10, TextField.NUMERIC);
    append(fldLevel);

    fldCarb = new TextField("Calories (Last:" + exercise.strLastCarb + ",Target:" + exercise.strTargetCarb + ")", exercise.strCarb, 10, TextField.NUMERIC);
    append(fldCarb);
    
    fldHeart = new TextField("Heart (Last:" + exercise.strLastHeart + ",Target:" + exercise.strTargetHeart + ")", exercise.strHeart, 10, TextField.NUMERIC);
    append(fldHeart);
    
    // Next and Prev are offered only when the workout has more than one exercise, so the
    // wrap-around below never runs on a single exercise.
    if (workout.exercises.length > 1) {
      cmdNext = new Command("Next Exercise", Command.OK, 1);
      addCommand(cmdNext);
      cmdPrev = new Command("Prev Exercise", Command.OK, 1);
      addCommand(cmdPrev); 
    }

    cmdBack = new Command("Back", Command.BACK, 2);
    addCommand(cmdBack);
    cmdExit = new Command("Exit BranoDor", Command.OK, 3);
    addCommand(cmdExit);
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d)
  {        
    Exercise e = workout.exercises[exerciseIdx];
    boolean changed = false;
    String now = DbHelper.getNow();
    // A null time still stamps changed fields, with an empty date.
    if (now == null) now = "";

    String min = fldMin.getString();
    if (min == null) min = "";
        
    String dist = fldDist.getString();
    if (dist == null) dist = "";
        
    String level = fldLevel.getString();
    if (level == null) level = "";
        
    String carb = fldCarb.getString();
    if (carb == null) carb = "";
        
    String heartRate = fldHeart.getString();
    if (heartRate == null) heartRate = "";
        
    // Each field is compared separately so only the values that differ get a new date; the
    // Exercise strings must be non-null for equals to work.
    if (!e.strMin.equals(min)) {
      changed = true;
      e.strMinDate = now;
      e.strMin = min;
    }
    
    if (!e.strDist.equals(dist)) {
      changed = true;
      e.strDistDate = now;
      e.strDist = dist;
    }
    
    if (!e.strLevel.equals(level)) {
      changed = true;
      e.strLevelDate = now;
      e.strLevel = level;
    }
        
    if (!e.strCarb.equals(carb)) {
      changed = true;
      e.strCarbDate = now;
      e.strCarb = carb;
    }
    
    if (!e.strHeart.equals(heartRate)) {
      changed = true;
      e.strHeartDate = now;
      e.strHeart = heartRate;
    }
        
    // On a failed save the popup is shown and navigation is skipped, though the Exercise already
    // holds the new values in memory.
    try {
      if (changed)
        workout.save();
    } catch (Exception ex) {
      System.out.println("Cardio: failed to save workout data");
      Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "File System Error"));
      return;
    }

    if (c == cmdBack) {
      if (workout.exercises[exerciseIdx].strDesc.length() > 0)
        Display.getDisplay(branodor).setCurrent(new Note(branodor, workout, exerciseIdx));
      else
        Display.getDisplay(branodor).setCurrent(new ExerciseList(branodor, workout));
    } else if (c == cmdExit) {
      try {
        // The sync body is username, password, the literal 1 and the record set, one per line; the
        // reply goes to a fresh WorkoutList.
        String postData = 
          branodor.strUsername + "\n" 
          + branodor.strPassword + "\n" 
          + "1" + "\n" 
          + DbHelper.createRecordSet(branodor);
        branodor.commHelper.post(postData, new WorkoutList(branodor));
      } catch (Exception ex) {
        System.out.println("Login: failed to get sync data");
      }
    } else {
      // Negative indices wrap by adding the length before the modulo: with 4 exercises, Prev from
      // 0 gives (-1 + 4) % 4 = 3 and Next from 3 gives 7 % 4 = 0.
      int idx = (c == cmdNext) ? exerciseIdx + 1 : exerciseIdx - 1;
      idx = (idx + workout.exercises.length) % workout.exercises.length;
      // A description shows its Note first; otherwise type 1 or 3 opens Strength, 2 or 4 opens
      // Cardio, and any other type leaves this form on screen.
      char type = workout.exercises[idx].strType.charAt(0);
      if (workout.exercises[idx].strDesc.length() > 0)
        Display.getDisplay(branodor).setCurrent(new Note(branodor, workout, idx));
      else if (type == '1' || type == '3') 
        Display.getDisplay(branodor).setCurrent(new Strength(branodor, workout, idx));
      else if (type == '2' || type == '4') 
        Display.getDisplay(branodor).setCurrent(new Cardio(branodor, workout, idx));
    }
  }
}
