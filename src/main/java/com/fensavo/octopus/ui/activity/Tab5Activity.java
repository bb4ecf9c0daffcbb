/*
 * Builds the personal center list from the pers_options string array, pairing each entry by index
 * with an icon and a clicked-state icon from ResourceIds, and shows the list through
 * PersonalCenterAdapter. initParams also stores the display's width and height in CommonUtils.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.Display;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.ResourceIds;
import com.fensavo.octopus.net.bean.PerCenterBean;
import com.fensavo.octopus.ui.adapter.PersonalCenterAdapter;
import com.fensavo.octopus.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:个人中心页面
 */
public class Tab5Activity extends BaseActivity {
	private ListView personalListView;
	private PersonalCenterAdapter adapter;
	private List<PerCenterBean> persItems;
	private String[] options = null;
	private TextView titleText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_personal_center);
		initViews();
		initListeners();
		initParams();
	}

	
	@Override
	public void initViews() {
		super.initViews();
		personalListView = (ListView)findViewById(R.id.perlistview);
		titleText = (TextView) findViewById(R.id.def_title_center_txt);
		titleText.setText(getString(R.string.btn_title_5));
	}

	@Override
	public void initParams() {
		Display display = getWindowManager().getDefaultDisplay();
		CommonUtils.setScreenSize(display.getWidth(), display.getHeight());
		options = getResources().getStringArray(R.array.pers_options);
		persItems = new ArrayList<PerCenterBean>();
		// The same index i reads both ResourceIds arrays, so each array needs at least
		// options.length entries. Five options, for example, need indices 0 to 4 in both.
		for (int i = 0; i < options.length; i++) {
			PerCenterBean bean = new PerCenterBean();
			bean.persDrawId = ResourceIds.mPersImg[i];
			bean.persName = options[i];
			bean.clickDrawId = ResourceIds.mPersCliImg[i];
			persItems.add(bean);
		}
		// With an empty string array no adapter is set, and the list stays empty.
		if (persItems.size() > 0) {
			adapter = new PersonalCenterAdapter(this, persItems);
			personalListView.setAdapter(adapter);
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

}
