package fr.quavedor.nintendowp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MyFragment extends Fragment {
	int mCurrentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page index must be a valid index into MainActivity.wallpapers; it is 0 when the
		// argument is missing.
		mCurrentPage = getArguments().getInt("current_page", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(
				R.layout.img_fragment, container, false);
		ImageView imgView = layout.findViewById(R.id.imageView1);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		Bitmap img = BitmapFactory.decodeResource(getResources(),
				MainActivity.wallpapers[mCurrentPage], opts);
		// Scales the image to the screen width, keeping its aspect ratio. For example, an 800x600
		// image on a 480-pixel-wide screen gives a ratio of 0.6 and a height of 360.
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		double ratio = (double) width / img.getWidth();
		int height = (int) (img.getHeight() * ratio);
		Bitmap img2 = Bitmap.createScaledBitmap(img, width, height, false);
		// Only the scaled copy is displayed, so the full-size decode is freed straight away,
		// unless scaling returned the decode itself (the image is already as wide as the screen).
		if (img2 != img) {
			img.recycle();
		}
		imgView.setImageBitmap(img2);
		System.gc();
		return imgView;
	}
}
