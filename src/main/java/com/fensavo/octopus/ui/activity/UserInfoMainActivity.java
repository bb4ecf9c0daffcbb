/*
 * Read-only profile screen. onCreate sets the layout and then calls initViews, initListeners and
 * initParams in that order, because the last two use the views the first one finds. initParams
 * copies fields of the global logged-in user into text views. Numeric ids become names through
 * ResourceIds arrays and the lists in AppGlobals.mConstInfo. The level image comes from ImageCache
 * or is fetched asynchronously. The left title button closes the screen and the right one opens
 * UserInfoActivity.
 */
package com.fensavo.octopus.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.ResourceIds;
import com.fensavo.octopus.net.bean.GetConstInfo;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.ui.adapter.HobbyAdapter;
import com.fensavo.octopus.ui.widget.NoScrollGridViewWidget;

import java.util.ArrayList;
import java.util.List;

public class UserInfoMainActivity extends BaseActivity implements View.OnClickListener{


	private TextView leftTitleView, rightTitleView, titleView;
	private TextView levelNameView, birthdayView, nickNameView, phoneView, emailView, sexView, constellationView, zodiacView,provinceView, cityView,professionView;
	ImageView levelImageView; 
	/**
	 * Backing list for the hobby grid, filled once from the user's hobbiesList in initParams.
	 */
	private List<GetConstInfo.HobbiesList> hobbies = new ArrayList<GetConstInfo.HobbiesList>();
	private HobbyAdapter hobbyAdapter = null;
	private NoScrollGridViewWidget hobbyGrid = null;
	
	@Override
	public void initListeners() {
		super.initListeners();
		leftTitleView.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
	}
	
