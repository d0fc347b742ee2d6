package com.galravik.usascannerradio;

/**
 * Ends AudioCacheService.deleteItem: a deleted file leaves the entry not downloaded and READY, as
 * a missing file does, and goes out as DELETED; a file that stays is reported as an ERROR.
 */
public class FileDeleteListener {
    private final AudioCacheService service;
    private final String fromUri;
    private final String toPath;

    public FileDeleteListener(AudioCacheService service, String fromUri, String toPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.toPath = toPath;
    }

    public void onFileDeleted(boolean deleted) {
        if (deleted) {
            service.setDownloaded(fromUri, false);
            service.setStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, toPath);
        } else {
            service.broadcastErrorMessage(fromUri, "Could not delete " + toPath);
        }
    }
}
