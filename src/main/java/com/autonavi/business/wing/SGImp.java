package com.autonavi.business.wing;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Packs request bodies for the servers and unpacks their answers: the text is deflated at the
 * level asked for and sent as Base64; unpacking reverses both steps.
 */
public class SGImp {

    /**
     * @param data   the body
     * @param length its length in bytes, a hint for the buffer
     * @param level  deflate level, 1 (fast) to 9 (small)
     */
    public String getEn(String data, int length, int level) {
        // Clamped to 1..9, e.g. 0 becomes 1 and 12 becomes 9.
        Deflater deflater = new Deflater(Math.max(Deflater.BEST_SPEED, Math.min(level, Deflater.BEST_COMPRESSION)));
        deflater.setInput(data.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        // length only sizes the first buffer, at least 64 bytes; a wrong value costs only extra
        // copying.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 64));
        byte[] buffer = new byte[1024];
        // Each pass writes up to 1024 bytes; the loop runs until all input is deflated.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // Frees the native zlib memory at once instead of at finalisation.
        deflater.end();
        // NO_WRAP gives one line without line breaks, matching the decode below.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The unpacked text, or "" when the data is not a packed body. */
    public String getDe(String data) {
        Inflater inflater = new Inflater();
        try {
            // Bad Base64 throws IllegalArgumentException, caught below.
            inflater.setInput(Base64.decode(data, Base64.NO_WRAP));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // No output while more input or a dictionary is needed means the data is cut
                // short; returning "" avoids looping forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return "";
                }
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | DataFormatException e) {
            return "";
        } finally {
            // Frees the native memory on every path, error returns included.
            inflater.end();
        }
    }
}
