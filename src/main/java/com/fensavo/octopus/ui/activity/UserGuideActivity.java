/*
 * Shows the guide pages in a Gallery filled by GuideAdapter. Tapping the item at position 3 sets
 * the IS_FIRST_RUN preference to false and starts MainTabActivity. The back key exits the whole
 * app through AppManager instead of finishing just this screen.
 */
package com.fensavo.octopus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.fensavo.octopus.R;
import com.fensavo.octopus.ui.adapter.GuideAdapter;
import com.fensavo.octopus.util.AppManager;
import com.fensavo.octopus.util.ConfigPreferences;

/**
 * Description:用户引导页面，使用Gallery进行引导页面之间的切换
 */
public class UserGuideActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	
	private Gallery guideGallery;
	private BaseAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_guide);
		initViews();
		initListeners();
		initParams();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press-down of the back key triggers the exit. Any other key or action falls
		// through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AppManager.exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void initViews() {
		super.initViews();
		guideGallery = (Gallery) findViewById(R.id.guide_gallery);
	}


	@Override
	public void initParams() {
		super.initParams();
		
		adapter = new GuideAdapter(this);
		guideGallery.setAdapter(adapter);
	}


	@Override
	public void initListeners() {
		super.initListeners();
		guideGallery.setOnItemClickListener(this);
	}


	@Override
	public void onClick(View v) {
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are zero-based, so 3 is the fourth item, and taps on any other item do
		// nothing. This activity does not finish itself after starting MainTabActivity.
		if (position == 3) {
			ConfigPreferences.getInstance().setBoolean("IS_FIRST_RUN", false);
			startActivity(new Intent(this, MainTabActivity.class));
		}
	}
	

}
