/*
 * Takes the station code from a system property and has StationHost build that station's screen.
 * show then prints the visible view tree depth-first and renders the decor view into an ARGB_8888
 * bitmap saved as PNG. The screens.dir property changes the output folder.
 */
package com.galravik.usascannerradio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Starts" the app on the Robolectric host: mvn -q test -Prun [-Dstation=970NN].
 * Opens the station screen Radio + station (default 97027) with the real AudioService bound and
 * its playlist manager run, prints the screen as a view tree and writes target/screens/STATION.png.
 * Excluded from the normal test run by the surefire configuration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		String station = System.getProperty("station", "97027");
		Activity screen = new StationHost().start(station);
		show(station, screen);
	}

	private static void show(String name, Activity activity) throws Exception {
		// The decor view must already be laid out, because createBitmap throws for a width or
		// height of 0.
		View root = activity.getWindow().getDecorView();
		System.out.println("==== screen '" + name + "' (" + activity.getClass().getSimpleName() + ", title: "
				+ activity.getTitle() + ")");
		dump(root, "");
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		// The result of mkdirs is ignored; a folder that already exists is fine.
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("==== wrote " + png.getAbsolutePath());
	}

	/**
	 * Prints one line per visible view: class, id name, quoted text, content description and size.
	 * A view that is not VISIBLE is skipped along with its whole subtree, and children are
	 * indented two more spaces.
	 */
	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException ignored) {
				line.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v.getContentDescription() != null) {
			line.append(" [").append(v.getContentDescription()).append(']');
		}
		line.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
		System.out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
