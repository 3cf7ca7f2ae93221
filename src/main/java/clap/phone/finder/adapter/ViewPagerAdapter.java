package clap.phone.finder.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import clap.phone.finder.ClapToStart;
import clap.phone.finder.R;

/**
 * This class is required to show all the content on a view and the content
 * showed will be hold by a view pager
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Replaced on every instantiateItem call, so it refers to the most recently built page.
	 */
	private ClapToStart clapToStartObj;

	/**
	 * Hold's the instance of Activity so that anywhere, this can be used to
	 * have access to Activity
	 */
	private Activity activity;

	/**
	 * Layouts of the pages; only its length is used as the page count
	 */
	private int[] imageArray;

	/**
	 * Constructs a new ViewPagerAdapter.
	 * 
	 * @param activity
	 */
	public ViewPagerAdapter(Activity activity) {
		this.activity = activity;
		// A single layout, so the pager always shows exactly one page.
		imageArray = new int[] { R.layout.clap_to_start_activitylayout };
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * @return clapToStart
	 */
	public ClapToStart getClapToStartObj() {
		return clapToStartObj;
	}

	@Override
	public int getCount() {
		return imageArray.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A new ClapToStart is built each time the pager needs the page; its view is also the key
		// object checked by isViewFromObject.
		clapToStartObj = new ClapToStart(activity);
		View view = clapToStartObj.getView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		((ViewGroup) container).addView(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
