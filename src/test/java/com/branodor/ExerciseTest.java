package com.branodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class ExerciseTest extends Harness.LoggedIn {
    ExerciseList exercises;

    /**
     * Each test starts from a freshly opened Full Body list.
     */
    @Before
    public void openTodaysWorkout() throws Exception {
        exercises = openFullBody();
    }

    @Test
    public void exerciseListOpensNoteThenFormByTypeAndWrapsRound() throws Exception {
        // Bench Press, at index 0, opens its Strength form directly.
        Strength strength = Harness.open(midlet, exercises, 0, Strength.class);
        assertEquals("Bench Press", strength.getTitle());
        // Treadmill has a description, so Next first shows its Note and then its Cardio form. Next
        // from the last exercise wraps round to exercise 0.
        strength.commandAction(strength.cmdNext, strength);
        Note note = Harness.next(midlet, strength, Note.class);
        assertEquals("Warm up, then run", ((StringItem) note.get(1)).getText());
        note.commandAction(note.cmdNext, note);
        Cardio cardio = Harness.next(midlet, note, Cardio.class);
        cardio.commandAction(cardio.cmdNext, cardio);
        strength = Harness.next(midlet, cardio, Strength.class);
        assertEquals(0, strength.exerciseIdx);
        // Prev from the first exercise wraps to the last one, which again opens at its Note.
        strength.commandAction(strength.cmdPrev, strength);
        note = Harness.next(midlet, strength, Note.class);
        assertEquals(1, note.exerciseIdx);

        // Back climbs one level at a time: Note to ExerciseList, then ExerciseList to WorkoutList.
        Harness.back(note);
        ExerciseList back = Harness.next(midlet, note, ExerciseList.class);
        Harness.back(back);
        Harness.next(midlet, back, WorkoutList.class);
    }

    @Test
    public void strengthSavesTypedValuesWithTheTimeTheyChanged() throws Exception {
        // Items 1 and 2 of the form are the first set's weight and reps fields.
        Strength strength = Harness.open(midlet, exercises, 0, Strength.class);
        ((TextField) strength.get(1)).setString("50");
        ((TextField) strength.get(2)).setString("9");
        // Back is what stores the typed values in Data.dat.
        Harness.back(strength);
        Harness.next(midlet, strength, ExerciseList.class);

        Exercise saved = Harness.saved(midlet).exercises[0];
        assertEquals("50", saved.sets[0].strWeight);
        assertEquals("9", saved.sets[0].strReps);
        // Each changed value gets a timestamp that starts with today's ISO date. The untouched
        // second set keeps an empty date.
        assertTrue(saved.sets[0].strWeightDate.startsWith(LocalDate.now().toString()));
        assertTrue(saved.sets[0].strRepsDate.startsWith(LocalDate.now().toString()));
        assertEquals("", saved.sets[1].strWeightDate);
    }

    @Test
    public void addSetCopiesTheLastSetAndRemoveSetRemovesTheChosenOne() throws Exception {
        Strength strength = Harness.open(midlet, exercises, 0, Strength.class);
        // Add Set rebuilds the form, which grows to 9 items. The new third set has id -1 and
        // copies its targets, 45 and 8, from the last set.
        strength.commandAction(strength.cmdAddSet, strength);
        strength = Harness.next(midlet, strength, Strength.class);
        assertEquals(9, strength.size());
        Set added = Harness.saved(midlet).exercises[0].sets[2];
        assertEquals("-1", added.strId);
        assertEquals("45", added.strTargetWeight);
        assertEquals("8", added.strTargetReps);

        // With three sets, Remove Set opens a SetList of them. Leaving it with Back removes
        // nothing, so the count stays 3.
        strength.commandAction(strength.cmdRemoveSet, strength);
        SetList sets = Harness.next(midlet, strength, SetList.class);
        Harness.back(sets);
        strength = Harness.next(midlet, sets, Strength.class);
        assertEquals(3, Harness.saved(midlet).exercises[0].setCount);
        strength.commandAction(strength.cmdRemoveSet, strength);
        sets = Harness.next(midlet, strength, SetList.class);
        assertEquals(3, sets.cg.size());
        // Removing set 0 shifts the others down: the old second set, with target 45, comes first,
        // and the added set (id -1) comes second.
        sets.cg.setSelectedIndex(0, true);
        sets.commandAction(sets.cmdRemoveSet, sets);
        Harness.next(midlet, sets, Strength.class);
        Exercise saved = Harness.saved(midlet).exercises[0];
        assertEquals(2, saved.setCount);
        assertEquals("45", saved.sets[0].strTargetWeight);
        assertEquals("-1", saved.sets[1].strId);
    }

    @Test
    public void cardioSavesTypedValues() throws Exception {
        // openTreadmill passes through the Note to reach the Cardio form.
        Cardio cardio = openTreadmill(exercises);
        cardio.fldMin.setString("25");
        cardio.fldDist.setString("4.5");
        cardio.fldLevel.setString("7");
        cardio.fldCarb.setString("280");
        cardio.fldHeart.setString("150");
        // Back from Cardio returns to the Note shown before it, and saves the fields.
        Harness.back(cardio);
        Harness.next(midlet, cardio, Note.class);

        Exercise saved = Harness.saved(midlet).exercises[1];
        assertEquals("25", saved.strMin);
        assertEquals("4.5", saved.strDist);
        assertEquals("7", saved.strLevel);
        assertEquals("280", saved.strCarb);
        assertEquals("150", saved.strHeart);
        // Of the dates, only the heart rate's is checked.
        assertTrue(saved.strHeartDate.startsWith(LocalDate.now().toString()));
    }
}
