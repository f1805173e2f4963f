/*
 * Tests helpers from package unnamed. LogCollector.readProcessOutput and logProcessResult are run
 * against a fake Process whose output is far larger than its pipe buffer, and SunTimesCalculator
 * is run on one fixed date. The writer thread of ChattyProcess blocks once 4096 unread bytes sit
 * in a pipe, and it closes the error stream only after all output is written. Both LogCollector
 * tests therefore pass only if the helper keeps reading standard output while the error stream is
 * still open.
 */
package com.alravio.catchlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.LogCollector;
import unnamed.SunTimesCalculator;

/**
 * Rules of the helpers in package unnamed that the jobs rest on. LogCollector reads what the
 * phone's commands print: a command blocks once a pipe's buffer is full, so a reader that waits
 * on one stream while the other fills would hang with it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * 200,000 bytes is about 49 times the 4096-byte pipe buffer, so the writer must block many
     * times.
     */
    private static final int BIG = 200_000;

    /** Prints BIG bytes of output, and closes its error stream only after that. */
    private static final class ChattyProcess extends Process {
        final PipedInputStream out = new PipedInputStream(4096);
        final PipedInputStream err = new PipedInputStream(4096);

        ChattyProcess() throws IOException {
            PipedOutputStream o = new PipedOutputStream(out);
            PipedOutputStream e = new PipedOutputStream(err);
            new Thread(() -> {
                try {
                    byte[] line = "0123456789abcdef\n".getBytes();
                    // BIG / 17 = 11764 lines of 17 bytes each, so 199988 bytes are written in all.
                    for (int i = 0; i < BIG / line.length; i++) {
                        o.write(line);
                    }
                    // Standard output is closed before anything reaches the error stream, so a
                    // reader that first waits for the error stream to end never gets there.
                    o.close();
                    e.write("warning\n".getBytes());
                    e.close();
                } catch (IOException ignored) {
                }
            }).start();
        }

        @Override public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
        @Override public InputStream getInputStream() { return out; }
        @Override public InputStream getErrorStream() { return err; }
        /**
         * waitFor returns at once, so the helper cannot depend on it to know when the writer is
         * done.
         */
        @Override public int waitFor() { return 0; }
        @Override public int exitValue() { return 0; }
        @Override public void destroy() { }
    }

    /**
     * The timeout turns a reader that hangs on a full pipe into a test failure after 20 seconds.
     */
    @Test(timeout = 20_000)
    public void outputLargerThanThePipeIsReadWhileTheErrorStreamStaysOpen() throws Exception {
        String output = LogCollector.readProcessOutput("test", new ChattyProcess());
        // The expected 199988 characters are the whole output, line breaks included.
        assertEquals(BIG / 17 * 17, output.length());
    }

    @Test
    public void aResultLogDrainsOutputLargerThanThePipe() throws Exception {
        ChattyProcess process = new ChattyProcess();
        Thread reader = new Thread(() -> LogCollector.logProcessResult("test", process, null));
        // A daemon thread, so a reader stuck on the pipe does not keep the JVM alive after the
        // test fails.
        reader.setDaemon(true);
        reader.start();
        reader.join(20_000);
        assertFalse("the error stream is still open: output was left unread", reader.isAlive());
    }

    @Test
    public void sunriseComesBeforeNoonAndSunsetAfter() {
        // Noon UTC on 21 June 2024 is tested at latitude 51.5 and longitude 0, where the sun is up
        // at noon.
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noon.clear();
        noon.set(2024, Calendar.JUNE, 21, 12, 0);
        SunTimesCalculator sun = new SunTimesCalculator();
        sun.computeSunTimes(noon.getTimeInMillis(), 51.5, 0);
        assertTrue(sun.sunriseTime < noon.getTimeInMillis());
        assertTrue(sun.sunsetTime > noon.getTimeInMillis());
        assertEquals(0, sun.sunState);
    }
}
