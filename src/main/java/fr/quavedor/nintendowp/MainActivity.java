/*
 * Shows a fixed list of drawable images one page at a time in a ViewPager and offers two menu
 * actions on the page in view: set it as the system wallpaper or save it as a JPEG in the public
 * Pictures folder. Both actions, like MyFragment, read the image from the shared static wallpapers
 * array by page number, so a page index must match its array index. Setting the wallpaper first
 * scales the image to cover the size WallpaperManager asks for, then hands it to BitmapHelper. An
 * AdController is built and loaded once in onCreate.
 */
package fr.quavedor.nintendowp;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ajeiiathbjxl.AdController;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends FragmentActivity {
	/**
	 * Entry order fixes which image each page number maps to. MyFragment reads it by page number,
	 * and the menu actions read it by pager.getCurrentItem().
	 */
	public static int[] wallpapers = { R.drawable.nintendo_1,
			R.drawable.nintendo_2, R.drawable.nintendo_3,
			R.drawable.nintendo_4, R.drawable.nintendo_5,
			R.drawable.nintendo_6, R.drawable.nintendo_7,
			R.drawable.nintendo_8, R.drawable.nintendo_9,
			R.drawable.nintendo_10,R.drawable.nintendo_11,
			R.drawable.nintendo_12, R.drawable.nintendo_13, 
			R.drawable.nintendo_14, R.drawable.nintendo_15, 
			R.drawable.mario_1, R.drawable.mario_2,
			R.drawable.mario_3, R.drawable.mario_4, 
			R.drawable.mario_5, R.drawable.mario_6,
			R.drawable.mario_7, R.drawable.mario_8, 
			R.drawable.mario_9, R.drawable.mario_10,
			R.drawable.mario_11, R.drawable.mario_12, 
			R.drawable.mario_13, R.drawable.mario_14,
			R.drawable.mario_15, R.drawable.mario_16,
			R.drawable.mario_17, R.drawable.mario_18,
			R.drawable.bowser_1, R.drawable.bowser_2, R.drawable.bowser_3,
			R.drawable.donkey_kong_1, R.drawable.donkey_kong_2,
			R.drawable.donkey_kong_3, R.drawable.donkey_kong_4,
			R.drawable.donkey_kong_5, R.drawable.kirby_1, R.drawable.kirby_2,
			R.drawable.luigi_1, R.drawable.luigi_2, R.drawable.luigi_3,
			R.drawable.mario_kart_1, R.drawable.mario_party_1,
			R.drawable.mario_party_2, R.drawable.peach_1, R.drawable.peach_2,
			R.drawable.peach_3, R.drawable.pokemon_1, R.drawable.pokemon_2,
			R.drawable.toad_1, R.drawable.zelda_1, R.drawable.zelda_2,
			R.drawable.zelda_3, R.drawable.zelda_4, R.drawable.zelda_5,
			R.drawable.zelda_6, R.drawable.zelda_7, R.drawable.zelda_8 };
	/**
	 * Set in onCreate; both menu actions read its current item.
	 */
	ViewPager pager;
	private AdController myController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		pager = findViewById(R.id.viewPager);
		FragmentManager fm = getSupportFragmentManager();
		MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(fm);
		pager.setAdapter(pagerAdapter);
		myController = new AdController(this, "818386760");
		myController.loadAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;

		// Only the two app items are handled here and report true; any other item is left to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			setAsWallpaper();
			res = true;
			break;
		case R.id.save:
			saveInGallery();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	/**
	 * Decodes the current page's image at full size, scales it, then sets it. Errors are only
	 * logged, so the user gets no message on failure.
	 */
	private void setAsWallpaper() {
		Bitmap wallpaperImage = BitmapFactory.decodeResource(getResources(),
				wallpapers[pager.getCurrentItem()]);

		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(MainActivity.this);

		// The scaled image must cover this desired size in both dimensions, so one side fits
		// exactly and the other may overflow. A side of unknown size (0 or less) is not fitted to;
		// when both are unknown, the image stays at its own size.
		final int final_width = wallpaperManager.getDesiredMinimumWidth();
		final int final_height = wallpaperManager.getDesiredMinimumHeight();

		// Example: a 1000x800 image has ratio 1.25, and a 1440x1280 desired size has 1.125. That
		// is not narrower, so the height branch gives rescale 800/1280 = 0.625 and width
		// round(1000/0.625) = 1600, covering 1440 with 160 pixels to spare.
		double image_ratio = (double) wallpaperImage.getWidth()
				/ wallpaperImage.getHeight();
		// With a zero height this is Infinity, or NaN if both are zero. No exception follows, and
		// the size checks below pick the branch.
		double wallpaper_ratio = (double) final_width / final_height;
		// Example: an 800x1000 image has ratio 0.8, below 1.125. Rescale is 800/1440 ≈ 0.556, so
		// the height becomes round(1000/0.556) = 1800 and covers 1280.
		if (final_width > 0 && image_ratio < wallpaper_ratio) {
			// The image is less wide than the wallpaper, we have to set the
			// width to fit and adjust the height to respect the aspect ratio
			double rescale_ratio = (double) wallpaperImage.getWidth()
					/ final_width;
			wallpaperImage = Bitmap.createScaledBitmap(wallpaperImage,
					final_width,
					(int) (Math.round(wallpaperImage.getHeight() / rescale_ratio)),
					true);
		} else if (final_height > 0) {
			// The image is wider than the wallpaper, we have to set the height
			// to fit and adjust the width to respect the aspect ratio
			double rescale_ratio = (double) wallpaperImage.getHeight()
					/ final_height;
			wallpaperImage = Bitmap.createScaledBitmap(wallpaperImage,
					(int) (Math.round(wallpaperImage.getWidth() / rescale_ratio)),
					final_height, true);
		}

		try {
			// Only when both desired sides are known is a new bitmap of exactly that size built
			// and combined with the scaled image by BitmapHelper. Otherwise the scaled or unscaled
			// image is set as it is.
			if (wallpaperManager.getDesiredMinimumWidth() > 0
					&& wallpaperManager.getDesiredMinimumHeight() > 0) {
				Bitmap newBitmap = BitmapHelper.createNewBitmap(final_width,
						final_height);
				Bitmap finalBitmap = BitmapHelper.overlayIntoCentre(newBitmap,
						wallpaperImage);
				wallpaperManager.setBitmap(finalBitmap);
			} else {
				wallpaperManager.setBitmap(wallpaperImage);
			}
		} catch (Exception e) {
			Log.d("MainActivity", "unable to change wallpaper:"
					+ e.toString() + ",current item was "
					+ pager.getCurrentItem());
		}
	}

	/**
	 * Writes the current page's image to a new uniquely named file. It then asks the media scanner
	 * to index it and reports the outcome in a toast.
	 */
	private void saveInGallery() {
		String appName = getResources().getString(R.string.app_name);
		File root = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// If the folder is missing and cannot be made, nothing is written.
		if (!root.isDirectory()) {
			if (!root.mkdirs()) {
				Toast toast = Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT);
				toast.show();
				Log.w("MainActivity", "Unable to create pictures dir");
				return;
			}
		}
		try {
			// The app name is the prefix, so repeated saves never overwrite. A prefix under three
			// characters makes this throw, which lands in the error toast.
			File file = File.createTempFile(appName, ".jpg", root);

			file.createNewFile();
			FileOutputStream ostream = new FileOutputStream(file);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					wallpapers[pager.getCurrentItem()], opts);
			// JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
			ostream.close();

			// Add image to gallery
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);

			// Notify the user
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.saved), Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			// Any failure, from file creation to compression, shows the same message as a failed
			// mkdirs.
			Toast toast = Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT);
			toast.show();
			e.printStackTrace();
		}
	}
}
