/*
 * Writer that turns written characters into debug log lines under a fixed tag, making one log call
 * per newline-terminated line.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

/**
 * A {@link Writer} which writes to Android logcat output.
 */
@Deprecated
public class LogcatWriter extends Writer {
    public StringBuilder buffer = new StringBuilder(128);
    public final String tag;

    public LogcatWriter(String tag) {
        this.tag = tag;
    }

    public final void flushBuffer() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            // The newline itself is never logged; it only ends the line. Text after the last
            // newline stays buffered until flush or close sends it.
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }
}
