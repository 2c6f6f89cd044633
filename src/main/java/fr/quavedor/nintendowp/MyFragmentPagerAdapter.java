/*
 * Feeds the pager one new MyFragment per position, passing the position through its arguments
 * bundle. The page count follows the length of MainActivity.wallpapers.
 */
package fr.quavedor.nintendowp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet.
		// A new instance is therefore right here.
		MyFragment fragment = new MyFragment();
		Bundle args = new Bundle();
		args.putInt("current_page", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// Positions run from 0 to length - 1, so every position can index MainActivity.wallpapers.
		return MainActivity.wallpapers.length;
	}
}
