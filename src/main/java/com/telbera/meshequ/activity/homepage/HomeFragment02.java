/*
 * Hosts a list screen and a map screen as child fragments in one container and swaps between them
 * with the top-right bar button. initView reuses children the child FragmentManager already holds
 * under LIST_TAG and MAP_TAG, adds the list child if needed, and works out the current mode from
 * whether the map child is showing. Each click flips isMapModel, then refreshTopUI updates the
 * button icon and refreshContentUI hides the visible child and shows or adds the other.
 * currentFragment tracks the visible child and must be set before any switch.
 */
package com.telbera.meshequ.activity.homepage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.activity.homenew.FindFragment;
import com.telbera.meshequ.activity.homenew.MapFragment;

public class HomeFragment02 extends BaseFragment implements View.OnClickListener {

	private static final String TAG = HomeFragment02.class.getSimpleName();
	/**
	 * Tags under which the two children are added, so initView can find them again when the view
	 * is rebuilt instead of adding second copies.
	 */
	private static final String LIST_TAG = "home02_list";
	private static final String MAP_TAG = "home02_map";

	private View main;
	private ImageButton topRightSwitchIB;
	private MapFragment mapFragment;
	private FragmentManager mFragmentManager;
	private Fragment currentFragment;
	/**
	 * True while the map child is the visible one; flipped on each button click before the
	 * children are swapped.
	 */
	private boolean isMapModel = false;
	private FindFragment listFragment;


	private Context ctx;

	public HomeFragment02() {
	}

	/**
	 * Context used to inflate the layout; when absent, onCreateView falls back to the host
	 * activity.
	 */
	public HomeFragment02(Context context) {
		ctx = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (ctx == null) {
			ctx = getActivity();
		}
		main = View.inflate(ctx, R.layout.fragment_02_new, null);
		initView();

		return main;
	}

	private void initView() {
		((TextView) main.findViewById(R.id.bar_title_tv)).setText("发现");
		topRightSwitchIB = (ImageButton) main.findViewById(R.id.bar_right_1_ib);
		topRightSwitchIB.setImageResource(R.drawable.ic_dt);
		topRightSwitchIB.setVisibility(View.VISIBLE);
		topRightSwitchIB.setOnClickListener(this);

		mFragmentManager = getChildFragmentManager();
		if (listFragment == null)
			listFragment = (FindFragment) mFragmentManager.findFragmentByTag(LIST_TAG);
		if (mapFragment == null)
			mapFragment = (MapFragment) mFragmentManager.findFragmentByTag(MAP_TAG);
		if (listFragment == null)
			listFragment = new FindFragment(getActivity());
		// Only a map child that is added and not hidden counts as map mode, so a first start or a
		// hidden map gives list mode.
		isMapModel = mapFragment != null && mapFragment.isAdded() && !mapFragment.isHidden();
		currentFragment = isMapModel ? mapFragment : listFragment;
		// The list child is added once; executePendingTransactions runs the add at once so isAdded
		// is already true before the first switch.
		if (!listFragment.isAdded()) {
			mFragmentManager.beginTransaction().add(R.id.content, listFragment, LIST_TAG).commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		}

		refreshTopUI();
	}

	private void setMapFragment() {
		if (mapFragment == null)
			mapFragment = new MapFragment(getActivity());
		switchFragment(currentFragment, mapFragment);

	}

	private void setListFragment() {
		if (listFragment == null)
			listFragment = new FindFragment(getActivity());
		switchFragment(currentFragment, listFragment);
	}

	/**
	 * Hides from, then shows to if it is already added, or adds it under the tag picked by
	 * identity with mapFragment. Example: the first map click finds the map not added, so the list
	 * is hidden and the map is added as MAP_TAG; the next click finds the list added and just
	 * shows it. Pending transactions run immediately so isAdded is current on the next click.
	 */
	private void switchFragment(Fragment from, Fragment to) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (!to.isAdded()) {
			transaction.hide(from).add(R.id.content, to, to == mapFragment ? MAP_TAG : LIST_TAG).commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		} else {
			transaction.hide(from).show(to).commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		}
		currentFragment = to;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_right_1_ib:
				// The mode is flipped first so both refresh methods read the new value.
				isMapModel = !isMapModel;
				refreshTopUI();
				refreshContentUI();
				break;
		}
	}



	private void refreshTopUI() {
		if (isMapModel)
			topRightSwitchIB.setImageResource(R.drawable.ic_hd);
		else
			topRightSwitchIB.setImageResource(R.drawable.ic_dt);
	}

	private void refreshContentUI() {
		if (isMapModel)
			setMapFragment();
		else
			setListFragment();
	}




	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static final int campaignFlag = 1;
	public static final int talentFlag = 2;
	public static final int liveFlag = 0;
	public static final int moodShareFlag = 4;
	public static final int groupFlag = 3;

}
