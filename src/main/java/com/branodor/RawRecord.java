/*
 * Holds a begin offset and a length, both set by the constructor.
 */
package com.branodor;

public class RawRecord {
    public int begin = 0;
    public int length = 0;

    public RawRecord(int b, int l) {
        begin = b;
        length = l;
    }
}
