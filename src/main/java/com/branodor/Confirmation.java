/*
 * Asks whether to refresh a stored workout from the server before opening it. Yes posts the
 * credentials, the workout id read from the record and the local record set. callback then stores
 * the reply, empties Data.dat and reopens the workout from Workouts.dat, while No opens the given
 * record as it is.
 */
package com.branodor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class Confirmation
  extends Form 
  implements CommandListener, CommListener
{
  BranoDor branodor = null;
  int recordId = 0;
  byte record[] = null;
  Command cmdYes = null, cmdNo = null;
  String strWorkoutId = null;

  public Confirmation(BranoDor branodor, int recordId, byte record[])
  {
    super("Update");
    this.branodor = branodor;
    this.recordId = recordId;
    this.record = record;
        
    append("You may not have the most recent data for this workout. Update now?");
    cmdYes = new Command("Yes", Command.BACK, 1);
    addCommand(cmdYes);
    cmdNo = new Command("No", Command.OK, 1);
    addCommand(cmdNo);       
    setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d)
  {
    if (c == cmdYes)
    {
      try {
        strWorkoutId = DbHelper.getField(record, DbHelper.WORKOUT_ID);
        String postData = 
          branodor.strUsername + "\n" 
          + branodor.strPassword + "\n" 
          + strWorkoutId + "\n"
          + DbHelper.createRecordSet(branodor);
        branodor.commHelper.post(postData, this);
      } catch (Exception ex) {
        System.out.println("Login: failed to get workout id");
      }
    } else {
      Display.getDisplay(branodor).setCurrent(new ExerciseList(branodor, new Workout(branodor, -1, record)));
    }
  }

  public void callback(byte response[])
  {
    try {
      // A null reply or one starting with ERROR counts as failure; a reply shorter than five bytes
      // throws here and ends in the same popup through the catch.
      if (response == null || (new String(response, 0, "ERROR".length()).equals("ERROR")))
      {
        System.out.println("WorkoutList: sync failed");
        Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "Sync Failed"));
        return;
      }
      
      // The reply is processed before Data.dat is emptied, so local data is cleared only after
      // processing succeeds.
      DbHelper.processRecordSet(response);
      DbHelper.deleteAllRecords("Data.dat");

      byte record[] = DbHelper.getRecord("Workouts.dat", strWorkoutId);
      // A missing record, or one with an empty exercise start field, has nothing to list, so the
      // user returns to the workout list.
      if (record == null || (DbHelper.getField(record, DbHelper.EXERCISE_START).length() == 0)) {
        Display.getDisplay(branodor).setCurrent(new Popup(branodor, new WorkoutList(branodor), "No Exercise"));
        return;
      } else {
        Display.getDisplay(branodor).setCurrent(new ExerciseList(branodor, new Workout(branodor, -1, record)));
        return;
      }
    } catch (Exception e) {
      System.out.println("WorkoutList: sync failed");
      Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "Sync Failed"));
    }
  }
}
