/*
 * Scales nothing itself: one method makes an empty ARGB_8888 bitmap, and the other paints a second
 * bitmap onto it so that the centres of both bitmaps line up.
 */
package fr.quavedor.nintendowp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapHelper {

	/** A blank bitmap of the given size. */
	public static Bitmap createNewBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** Draws overlay centred on background, which is returned. */
	public static Bitmap overlayIntoCentre(Bitmap background, Bitmap overlay) {
		Canvas canvas = new Canvas(background);
		// The offsets go negative when the overlay is larger, which crops it evenly on both sides:
		// a 960-wide overlay on a 720-wide background is drawn at x = -120.
		canvas.drawBitmap(overlay, (background.getWidth() - overlay.getWidth()) / 2f,
				(background.getHeight() - overlay.getHeight()) / 2f, null);
		// The background is drawn into in place, so the caller's bitmap is changed and is not
		// copied.
		return background;
	}
}
