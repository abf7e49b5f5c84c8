/*
 * Computes MD5 digests of strings, byte arrays and files, and turns them into hex through HexUtil.
 * Each call takes a fresh MessageDigest, so calls share no state and can run on several threads at
 * once. Null or unreadable input gives null or the caller's fail value rather than an exception.
 */
package com.autonavi.utils.encrypt;

import com.autonavi.utils.io.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5Util {

    /**
     * MD5 is an algorithm every Java platform must provide, so the missing-algorithm case is
     * rethrown unchecked.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getStringMD5(String text) {
        if (text == null) {
            return null;
        }
        // The text is digested as its UTF-8 bytes.
        return HexUtil.toHex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Digest of the whole array, fed to the digest in blocks of blockSize bytes. */
    public static String getByteArrayMD5(byte[] data, int blockSize) {
        if (data == null) {
            return null;
        }
        MessageDigest digest = md5();
        // A blockSize of zero or less feeds the whole array in one update. The digest is the same
        // for any block size: 10 bytes in blocks of 4 go in as 4, 4 and 2.
        int step = blockSize > 0 ? blockSize : data.length;
        for (int off = 0; off < data.length; off += step) {
            digest.update(data, off, Math.min(step, data.length - off));
        }
        return HexUtil.toHex(digest.digest());
    }

    public static String getFileMD5(File file) {
        // Gives lower-case hex, or null when the file is missing, isn't a regular file or fails to
        // read.
        return getFileMD5(file, null, true);
    }

    /**
     * Digest of the file's content; failValue when the file can't be read. lowerCase picks the
     * case of the hex text.
     */
    public static String getFileMD5(File file, String failValue, boolean lowerCase) {
        if (file == null || !file.isFile()) {
            return failValue;
        }
        MessageDigest digest = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        } catch (IOException e) {
            return failValue;
        } finally {
            IOUtil.closeQuietly(in);
        }
        String hex = HexUtil.toHex(digest.digest());
        return lowerCase ? hex : hex.toUpperCase();
    }
}
