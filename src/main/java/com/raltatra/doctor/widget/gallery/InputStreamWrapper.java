/*
 * With size 8192, a length of 1000 gives a 1000-byte buffer, while -1, 0 or 100000 give 8192.
 */
package com.raltatra.doctor.widget.gallery;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered stream over a download. A known content length (-1 when unknown) smaller than the
 * buffer size bounds the buffer.
 */
public class InputStreamWrapper extends BufferedInputStream {

    public InputStreamWrapper(InputStream in, int size, long contentLength) {
        super(in, contentLength > 0 && contentLength < size ? (int) contentLength : size);
    }
}
