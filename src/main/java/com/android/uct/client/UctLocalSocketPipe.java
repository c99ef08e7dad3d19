/*
 * Wraps one Android pipe whose write end is handed out as a raw FileDescriptor and whose read end
 * is handed out as an InputStream. open must run before either getter returns anything; close, or
 * a new open, invalidates both ends. All methods are synchronized on the instance.
 */
package com.android.uct.client;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * A pipe that MediaRecorder writes its output into (getOutputFileDescriptor) and a video up task
 * reads from (getInputStream).
 */
public class UctLocalSocketPipe {
    private final String name;
    private ParcelFileDescriptor[] pipe;
    private InputStream in;

    public UctLocalSocketPipe(String name) {
        this.name = name;
    }

    public synchronized boolean open() {
        // Closes any earlier pipe first, so calling open again swaps in a fresh pair and does not
        // leak descriptors.
        close();
        try {
            // createPipe returns the read end at index 0 and the write end at index 1.
            pipe = ParcelFileDescriptor.createPipe();
            in = new ParcelFileDescriptor.AutoCloseInputStream(pipe[0]);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure pipe stays null, so getOutputFileDescriptor returns null and
            // getInputStream returns null.
            return false;
        }
    }

    public synchronized FileDescriptor getOutputFileDescriptor() {
        return pipe == null ? null : pipe[1].getFileDescriptor();
    }

    public synchronized InputStream getInputStream() {
        return in;
    }

    public synchronized void close() {
        if (pipe == null) {
            return;
        }
        try {
            // Closing the AutoCloseInputStream also closes the read end pipe[0], so only the write
            // end needs its own close.
            in.close();
            pipe[1].close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pipe = null;
        in = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
