/*
 * Holds one exercise of a workout: its name, id, type and description, up to 32 weight sets added
 * in order, and five cardio measures (minutes, distance, level, carb, heart), each with label,
 * date, target, last and current value. DbHelper.createRecordSet reads these fields and picks sets
 * or cardio by the first character of strType.
 */
package com.branodor;

public class Exercise {
	String strName;
	String strId;
	String strType;
	String strDesc;
	
	int setCount = 0;
	int newSetCount = 0;

	/**
	 * Fixed capacity: addWeightSets fills sets[0..setCount-1], and a 33rd call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	Set sets[] = new Set[32];

	public Exercise(String name, String id, String type, String desc) {
		strName = name;
		// Fields read by getField keep their quotes, so a name or desc that begins with a quote
		// loses its first and last character. An empty name or desc throws
		// StringIndexOutOfBoundsException.
		if (name.charAt(0) == '"')
		{
			strName = name.substring(1, name.length() - 1);
		}
		strId = id;
		strType = type;
		strDesc = desc;
		if (desc.charAt(0) == '"')
		{
			strDesc = desc.substring(1, desc.length() - 1);
		}
	}
	
	// cardio
	String strMinLabel;
	String strMinDate;
	String strTargetMin;
	String strLastMin;
	String strMin;
	String strDistLabel;
	String strDistDate;
	String strTargetDist;
	String strLastDist;
	String strDist;
	String strLevelLabel;
	String strLevelDate;
	String strTargetLevel;
	String strLastLevel;
	String strLevel;
	String strCarbLabel;
	String strCarbDate;
	String strTargetCarb;
	String strLastCarb;
	String strCarb;
	String strHeartLabel;
	String strHeartDate;
	String strTargetHeart;
	String strLastHeart;
	String strHeart;
	
	public void addCardio(
			String minLabel, 
			String minDate,
			String targetMin,
			String lastMin,
			String min,
			String distLabel,
			String distDate,
			String targetDist,
			String lastDist,
			String dist,
			String levelLabel,
			String levelDate,
			String targetLevel,
			String lastLevel,
			String level,
			String carbLabel,
			String carbDate,
			String targetCarb,
			String lastCarb,
			String carb,
			String heartLabel,
			String heartDate,
			String targetHeart,
			String lastHeart,
			String heart) {
		
			strMinLabel = minLabel; 
			strMinDate = minDate;
			// trimZeros is applied only to the target and last values of minutes, level, carb and
			// heart; distance values and all current values are kept as given.
			strTargetMin = DbHelper.trimZeros(targetMin);
			strLastMin = DbHelper.trimZeros(lastMin);
			strMin = min;
			strDistLabel = distLabel;
			strDistDate = distDate;
			strTargetDist = targetDist;
			strLastDist = lastDist;
			strDist = dist;
			strLevelLabel = levelLabel;
			strLevelDate = levelDate;
			strTargetLevel = DbHelper.trimZeros(targetLevel);
			strLastLevel = DbHelper.trimZeros(lastLevel);
			strLevel = level;
			strCarbLabel = carbLabel;
			strCarbDate = carbDate;
			strTargetCarb = DbHelper.trimZeros(targetCarb);
			strLastCarb = DbHelper.trimZeros(lastCarb);
			strCarb = carb;
			
			strHeartLabel = heartLabel;
			strHeartDate = heartDate;
			strTargetHeart = DbHelper.trimZeros(targetHeart);
			strLastHeart = DbHelper.trimZeros(lastHeart);
			strHeart = heart;

	}


	public void addWeightSets(
			String id,
			String weightLabel,
			String weightDate,
			String targetWeight,
			String lastWeight,
			String weight,
			String repsLabel,
			String repsDate,
			String targetReps,
			String lastReps,
			String reps) {
		Set set = new Set(
			id,
			weightLabel,
			weightDate,
			targetWeight,
			lastWeight,
			weight,
			repsLabel,
			repsDate,
			targetReps,
			lastReps,
			reps
		);
		sets[setCount++] = set; 
		
	}
}
