package com.branodor;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BranoDor extends MIDlet implements CommListener {
    /** Define the variables */
    CommHelper commHelper = null;
    String strUsername = "";
    String strPassword = "";
    int screenWidth = 0;
    String strNow = null;
    int timeout = 30000;

    /** Start the MIDlet and show the flash screen followed by the login form */
    public void startApp() {
        Calendar cal = Calendar.getInstance();
        strNow = new StringBuffer().append(cal.get(Calendar.YEAR)).append(" ")
                        .append(cal.get(Calendar.MONTH) + 1).append(" ")
                        .append(cal.get(Calendar.DAY_OF_MONTH)).toString();
        // Get the Timeout from manifest
        try {
            timeout = Integer.parseInt(getAppProperty("BranoDor-Timeout"));            
        } catch (Exception e) {
            e.printStackTrace();
            timeout = 30000;
        }
        commHelper = new CommHelper(this);
        Display.getDisplay(this).setCurrent(new Flash(this, new Login(this)));
    }

    public void pauseApp() {
    }

    /** Post the sync request to the server */
    public void destroyApp(boolean unconditional) {
        try {
            String request = new StringBuffer().append(strUsername).append("\n")
                    .append(strPassword).append("\n")
                                        .append("1\n")
                    .append(DbHelper.createRecordSet(this)).toString();
            commHelper.post(request, this);
        } catch (Exception e) {
System.out.println("Login: failed to get sync data");
        }
    }//end destroyApp


    /** Callback method */
    public void callback(byte[] response) {
        try {
            if (response != null && !(new String(response, 0, "ERROR".length())).equals("ERROR")) {
                DbHelper.processRecordSet(response);
                DbHelper.deleteAllRecords("Data.dat");
            }
        } catch (Exception e) {
System.out.println("WorkoutList: sync failed");
        } finally {
            // Exit
            notifyDestroyed();
        }
    }//end callback


    /** Create a Flash Canvas object */
    static class Flash extends Popup {
        /** Create a Flash screen that moves on to the given screen */
        public Flash(BranoDor _branodor, Displayable _next) {
            super(_branodor, _next);
        }

        /** Paint the j2me96x50.png at the middle of the screen */
        public void paint(Graphics g) {
            try {
                String imageFile = "/j2me96x50.png";

                branodor.screenWidth = width;

                g.setColor(255, 255, 255);
                g.fillRect(0, 0, width, height);
                g.drawImage(Image.createImage(imageFile), width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//end paint

    }//end Flash CLASS
}//end BranoDor CLASS
