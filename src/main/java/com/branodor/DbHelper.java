/*
 * Static helpers over MIDP record stores whose records are comma-delimited text lines, read field
 * by field with getField and the index constants below. processRecordSet merges an incoming block
 * of lines into Workouts.dat, and createRecordSet turns the values logged in Data.dat into a text
 * with a DATA section followed by a WORKOUT_LOG section. getTime writes timestamps as YYYY-MM-DD
 * HH:MM:SS, and getMin and getMax parse that layout back. Each store method opens and closes the
 * store itself, so no store handle is shared between calls.
 */
package com.branodor;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DbHelper {
	
	// record store names
	static final String LOGIN = "Login.dat";
	/**
	 * Workouts.dat holds one comma-delimited line per workout, laid out by the field indexes
	 * further down; processRecordSet rewrites it whole.
	 */
	static final String WORKOUTS = "Workouts.dat";
	static final String DATA = "Data.dat";
	
	// error strings
	static final String ERROR = "ERROR";
	static final String COMM_ERROR = "ERROR, Communication Error";
	
	// record definitions
	static final int MAX_COUNT = 7;	// maximum number of workouts
	
	// login data offsets
	static final int USERNAME = 0;
	static final int PASSWORD = 1;
	static final int DATE = 2;
	static final int REMEMBER_ME = 3;
	


	
	public static String getField(byte[] data, int offset)
	{
		return getField(data, 0, data.length, offset);
	}
	// reads a field from a comma delimited string from a byte array
	public static String getField(byte[] data, int begin, int len, int offset)
	{
		// field counts the commas passed outside quotes, and start is where the current field
		// begins, both counted from begin. A double quote flips quotedSection, so a comma inside
		// quotes does not split, and the quotes stay in the returned text. Example: for a,"b,c",d
		// offset 1 returns "b,c" with its quotes, and offset 2 returns d.
		int field = 0;
		int start = 0;
		boolean quotedSection = false;

		for (int i=0; i<len; i++)
		{
			if (((char)data[i+begin]) == '"')
				quotedSection = !quotedSection;

			if (quotedSection == false)
			{
				if (((char)data[i+begin]) == ',')
				{
					int end = i;
					// Returns as soon as the wanted field closes, so later bytes are not scanned.
					if (field == offset)
						return new String(data, start+begin, end - start);
					start = end + 1;
					field++;
				}
			}
		}
		// The last field has no trailing comma and ends at len. An offset past the last field, or
		// a negative one, returns the empty string.
		if (field == offset)
			return new String(data, start+begin, len - start);

		return "";
	}
	
	public static byte[] getRecord(String fileName, int index) 
	throws RecordStoreException
	{
		RecordStore rs=null;
		try {
			// Opening with create set to true turns a missing store into an empty one, so a
			// missing record fails at getRecord rather than at the open.
			rs = RecordStore.openRecordStore(fileName, true );
			return rs.getRecord(index);
		} finally {
			if (rs!=null) {
				rs.closeRecordStore();
			}
		}
	}
	
	public static byte[] getRecord(String fileName, String id) 
	throws RecordStoreException
	{
		RecordStore rs = null;
		RecordEnumeration re = null;
		byte[] b = null;

		try {
		    // Opened without create, so a missing store throws RecordStoreNotFoundException to the
		    // caller.
		    rs = RecordStore.openRecordStore(fileName, false);
		    re = rs.enumerateRecords(null, null, false);
		    while (re.hasNextElement()) {
		    	b = re.nextRecord();
		    	// Matches on field WORKOUT_ID (3) and returns the first match in enumeration
		    	// order, which RMS leaves undefined without a comparator; the finally block still
		    	// runs on return. No match gives null.
		    	if (DbHelper.getField(b, WORKOUT_ID).equals(id)) {
		    		return b;
		    	}
		    }
		} finally {
		    if (rs != null) {
		        rs.closeRecordStore();
		    }
		    if (re != null) {
		    	re.destroy();
                re = null;
            }
		}	
		
		return null;
	}


		
	public static int saveRecord(String fileName, int recordId, byte[] b, int offset, int numBytes) 
	throws RecordStoreException
	{
		RecordStore rs=null;
		try {
			rs = RecordStore.openRecordStore(fileName, true );
			// A recordId of -1 adds a new record and returns the id RMS assigns; any other value
			// overwrites that record and returns the same id.
			if (recordId == -1) {
				recordId = rs.addRecord(b, offset, numBytes);
			} else {
				rs.setRecord(recordId, b, offset, numBytes);
			}
		} finally {
			if (rs!=null) {
				rs.closeRecordStore();
			}
		}
		return recordId;
	}

	public static void deleteAllRecords(String fileName) 
	throws RecordStoreException
	{
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			// Removes every record but keeps the store. A missing store or a failure midway is
			// only logged and not rethrown; records deleted before a failure stay deleted.
			rs = RecordStore.openRecordStore(fileName, false);
		
		    // delete all records from rs
		    re = rs.enumerateRecords(null, null, false);
		    while (re.hasNextElement()) {
		        int id = re.nextRecordId();
		        rs.deleteRecord(id);
		    }
		} catch (Exception e) {
			System.out.println("DbHelper: no data");		
		} finally {
		    if (rs != null) {
		        rs.closeRecordStore();
		    }
		    if (re != null) {
		    	re.destroy();
                re = null;
            }
		}
	}
	

	
	// record definitions
	static final int PRIORITY = 0;
	static final int TODAY = 1;
	static final int WORKOUT = 2;
	static final int WORKOUT_ID = 3;
	static final int EXERCISE_NUM = 4;
	/**
	 * An empty field 5 marks a line with no exercises; processRecordSet keeps, drops or merges
	 * lines by this test.
	 */
	static final int EXERCISE_START = 5;
	
	/**
	 * Offsets inside one exercise's group of fields, counted from that group's first field; its
	 * sets follow from SETS_START.
	 */
	static final int EXERCISE_OFFSET = 0;
	static final int EXERCISE_ID_OFFSET = 1;
	static final int EXERCISE_TYPE_OFFSET = 2;
	static final int EXERCISE_DESC_OFFSET = 3;
	static final int SETS_NUM_OFFSET = 4;
	static final int SETS_START = 5;
	
	/**
	 * Each weight set spans 12 fields: a weight half and a reps half, each with id, label, date,
	 * target, last and current value.
	 */
	static final int SETS_ID1_OFFSET = 0;
	static final int SETS_WEIGHT_LABEL_OFFSET = 1;
	static final int SETS_WEIGHT_DATE_OFFSET = 2;
	static final int SETS_TARGET_WEIGHT_OFFSET = 3;
	static final int SETS_LAST_WEIGHT_OFFSET = 4;
	static final int SETS_WEIGHT_OFFSET = 5;
	static final int SETS_ID2_OFFSET = 6;
	static final int SETS_REPS_LABEL_OFFSET = 7;
	static final int SETS_REPS_DATE_OFFSET = 8;
	static final int SETS_TARGET_REPS_OFFSET = 9;
	static final int SETS_LAST_REPS_OFFSET = 10;
	static final int SETS_REPS_OFFSET = 11;
	
	/**
	 * Cardio has five measures of five fields each (label, date, target, last, current), 25 in
	 * all, counted from CARDIO_START.
	 */
	static final int CARDIO_START = 4;
	
	static final int MIN_LABEL_OFFSET = 0;
	static final int MIN_DATE_OFFSET = 1;
	static final int TARGET_MIN_OFFSET = 2;
	static final int LAST_MIN_OFFSET = 3;
	static final int MIN_OFFSET = 4;
	static final int DIST_LABEL_OFFSET = 5;
	static final int DIST_DATE_OFFSET = 6;
	static final int TARGET_DIST_OFFSET = 7;
	static final int LAST_DIST_OFFSET = 8;
	static final int DIST_OFFSET = 9;
	static final int LEVEL_LABEL_OFFSET = 10;
	static final int LEVEL_DATE_OFFSET = 11;
	static final int TARGET_LEVEL_OFFSET = 12;
	static final int LAST_LEVEL_OFFSET = 13;
	static final int LEVEL_OFFSET = 14;
	static final int HEART_LABEL_OFFSET = 15;
	static final int HEART_DATE_OFFSET = 16;
	static final int TARGET_HEART_OFFSET = 17;
	static final int LAST_HEART_OFFSET = 18;
	static final int HEART_OFFSET = 19;
	static final int CARB_LABEL_OFFSET = 20;
	static final int CARB_DATE_OFFSET = 21;
	static final int TARGET_CARB_OFFSET = 22;
	static final int LAST_CARB_OFFSET = 23;
	static final int CARB_OFFSET = 24;
	
	/**
	 * Works in two phases. Phase one empties the store and keeps in memory each old workout that
	 * has exercises, ordered by its field PRIORITY. Phase two writes back the lines of b: lines
	 * with exercises are added with priority 0, and lines without exercises either rebuild a kept
	 * workout with the same id or are added with priority -1. Kept workouts that no line matches
	 * are not written back.
	 */
	public static void processRecordSet(byte[] b) 
	throws RecordStoreException
	{
		RecordStore rs=null;
		RecordEnumeration re=null;
		// Slot i holds the record id and bytes of one kept workout; -1 marks an empty slot.
		int existingWorkout[] = new int[MAX_COUNT];
		byte[] existingWorkoutBytes[] = new byte[MAX_COUNT][];
		int numExistingWorkouts = 0;
		
		// process all of the generated records

		try {
			int i = 0;
			int j = 0;

			// get the list of existing worksouts records
			rs = RecordStore.openRecordStore(DbHelper.WORKOUTS, false );
		    re = rs.enumerateRecords(null, null, false);
		    
		    // set some defaults
		    for (i = 0; i < MAX_COUNT; i++) {
		    	existingWorkout[i] = -1;
		    	existingWorkoutBytes[i] = null;
		    }
		    numExistingWorkouts = 0;
		    
		    // loop through the saved workouts, keeping those with exercises
		    while (re.hasNextElement()) {
		    	int id = re.nextRecordId();
		    	byte[] record = rs.getRecord(id);
		    	
		    	String field = getField(record, EXERCISE_START);
				if (field.length() == 0)
				{
					// Lines with no exercises are discarded outright.
					rs.deleteRecord(id);
				} else {
					// The value must lie in 0..MAX_COUNT-1; anything else throws, and records not
					// yet reached stay in the store. A repeated value takes the next free slot, and
					// a workout that finds none is dropped.
					int slot = Integer.parseInt(getField(record, PRIORITY));
					// The kept record leaves the store too; from here it lives only in
					// existingWorkoutBytes.
					rs.deleteRecord(id);
					// Example: priorities 2, 2, 6, 6 fill slots 2, 3 and 6; the fourth finds slot
					// 6 taken with no slot after it and is dropped.
					while (existingWorkout[slot] != -1 && slot < MAX_COUNT - 1)
						slot++;
					if (existingWorkout[slot] == -1) {
						existingWorkout[slot] = id;
						existingWorkoutBytes[slot] = record;
						numExistingWorkouts++;
					}
				}
		    }
		    
		    // now remove any gaps from deleted workouts
		    for (i = 0; i < MAX_COUNT; i++) {
		    	// Moves the nearest later entry into each empty slot, so slots 2, 3, 6 become 0,
		    	// 1, 2. Only existingWorkout[j] is reset, and the later loops test that array, not
		    	// the bytes.
		    	if (existingWorkout[i] == -1)
		    	{
		    		for (j = i + 1; j < MAX_COUNT; j++) {
		    			if (existingWorkout[j] != -1)
		    			{
		    				existingWorkout[i] = existingWorkout[j];
		    				existingWorkoutBytes[i] = existingWorkoutBytes[j];
		    				existingWorkout[j] = -1;
		    				break;
		    			}
		    		}
		    	}
		    }

		} catch (Exception e) {
			System.out.println("DbHelper: something is wrong");
		} finally {
			// Cleanup errors are swallowed, including when the open failed and re or rs is still
			// null.
			try {
				re.destroy();
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		
		
		// now add the new workouts
		try {
			int i = 0;
			int offset = 0;
			Vector v = null;

			v = new Vector(16);
			// Opened with create here, so phase two also runs when phase one found no store.
			rs = RecordStore.openRecordStore(DbHelper.WORKOUTS, true );
			offset = 0;
			
			for (i = 0; i < b.length; i++) {
				// offset marks where the current line starts. A newline on the final byte closes
				// the last line, and no empty line follows it. Two newlines in a row give a
				// zero-length line.
				if (((char)b[i]) == '\n' || i == b.length - 1) {
					// A last line without a newline ends after its last byte.
					int end = (((char)b[i]) == '\n') ? i : i + 1;
					String field = getField(b, offset, end - offset, EXERCISE_START);
					if (field.length() != 0)
					{
						String changes = "0,";	// new, which is what 0 represents
						changes = changes + new String(b, offset, end - offset);
						byte[] bytes = changes.getBytes();
						saveRecord(DbHelper.WORKOUTS, -1, bytes, 0, bytes.length);
					} else {
						// Lines without exercises are kept as spans into b and matched only after
						// every line has been split.
						v.addElement(new RawRecord(offset, end - offset));
					}
					offset = i + 1;
				}		
			}
			
			for (i = 0; i < v.size(); i++) {
				RawRecord r = (RawRecord)v.elementAt(i);
				// The line's field WORKOUT (2) is compared with each kept workout's field
				// WORKOUT_ID (3).
				String wkout = getField(b, r.begin, r.length, WORKOUT);
				boolean found = false;
				// Once the gaps are removed, the kept workouts fill slots 0 to
				// numExistingWorkouts-1.
				for (int k = 0; k < numExistingWorkouts && existingWorkout[k] != -1; k++) {
					String existingWorkoutId = getField(existingWorkoutBytes[k], WORKOUT_ID);
					// A match in slot MAX_COUNT-1 fails this test, so that line goes on to the
					// not-found branch and is added with -1.
					if (wkout.equals(existingWorkoutId) && k < MAX_COUNT - 1) {
						found = true;
						// k+1 is added before the string is joined, so slot 0 writes 1,. The new
						// field 0 is the slot plus one, and the new field 1 is the line's field
						// PRIORITY.
						String changes = k+1 + ",";
						changes += getField(b, r.begin, r.length, PRIORITY);
						// keep from updated section
						int c = 0;
						// Copies the kept record from its second comma on, so its fields 2 onward
						// survive and its old fields 0 and 1 are replaced. Example: kept
						// 3,x,Legs,42,... in slot 0 and line T,y,42 give 1,T,Legs,42,.... A kept
						// record with fewer than two commas saves nothing for this line.
						for (offset = 0; offset < existingWorkoutBytes[k].length; offset++) {
							if (existingWorkoutBytes[k][offset] == ',') {
								c++;
								if (c == 2) {
									String tmp = new String(existingWorkoutBytes[k], offset, existingWorkoutBytes[k].length - offset);
									changes += tmp;
									byte[] bytes = changes.getBytes();
									saveRecord(WORKOUTS, -1, bytes, 0, bytes.length);
									break;
								}
							}
						}
						break;	

					}
				}
				if (found == false) {
					// there is no existing workout, add new one
					String changes = "-1,";
					// The -1 prefix shifts each of the line's fields up by one.
					changes = changes + new String(b, r.begin, r.length);
					byte[] bytes = changes.getBytes();
					saveRecord(DbHelper.WORKOUTS, -1, bytes, 0, bytes.length);
				}

			}
		} catch (Exception e) {
			System.out.println("DbHelper: processRecordset something is wrong");
			// Unlike phase one, errors here reach the caller as a RecordStoreException; records
			// saved before the failure stay in the store.
			throw new RecordStoreException(e.toString());
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		
	}	
		
	/**
	 * Value lines read exerciseId,date,type,set,label,value,target. Each workout that logged
	 * anything adds a log line of workoutId, start time, and whole minutes between its earliest
	 * and latest value dates.
	 */
	public static String createRecordSet(BranoDor branodor) 
	throws RecordStoreException
	{
		RecordStore rs=null;
		RecordEnumeration re=null;
		String toSend = "DATA\n";
		String toSendLog = "WORKOUT_LOG\n";


		try {
		    // A missing Data.dat is logged by the catch, and only the two headers are returned. An
		    // exception at any record ends the scan, but the lines built so far are still
		    // returned.
		    rs = RecordStore.openRecordStore(DATA, false );
		    re = rs.enumerateRecords(null, null, false);
		    
		    Workout workout = null;
		    long start=0;
		    long end=0;
		    boolean valid = false;
		    Calendar calendar = null;
		    while (re.hasNextElement()) {
		    	valid = false;
		    	start=0;
		    	end=0;
		    	int id = re.nextRecordId();
		    	byte[] record = rs.getRecord(id);
		    	workout = new Workout(branodor, id, record);
		    	record = null;
		    	
		    	for (int k = 0; k < workout.exercises.length; k++) {
		    		Exercise exercise = workout.exercises[k];
		    		// A type starting with 1 or 3 is reported per set; any other type is reported
		    		// from its cardio fields.
		    		char c = exercise.strType.charAt(0);
		    		switch (c) {
		    		case '1':
		    		case '3':
		    			for (int j = 0; j < exercise.setCount; j++) {
				    		Set set = exercise.sets[j];
				    		String id2 = set.strId;
				    		char c2 = id2.charAt(0);
				    		String setNum;
				    		// A set whose id starts with - gets a negative number, so the third
				    		// set is written as -3.
				    		if (c2 == '-') {
				    			setNum = "-";
				    		} else {
				    			setNum = "";
				    		}
				    		setNum = setNum + (j + 1);
				    		// Weight and reps go on separate lines, each only when its current
				    		// value is non-empty, and each with its own date.
				    		if (set.strWeight.length() > 0) {
				    			toSend = toSend + exercise.strId + 
				    				"," + set.strWeightDate + 
				    				"," + exercise.strType +
				    				"," + setNum +
				    				"," + set.strWeightLabel +
				    				"," + set.strWeight +
				    				"," + set.strTargetWeight + "\n";
				    			valid = true;
				    			// start and end widen to cover every date that parses; 0 means no
				    			// date yet.
				    			start = getMin(start, set.strWeightDate);
				    			end = getMax(end, set.strWeightDate);
				    		}
				    		if (set.strReps.length() > 0) {
				    			toSend = toSend + exercise.strId + 
	    				"," + set.strRepsDate + 
	    				"," + exercise.strType +
	    				"," + setNum +
	    				"," + set.strRepsLabel +
	    				"," + set.strReps +
	    				"," + set.strTargetReps + "\n";
				    			valid = true;
				    			start = getMin(start, set.strRepsDate);
				    			end = getMax(end, set.strRepsDate);				    			
				    		}
		    			}
		    			break;
		    		// Cardio lines leave the set column empty and come in the order carb,
		    		// distance, minutes, heart, level.
		    		default:
		    			if (exercise.strCarb.length() > 0) {
			    			toSend = toSend + exercise.strId + 
	    				"," + exercise.strCarbDate + 
	    				"," + exercise.strType +
	    				"," + 
	    				"," + exercise.strCarbLabel +
	    				"," + exercise.strCarb +
	    				"," + exercise.strTargetCarb + "\n";
			    			valid = true;
			    			start = getMin(start, exercise.strCarbDate);
			    			end = getMax(end, exercise.strCarbDate);			
		    			}
		    			if (exercise.strDist.length() > 0) {
			    			toSend = toSend + exercise.strId + 
	    				"," + exercise.strDistDate + 
	    				"," + exercise.strType +
	    				"," + 
	    				"," + exercise.strDistLabel +
	    				"," + exercise.strDist +
	    				"," + exercise.strTargetDist + "\n";
			    			valid = true;
			    			start = getMin(start, exercise.strDistDate);
			    			end = getMax(end, exercise.strDistDate);				    			
		    			}
		    			if (exercise.strMin.length() > 0) {
			    			toSend = toSend + exercise.strId + 
	    				"," + exercise.strMinDate + 
	    				"," + exercise.strType +
	    				"," + 
	    				"," + exercise.strMinLabel +
	    				"," + exercise.strMin +
	    				"," + exercise.strTargetMin + "\n";
			    			valid = true;
			    			start = getMin(start, exercise.strMinDate);
			    			end = getMax(end, exercise.strMinDate);				    			
		    			}
		    			if (exercise.strHeart.length() > 0) {
			    			toSend = toSend + exercise.strId + 
	    				"," + exercise.strHeartDate + 
	    				"," + exercise.strType +
	    				"," + 
	    				"," + exercise.strHeartLabel +
	    				"," + exercise.strHeart +
	    				"," + exercise.strTargetHeart + "\n";
			    			valid = true;
			    			start = getMin(start, exercise.strHeartDate);
			    			end = getMax(end, exercise.strHeartDate);				    			
		    			}
		    			if (exercise.strLevel.length() > 0) {
			    			toSend = toSend + exercise.strId + 
	    				"," + exercise.strLevelDate + 
	    				"," + exercise.strType +
	    				"," + 
	    				"," + exercise.strLevelLabel +
	    				"," + exercise.strLevel +
	    				"," + exercise.strTargetLevel + "\n";
			    			valid = true;
			    			start = getMin(start, exercise.strLevelDate);
			    			end = getMax(end, exercise.strLevelDate);				    			
		    			}
		    			break;
		    		}

		    	}
		    	
		    	// Example: values dated 10:00:00 and 10:45:30 give start 10:00:00 and
		    	// 2730000/60000 = 45 minutes. If no date parsed, start and end stay 0, so the line
		    	// shows the epoch in local time with 0 minutes.
		    	if  (valid) {
		    		calendar = Calendar.getInstance();
		    		calendar.setTime(new Date(start));
		    		toSendLog = toSendLog + workout.strWorkoutId + "," + getTime(calendar) + "," + ((end - start)/60000) + "\n";
		    	}
		    }
		} catch (Exception e) {
			System.out.println("DbHelper: no data");
		} finally {
			try {
				re.destroy();
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return toSend + toSendLog;
	}
	
	public static String getTime(Calendar calendar)
	{
		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, hence the + 1. Each part below 10 gets a leading 0 (month
		// 3 gives 03), so the result keeps the fixed positions that getMin and getMax parse.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		String now = year + "-";
		if (month > 9)
		{
			now += month;
		} else {
			now += "0" + month;
		}
		
		now += "-";
		
		if (day > 9)
		{
			now += day;
		} else {
			now += "0" + day;
		}
		
		now += " ";
		if (hour > 9)
		{
			now += hour;
		} else {
			now += "0" + hour;
		}			
		
		now += ":";
		if (min > 9)
		{
			now += min;
		} else {
			now += "0" + min;
		}			

		now += ":";
		if (sec > 9)
		{
			now += sec;
		} else {
			now += "0" + sec;
		}			
		return now;
		
	}
	
	public static String getNow()
	{
		return getTime(Calendar.getInstance());
	}
	
	/**
	 * Parses YYYY-MM-DD HH:MM:SS at fixed character positions in the default time zone and returns
	 * the earlier of that time and start, where a start of 0 means no value yet. A short or
	 * non-numeric string returns start unchanged. MILLISECOND is not set, so d keeps the
	 * milliseconds of the current time.
	 */
	public static long getMin(long start, String str)
	{
		try {
			Calendar calendar = Calendar.getInstance();
			int year = Integer.parseInt(str.substring(0, 4));
			int month = Integer.parseInt(str.substring(5, 7));
			int day = Integer.parseInt(str.substring(8, 10));
			int hour = Integer.parseInt(str.substring(11, 13));
			int min = Integer.parseInt(str.substring(14, 16));
			int sec = Integer.parseInt(str.substring(17, 19));
			
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DATE, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, sec);
			
			long d = calendar.getTime().getTime();
			
			return (start > d || start == 0) ? d : start;
		} catch (Exception e) {
			return start;
		}
	}
	
	/**
	 * Same parse as getMin, returning the later of end and the parsed time; createRecordSet starts
	 * end at 0, so the first parsed time replaces it.
	 */
	public static long getMax(long end, String str)
	{
		try {
			Calendar calendar = Calendar.getInstance();
			int year = Integer.parseInt(str.substring(0, 4));
			int month = Integer.parseInt(str.substring(5, 7));
			int day = Integer.parseInt(str.substring(8, 10));
			int hour = Integer.parseInt(str.substring(11, 13));
			int min = Integer.parseInt(str.substring(14, 16));
			int sec = Integer.parseInt(str.substring(17, 19));
			
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DATE, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, sec);
			
			long d = calendar.getTime().getTime();
			
			return (end < d) ? d : end;
		} catch (Exception e) {
			return end;
		}

	}
	
	/**
	 * Drops characters from the end until the label fits columns * charWidth pixels in the small
	 * plain system font; for example, 10 columns of 6 pixels allow 60 pixels. No ellipsis is
	 * added.
	 */
	public static String fitScreen(String label, int columns, int charWidth)
	{
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		
		int maxWidth = charWidth * columns;
		int width = f.stringWidth(label);
		while (width > maxWidth)
		{
			label = label.substring(0, label.length() - 1);
			width = f.stringWidth(label);

		}
		return label;
	}
	
	/**
	 * Cuts the string at its first .00: 12.00 gives 12 and 1.005 gives 1, while 12.50 is
	 * unchanged.
	 */
	public static String trimZeros(String str)
	{
		int index = str.indexOf(".00");
		if (index != -1)
		{
			return str.substring(0, index);
		} else {
			return str;
		}
	}
	
}
