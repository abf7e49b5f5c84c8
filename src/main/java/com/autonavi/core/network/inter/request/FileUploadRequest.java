/*
 * Builds the body of a single-file multipart/form-data POST: a part header naming the file and its
 * content type, then the raw file bytes, then the closing boundary. The boundary is fixed per
 * instance, so the Content-Type header and the body always agree. With no file set, the plain
 * PostRequest body is used instead.
 */
package com.autonavi.core.network.inter.request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Uploads one file as a multipart/form-data POST: a single part named "file" carrying the file
 * name and the content type that is set.
 */
public class FileUploadRequest extends PostRequest {

    /**
     * Hex of System.nanoTime, chosen once when the object is made; getContentType and getBody both
     * read this field, so the header and the delimiters in the body match.
     */
    private final String mBoundary = "----upload" + Long.toHexString(System.nanoTime());
    private File mFile;
    private String mFileContentType;

    public void setFile(File file) {
        mFile = file;
    }

    public void setContentType(String contentType) {
        mFileContentType = contentType;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        // Falls back to whatever setBody stored, so this class also works as an ordinary POST.
        if (mFile == null) {
            return super.getBody();
        }
        String type = mFileContentType != null ? mFileContentType : "application/octet-stream";
        // The whole file is buffered in memory before returning, so body size equals file size
        // plus the part framing.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + mFile.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(mFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // InputStream.read returns -1 at end of file, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write(("\r\n--" + mBoundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody declares no checked exception, so a missing or unreadable file surfaces as
            // an UncheckedIOException to the caller.
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
