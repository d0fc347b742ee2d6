package com.galravik.usascannerradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of running a station screen on Robolectric, as Android would do it: the real
 * AudioService is bound, the services the screen starts are run, and every data source prepares.
 */
final class StationHost {
	final Application app = RuntimeEnvironment.getApplication();
	final AudioService audioService;
	private int startId;

	StationHost() {
		// any data source a station plays prepares in 10 ms and lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
		Intent bind = new Intent("com.galravik.usascannerradio.audio.action.START", null, app, AudioService.class);
		audioService = Robolectric.buildService(AudioService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audioService.onBind(bind));
	}

	/** Starts the screen of class name Radio + station and runs what it starts. */
	Activity start(String station) throws Exception {
		Class<? extends Activity> cls = Class.forName("com.galravik.usascannerradio.Radio" + station)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		runServices();
		return activity;
	}

	/** Runs every started service intent (and what those start in turn) on the main looper. */
	void runServices() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (cls == AudioService.class) {
				audioService.onStartCommand(intent, 0, ++startId);
			} else if (IntentService.class.isAssignableFrom(cls)) {
				Service s = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
				Method m = cls.getDeclaredMethod("onHandleIntent", Intent.class);
				m.setAccessible(true);
				m.invoke(s, intent);
			} else {
				Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, ++startId);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (up to 5 s) for the track-info task's background work until the screen shows dialog 2. */
	void awaitTrackInfo(BooleanSupplier shown) throws InterruptedException {
		for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
		}
	}

	/** Starts a server on 127.0.0.1:port (0: a free one) that answers path with body. */
	static HttpServer serve(int port, String path, byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
