package unnamed;

/** Told how a file download goes: progress, then the local path or the failure. */
public interface ImDownloadCallback {

    void a(String path);

    /**
     * total is -1 when the length is unknown.
     */
    void a(long current, long total);

    void a(ImException error);
}
