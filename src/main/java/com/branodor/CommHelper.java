/*
 * Sends a text body by HTTP POST to the URL in the BranoDor-URL application property and hands the
 * reply to a CommListener. post stores the body and listener, starts run on a worker thread and
 * starts a watchdog. run shows an Animation progress screen, reads the response and calls back.
 * The two threads share thread, timeout and the open streams: whichever clears thread first under
 * the lock wins, and run skips its callback once the watchdog has set timeout.
 */
package com.branodor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class CommHelper implements Runnable 
{
  BranoDor branodor = null;
  String url = null;
  String userAgent = null;
  String body = null;
  CommListener listener = null;
  Thread thread = null;
  boolean timeout = false;
  int len = 0, curr = 0;
  HttpConnection connection = null;
  InputStream input = null;
  OutputStream output = null;

  public CommHelper(BranoDor branodor)
  {
    this.branodor = branodor;
    url = branodor.getAppProperty("BranoDor-URL");
    userAgent = "J2ME 1.0 && BranoDor for J2ME " + branodor.getAppProperty("MIDlet-Version");
  }
    
  public void post(String b, CommListener l)
  {
    body = b;
    listener = l;
    if (thread == null)
      thread = new Thread(this);
    thread.start();
    startTimer();
  }

  public void startTimer()
  {
    // The watchdog remembers which worker it guards; if run has already cleared thread, or a newer
    // post replaced it, the comparison fails and it does nothing.
    final Thread post = thread;
    // Watchdog: after the timeout, closes the streams and reports a timeout to the listener,
    // unless its post has ended by then
    new Thread() 
    {
      public void run()
      {
        timeout = false;
        try
        {
          System.out.println("timer starts");
          sleep(branodor.timeout);
          System.out.println("times up - " + branodor.timeout);
        } 
        catch (Exception e) { e.printStackTrace(); }
                
        synchronized (CommHelper.this) {
          if (thread != post) return;
          thread = null;
          timeout = true;
        }
                
        try {
          if (input != null) input.close();
        } catch(Exception e){}
        try {
          if (output != null) output.close();
        } catch(Exception e){}
        try {
          if (connection != null) connection.close();
        } catch(Exception e){}
                
        try {
          listener.callback("ERROR, Communication Timeout".getBytes());
        } catch (Exception ex) {}
      }
    }.start();
  }

  public void run()
  {
    byte response[] = null;

    len = curr = 0;
    Animation a = null;
    try {
      a = new Animation(branodor);
      a.start();

      connection = (HttpConnection)Connector.open(url);
      connection.setRequestProperty("User-Agent", userAgent);
      connection.setRequestProperty("Sync-Type", "1");
      connection.setRequestMethod(HttpConnection.POST);
      output = connection.openOutputStream();
      output.write(body.getBytes());
      output.flush();
      input = connection.openInputStream();

      // With a known length the loop reads at most the remaining bytes per call, so 1300 bytes
      // arrive as 512, 512 and 276, and each chunk moves the progress bar.
      len = (int)connection.getLength();
      if (len > 0) {
        byte buf[] = new byte[512];
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        int n;
        while (curr < len
               && (n = input.read(buf, 0, Math.min(buf.length, len - curr))) > 0) {
          data.write(buf, 0, n);
          curr += n;
          a.update(curr, len);
        }
        response = data.toByteArray();
      } else {
        // Without a length the stream is read to its end; curr is not advanced here, so the bar
        // stays empty.
        int ch;
        byte b[] = new byte[512];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
          
        while ((ch = input.read(b)) != -1)
        {
          bos.write(b, 0, ch);
          a.update(curr, len);
        }
        response = bos.toByteArray();
      }
      if (response != null) {
        System.out.println(new String(response));
      }
    } 
    catch (Exception e)
    {
      // Any failure replaces the reply with text starting with ERROR, which listeners check for.
      response = "ERROR, Communication Error".getBytes();
    } 
    finally
    {
      try {
        if (input != null) input.close();
      } catch(Exception e){}
      try {
        if (output != null) output.close();
      } catch(Exception e){}
      try {
        if (connection != null) connection.close();
      } catch(Exception e){}

      // Clearing thread under the lock tells a still-sleeping watchdog that this post has ended.
      synchronized (this) {
        thread = null;
      }
      if (a != null)
        a.stop();

      System.out.println("*** Response --- " + new String(response));
      if (!timeout)
        listener.callback(response);
      body = null;
      listener = null;
    }
  }
}
