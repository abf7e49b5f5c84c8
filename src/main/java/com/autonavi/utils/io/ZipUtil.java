/*
 * Reads the archive as one stream and writes each entry under the target folder, making folders as
 * needed.
 */
package com.autonavi.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ZipUtil {
    /** Unpacks every entry of the archive under targetDir, keeping the archive's folders. */
    public static void decompress(String zipPath, String targetDir) throws IOException {
        File root = new File(targetDir);
        // Every entry's resolved path must start with this prefix. The trailing separator keeps a
        // sibling such as "/data/out2" from matching the root "/data/out".
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                // An entry such as "../x" resolves outside the root and stops the unpacking with
                // an IOException; entries written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for file entries too, because an archive need not list
                // its folders as entries.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // read returns -1 at the end of the current entry, so this loop copies only
                    // this entry.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    IOUtil.closeQuietly(os);
                }
            }
        } finally {
            IOUtil.closeQuietly(in);
        }
    }
}
