/*
 * Holds one workout parsed from a comma-separated record and writes it back in the same field
 * order. The constructor pulls fields by index through DbHelper.getField and builds Exercise
 * objects. The exercise type decides whether sets or a fixed block of cardio fields follow.
 * Screens such as Strength edit the shared exercises and then call save, which rebuilds the text,
 * stores it in Data.dat and keeps recordId current.
 */
package com.branodor;

import javax.microedition.rms.RecordStoreException;

public class Workout
{
	// Variables
	BranoDor branodor = null;
	/**
	 * Id of this workout's record in Data.dat, or -1 before its first save.
	 */
	int recordId = 0;
	String strPriority = null;
	String strNow = null;
	String strName = null;
	String strWorkoutId = null;
	/**
	 * Stays null if the exercise count cannot be parsed; if parsing fails part way, the entries
	 * after the failure stay null.
	 */
	Exercise [] exercises = null;

	public Workout(BranoDor branodor, int recordId, byte [] data) {
		this.branodor = branodor;

		// Record ID in Data.dat
		this.recordId = recordId;

		// Database fields in Data.dat for a workout
		strPriority = DbHelper.getField(data, DbHelper.PRIORITY);
		// Record id -1 marks a workout that has not been stored yet. It takes the current date
		// from branodor instead of field 1.
		strNow = (recordId == -1) ? branodor.strNow : DbHelper.getField(data, DbHelper.TODAY);
		strName = DbHelper.getField(data, DbHelper.WORKOUT);
		// Quotes that save writes around the name are stripped here. The name field must be
		// non-empty, since this charAt(0) sits outside the try below.
		if (strName.charAt(0) == '"') {
			strName = strName.substring(1, strName.length() - 1);
		}
		strWorkoutId = DbHelper.getField(data, DbHelper.WORKOUT_ID);

		// Get exercise count
		int idx = DbHelper.EXERCISE_NUM;
		try {
			// After the count, idx points at the first exercise's four common fields: name, id,
			// type and description.
			int exerciseCount = Integer.parseInt(DbHelper.getField(data, idx++));
			exercises = new Exercise[exerciseCount];
			for (int i = 0; i < exerciseCount; i++) {
				// Create a common exercise
				Exercise exercise = new Exercise(
				DbHelper.getField(data, idx + 0),
				DbHelper.getField(data, idx + 1),
				DbHelper.getField(data, idx + 2),
				DbHelper.getField(data, idx + 3));

				if (exercise.strType.charAt(0) == '1' || exercise.strType.charAt(0) == '3') {
					// Parse set data
					int setCount = Integer.parseInt(DbHelper.getField(data, idx + 4));
					// Weight exercises take 5 fields before their sets: the four common ones and
					// the set count.
					idx += 5;
					for (int j = 0; j < setCount; j++) {
						// Each set spans 12 fields, and idx + 6 is skipped because save writes the
						// set id a second time there; an exercise with 2 sets uses 5 + 2 * 12 = 29
						// fields.
						exercise.addWeightSets(
						DbHelper.getField(data, idx + 0),
						DbHelper.getField(data, idx + 1),
						DbHelper.getField(data, idx + 2),
						DbHelper.getField(data, idx + 3),
						DbHelper.getField(data, idx + 4),
						DbHelper.getField(data, idx + 5),
						DbHelper.getField(data, idx + 7),
						DbHelper.getField(data, idx + 8),
						DbHelper.getField(data, idx + 9),
						DbHelper.getField(data, idx + 10),
						DbHelper.getField(data, idx + 11));
						idx += 12;
					}
				} else if (exercise.strType.charAt(0) == '2' || exercise.strType.charAt(0) == '4') {
					// Parse cardio data
					exercise.addCardio(
					DbHelper.getField(data, idx + 4),
					DbHelper.getField(data, idx + 5),
					DbHelper.getField(data, idx + 6),
					DbHelper.getField(data, idx + 7),
					DbHelper.getField(data, idx + 8),
					DbHelper.getField(data, idx + 9),
					DbHelper.getField(data, idx + 10),
					DbHelper.getField(data, idx + 11),
					DbHelper.getField(data, idx + 12),
					DbHelper.getField(data, idx + 13),
					DbHelper.getField(data, idx + 14),
					DbHelper.getField(data, idx + 15),
					DbHelper.getField(data, idx + 16),
					DbHelper.getField(data, idx + 17),
					DbHelper.getField(data, idx + 18),
					DbHelper.getField(data, idx + 19),
					DbHelper.getField(data, idx + 20),
					DbHelper.getField(data, idx + 21),
					DbHelper.getField(data, idx + 22),
					DbHelper.getField(data, idx + 23),
					DbHelper.getField(data, idx + 24),
					DbHelper.getField(data, idx + 25),
					DbHelper.getField(data, idx + 26),
					DbHelper.getField(data, idx + 27),
					DbHelper.getField(data, idx + 28));
					// Cardio exercises have no count: 4 common fields plus five groups of label,
					// date, target, last and current value, so 4 + 25 = 29.
					idx += 29;
				} else {
					// An unknown type stops parsing, since the positions of the fields after it
					// cannot be known.
					throw new Exception("Workout: invalid exercise type");
				}
				exercises[i] = exercise;
			}
		} catch (Exception e) {
			// Errors are only logged, so the caller still gets a Workout, possibly with a null or
			// partly filled exercise array.
			System.out.println("Workout: invalid data format");
		}
	}

