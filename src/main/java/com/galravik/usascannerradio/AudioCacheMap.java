/*
 * Every method that reads or changes the entries is synchronized on the map. Setters create
 * missing entries through entry(), while getItem hands back a default without inserting, so
 * reading never grows the map. Only setStatus and setProgressStatus notify the listener; progress,
 * path and downloaded changes pass silently.
 */
package com.galravik.usascannerradio;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by track uri. A setter for an unknown uri adds its entry; the getters answer
 * an unknown uri with the defaults of CacheItem.empty(). Audio files go to the "audio" folder of
 * java.io.tmpdir, which Android points at the app's cache directory. The map travels as a
 * Parcelable to AudioCacheSaver and back from AudioCacheLoader; the listener does not travel.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by the exact uri string, so uris differing in any character get separate entries.
     */
    private final Map<String, CacheItem> items = new HashMap<>();
    /**
     * Not written to the parcel, so a map rebuilt by CREATOR has no listener until setListener is
     * called.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Every setter reaches the entry through this while holding the map's lock.
     */
    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    /**
     * Runs inside the caller's lock, so the listener is called while the map is locked.
     */
    private void notifyListener(String fromUri, CacheState status) {
        if (listener != null) {
            listener.onCacheItemChanged(fromUri, status);
        }
    }

    @Override
    public synchronized CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        // An unknown uri is not inserted here, so isKnown stays false after a read.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirPath() {
        // With java.io.tmpdir at /data/cache this gives /data/cache/audio.
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(String fromUri, int percentComplete) {
        entry(fromUri).progress = percentComplete;
    }

    @Override
    public synchronized void setProgressStatus(String fromUri, int percentComplete, CacheState status) {
        CacheItem item = entry(fromUri);
        item.progress = percentComplete;
        item.state = status;
        // The listener is told after both fields are written, so it sees the new progress and
        // state together.
        notifyListener(fromUri, status);
    }

    @Override
    public synchronized void setStatus(String fromUri, CacheState status) {
        entry(fromUri).state = status;
        notifyListener(fromUri, status);
    }

    @Override
    public synchronized void setFilePath(String fromUri, String toPath) {
        entry(fromUri).filePath = toPath;
    }

    @Override
    public synchronized void setDownloaded(String fromUri, boolean downloaded) {
        entry(fromUri).downloaded = downloaded;
    }

    @Override
    public synchronized boolean isKnown(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public synchronized CacheState getStatus(String fromUri) {
        return getItem(fromUri).state;
    }

    @Override
    public synchronized String getFilePath(String fromUri) {
        return getItem(fromUri).filePath;
    }

    /** Where FileDownloader writes the file until it is complete. */
    @Override
    public synchronized String getTempPath(String fromUri) {
        String path = getFilePath(fromUri);
        // A stored path /c/audio/1f_ep.mp3 gives /c/audio/1f_ep.mp3.part; an empty stored path
        // gives an empty string rather than ".part".
        return path.length() > 0 ? path + ".part" : "";
    }

    /** A file name unique to the uri: its hash, then its last segment in safe characters. */
    @Override
    public String makePath(String fromUri) {
        String last = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getCacheDirPath(), Integer.toHexString(fromUri.hashCode()) + "_" + last).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // The count comes first, then five values per entry; CREATOR reads them in this same
        // order, so both must change together.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            // The state is stored by enum name, so renaming a CacheState constant makes saved data
            // fail in valueOf.
            out.writeString(item.state.name());
            out.writeInt(item.progress);
            out.writeString(item.filePath);
            out.writeInt(item.downloaded ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // The leading count drives the loop; zero or a negative count gives an empty map, and
            // a repeated key overwrites the earlier values.
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.entry(in.readString());
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
                item.filePath = in.readString();
                item.downloaded = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
