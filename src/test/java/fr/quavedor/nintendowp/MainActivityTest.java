/*
 * Drives MainActivity under Robolectric with native graphics. Each test first launches the
 * activity through its launcher intent. Pages are checked by finding the laid-out pager child for
 * a position and comparing its bitmap's size and centre pixel with the decoded drawable resource.
 * A separate test checks the options menu's items.
 */
package fr.quavedor.nintendowp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does, through the manifest, and uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	MainActivity activity;

	@Before
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("fr.quavedor.nintendowp");
		// Fails early if the manifest's launcher entry resolves to another activity, rather than
		// testing an activity the launcher would not open.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and visible, so the pager is
		// laid out before any test reads it.
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The shown bitmap of the page at this position. */
	Bitmap page(int position) {
		for (int i = 0; i < activity.pager.getChildCount(); i++) {
			View child = activity.pager.getChildAt(i);
			// The pager places pages side by side, so page n starts at n times its width. Only
			// pages near the current one exist as children, hence the search.
			if (child.getLeft() == position * activity.pager.getWidth()) {
				ImageView image = child.findViewById(R.id.imageView1);
				return ((BitmapDrawable) image.getDrawable()).getBitmap();
			}
		}
		// Reached when the position is not among the pages currently laid out.
		throw new AssertionError("no page at " + position);
	}

	/** Centre pixel of the shown page against that of its drawable, at the screen's width. */
	void assertShows(int position) {
		Bitmap shown = page(position);
		Bitmap image = BitmapFactory.decodeResource(activity.getResources(),
				MainActivity.wallpapers[position]);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, shown.getWidth());
		// The expected height keeps the image's aspect ratio at screen width, e.g. 80 * 1440 / 60
		// = 1920. Multiplying first avoids truncating the ratio to an integer.
		assertEquals(image.getHeight() * width / image.getWidth(), shown.getHeight());
		assertEquals(image.getPixel(image.getWidth() / 2, image.getHeight() / 2),
				shown.getPixel(width / 2, shown.getHeight() / 2));
	}

	@Test
	public void startAndBrowse() {
		assertEquals(63, activity.pager.getAdapter().getCount());
		assertShows(0);
		activity.pager.setCurrentItem(40);
		// The page change and its layout run on the main looper, so it is idled before page 40 is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(40);
	}

	/** On a screen as wide as the images, a page shows its image at its own size. */
	@Test
	@Config(qualifiers = "w60dp-mdpi")
	public void browseOnAScreenAsWideAsTheImages() {
		// At mdpi one dp is one pixel, so w60dp gives a 60-pixel screen, as wide as the image, and
		// the scale factor is 1.
		assertEquals(60, activity.getWindowManager().getDefaultDisplay().getWidth());
		assertShows(0);
	}

	@Test
	public void optionsMenu() {
		// The PopupMenu only supplies an empty Menu for onCreatePanelMenu to fill.
		Menu menu = new PopupMenu(activity, activity.pager).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(2, menu.size());
		assertEquals("Set as wallpaper", menu.findItem(R.id.set_as_wallpaper).getTitle());
		assertEquals("Save in gallery", menu.findItem(R.id.save).getTitle());
	}
}
