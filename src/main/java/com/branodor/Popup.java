package com.branodor;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Popup extends Canvas {
    BranoDor branodor = null;
    String text = null;
    Displayable next = null;
    int height = getHeight();
    int width = getWidth();
    private Timer _timer;
    private int seconds = 0;    
    private int startLine = 0;
    private int numLines;
    private short[] lineBreaks = new short[2];
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int fontHeight = font.getHeight();

    public Popup(BranoDor _branodor, Displayable n) {
        branodor = _branodor;
        next = n;
        // Initialize members
        seconds = 0;

        // Start the Popup timer
        _timer = new Timer();
        _timer.schedule(new PopupTimerTask(this), 1000);
    }//end constructor

    public Popup(BranoDor a, Displayable n, String t) {
        this(a, n);
        text = t;
        updateLineBreaks();
    }//end constructor

    public void keyPressed(int button) {
        // Cancel the popup timer
        _timer.cancel();
        // Display the next screen
        javax.microedition.lcdui.Display d = javax.microedition.lcdui.Display.getDisplay(branodor);
        d.setCurrent(next);
    }//end keyPressed

    public void paint(Graphics g) {
        int border = 2;
        int x = border;
        int y = height / 4;
        int h = height / 2;
        int w = width - 2 * border;
        int numRows = h / fontHeight;
        int textX = x + 2;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.setColor(0, 0, 0);
        g.drawRect(x, y, w, h);

        try {
            g.setFont(font);
            if (numLines == 1) {
                g.drawString(text, textX, y + (y - fontHeight / 2), 0);
            } else {
                short begin = startLine == 0 ? 0 : lineBreaks[startLine - 1];
                int textY = y;
                int length = 0;
                int end = 0;
                for (int i = 0; i < numRows && i < numLines - startLine; i++) {
                    end = lineBreaks[i + startLine];
                    length = end - begin;
                    g.drawSubstring(text, begin, length, textX, textY, 0);
                    begin = lineBreaks[i + startLine];
                    textY += fontHeight;
                }

                // Advance to the next page of lines for the following repaint
                if (numLines > numRows && startLine < numLines - numRows) {
                    startLine += numRows;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end paint

    private int addBreak(short breakPos) {
        if (numLines == lineBreaks.length) {
            // Allocate new array for line breaks and preserve old line breaks
            short[] temp = new short[lineBreaks.length + 2];
            System.arraycopy(lineBreaks, 0, temp, 0, lineBreaks.length);
            lineBreaks = temp;
        }
        lineBreaks[numLines] = breakPos;
        return width - 2 * 2;
    }

    private void updateLineBreaks() {
        if (text == null || text.length() == 0 || width <= 0) {
            // There is no text or the width is not yet set so do not attempt to update line break positions.
            lineBreaks[0] = 0;
            numLines = 0;
            height = 0;
        } else {
            // Traverse through the string and find all line break positions. Character data is not modified.
            numLines = 0;
            int maxWidth = width - 2 * 2;
            int currentWidth = 0;
            int previousSpace = 0;
            int currentSubstringWidth = 0;
            int stringLen = text.length();
            for (int i = 0; i < stringLen; i++) {
                char c = text.charAt(i);
                int charWidth = font.charWidth(c);
                if (c == '\n') {
                    // Mandatory line wrap (character is line feed).
                    addBreak((short) (i + 1));
                    numLines++;
                    currentSubstringWidth = 0;
                    currentWidth = 0;
                    if (i + 1 == stringLen) return;
                } else {
                    if (c == ' ') {
                        previousSpace = i;
                        currentSubstringWidth = 0;
                    } else {
                        currentSubstringWidth += charWidth;
                    }
                    currentWidth += charWidth;
                    if (currentWidth > maxWidth) {
                        // Wrap because the maximum width of string is reached.
                        if (previousSpace == 0) {
                            maxWidth = addBreak((short) i);
                            currentWidth = charWidth;
                        } else {
                            maxWidth = addBreak((short) (previousSpace + 1));
                            currentWidth = (i == previousSpace ? 0 : currentSubstringWidth);
                        }
                        previousSpace = 0;
                        numLines++;
                    }
                }
            }
            addBreak((short) stringLen);
            if (stringLen > 0) {
                numLines++;
            }
        }
    }//end updateLineBreaks

    static class PopupTimerTask extends TimerTask {
        private final Popup popup;

        PopupTimerTask(Popup popup) {
            this.popup = popup;
        }

        public void run() {
            popup.seconds ++;

            if (popup.seconds == 3) {
                // Cancel the popup timer
                popup._timer.cancel();
                // Display the next screen
                javax.microedition.lcdui.Display d = javax.microedition.lcdui.Display.getDisplay(popup.branodor);
                d.setCurrent(popup.next);
            } else {
                popup.repaint();
                popup._timer.schedule(new PopupTimerTask(popup), 1000);
            }
        }//end run
    }//end PopupTimerTask CLASS
}//end Popup CLASS
