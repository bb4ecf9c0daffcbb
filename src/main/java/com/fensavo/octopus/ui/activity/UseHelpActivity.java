/*
 * Shows a help list built from the use_help string array, pairing each entry by index with two
 * icon arrays from ResourceIds and displaying the items through UseHelpAdapter. Only the title
 * bar's back text gets a click listener, and any click closes the screen.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.ResourceIds;
import com.fensavo.octopus.net.bean.UseHelpBean;
import com.fensavo.octopus.ui.adapter.UseHelpAdapter;

import java.util.ArrayList;
import java.util.List;

public class UseHelpActivity extends BaseActivity implements View.OnClickListener{

	private ListView helpListView;
	private List<UseHelpBean> helpItems;
	private UseHelpAdapter adapter;
	private String[] helpTitles = null;
	private TextView leftText;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_use_help);
		initViews();
		initListeners();
		initParams();
	}
	
	
	@Override
	public void initListeners() {
		super.initListeners();
		leftText.setOnClickListener(this);
	}


	@Override
	public void initViews() {
		super.initViews();
		leftText = (TextView) findViewById(R.id.def_title_left_txt);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(getString(R.string.return_));
		leftText.setBackgroundResource(R.drawable.top_left_button_click_selector);
		
		titleText = (TextView) findViewById(R.id.def_title_center_txt);
		titleText.setText(getString(R.string.sybz));
		helpListView = (ListView)findViewById(R.id.help_list_view);
		
	}

	
	@Override
	public void initParams() {
		helpTitles = getResources().getStringArray(R.array.use_help);
		helpItems = new ArrayList<UseHelpBean>();
		// Both ResourceIds arrays are read with the same index, so each needs at least
		// helpTitles.length entries, or the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < helpTitles.length; i++) {
			UseHelpBean bean = new UseHelpBean();
			bean.useDrawId = ResourceIds.mUseImg[i];
			bean.useName = helpTitles[i];
			bean.useClicDrawId = ResourceIds.mCliUseImg[i];
			helpItems.add(bean);
		}
		// When the string array is empty no adapter is set, so the list shows nothing.
		if (helpItems.size() > 0) {
			adapter = new UseHelpAdapter(this, helpItems);
			helpListView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Finishes regardless of which view was clicked, because leftText is the only view
		// registered with this listener.
		finish();
	}

}
