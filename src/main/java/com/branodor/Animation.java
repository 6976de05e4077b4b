/*
 * Draws a "Synchronizing..." progress bar on a full-screen canvas while a post runs. start shows
 * the canvas and starts a thread that repaints every 30 ms until stop clears running. update
 * stores the byte counts that paint turns into the filled width, so a network thread can call it
 * between repaints.
 */
package com.branodor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Animation extends Canvas implements Runnable
{
  private Thread thread = null;
  boolean running = true;
  BranoDor branodor = null;
  int curr;
  int len;

  public Animation(BranoDor branodor) 
  { 
    this.branodor = branodor;
    curr = len = 0;
  }
    
  public void update(int curr, int len)
  {
    this.curr = curr;
    this.len = len;
  }
    
  public void paint(Graphics g) 
  {
    int w = getWidth(), h = getHeight();
    int margin = 2;
    int x = margin, y = h / 4, barWdt = w - (margin * 2),
        barHgt = h / 2, fillX = margin + 2, fillY = y + barHgt / 2,
        fillWdt = 0, fillHgt = barHgt / 3 - 4;
        
    // The inner box is barWdt - 4 wide, and the fill scales curr/len onto it: with a 100-pixel
    // width, barWdt is 96, so 256 of 1024 bytes gives 92 * 256 / 1024 = 23 pixels, while a len of
    // zero leaves the bar empty.
    if (len == 0) fillWdt = 0; else fillWdt = ((barWdt - 4) * curr) / len;
        
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, w, h);
    g.setColor(0, 0, 0);
    g.drawRect(x, y, barWdt, barHgt);
    g.drawRect(fillX, fillY, barWdt - 4, fillHgt);
    g.fillRect(fillX, fillY, fillWdt, fillHgt);
    
    try {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      g.drawString("Synchronizing...", x + 2, y, 0);
    } catch (Exception e) { e.printStackTrace();}
  }
    
  public void start()
  {
    running = true;
    if (thread == null)
      thread = new Thread(this);
    thread.start();
    // The host may already have dropped a MIDlet whose destroyApp syncs; the sync goes on without this screen.
    try {
      Display.getDisplay(branodor).setCurrent(this);
    } catch (Exception e) {}
  }
    
  public void stop()
  {
    running = false;
    thread = null;
  }
    
  public void run()
  {
    try
    {
      while (running)
      {
        repaint();
        Thread.sleep(30);
      }
    }
    catch (InterruptedException e) { }
  }
}
