package com.galravik.usascannerradio;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page http://host:port/7.html of a stream's server, whose body (inside HTML
 * tags) is "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song
 * title"; the title may hold commas. Gives StreamInfo.empty() on any failure.
 */
final class StreamLoadTask extends AsyncTask<String, Void, StreamInfo> implements TrackInfoTask {
	private final StreamInfoListener listener;

	StreamLoadTask(StreamInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(String... uris) {
		HttpURLConnection conn = null;
		try {
			Uri uri = Uri.parse(uris[0]);
			int port = uri.getPort() != -1 ? uri.getPort() : 80;
			conn = (HttpURLConnection) new URL("http", uri.getHost(), port, "/7.html").openConnection();
			// Such servers give the status page only to a browser; other clients get the stream.
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return StreamInfo.empty();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1)
				body.write(buf, 0, n);
			in.close();
			String text = new String(body.toByteArray(), "ISO-8859-1").replaceAll("<[^>]*>", "").trim();
			String[] f = text.split(",", 7);
			if (f.length < 7)
				return StreamInfo.empty();
			return new StreamInfo(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
					Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()),
					Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), f[6]);
		} catch (Exception e) {
			return StreamInfo.empty();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(StreamInfo info) {
		this.listener.onStreamInfo(info);
	}
}
