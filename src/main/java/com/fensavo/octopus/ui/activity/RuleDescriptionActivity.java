/*
 * Shows one help page chosen by the int extra "TYPE": the same index picks the title from the
 * use_help string array and the layout inflated into rulesLayout. onCreate sets the content view
 * and then calls initViews, which looks up the title bars, the container and the inflater that
 * initListeners and initParams use, so that order must hold. The left title button closes the
 * screen. For index 3, the inflated page also has thirteen background rows recoloured.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;

import java.util.ArrayList;
import java.util.List;

public class RuleDescriptionActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout rulesLayout = null;
	private LayoutInflater inflater = null;
	private TextView leftTitle = null;
	private TextView centerTitle =null;
	private String[] helpTypes =null;
	private View currentView = null;
	
	/**
	 * Filled by initBackgrounds in the order of its id array, so entry i holds the view for
	 * brackground_i.
	 */
	protected List<LinearLayout> backgroundLayouts = new ArrayList<LinearLayout>();
	private void initBackgrounds()
	{
	    int[] backgroundIds ={R.id.brackground_0,R.id.brackground_1,R.id.brackground_2,R.id.brackground_3,R.id.brackground_4,
	                    R.id.brackground_5,R.id.brackground_6,R.id.brackground_7,R.id.brackground_8,R.id.brackground_9,R.id.brackground_10
	                    ,R.id.brackground_11,R.id.brackground_12};
	    for(int i=0;i<backgroundIds.length;i++){
	        // currentView must already hold the inflated class-rules layout. get(i) below assumes
	        // the list was empty on entry, so that entry i is the one just added; each row gets
	        // the same fixed ARGB colour.
	        backgroundLayouts.add((LinearLayout) currentView.findViewById(backgroundIds[i]));
            backgroundLayouts.get(i).setBackgroundColor(0xffdceefb);
	    }
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
		
		leftTitle.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		super.initParams();
		helpTypes = getResources().getStringArray(R.array.use_help);
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras. position must be a valid index
		// into use_help or the title lookup throws. An index that has a title but lies outside 0
		// to 5 leaves rulesLayout without a page.
		int position = bundle.getInt("TYPE");		
		centerTitle.setText(helpTypes[position]);
		
		switch (position){
		case 0:
		    rulesLayout.removeAllViews();
			currentView = (LinearLayout)inflater.inflate(R.layout.ui_product_introduction, null);
			rulesLayout.addView(currentView);	
			break;
		case 1:
		    rulesLayout.removeAllViews();
			currentView = (LinearLayout)inflater.inflate(R.layout.ui_gold_rules, null);
			rulesLayout.addView(currentView);
			break;
		case 2:
		    rulesLayout.removeAllViews();
			currentView = (LinearLayout)inflater.inflate(R.layout.ui_change_rules, null);
			rulesLayout.addView(currentView);
			break;
		case 3:
		    rulesLayout.removeAllViews();
			currentView = (LinearLayout)inflater.inflate(R.layout.ui_class_rules, null);
			// Recolours the rows before the page is attached; it needs currentView, which was
			// assigned on the previous line.
			initBackgrounds();
			rulesLayout.addView(currentView);
			break;
		case 4:
		    rulesLayout.removeAllViews();
		    currentView = (LinearLayout)inflater.inflate(R.layout.ui_yaodan_daoju, null);
            rulesLayout.addView(currentView);
            break;
        case 5:
            rulesLayout.removeAllViews();
            currentView = (LinearLayout)inflater.inflate(R.layout.ui_other_instructions, null);
            rulesLayout.addView(currentView); 
            break;
		default:
			break;
		}
	}
	@Override
	public void initViews() {
		super.initViews();
		leftTitle = (TextView) findViewById(R.id.def_title_left_txt);
		leftTitle.setVisibility(View.VISIBLE);
		leftTitle.setText(getString(R.string.return_));
		leftTitle.setBackgroundResource(R.drawable.top_left_button_click_selector);
		centerTitle = (TextView) findViewById(R.id.def_title_center_txt);
		rulesLayout = (LinearLayout)findViewById(R.id.rulesLinearLayout);
		inflater = LayoutInflater.from(this);
	}

	@Override
	public void onClick(View v) {
		// Only leftTitle registers this listener, so any click simply closes the screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_rule_description);
		initViews();
		initListeners();
		initParams();
	}

}
