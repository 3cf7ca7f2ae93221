/*
 * Opens MainActivity under Robolectric with native graphics, prints each shown view depth-first,
 * then draws the decor view into a bitmap and saves it as a PNG.
 */
package clap.phone.finder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does (see README): opens MainActivity, prints the texts of its
 * visible views and writes the screen to target/main-screen.png. Surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void launch() throws Exception {
		// Called before setupActivity, so whatever it sets up is in place when MainActivity is
		// created.
		Host.serviceOnBind();
		View screen = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
		print(screen);
		// The bitmap takes the decor view's current size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/main-screen.png");
	}

	private static void print(View view) {
		// Returning here skips the whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Text views print their text and other leaves only their class name, while groups print
		// nothing and recurse into their children in index order.
		if (view instanceof TextView) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
