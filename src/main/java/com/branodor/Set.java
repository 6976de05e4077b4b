/*
 * Holds one exercise set's values as strings: an id, then a label, date, target, last and current
 * value for both weight and reps.
 */
package com.branodor;

public class Set {
    public String strId = null;
    public String strWeightLabel = null;
    public String strWeightDate = null;
    public String strTargetWeight = null;
    public String strLastWeight = null;
    public String strWeight = null;
    public String strRepsLabel = null;
    public String strRepsDate = null;
    public String strTargetReps = null;
    public String strLastReps = null;
    public String strReps = null;

    public Set(String s, String wl, String wd, String tw, String lw, String w, String rl, String rd, String tr, String lr, String r) {
        strId = s;
        strWeightLabel = wl;
        strWeightDate = wd;
        // Only the target and last values go through DbHelper.trimZeros; strWeight and strReps are
        // kept exactly as passed.
        strTargetWeight = DbHelper.trimZeros(tw);
        strLastWeight = DbHelper.trimZeros(lw);
        strWeight = w;
        strRepsLabel = rl;
        strRepsDate = rd;
        strTargetReps = DbHelper.trimZeros(tr);
        strLastReps = DbHelper.trimZeros(lr);
        strReps = r;
    }
}
