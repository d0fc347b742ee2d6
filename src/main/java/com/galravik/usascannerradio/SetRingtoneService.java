package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Background worker service that sets a track as the ringtone (type 1), notification sound (2)
 * or alarm sound (4): it copies the track's audio (a packaged asset at AUDIO_FOLDER/uri, an
 * http(s) URL or a file) into the shared media folder of the type, adds it to MediaStore.Audio
 * with the flag of the type and makes it the default sound of the type.
 * <p>
 * Results are reported as broadcasts to this package with category DEFAULT:
 * {@link #ACTION_RINGTONE_SET} on success, {@link #ACTION_ERROR} on any failure.
 */
public class SetRingtoneService extends IntentService {

    /** Intent extra: the {@link AudioItem AudioItem} to set. */
    public static final String EXTRA_AUDIO_ITEM =
            "com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM";

    /** Intent extra: the playlist's asset folder of a packaged item. */
    public static final String EXTRA_AUDIO_FOLDER =
            "com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER";

    /** Intent extra: RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    public static final String EXTRA_RINGTONE_TYPE =
            "com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE";

    /** Broadcast action sent when the sound has been set. */
    public static final String ACTION_RINGTONE_SET =
            "com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET";

    /** Broadcast action sent when the sound could not be set. */
    public static final String ACTION_ERROR =
            "com.galravik.usascannerradio.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, 0);
        String directory;
        String flag;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                directory = Environment.DIRECTORY_RINGTONES;
                flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
                break;
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                flag = MediaStore.Audio.AudioColumns.IS_ALARM;
                break;
            default:
                broadcast(ACTION_ERROR);
                return;
        }
        if (item == null) {
            broadcast(ACTION_ERROR);
            return;
        }
        String name = new File(item.getUri()).getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        values.put(flag, true);
        ContentResolver resolver = getContentResolver();
        Uri uri;
        try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                : item.getUri().matches("https?://.*") ? new URL(item.getUri()).openStream()
                : new FileInputStream(Uri.parse(item.getUri()).getPath())) {
            if (Build.VERSION.SDK_INT >= 29) {
                // Scoped storage: MediaStore makes the file in the folder and opens it for us.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try {
                        copy(in, resolver.openOutputStream(uri));
                    } catch (IOException | SecurityException | IllegalArgumentException e) {
                        resolver.delete(uri, null, null);
                        throw e;
                    }
                }
            } else {
                File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                target.getParentFile().mkdirs();
                copy(in, new FileOutputStream(target));
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (uri == null) {
                broadcast(ACTION_ERROR);
                return;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            broadcast(ACTION_ERROR);
            return;
        }
        broadcast(ACTION_RINGTONE_SET);
    }

    /** Copies the stream into out and closes out. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (OutputStream target = out) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                target.write(buffer, 0, n);
            }
        }
    }

    private void broadcast(String action) {
        Intent broadcastIntent = new Intent(action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }
}
