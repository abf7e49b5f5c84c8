package unnamed;

import java.io.File;

/** Downloaded IM files, one per cache key, in a folder of the app's cache. */
public class ImFileCache {

    private final File dir;

    ImFileCache(File dir) {
        this.dir = dir;
    }

    File a(String key) {
        // Makes the folder on demand; a failure here shows up when the file is written.
        dir.mkdirs();
        return new File(dir, key);
    }

    /** The cached file's path, or "" when there is none. */
    public String b(String key) {
        File file = new File(dir, key);
        return file.isFile() ? file.getAbsolutePath() : "";
    }
}
