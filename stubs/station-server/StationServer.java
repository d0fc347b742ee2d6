/*
 * Stand-in for a radio station's streaming server (a SHOUTcast-style server), which cannot be had
 * here. Plain Java, no dependencies:
 *
 *   java stubs/station-server/StationServer.java [port] [maxListeners] [bitrate] [song title...]
 *
 * (defaults 8000, 32, 128, "Live"). Every path is a station: a path ending in .mp3 or .wav gets a
 * short silent file with Content-Length; any other path (e.g. /97040/stream) gets an endless
 * silent MP3 stream, paced at 128 kbps. /7.html answers the server's status line
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title"
 * inside <html><body>...</body></html>, with the real figures: streams connected now, the peak
 * since start, unique client addresses connected now, and the max, bitrate and title given.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StationServer {
	/** One silent MPEG-1 Layer III frame: 128 kbps, 44.1 kHz, mono, 417 bytes (1152 samples). */
	static final byte[] FRAME = new byte[417];
	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x90;
		FRAME[3] = (byte) 0xC4;
	}

	static int maxListeners, bitrate, current, peak;
	static String title;
	/** Streams connected now per client address. */
	static final Map<InetAddress, Integer> clients = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		maxListeners = args.length > 1 ? Integer.parseInt(args[1]) : 32;
		bitrate = args.length > 2 ? Integer.parseInt(args[2]) : 128;
		title = args.length > 3 ? String.join(" ", java.util.Arrays.copyOfRange(args, 3, args.length)) : "Live";
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StationServer::handle);
		server.start();
		System.out.println("Station server on http://127.0.0.1:" + port + "/ (max " + maxListeners
				+ ", " + bitrate + " kbps, \"" + title + "\")");
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/7.html"))
				status(ex);
			else if (path.endsWith(".mp3"))
				file(ex, "audio/mpeg", mp3(77)); // about 2 seconds
			else if (path.endsWith(".wav"))
				file(ex, "audio/x-wav", wav(8000));
			else
				stream(ex);
		} finally {
			ex.close();
		}
	}

	static void status(HttpExchange ex) throws IOException {
		String line;
		synchronized (clients) {
			line = current + ",1," + peak + "," + maxListeners + "," + clients.size() + "," + bitrate + "," + title;
		}
		ex.getResponseHeaders().set("Content-Type", "text/html");
		file(ex, null, ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.ISO_8859_1));
	}

	static void file(HttpExchange ex, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	static void stream(HttpExchange ex) throws IOException {
		InetAddress addr = ex.getRemoteAddress().getAddress();
		synchronized (clients) {
			current++;
			peak = Math.max(peak, current);
			clients.merge(addr, 1, Integer::sum);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
			ex.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
			ex.getResponseHeaders().set("icy-name", title);
			ex.sendResponseHeaders(200, 0); // chunked, no end
			OutputStream out = ex.getResponseBody();
			byte[] second = mp3(38); // about one second of audio
			while (true) {
				out.write(second);
				out.flush();
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException gone) {
			// the listener went away
		} finally {
			synchronized (clients) {
				current--;
				if (clients.merge(addr, -1, Integer::sum) == 0)
					clients.remove(addr);
			}
		}
	}

	static byte[] mp3(int frames) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < frames; i++)
			b.write(FRAME, 0, FRAME.length);
		return b.toByteArray();
	}

	/** A silent PCM WAV file: 8 kHz, 16-bit, mono. */
	static byte[] wav(int samples) {
		int data = samples * 2;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data);
		b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
		return b.array();
	}
}
