/*
 * Plays sound for script code. `load` builds a MediaPlayer from a URL, gives it a numeric id, and
 * prepares it in the background. It reports "canplaythrough", "error" and "ended" events through
 * the callback. The `play`, `pause`, `volume` and `currentTime` methods find a player by that id
 * and do nothing for an unknown id. `mPlayerPool` and `mResource` hold the per-module state, which
 * `onModuleDestroy` releases and clears. `sId` is shared by all instances.
 */
package com.autonavi.minimap.ajx3.acanvas.module;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

@AjxModule(value = "ajx.audio", isInUiThread = false)
public class AjxModuleAudio extends AbstractModule {
    private final String TAG = AjxModuleAudio.class.getSimpleName();

    /**
     * Static, so ids are unique across every module instance in the process. It only increases, so
     * an id is never handed out twice.
     */
    private static int sId = 0;
    /**
     * Maps the id given to script code to its player. This is the only place play, pause, volume
     * and seek look for a player.
     */
    private SparseArray<MediaPlayer> mPlayerPool = new SparseArray<>();
    /**
     * Maps each loaded URL to its id, so each URL gets at most one player.
     */
    private HashMap<String, Integer> mResource = new HashMap<>();



    public AjxModuleAudio(IAjxContext context) {
        super(context);
    }

    @Override
    public void onModuleDestroy() {
        super.onModuleDestroy();

        for (int i = 0, length = mPlayerPool.size(); i < length; ++i) {
            final MediaPlayer player = mPlayerPool.valueAt(i);

            if (player != null) {
                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    // player was never prepared or is in the error state
                }
                player.reset();//初始化
                player.release();//释放
            }
        }

        // Cleared after release, so later calls with an old id find no player and return quietly
        // instead of touching a released MediaPlayer.
        mPlayerPool.clear();
        mResource.clear();
    }

    @AjxMethod(value = "load", invokeMode = "sync")
    public void load (final String url, final JsFunctionCallback callback) {
        // A repeat load of the same URL does nothing, even with a new callback. That callback is
        // never invoked, and the first id stays in use.
        if (mResource.containsKey(url)) {
            // already loaded, nothing to do
        } else {
            final MediaPlayer player = createMediaPlayer(url);

            // Null means the URL scheme is unsupported or the file could not be found. No id is
            // assigned and the callback gets no event.
            if (player == null) {
                return;
            }

            // Post-increment: with sId at 0, this player gets id 0 and the next load starts at 1.
            final int id = sId++;

            mResource.put(url, id);
            mPlayerPool.put(id, player);

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Per-listener flag, so "canplaythrough" fires at most once for this player. It
                // also passes the duration, in milliseconds, from getDuration.
                boolean callbackWasCalled = false;
                @Override
                public synchronized void onPrepared(MediaPlayer mp) {
                    if (!callbackWasCalled) {
                        callbackWasCalled = true;

                        if (callback != null) {
                            callback.callback("canplaythrough", id, mp.getDuration());
                        }
                    }
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
                    if (callback != null) {
                        callback.callback("error", id);
                    }

                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener. Script code gets "error" without a following
                    // "ended".
                    return true;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.callback("ended", id);
                    }
                }
            });

            // prepareAsync returns at once and onPrepared runs later. A failure thrown here is
            // swallowed, so load never throws, and then no prepared event follows.
            try {
                player.prepareAsync();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    protected MediaPlayer createMediaPlayer(String bizPath) {
        final MediaPlayer player = new MediaPlayer();
        try {
            if (bizPath.startsWith("http://") || bizPath.startsWith("https://")) {
                player.setDataSource(bizPath);
            } else if (bizPath.startsWith("file://")) {
                final String filepath = bizPath.substring(7);
                final File file = new File(filepath);

                if (file.exists()) {
                    player.setDataSource(filepath);
                } else {
                    return null;
                }
            } else {
                if (AjxFileInfo.isDebug && !AjxFileInfo.isReadFromAjxFile) {
                    if (bizPath.startsWith("path://")) {
                        final String filepath = Ajx.getInstance().getJsDownloadPath() + bizPath.substring(7);
                        final File file = new File(filepath);

                        if (file.exists()) {
                            player.setDataSource(filepath);
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    if (bizPath.startsWith("path://")) {
                        final String assetName = bizPath.substring(7);
                        // The asset must belong to a known bundle. An empty bundle name stops here
                        // with null.
                        final String bundleId = AjxFileInfo.getBundleName(assetName);

                        if (TextUtils.isEmpty(bundleId)) {
                            return null;
                        }

                        final int bundleVersion = AjxFileInfo.getLatestPatchIndex(bundleId);
                        // The file sits in a folder named after the latest patch index. For
                        // example, index 3 and "x/y.mp3" give download path + "3/x/y.mp3", so a
                        // new patch gets its own copy.
                        final File file = new File(Ajx.getInstance().getJsDownloadPath() + bundleVersion + "/" + assetName);

                        // extract the file from the bundle into the download directory if missing
                        if (!file.exists()) {
                            // Only reached on the first use of an asset for a given patch index.
                            // Later loads reuse the extracted file on disk.
                            final byte[] bytes = AjxFileInfo.getFileDataByPath(assetName, bundleVersion);

                            if (bytes == null) {
                                return null;
                            }

                            File dir = file.getParentFile();

                            if (!dir.exists()) {
                                if (!dir.mkdirs()) {
                                    return null;
                                }
                            }

                            FileOutputStream fos = null;
                            try {
                                // Write failures are only logged here; execution still continues
                                // to setDataSource below.
                                if (file.exists() || file.createNewFile()) {
                                    fos = new FileOutputStream(file);
                                    fos.write(bytes);
                                }
                            }  catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        player.setDataSource(file.getAbsolutePath());
                    } else {
                        return null;
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from setDataSource, such as an unreadable path, is turned into null.
            return null;
        }
        return player;
    }

    @AjxMethod(value = "play", invokeMode = "sync")
    public void play(int id) {
        MediaPlayer player = mPlayerPool.get(id);

        // Skips players that are already playing, so repeated play calls do not restart or disturb
        // playback.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @AjxMethod(value = "pause", invokeMode = "sync")
    public void pause(int id) {
        MediaPlayer player = mPlayerPool.get(id);

        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @AjxMethod(value = "volume", invokeMode = "sync")
    public void volume(int id, float volume) {
        MediaPlayer player = mPlayerPool.get(id);

        if (player != null) {
            // Applies the same gain to both channels. MediaPlayer expects values from 0.0 to 1.0.
            player.setVolume(volume, volume);
        }
    }

    @AjxMethod(value = "currentTime", invokeMode = "sync")
    public void currentTime(int id, float currentTime) {
        MediaPlayer player = mPlayerPool.get(id);

        if (player != null) {
            // Converts seconds to milliseconds with rounding, so 1.5 becomes 1500 and 0.0004
            // becomes 0.
            int msec = Math.round(currentTime * 1000);
            player.seekTo(msec);
        }
    }
}
