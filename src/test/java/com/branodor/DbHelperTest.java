/*
 * Checks DbHelper's record rules directly against the record stores of a freshly started MIDlet:
 * splitting a record into comma fields, merging server record sets into the Workouts.dat cache,
 * and turning a Data.dat record into the upload text. The @Before method starts a new MIDlet for
 * each test, so every call works on that MIDlet's stores.
 */
package com.branodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** The record rules that the syncs rest on, run in a started MIDlet's record stores. */
public class DbHelperTest {
    BranoDor midlet;

    @Before
    public void startMidlet() throws Exception {
        midlet = Harness.start("http://localhost:1/sync", Harness.LONG_TIMEOUT);
    }

    /**
     * Reads one field of the cached Workouts.dat record whose key is the given workout id.
     */
    static String field(String workoutId, int field) throws Exception {
        return DbHelper.getField(DbHelper.getRecord("Workouts.dat", workoutId), field);
    }

    @Test
    public void getFieldKeepsCommasInsideQuotes() {
        // Commas inside quotes do not split, so field 1 keeps its quotes and inner comma. The
        // trailing comma yields an empty field 3, and field 9, past the end, also comes back as ""
        // rather than failing.
        byte[] data = "1,\"Warm up, then run\",12,".getBytes();
        assertEquals("\"Warm up, then run\"", DbHelper.getField(data, 1));
        assertEquals("12", DbHelper.getField(data, 2));
        assertEquals("", DbHelper.getField(data, 3));
        assertEquals("", DbHelper.getField(data, 9));
    }

    @Test
    public void processRecordSetMergesSummariesIntoCachedWorkouts() throws Exception {
        // The first set caches Legs (21) and Core (24) with their exercises, since their records
        // start with 1. Arms (22) and Back (23) come only as summaries, starting with 0.
        DbHelper.processRecordSet(("1,\"Legs\",21,1,\"Squat\",201,1,\"\",1,1,2,,60,,,1,1,,5,,,\n"
                + "0,\"Arms\",22,0\n0,\"Back\",23,0\n1,\"Core\",24,1,\"Plank\",203,1,\"\",0,\n").getBytes());
        // A later set of summaries only, without Back.
        DbHelper.processRecordSet("0,\"Legs\",21,0\n0,\"Arms\",22,0\n0,\"Core\",24,0\n".getBytes());
        assertEquals("0", field("21", 1));
        // A summary merged into a cached workout keeps the exercises cached earlier.
        assertEquals("\"Squat\"", field("21", 5));
        assertEquals("\"Plank\"", field("24", 5));
        // Only the sum is pinned: one of the two gets 1 and the other 2.
        assertEquals(1 + 2, Integer.parseInt(field("21", 0)) + Integer.parseInt(field("24", 0)));
        // Arms was never sent with exercises, so its first field is -1 and it has no field 5.
        assertEquals("-1", field("22", 0));
        assertEquals("", field("22", 5));
        // Back is missing from the later set, so its record is gone.
        assertNull(DbHelper.getRecord("Workouts.dat", "23"));

        // A record without a final newline is still merged. Legs arrives again with exercises, and
        // Lunge replaces Squat.
        DbHelper.processRecordSet("1,\"Legs\",21,1,\"Lunge\",202,1,\"\",0".getBytes());
        assertEquals("0", field("21", 0));
        assertEquals("\"Lunge\"", field("21", 5));
        assertEquals("0", field("21", 9));
        assertNull(DbHelper.getRecord("Workouts.dat", "22"));
    }

    @Test
    public void createRecordSetSendsEnteredValuesAndTheWorkoutsSpan() throws Exception {
        String record = "0,2026 12 17,\"Legs\",21,2,\"Squat\",201,1,\"\",2,"
                + "1,2,,60,,,1,1,,5,,,"
                + "-1,2,2026-12-17 10:00:00,60,,70,-1,1,2026-12-17 10:30:30,5,,4,"
                + "\"Bike\",202,2,\"\",3,2026-12-17 10:10:00,30,,25,4,,5,,,5,,6,,,6,,300,,,7,,140,,,";
        DbHelper.saveRecord("Data.dat", -1, record.getBytes(), 0, record.length());
        // Values are listed under DATA and the workout under WORKOUT_LOG. The span runs from the
        // earliest time (10:00:00) to the latest (10:30:30), which is 30 minutes 30 seconds and is
        // sent as 30 whole minutes.
        assertEquals("DATA\n"
                + "201,2026-12-17 10:00:00,1,-2,2,70,60\n"
                + "201,2026-12-17 10:30:30,1,-2,1,4,5\n"
                + "202,2026-12-17 10:10:00,2,,3,25,30\n"
                + "WORKOUT_LOG\n"
                + "21,2026-12-17 10:00:00,30\n", DbHelper.createRecordSet(midlet));
    }
}
