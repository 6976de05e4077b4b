/*
 * Collects the user's credentials, decides whether the server must be contacted, and records a
 * successful login in the Login.dat store. The constructor pre-fills the form from the stored
 * record. commandAction either posts a request through branodor.commHelper or goes straight to the
 * workout list, and callback handles the reply and saves the credentials with today's date. bLogin
 * and the tmp fields carry the request kind and the typed credentials from commandAction to
 * callback.
 */
package com.branodor;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Login extends Form implements CommandListener, CommListener {
    BranoDor branodor = null;
    TextField fldUsername = null;
    TextField fldPassword = null;
    ChoiceGroup fldRememberMe = null;
    Command cmdExit = null;
    Command cmdLogin = null;
    String strDate = "";
    String strTmpUsername = "";
    String strTmpPassword = "";
    /**
     * Id of the stored login record, or -1 when Login.dat could not be read; callback passes it to
     * DbHelper.saveRecord.
     */
    int recordId = -1;
    /**
     * True when the pending request must authenticate a new or different user, false when it is
     * only the daily sync for the stored user.
     */
    boolean bLogin = false;

    public Login(BranoDor _branodor) {
        super("Login");
        branodor = _branodor;

        fldUsername = new TextField("Username", "", 20, TextField.ANY);
        append(fldUsername);
        fldPassword = new TextField("Password", "", 20, TextField.PASSWORD);
        append(fldPassword);
        fldRememberMe = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
        fldRememberMe.append("Remember Me", null);
        append(fldRememberMe);
        RecordStore store = null;
        RecordEnumeration recordTemp = null;
        try {
            store = RecordStore.openRecordStore("Login.dat", false);
            recordTemp = store.enumerateRecords(null, null, false);
            // Only the first enumerated record is read; callback writes it as username, password,
            // date and remember flag separated by commas.
            recordId = recordTemp.nextRecordId();
            byte[] bytes = store.getRecord(recordId);

            branodor.strUsername = DbHelper.getField(bytes, DbHelper.USERNAME);
            fldUsername.setString(branodor.strUsername);
            branodor.strPassword = DbHelper.getField(bytes, DbHelper.PASSWORD);
            strDate = DbHelper.getField(bytes, DbHelper.DATE);
            String isRememberMe = DbHelper.getField(bytes, DbHelper.REMEMBER_ME);

            // The stored password always goes into branodor.strPassword, but it is shown in the
            // field only when the remember flag is '1'.
            if (isRememberMe.charAt(0) == '1') {
                fldPassword.setString(branodor.strPassword);
                fldRememberMe.setSelectedIndex(0, true);
            }
        } catch (Exception e) {
System.out.println("Login: failed to get username and password");
        } finally {
            try {
                store.closeRecordStore();
                recordTemp.destroy();
            } catch (Exception e) {}
        }

        cmdExit = new Command("Exit BranoDor", Command.OK, 1);
        addCommand(cmdExit);
        cmdLogin = new Command("Login", Command.BACK, 1);
        addCommand(cmdLogin);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == cmdExit) {
            branodor.notifyDestroyed();
        } else if (c == cmdLogin) {
            strTmpUsername = fldUsername.getString();
            strTmpPassword = fldPassword.getString();
            // Validate Username
            if (strTmpUsername.length() == 0) {
                Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "Empty Username"));
                return;
            }
            // Username and Password
            if (recordId == -1 || !branodor.strUsername.equals(strTmpUsername)) {
                // Login.dat doesnt exist or the username is different
                try {
                    bLogin = true;
                    // The request body is username, password and the literal 1 on separate lines,
                    // followed by the local record set.
                    String request = new StringBuffer().append(strTmpUsername).append("\n")
                                                .append(strTmpPassword).append("\n")
                                                .append("1\n")
                                                .append(DbHelper.createRecordSet(branodor)).toString();
                    branodor.commHelper.post(request, this);
                } catch (Exception e) {
System.out.println("Login: failed to get sync data");
                }
            } else {
                // For the same user as stored, the password is checked locally against the saved
                // copy, with no network call.
                if (!branodor.strPassword.equals(strTmpPassword)) {
                    Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "Wrong Password"));
                    return;
                }
                // strDate holds the day of the last saved login; a different day triggers one
                // sync, while a repeat login on the same day opens the workout list offline.
                if (!branodor.strNow.equals(strDate)) {
                    try {
                        bLogin = false;
                        String request = new StringBuffer().append(branodor.strUsername).append("\n")
                                .append(branodor.strPassword).append("\n")
                                                                .append("1\n")
                                .append(DbHelper.createRecordSet(branodor)).toString();
                        branodor.commHelper.post(request, this);
                    } catch (Exception e) {
System.out.println("Login: failed to get sync data");
                    }
                } else {
                    Display.getDisplay(branodor).setCurrent(new WorkoutList(branodor));
                }
            }
        }
    }//end commandAction

    public void callback(byte[] response) {
        try {
            if (response != null) {
                int len = "ERROR".length();
                // A reply shorter than five bytes makes this String constructor throw; the catch
                // only logs, so control continues to the save step.
                if (!(new String(response, 0, len)).equals("ERROR")) {
                    DbHelper.processRecordSet(response);
                    DbHelper.deleteAllRecords("Data.dat");
                } else {
                    String strResponse = new String(response);
                    if (bLogin) {
                        // For an authentication request, any error is shown with the text after
                        // "ERROR," and the credentials are not saved.
                        Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, strResponse.substring(len + 1)));
                        return;
                    }

                    // For a daily sync, only a communication error is reported before going on to
                    // the workout list; any other error falls through and the login is saved as
                    // usual.
                    if (strResponse.equals("ERROR, Communication Error")) {
                        Display.getDisplay(branodor).setCurrent(new Popup(branodor, new WorkoutList(branodor), strResponse.substring(len + 1)));
                        return;
                    }
                }
            }
        } catch (Exception e) {
System.out.println("Login: failed to save response");
        }

        try {
            // Save Username and Password
            branodor.strUsername = strTmpUsername;
            branodor.strPassword = strTmpPassword;
            // For user u with password p and Remember Me ticked, the record is "u,p," then today's
            // year month day string, then ",1".
            String str = new StringBuffer().append(branodor.strUsername).append(",").append(branodor.strPassword).append(",").append(branodor.strNow).append(",").toString();
            str += fldRememberMe.isSelected(0) ? "1" : "0";
            byte[] bytes = str.getBytes();
            DbHelper.saveRecord("Login.dat", recordId, bytes, 0, bytes.length);
        } catch (Exception e) {
System.out.println("Login: failed to save login information");
            Display.getDisplay(branodor).setCurrent(new Popup(branodor, this, "File System Error"));
            return;
        }

        Display.getDisplay(branodor).setCurrent(new WorkoutList(branodor));
    }//end callback
}//end Login CLASS
