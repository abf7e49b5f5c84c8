/*
 * Builds a multipart/form-data POST. The constructor puts the common params on the URL and keeps
 * the business params as text fields, and putUploadFiles records field and path pairs. getBody
 * then writes every field part, then every file part read from disk, then the closing boundary.
 * The boundary fixed at creation is used both in getContentType and in the body, so the two match.
 */
package com.autonavi.business.ajx3.network;

import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.core.network.inter.request.PostRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * multipart/form-data upload of files that script code names: the business params become text
 * parts, the common params go in the URL query. The files are given as the JSON text of the
 * request's "uploadFiles": {"fieldName": "/path"} or {"fieldName": ["/path1", "/path2"]}.
 */
public class AjxMultipartRequest extends PostRequest {
    /**
     * Taken from System.nanoTime in hex, so two requests rarely share one.
     */
    private final String mBoundary = "----ajx" + Long.toHexString(System.nanoTime());
    /**
     * Insertion order becomes the part order in the body; a repeated name keeps its last value.
     */
    private final Map<String, String> mFields = new LinkedHashMap<>();
    private final List<String[]> mFiles = new ArrayList<>(); // {field, path}

    /**
     * @param encoded whether the business param values are URL-encoded; they are then decoded
     *                into the text parts
     */
    public AjxMultipartRequest(String url, Map<String, String> businessParams, Map<String, String> queryParams, boolean encoded) {
        setUrl(url);
        addParams(queryParams);
        if (businessParams != null) {
            for (Map.Entry<String, String> entry : businessParams.entrySet()) {
                // Uri.decode turns "a%20b" into "a b" before it goes into a text part.
                mFields.put(entry.getKey(), encoded ? Uri.decode(entry.getValue()) : entry.getValue());
            }
        }
    }

    public void putUploadFiles(String uploadFiles) {
        if (TextUtils.isEmpty(uploadFiles)) {
            return;
        }
        try {
            JSONObject files = new JSONObject(uploadFiles);
            Iterator<String> keys = files.keys();
            while (keys.hasNext()) {
                String field = keys.next();
                JSONArray paths = files.optJSONArray(field);
                // A value that is not an array is taken as one path, by its string form.
                if (paths == null) {
                    mFiles.add(new String[]{field, files.optString(field)});
                }
                for (int i = 0; paths != null && i < paths.length(); i++) {
                    mFiles.add(new String[]{field, paths.optString(i)});
                }
            }
        } catch (JSONException e) {
            // A parse failure is caught and printed rather than thrown.
            e.printStackTrace();
        }
    }

    /** The content type is always the multipart one with this request's boundary. */
    @Override
    public void addHeader(String name, String value) {
        // Dropping every Content-Type, in any letter case, keeps getContentType's boundary as the
        // one sent.
        if (!"Content-Type".equalsIgnoreCase(name)) {
            super.addHeader(name, value);
        }
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : mFields.entrySet()) {
                // For name k and value v this writes "--" plus the boundary, a CRLF, the
                // Content-Disposition line with name="k", a blank line, then v and a CRLF.
                out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (String[] file : mFiles) {
                File f = new File(file[1]);
                out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + file[0]
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // Files are read again on each getBody call, so a file changed or removed in
                // between changes or breaks the body.
                InputStream in = new FileInputStream(f);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The trailing "--" after the boundary marks the last part.
            out.write(("--" + mBoundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // A missing or unreadable file ends the build with an UncheckedIOException wrapping
            // the cause.
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
