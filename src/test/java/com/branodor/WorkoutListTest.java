package com.branodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class WorkoutListTest extends Harness.LoggedIn {
    @Test
    public void todaysWorkoutIsFirstAndCachedRowsCarryTheImage() {
        assertEquals(3, list.size());
        assertEquals("Full Body", list.getString(0));
        // After login only today's workout is cached, and only cached rows carry an image.
        assertNotNull(list.getImage(0));
        assertNull(list.getImage(Harness.row(list, "Arms")));
        assertNull(list.getImage(Harness.row(list, "Rest Day")));
    }

    @Test
    public void todaysWorkoutOpensWithoutSyncAndKeepsTodaysValues() throws Exception {
        ExerciseList exercises = openFullBody();
        Strength strength = Harness.open(midlet, exercises, 0, Strength.class);
        ((TextField) strength.get(1)).setString("50");
        // Back saves the typed weight to Data.dat on its way to the list.
        strength.commandAction(strength.cmdBack, strength);
        exercises = Harness.next(midlet, strength, ExerciseList.class);
        exercises.commandAction(exercises.cmdBack, exercises);
        WorkoutList again = Harness.next(midlet, exercises, WorkoutList.class);

        ExerciseList reopened = Harness.select(midlet, again, "Full Body", ExerciseList.class);
        // Reopening reads today's workout from the stores, so the typed 50 is still there. The
        // sync count stays at the login's one.
        assertEquals("50", reopened.workout.exercises[0].sets[0].strWeight);
        server.printed("ann sync", 1);
    }

    @Test
    public void uncachedWorkoutSyncsByItsIdAndOpens() throws Exception {
        ExerciseList exercises = Harness.select(midlet, list, "Arms", ExerciseList.class);
        assertEquals("Biceps Curl", exercises.getString(0));
        // Arms is not cached, so selecting it syncs with its id 13.
        server.printed("ann sync 13", 1);
    }

    @Test
    public void workoutWithoutExercisesShowsNoExercise() throws Exception {
        // Rest Day is listed but has no exercises.
        Popup popup = Harness.select(midlet, list, "Rest Day", Popup.class);
        assertEquals("No Exercise", popup.text);
        Harness.dismiss(midlet, popup, WorkoutList.class);
    }

    @Test
    public void workoutNoLongerListedShowsNoExercise() throws Exception {
        server.replace("workout,ann,13,\"Arms\",-", "");
        Popup popup = Harness.select(midlet, list, "Arms", Popup.class);
        assertEquals("No Exercise", popup.text);
        WorkoutList rebuilt = Harness.dismiss(midlet, popup, WorkoutList.class);
        assertEquals(2, rebuilt.size());
    }

    @Test
    public void syncWithoutServerShowsSyncFailed() throws Exception {
        server.stop();
        // A failed sync returns to the same list object rather than a rebuilt one.
        Popup popup = Harness.select(midlet, list, "Arms", Popup.class);
        assertEquals("Sync Failed", popup.text);
        assertSame(list, Harness.dismiss(midlet, popup, WorkoutList.class));
    }

    @Test
    public void cachedWorkoutNotScheduledTodayAsksConfirmation() throws Exception {
        ExerciseList exercises = Harness.select(midlet, list, "Arms", ExerciseList.class);
        exercises.commandAction(exercises.cmdBack, exercises);
        WorkoutList cached = Harness.next(midlet, exercises, WorkoutList.class);
        // Opening Arms cached it, so its row now carries the image.
        assertNotNull(cached.getImage(Harness.row(cached, "Arms")));
        server.replace("set,103,1,12.50,12", "set,103,1,15.00,12\n");

        Confirmation confirmation = Harness.select(midlet, cached, "Arms", Confirmation.class);
        // No opens the cached copy with the old target, with only the first sync printed.
        confirmation.commandAction(confirmation.cmdNo, confirmation);
        exercises = Harness.next(midlet, confirmation, ExerciseList.class);
        assertEquals("12.50", exercises.workout.exercises[0].sets[0].strTargetWeight);
        server.printed("ann sync 13", 1);

        exercises.commandAction(exercises.cmdBack, exercises);
        cached = Harness.next(midlet, exercises, WorkoutList.class);
        confirmation = Harness.select(midlet, cached, "Arms", Confirmation.class);
        // Yes syncs again, so the target arrives as 15, and the set carries the server's id, not a
        // negative local one.
        confirmation.commandAction(confirmation.cmdYes, confirmation);
        exercises = Harness.next(midlet, confirmation, ExerciseList.class);
        assertEquals("15", exercises.workout.exercises[0].sets[0].strTargetWeight);
        assertFalse(exercises.workout.exercises[0].sets[0].strId.startsWith("-"));
    }
}
