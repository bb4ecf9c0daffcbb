/*
 * Lets the user edit a set of hobby labels: a grid at the top shows the chosen labels and a paged
 * ViewPager at the bottom shows every available hobby, with a row of dots marking the current
 * page. The starting labels arrive as a JSON array in the "labels" intent extra and are parsed
 * twice, into originalLabels and into the editable public labels list. Adapter click listeners add
 * to labels and call updateTopAdapter. When save is tapped, the two lists are compared by id and a
 * confirm dialog appears only if they differ.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.GetConstInfo.HobbiesList;
import com.fensavo.octopus.ui.adapter.EditLabelAdapter;
import com.fensavo.octopus.ui.adapter.HobbyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增/编辑标签activity
 */
public class EditLabelActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private TextView titleLeftText;
	private TextView titleRightText;
	private TextView titleCenterText;
	/**
	 * 底层ViewPager
	 */
	private ViewPager chooseLabelPager = null;

	/**
	 * 底层分页指示器
	 */
	private LinearLayout pageIndicator = null;
	/**
	 * 顶层“已选标签界面”布局
	 */
	private LinearLayout showLabelLayout = null;
	/**
	 * 顶层已选的标签
	 */
	private GridView showLabelGrid = null;
	/**
	 * 顶层已选标签的Adapter
	 */
	private EditLabelAdapter topAdapter = null;
	/**
	 * 底层可选标签的Adapter
	 */
	private HobbyPagerAdapter bottomAdapter = null;
	/**
	 * 底层指示点
	 */
	private ImageView indicatorDot = null;
	/**
	 * 初始化的标签
	 */
	private List<HobbiesList> originalLabels = new ArrayList<HobbiesList>();
	/**
	 * 当前标签
	 */
	public List<HobbiesList> labels = new ArrayList<HobbiesList>();
	/**
	 * 爱好列表
	 */
	private List<HobbiesList> hobbies = new ArrayList<HobbiesList>();

	/**
	 * 构建分页指示器
	 */
	private void buildPageIndicator() {
		// The dots are rebuilt from scratch, so calling this again after hobbies change leaves no
		// stale dots.
		pageIndicator.removeAllViews();
		// Page count is the ceiling of hobbies over the page size, e.g. 10 hobbies with a page
		// size of 4 gives 10 % 4 = 2, so 10 / 4 + 1 = 3 dots; no hobbies gives no dots.
		int pageCount = hobbies.size() % Constants.PAGE_COUNT == 0 ? hobbies.size() / Constants.PAGE_COUNT
				: hobbies.size() / Constants.PAGE_COUNT + 1;
		for (int i = 0; i < pageCount; i++) {
			indicatorDot = new ImageView(this);
			// The dot's id is its page index, so the first dot (id 0) starts highlighted to match
			// the pager's starting page.
			indicatorDot.setId(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A fixed 6-pixel left margin spaces the dots apart.
			params.leftMargin = 6;
			indicatorDot.setLayoutParams(params);
			if (indicatorDot.getId() == 0)
				indicatorDot.setImageResource(R.drawable.circle_shape_enable);
			else
				indicatorDot.setImageResource(R.drawable.circle_shape);
			pageIndicator.addView(indicatorDot);
		}
	}

	/**
	 * 高亮底层指示点
	 * 
	 * @param pageIndex
	 *            需要亮显的页码
	 */
	private void highlightIndicator(int pageIndex) {
		// Exactly one dot gets the enabled image and all others the plain one; an index with no
		// matching dot leaves every dot plain.
		for (int i = 0; i < pageIndicator.getChildCount(); i++) {
			if (i == pageIndex) {
				((ImageView) pageIndicator.getChildAt(i))
						.setImageResource(R.drawable.circle_shape_enable);
			} else {
				((ImageView) pageIndicator.getChildAt(i))
						.setImageResource(R.drawable.circle_shape);
			}
		}
	}

	/**
	 * 判断两个标签列表的内容是否一致
	 * 
	 * @param originalList
	 *            原来的标签列表
	 * @param shownList
	 *            修改后的标签列表
	 * @return true内容相同，false内容不同
	 */
	private boolean isSameLabels(List<HobbiesList> originalList,
			List<HobbiesList> shownList) {
		// Labels are compared only by id and ignore order, e.g. ids [1,2] and [2,1] count as the
		// same; lists of different sizes are always different.
		try {
			if (originalList.size() == shownList.size()) {
				// The shown ids are gathered first so that each original id can be looked up with
				// contains.
				List<Integer> tempList = new ArrayList<Integer>();
				for (HobbiesList obj : shownList) {
					tempList.add(obj.id);
				}
				for (HobbiesList object : originalList) {
					if (!tempList.contains(object.id))
						return false;
				}
				return true;
			}
		} catch (Exception e) {
		}
		// An exception during the comparison is treated as a change, so the save prompt is shown
		// instead of closing silently.
		return false;
	}

	/* (non Javadoc)
	 * <p>Title: initListeners</p>
	 * <p>Description: </p>
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#initListeners()
	 */
	@Override
	public void initListeners() {
		super.initListeners();
		titleLeftText.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		// Page changes drive highlightIndicator through onPageSelected.
		chooseLabelPager.setOnPageChangeListener(this);
	}

	/* (non Javadoc)
	 * <p>Title: initParams</p>
	 * <p>Description: </p>
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#initParams()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initParams() {
		super.initParams();
		titleLeftText.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.return_));
		titleRightText.setText(getString(R.string.save));
		titleCenterText.setText(R.string.edit_tags_title);
		// The right button is limited to between 60 and 120 pixels wide to fit the save label in
		// the title bar.
		titleRightText.setMaxWidth(120);
		titleRightText.setMinWidth(60);
		titleLeftText
				.setBackgroundResource(R.drawable.top_left_button_click_selector);
		titleRightText
				.setBackgroundResource(R.drawable.top_right_button_click_selector);
		// Parsing the extra once per list makes two separate lists, so adding to labels never
		// changes the originalLabels used as the baseline in isSameLabels.
		originalLabels.addAll(JSON.parseArray(
				this.getIntent().getStringExtra("labels"), HobbiesList.class));
		labels.addAll(JSON.parseArray(this.getIntent().getStringExtra("labels"),
				HobbiesList.class));
		// The top grid adapter holds the labels list, so entries appended by the hobby click
		// listener appear after updateTopAdapter.
		topAdapter = new EditLabelAdapter(EditLabelActivity.this, labels);
		showLabelGrid.setAdapter(topAdapter);
		// Without loaded constant info the pager gets an empty hobby list and buildPageIndicator
		// draws no dots.
		if (AppGlobals.mConstInfo != null && AppGlobals.mConstInfo.hobbies != null) {
			hobbies.addAll(AppGlobals.mConstInfo.hobbies);
		}
		bottomAdapter = new HobbyPagerAdapter(EditLabelActivity.this, hobbies);
		chooseLabelPager.setAdapter(bottomAdapter);
		// The indicator is built only after hobbies is filled, since the dot count comes from its
		// size.
		buildPageIndicator();
		highlightIndicator(0);
	}

	/* (non Javadoc)
	 * <p>Title: initViews</p>
	 * <p>Description: </p>
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#initViews()
	 */
	@Override
	public void initViews() {
		super.initViews();
		titleLeftText = (TextView) findViewById(R.id.def_title_left_txt);
		titleRightText = (TextView) findViewById(R.id.def_title_right_txt);
		titleCenterText = (TextView) findViewById(R.id.def_title_center_txt);
		chooseLabelPager = (ViewPager) findViewById(R.id.gallery_choose_label);
		pageIndicator = (LinearLayout) findViewById(R.id.page_indicator);
		showLabelLayout = (LinearLayout) findViewById(R.id.linear_show_label);
		showLabelGrid = (GridView) findViewById(R.id.gv_show_label);
	}

	/* (non Javadoc)
	 * <p>Title: onClick</p>
	 * <p>Description: </p>
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.def_title_left_txt:
			// 左图标
			finish();
			break;
		case R.id.def_title_right_txt:
			// Save prompts only when the chosen ids differ from the starting ones; otherwise the
			// screen simply closes.
			if (!isSameLabels(originalLabels, labels)) {
				// The dialog's outcome is decided by the two listener classes, each given this
				// activity.
				this.showAlertDialog("标签已修改,是否保存？", new EditLabelSaveListener(
						EditLabelActivity.this), new EditLabelCancelListener(EditLabelActivity.this));
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/* (non Javadoc)
	 * <p>Title: onCreate</p>
	 * <p>Description: </p>
	 * @param savedInstanceState
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must exist before initViews, and the views it finds are used by initListeners
		// and initParams.
		setContentView(R.layout.ui_edit_label);
		initViews();
		initListeners();
		initParams();
	}

	/* (non Javadoc)
	 * <p>Title: onKeyDown</p>
	 * <p>Description: </p>
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen right away, with no check for unsaved label changes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non Javadoc)
	 * <p>Title: onPageScrollStateChanged</p>
	 * <p>Description: </p>
	 * @param state
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/* (non Javadoc)
	 * <p>Title: onPageScrolled</p>
	 * <p>Description: </p>
	 * @param position
	 * @param positionOffset
	 * @param positionOffsetPixels
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/* (non Javadoc)
	 * <p>Title: onPageSelected</p>
	 * <p>Description: </p>
	 * @param position
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {
		// Keeps the dot row in step with the page the user has swiped to.
		highlightIndicator(position);
	}

	/**
	 * 更新底层adapter
	 */
	public void updateBottomAdapter() {
		// Used to redraw every page of available hobbies, e.g. after the selection changes.
		bottomAdapter.notifyAllDataSetChanged();
	}

	/**
	 * 更新顶层adapter
	 */
	public void updateTopAdapter() {
		// Called by the hobby click listener after it appends a label, so the new label shows in
		// the top grid.
		topAdapter.notifyDataSetChanged();
	}
}
