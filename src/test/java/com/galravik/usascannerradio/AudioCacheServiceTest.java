/*
 * Tests AudioCacheService under Robolectric against a local HTTP server that serves a four-byte
 * track and a slow track held open by a latch. Commands reach the service through onStartCommand
 * or its request methods. Robolectric only records the services those calls start, so runNext, or
 * the test itself, builds each recorded service and runs it. Results are read back through
 * getStatus, getItem and the final and temp file paths. tearDown releases the latch so a blocked
 * slow handler can finish before the server stops.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;


import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by every action, extra and broadcast name used below.
     */
    private static final String X = "com.galravik.usascannerradio.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the slow response after its first 1000 bytes until it is counted down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool of threads means a slow handler blocked on the latch does not hold up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/track.mp3", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // The declared length of 4 matches the four bytes written, which the first test checks
            // as the saved file's length.
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write(new byte[] {1, 2, 3, 4});
            ex.close();
        });
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // A length of 0 selects chunked encoding, so the client sees no end of body until the
            // handler returns.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                // Waits until the cancel test, or tearDown, counts the latch down.
                release.await();
                out.write(new byte[1000]);
            } catch (Exception ignored) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /**
     * Builds a cache command whose action is the suffix under the AudioCache.action prefix, with
     * the track URI in FROM_URI.
     */
    private Intent command(String action, String uri) {
        return new Intent(X + "AudioCache.action." + action).putExtra(X + "extra.FROM_URI", uri);
    }

    /** Runs the next IntentService AudioCacheService started, as the system would, then delivers its broadcasts. */
    @SuppressWarnings("unchecked")
    private Service runNext() throws Exception {
        // Takes the oldest recorded startService intent; the class named in its component decides
        // which service is built, so this runs whatever the last call started.
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service s = Robolectric.buildService(cls, intent).create().get();
        // onHandleIntent is protected, so reflection with setAccessible is used to run it
        // synchronously on the test thread.
        Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(s, intent);
        // Idling the main looper delivers the broadcasts and posted callbacks the handled intent
        // produced.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /**
     * Polls up to 500 times, 10 ms apart, which is about five seconds, idling the looper each
     * round so main-thread callbacks can land; it then fails if the condition is still false.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadsSavesAndDeletesATrack() throws Exception {
        String uri = base + "track.mp3";
        service.requestLoad("Test_cache.dat");
        runNext(); // no file yet: loads an empty map

        service.onStartCommand(command("DOWNLOAD", uri), 0, 1);
        runNext();
        // A file length of 4 shows that all the served bytes reached the cache path.
        File file = new File(service.getFilePath(uri));
        assertEquals(4, file.length());
        assertTrue(service.getItem(uri).isDownloaded());
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));

        service.onStartCommand(new Intent(X + "AudioCache.action.SAVE_CACHE")
                .putExtra(X + "extra.FILENAME", "Test_cache.dat"), 0, 2);
        runNext();
        // The last broadcast so far must be SAVED.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(X + "AudioCache.broadcast.SAVED", sent.get(sent.size() - 1).getAction());
        // the saved file loads back with the entry downloaded
        service.onStartCommand(new Intent(X + "AudioCache.action.LOAD_CACHE")
                .putExtra(X + "extra.FILENAME", "Test_cache.dat"), 0, 3);
        runNext();
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.getItem(uri).isDownloaded());

        // DELETE is not run through runNext; await polls until the file is gone and the status is
        // back to READY.
        service.onStartCommand(command("DELETE", uri), 0, 4);
        await(() -> !file.exists() && service.getStatus(uri) == CacheState.READY);
        assertFalse(service.getItem(uri).isDownloaded());
    }

    @Test
    public void failedDownloadLeavesNoFileAndReportsError() throws Exception {
        String uri = base + "missing.mp3";
        // The server has no /missing.mp3 context, so it answers 404. The service must end in ERROR
        // and leave neither the final file nor the temp file.
        service.download(uri, false, false);
        runNext();
        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(new File(service.getTempPath(uri)).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String uri = base + "slow.mp3";
        service.download(uri, false, false);
        Intent download = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
        downloader.onStartCommand(download, 0, 1); // runs on the downloader's own thread
        // Waits until the download is under way before cancelling.
        await(() -> service.getStatus(uri) == CacheState.DOWNLOADING);

        service.cancelDownload(uri);
        // cancelDownload starts another intent; it is handed to the same downloader instance so it
        // reaches the download already running.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Freeing the server lets the stream end; the status must settle at CANCELLED, with no
        // files left.
        release.countDown();
        await(() -> service.getStatus(uri) == CacheState.CANCELLED);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(new File(service.getTempPath(uri)).exists());
    }
}
