/*
 * Each test starts MainActivity, moves it to page 5, and keeps the centre colour of that page's
 * image as shape, which lies inside the image's coloured rectangle. Menu items are then clicked
 * through the shadow activity. The results are read back from the shadowed WallpaperManager, the
 * log, the public Pictures folder, the sent broadcasts and the latest toast.
 */
package fr.quavedor.nintendowp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Set as wallpaper and Save in gallery, chosen from the options menu of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MenuActionsTest.DeviceWallpaperService.class)
public class MenuActionsTest {

	/**
	 * Plays the device's wallpaper service, which Robolectric 4.18.1 can't shadow at SDK 35: it
	 * answers the desired size that a test sets and keeps the bitmap set, or fails.
	 */
	@Implements(WallpaperManager.class)
	public static class DeviceWallpaperService {
		/**
		 * These fields are static, so every shadow instance shares them and they outlive a test.
		 * start() resets fails and wallpaper, and setAsWallpaper sets both desired sizes before
		 * each use.
		 */
		static int desiredWidth, desiredHeight;
		static boolean fails;
		static Bitmap wallpaper;

		@Implementation
		protected int getDesiredMinimumWidth() {
			return desiredWidth;
		}

		@Implementation
		protected int getDesiredMinimumHeight() {
			return desiredHeight;
		}

		@Implementation
		protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which)
				throws IOException {
			if (fails) {
				throw new IOException("wallpaper service failed");
			}
			wallpaper = bitmap;
			// Always reports wallpaper id 1, whatever bitmap or flags it is given.
			return 1;
		}
	}

	MainActivity activity;
	int shape;

	@Before
	public void start() {
		DeviceWallpaperService.fails = false;
		DeviceWallpaperService.wallpaper = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page 5's image is the one whose centre colour and 60x80 size the assertions expect.
		activity.pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap image = BitmapFactory.decodeResource(activity.getResources(), MainActivity.wallpapers[5]);
		shape = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}

	Bitmap setAsWallpaper(int width, int height) {
		DeviceWallpaperService.desiredWidth = width;
		DeviceWallpaperService.desiredHeight = height;
		// clickMenuItem runs the item's handler synchronously. The wallpaper read next is
		// therefore the one just set, or stays null if setting it failed.
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		return DeviceWallpaperService.wallpaper;
	}

	@Test
	public void setAsWallpaperWiderThanTheImage() {
		// The 60x80 image, its middle half a coloured rectangle, scaled to 1440x1920: rows 480 to
		// 1440 coloured, centred on 1440x1280 at rows 160 to 1120.
		Bitmap wallpaper = setAsWallpaper(1440, 1280);
		assertEquals(1440, wallpaper.getWidth());
		assertEquals(1280, wallpaper.getHeight());
		// The probes sit 20 pixels outside and inside each edge of the band from 160 to 1120, so
		// rounding in the scaling cannot flip them.
		assertEquals(Color.WHITE, wallpaper.getPixel(720, 140));
		assertEquals(shape, wallpaper.getPixel(720, 180));
		assertEquals(shape, wallpaper.getPixel(720, 1100));
		assertEquals(Color.WHITE, wallpaper.getPixel(720, 1140));
	}

	@Test
	public void setAsWallpaperNarrowerThanTheImage() {
		// Scaled to 960x1280: columns 240 to 720 coloured, centred on 720x1280 at 120 to 600.
		Bitmap wallpaper = setAsWallpaper(720, 1280);
		assertEquals(720, wallpaper.getWidth());
		assertEquals(1280, wallpaper.getHeight());
		// The same 20-pixel margins are used around the columns from 120 to 600.
		assertEquals(Color.WHITE, wallpaper.getPixel(100, 640));
		assertEquals(shape, wallpaper.getPixel(140, 640));
		assertEquals(shape, wallpaper.getPixel(580, 640));
		assertEquals(Color.WHITE, wallpaper.getPixel(620, 640));
	}

	@Test
	public void anUnknownDesiredSizeSetsTheImageAsScaled() {
		// With only the height unknown, the image is scaled to the width alone: 80 * 1440 / 60 =
		// 1920 rows, with no canvas to centre on.
		Bitmap wallpaper = setAsWallpaper(1440, 0);
		assertEquals(1440, wallpaper.getWidth());
		assertEquals(1920, wallpaper.getHeight());
		assertEquals(shape, wallpaper.getPixel(720, 960));
		// Neither side known: the image is set at its own size.
		wallpaper = setAsWallpaper(0, 0);
		assertEquals(60, wallpaper.getWidth());
		assertEquals(80, wallpaper.getHeight());
	}

	@Test
	public void aFailingWallpaperServiceIsOnlyLogged() {
		DeviceWallpaperService.fails = true;
		setAsWallpaper(1440, 1280);
		// The IOException message from the shadow must reach the first log entry tagged
		// MainActivity.
		assertTrue(ShadowLog.getLogsForTag("MainActivity").get(0).msg
				.contains("wallpaper service failed"));
		// The failure leaves the activity running rather than closing it.
		assertFalse(activity.isFinishing());
	}

	File[] savedFiles() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles((dir, name) -> name.startsWith("Wallpapers") && name.endsWith(".jpg"));
	}

	@Test
	public void saveInGallery() throws IOException {
		shadowOf(activity).clickMenuItem(R.id.save);
		// Only one save has happened at this point, so the unordered listing holds just this file.
		File saved = savedFiles()[0];
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap jpeg;
		try (FileInputStream in = new FileInputStream(saved)) {
			// Decoding fills opts.outMimeType, which proves the content is JPEG and not only named
			// .jpg.
			jpeg = BitmapFactory.decodeStream(in, null, opts);
		}
		assertEquals("image/jpeg", opts.outMimeType);
		assertEquals(60, jpeg.getWidth());
		assertEquals(80, jpeg.getHeight());
		int centre = jpeg.getPixel(30, 40);
		// JPEG is lossy, so each channel may differ from the source colour by up to 7.
		assertTrue(Math.abs(Color.red(centre) - Color.red(shape)) < 8
				&& Math.abs(Color.green(centre) - Color.green(shape)) < 8
				&& Math.abs(Color.blue(centre) - Color.blue(shape)) < 8);
		// The save is expected to ask the media scanner to index exactly the file written.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.save);
		// A second save adds a new file rather than overwriting the first.
		assertEquals(2, savedFiles().length);
	}

	@Test
	public void saveErrorWhenNothingCanBeWritten() throws IOException {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The emptied Pictures folder is replaced by a link to /proc, where no regular file can be
		// created. The save then takes its error path.
		assertTrue(pictures.delete());
		Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
		shadowOf(activity).clickMenuItem(R.id.save);
		assertEquals(activity.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
	}
}
