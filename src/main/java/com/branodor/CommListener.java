/*
 * Receives a post's reply bytes, or a message beginning with ERROR.
 */
package com.branodor;

public interface CommListener 
{
  public void callback(byte response[]);
}
