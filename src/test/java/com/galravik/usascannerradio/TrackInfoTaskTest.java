/*
 * Drives StreamLoadTask, AssetLoadTask and FileLoadTask against a loopback HttpServer or
 * Robolectric's metadata-retriever shadow. Each listener lambda records its value in result and
 * sets delivered. The run helper blocks on the task, idles the main looper so onPostExecute runs,
 * then asserts that a delivery happened. Tests that run two tasks reset delivered between them,
 * and the @After method stops any server a test started.
 */
package com.galravik.usascannerradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	private HttpServer server;
	/**
	 * Holds the last delivered value; only delivered tells a null result apart from no call at
	 * all.
	 */
	private final Object[] result = new Object[1];
	private boolean delivered;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** Serves body at /7.html on loopback; returns a stream URI on that server. */
	private String serve(final String body) throws Exception {
		// Port 0 lets the system pick a free port. The returned URI names the stream path, which
		// this server doesn't answer, so a parsed result means the task asked for /7.html on the
		// same host and port.
		server = StationHost.serve(0, "/7.html", body.getBytes("ISO-8859-1"));
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/97040/stream";
	}

	/** Waits for the running task and delivers onPostExecute on the main looper. */
	private Object run(AsyncTask<?, Void, ?> task) throws Exception {
		// The 20 s limit makes a stuck task fail with TimeoutException rather than hang the test.
		task.get(20, TimeUnit.SECONDS);
		// get returns once the background work ends, but onPostExecute is posted to the main
		// looper and runs only on this idle.
		shadowOf(getMainLooper()).idle();
		assertTrue(delivered);
		return result[0];
	}

	private StreamLoadTask streamTask() {
		return new StreamLoadTask(info -> { delivered = true; result[0] = info; });
	}

	private TrackInfoListener trackListener() {
		return info -> { delivered = true; result[0] = info; };
	}

	@Test
	public void streamStatusArrivesParsedWithCommasInTitle() throws Exception {
		// The title holds commas, so the parser must split off just the first six fields and keep
		// the rest, "News, Weather, Traffic", whole.
		String uri = serve("<html><body>3,1,7,32,2,128,News, Weather, Traffic</body></html>");
		StreamInfo info = (StreamInfo) run(streamTask().execute(uri));
		assertEquals(3, info.getCurrentListeners());
		assertEquals(1, info.getStatus());
		assertEquals(7, info.getPeakListeners());
		assertEquals(32, info.getMaxListeners());
		assertEquals(2, info.getUniqueListeners());
		assertEquals(128, info.getBitrate());
		assertEquals("News, Weather, Traffic", info.getSongTitle());
	}

	@Test
	public void badStatusPageOrRefusedConnectionGiveEmpty() throws Exception {
		// assertSame checks identity, so failures must yield the shared empty instance, not an
		// equal copy.
		assertSame(StreamInfo.empty(), run(streamTask().execute(serve("<html><body>Not found</body></html>"))));
		// Binding to port 0 and closing at once leaves a port nothing listens on, so the
		// connection is refused.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		delivered = false;
		assertSame(StreamInfo.empty(), run(streamTask().execute("http://127.0.0.1:" + port + "/97040/stream")));
	}

	@Test
	public void nothingDeliveredAfterCancel() throws Exception {
		StreamLoadTask task = streamTask();
		task.execute(serve("1,1,1,1,1,1,x"));
		// Cancelling right after execute makes get throw CancellationException, which is expected.
		// The idle that follows proves no listener call was queued.
		task.cancel(true);
		try {
			task.get(20, TimeUnit.SECONDS);
		} catch (CancellationException expected) {
		}
		shadowOf(getMainLooper()).idle();
		assertFalse(delivered);
	}

	@Test
	public void unreadableAssetOrFileGivesNull() throws Exception {
		// An empty temp file gives a real descriptor. The shadow is told to throw
		// IllegalArgumentException for that source and for the missing path, and each task must
		// turn that into a null delivery.
		File f = File.createTempFile("track", ".mp3");
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
		AssetFileDescriptor afd = new AssetFileDescriptor(pfd, 0, 0);
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(afd.getFileDescriptor(), 0, 0),
				new IllegalArgumentException());
		assertNull(run(new AssetLoadTask(trackListener()).execute(afd)));
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/missing/track.mp3"),
				new IllegalArgumentException());
		delivered = false;
		assertNull(run(new FileLoadTask(trackListener()).execute("/missing/track.mp3")));
	}
}