	@Override
	public void initParams() {
		super.initParams();
		// When no user is logged in, nothing is filled and the layout's default texts remain.
		if (AppGlobals.isLogin()) {
			if(isNotEmpty(AppGlobals.user.birthday)){
				try {
					// The birthday is expected as year-month-day with '-' separators, so
					// "1990-05-12" shows as "1990/05/12". With fewer than three parts the index
					// error is caught and printed, and the view is left unchanged.
					String[] date = AppGlobals.user.birthday.split("-");
					String year = date[0];
					String month = date[1];
					String day = date[2];
					birthdayView.setText(year + "/" + month + "/" + day);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isNotEmpty(AppGlobals.user.constellation)){
				// parseInt runs outside the try block, so a non-numeric value throws out of
				// initParams. Only an out-of-range index into mCONSTELLATION is caught.
				int constellationId = Integer.parseInt(AppGlobals.user.constellation);
				String constellationName = null;
				try {
					constellationName = ResourceIds.mCONSTELLATION[constellationId];
					constellationView.setText(constellationName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isNotEmpty(AppGlobals.user.email)){
				emailView.setText(AppGlobals.user.email);
			}
			if(isNotEmpty(AppGlobals.user.nick_name)){
				nickNameView.setText(AppGlobals.user.nick_name);
			}
			if(isNotEmpty(AppGlobals.user.phone)){
				phoneView.setText(AppGlobals.user.phone);
			}
			if(isNotEmpty(AppGlobals.user.sex)){
				int sexId = Integer.parseInt(AppGlobals.user.sex);
				// A stored value of 0 shows mSex[1] and 1 shows mSex[0]. Any other number leaves
				// the view unchanged.
				switch (sexId) {
				case 0:
					try {
						sexView.setText(ResourceIds.mSex[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						sexView.setText(ResourceIds.mSex[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			if(isNotEmpty(AppGlobals.user.shengxiao)){
				int zodiacId = Integer.parseInt(AppGlobals.user.shengxiao);
				String zodiac = null;
				try {
					zodiac = ResourceIds.mSHENGXIAO[zodiacId];
					zodiacView.setText(zodiac);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// getProfessionName returns an empty string when no match exists, which blanks the
			// view rather than leaving its default text.
			if(isNotEmpty(AppGlobals.user.profession_id)){
				int professionId = Integer.parseInt(AppGlobals.user.profession_id);
				String professionName = getProfessionName(professionId);
				professionView.setText(professionName);
			}
			if(isNotEmpty(AppGlobals.user.level_image)){
				// level_image is appended to the upload base without a separator, so the stored
				// path must begin with its own '/'.
				String imageUrl ="http://download.taskportal.example:8083/upload" + AppGlobals.user.level_image;
				// A cached bitmap is shown at once. Otherwise the downloaded bitmap is delivered
				// later to a UserInfoMainImageCallback built with this activity.
				Bitmap bitmap = ImageCache.getImage(imageUrl);
				if (bitmap != null) {
					levelImageView.setImageBitmap(bitmap);
				} else {
				//异步下载图片
					ImageLoader.getInstance().loadBitmap(imageUrl, new UserInfoMainImageCallback(this));
				}
			}
			if(isNotEmpty(AppGlobals.user.cityId)){
				int cityId = Integer.parseInt(AppGlobals.user.cityId);
				// Province and city come from the same area entry matched by id, but each lookup
				// scans the list again. Both return empty strings when the constants have not been
				// loaded yet.
				String stateName = getStateName(cityId);
				String cityName = getCityName(cityId);
				provinceView.setText(stateName);
				cityView.setText(cityName);
			}
			if(isNotEmpty(AppGlobals.user.level_name)){
				levelNameView.setText(AppGlobals.user.level_name);
			}
			// With at least one hobby, the infor_messges block is hidden and the llt_userbq block
			// is shown. The grid then gets a HobbyAdapter over the hobbies list.
			if(AppGlobals.user.hobbiesList!=null && AppGlobals.user.hobbiesList.size()>0){
				((LinearLayout)findViewById(R.id.infor_messges)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.llt_userbq)).setVisibility(View.VISIBLE);
				hobbies.addAll(AppGlobals.user.hobbiesList);
				hobbyAdapter = new HobbyAdapter(this, hobbies);
				hobbyGrid.setAdapter(hobbyAdapter);
			}
		}
	}

	
	/**
	 * Linear search of the global profession list by id that returns the first match's name. It
	 * returns an empty string when the constants, the list or a match are missing.
	 */
	private String getProfessionName(int professionId) {
		if (AppGlobals.mConstInfo!=null && AppGlobals.mConstInfo.profession!= null) {
			for (int i = 0; i < AppGlobals.mConstInfo.profession.size(); i++) {
				if (AppGlobals.mConstInfo.profession.get(i).id == professionId) {
					return AppGlobals.mConstInfo.profession.get(i).name;
				}
			}
		}		
		return "";
	}
	
	/**
	 * Same search over the area list as getCityName, returning the matched entry's stateName.
	 */
	private String getStateName(int cityId) {
		if (AppGlobals.mConstInfo!=null && AppGlobals.mConstInfo.area!= null) {
			for (int i = 0; i < AppGlobals.mConstInfo.area.size(); i++) {
				if (AppGlobals.mConstInfo.area.get(i).id == cityId) {
					return AppGlobals.mConstInfo.area.get(i).stateName;
				}
			}
		}
		return "";
	}
	
	private boolean isNotEmpty(String str){
		// For null, !"".equals(null) is true but the null check fails, so both null and "" return
		// false.
		if(!"".equals(str) && str != null){
			return true;
		}
		return false;
	}
	
	private String getCityName(int cityId) {
		if (AppGlobals.mConstInfo!=null && AppGlobals.mConstInfo.area!= null) {
			for (int i = 0; i < AppGlobals.mConstInfo.area.size(); i++) {
				if (AppGlobals.mConstInfo.area.get(i).id == cityId) {
					return AppGlobals.mConstInfo.area.get(i).cityName;
				}
			}
		}	
		return "";
	}
	
	@Override
	public void initViews() {
		super.initViews();
		// These lookups must run before initListeners and initParams, which both dereference the
		// view fields without null checks.
		titleView = (TextView)findViewById(R.id.def_title_center_txt);
		titleView.setVisibility(TextView.VISIBLE);
		titleView.setText(getString(R.string.btn_title_userinfo));
		leftTitleView = (TextView) findViewById(R.id.def_title_left_txt);
		leftTitleView.setVisibility(TextView.VISIBLE);
		leftTitleView.setText(getString(R.string.return_));
		leftTitleView.setFocusable(true);
		rightTitleView = (TextView) findViewById(R.id.def_title_right_txt);
		rightTitleView.setVisibility(TextView.VISIBLE);
		rightTitleView.setText("编辑");
		
		leftTitleView.setBackgroundResource(R.drawable.top_left_button_click_selector);
		rightTitleView.setBackgroundResource(R.drawable.top_right_button_click_selector);
		
		levelImageView = (ImageView)findViewById(R.id.i_LEVEL_IMAGE);
		nickNameView = (TextView)findViewById(R.id.i_NICK_NAME);
		phoneView = (TextView)findViewById(R.id.i_PHONE);
		emailView = (TextView)findViewById(R.id.i_EMAIL);
		professionView = (TextView)findViewById(R.id.i_PROFESSION_NAME);
		levelNameView = (TextView)findViewById(R.id.i_LEVEL_NAME);
		sexView = (TextView)findViewById(R.id.i_SEX);
		birthdayView = (TextView)findViewById(R.id.i_BIRTHDAY);
		constellationView = (TextView)findViewById(R.id.i_CONSTELLATION);
		zodiacView = (TextView)findViewById(R.id.i_SHENGXIAO);
		provinceView = (TextView)findViewById(R.id.i_sheng);
		cityView = (TextView)findViewById(R.id.i_shi);
		hobbyGrid = (NoScrollGridViewWidget)findViewById(R.id.grv_userbq);
	}
	
	@Override
	public void onClick(View v) {
		// The right title button starts UserInfoActivity on top of this one, so this screen stays
		// in the back stack and is not refreshed here.
		switch (v.getId()) {
		case R.id.def_title_left_txt:
			finish();
			break;
		case R.id.def_title_right_txt:
			Intent intent = new Intent();
			intent.setClass(this, UserInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// setContentView must come before initViews, because findViewById needs the inflated
		// layout.
		setContentView(R.layout.ui_userinfor_main);
		
		initViews();
		initListeners();
		initParams();
    }
    
}