	/**
	 * Throws when the record store fails; Strength shows a File System Error popup in that case.
	 */
	public void save() throws RecordStoreException
	{
		// 512 is only the starting capacity; the buffer grows as needed.
		StringBuffer appended = new StringBuffer (512);

		appended.append(strPriority + "," + strNow + ",\"" + strName + "\"," + 
		strWorkoutId + ",");
		appended.append(exercises.length + ",");

		for (int i = 0; i < exercises.length; i++) {
			Exercise exercise = exercises[i];

			// The exercise name and description are wrapped in quotes, and every field, including
			// the last, is followed by a comma.
			appended.append("\"" + exercise.strName + "\"," + exercise.strId + 
			"," + exercise.strType + ",\"" + exercise.strDesc + "\",");

			if (exercise.strType.charAt(0) == '1' || exercise.strType.charAt(0) == '3') {
				appended.append(exercise.setCount + ",");

				for (int j = 0; j < exercise.setCount; j++) {
					Set set = exercise.sets[j];
					// The field order matches the constructor's reads, including the set id
					// repeated at position 6 of the 12.
					appended.append(set.strId + "," + set.strWeightLabel + "," + 
					set.strWeightDate + "," + set.strTargetWeight + "," + 
					set.strLastWeight + "," + set.strWeight + "," + set.strId + 
					"," + set.strRepsLabel + "," + set.strRepsDate + "," + 
					set.strTargetReps + "," + set.strLastReps + "," + set.strReps + ",");
				}
			} else if (exercise.strType.charAt(0) == '2' || exercise.strType.charAt(0) == '4') {
				// Each group is written as label, date, target, last, current, in the order
				// addCardio receives them in the constructor.
				appended.append(exercise.strMinLabel + "," + exercise.strMinDate + "," + 
				exercise.strTargetMin + "," + exercise.strLastMin + "," + exercise.strMin + "," + 
				exercise.strDistLabel + "," + exercise.strDistDate + "," + 
				exercise.strTargetDist + "," + exercise.strLastDist + "," + exercise.strDist + "," + 
				exercise.strLevelLabel + "," + exercise.strLevelDate + "," + 
				exercise.strTargetLevel + "," + exercise.strLastLevel + "," + 
				exercise.strLevel + "," + exercise.strCarbLabel + "," + 
				exercise.strCarbDate + "," + exercise.strTargetCarb + "," + 
				exercise.strLastCarb + "," + exercise.strCarb + "," + 
				exercise.strHeartLabel + "," + exercise.strHeartDate + "," + 
				exercise.strTargetHeart + "," + exercise.strLastHeart + "," + 
				exercise.strHeart + ",");
			} else {
				// Only the four common fields are written for this exercise.
				System.out.println("Workout: Exercise Type is wrong");
			}
		}

		// Save a workout in RMS
		byte [] bytes = appended.toString().getBytes();
		// The returned id replaces recordId, so a workout first saved with -1 carries the id from
		// DbHelper.saveRecord into later saves.
		recordId = DbHelper.saveRecord("Data.dat", recordId, bytes, 0, bytes.length);
	}
}
