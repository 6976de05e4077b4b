package com.branodor;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Uploads: Exit BranoDor on each screen that offers it, and the host destroying the MIDlet. */
public class SyncTest extends Harness.LoggedIn {
    /** Types a weight and reps into Bench Press's first set and returns its Strength form. */
    Strength enterBenchPress() throws Exception {
        // Items 1 and 2 are the first set's weight and reps fields. Nothing is saved yet.
        Strength strength = Harness.open(midlet, openFullBody(), 0, Strength.class);
        ((TextField) strength.get(1)).setString("50");
        ((TextField) strength.get(2)).setString("9");
        return strength;
    }

    /** Saves the Bench Press values with Back and returns the WorkoutList that Back leads to. */
    WorkoutList savedBenchPress() throws Exception {
        // Back on each screen saves the values to Data.dat before Exit is used.
        Strength strength = enterBenchPress();
        strength.commandAction(strength.cmdBack, strength);
        ExerciseList exercises = Harness.next(midlet, strength, ExerciseList.class);
        exercises.commandAction(exercises.cmdBack, exercises);
        return Harness.next(midlet, exercises, WorkoutList.class);
    }

    /**
     * Opens the store with create set, so a missing store counts as 0 records instead of failing.
     */
    static int records(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, true);
        try {
            return records.getNumRecords();
        } finally {
            records.closeRecordStore();
        }
    }

    @Test
    public void strengthExitUploadsValuesMergesTheReplyAndEnds() throws Exception {
        Strength strength = enterBenchPress();
        // Exit straight from the form must upload the values it has not yet saved.
        strength.commandAction(strength.cmdExit, strength);
        Harness.awaitDestroyed(midlet);
        // The weight and reps each show up exactly once, as a line of their own.
        server.printed(",1,1,2,50,40", 1);
        server.printed(",1,1,1,9,10", 1);
        server.printed("ann WORKOUT_LOG 12,", 1);
        // After a successful upload Data.dat is emptied. The reply is merged into the cached
        // workout, which now carries 50 as the last weight.
        assertEquals(0, records("Data.dat"));
        Workout merged = new Workout(midlet, -1, DbHelper.getRecord("Workouts.dat", "12"));
        assertEquals("50", merged.exercises[0].sets[0].strLastWeight);
    }

    @Test
    public void cardioExitUploadsCardioValues() throws Exception {
        Cardio cardio = openTreadmill(openFullBody());
        cardio.fldMin.setString("25");
        cardio.fldHeart.setString("150");
        cardio.commandAction(cardio.cmdExit, cardio);
        Harness.awaitDestroyed(midlet);
        // Two DATA lines for Treadmill (102), one each for the minutes and the heart rate.
        server.printed("ann DATA 102,", 2);
        server.printed(",2,,3,25,30", 1);
        server.printed(",2,,7,150,140", 1);
    }

    @Test
    public void workoutListExitUploadsSavedValuesAndEnds() throws Exception {
        WorkoutList saved = savedBenchPress();
        saved.commandAction(saved.cmdExit, saved);
        Harness.awaitDestroyed(midlet);
        server.printed(",1,1,2,50,40", 1);
        assertEquals(0, records("Data.dat"));
    }

    @Test
    public void exitWithoutServerEndsAndKeepsEnteredValues() throws Exception {
        WorkoutList saved = savedBenchPress();
        // With the server gone, Exit still ends the MIDlet, and the entered values stay in
        // Data.dat.
        server.stop();
        saved.commandAction(saved.cmdExit, saved);
        Harness.awaitDestroyed(midlet);
        assertEquals("50", Harness.saved(midlet).exercises[0].sets[0].strWeight);
    }

    @Test
    public void loginExitEnds() throws Exception {
        // Starting again is what brings back a Login form that offers Exit.
        midlet.startApp();
        Login login = Harness.login(midlet);
        login.commandAction(login.cmdExit, login);
        Harness.awaitDestroyed(midlet);
    }

    @Test
    public void hostDestroyingTheMidletUploadsAndEnds() throws Exception {
        savedBenchPress();
        // Calls destroyApp as the host would, without any command from the user.
        midlet.destroyApp(true);
        Harness.awaitDestroyed(midlet);
        server.printed(",1,1,2,50,40", 1);
        assertEquals(0, records("Data.dat"));
    }
}
