/*
 * Binds PerCenterBean entries to personal-center menu rows, each showing a label and an icon, and
 * gives each row a PersonalCenterTouchListener that highlights it and opens the matching screen.
 * Rows are bound in their unpressed look because a recycled view may still carry the pressed
 * colours. The listener calls showLoginDialog when an entry needs a signed-in user.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.PerCenterBean;
import com.fensavo.octopus.ui.dialog.LoginPromptDialog;

import java.util.List;

public class PersonalCenterAdapter extends BaseAdapter {

	private List<PerCenterBean> items;
	private LayoutInflater inflater;
	/**
	 * Package-visible: the touch listener reads resources and starts activities through it.
	 */
	Context context;

	public PersonalCenterAdapter(Context context, List<PerCenterBean> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	final static class PersonalCenterViewHolder {
		TextView label;
		ImageView icon;
		LinearLayout container;

		private PersonalCenterViewHolder() {}
	}
	
	

	/**
	 * Opens the login prompt with the area behind it dimmed to 70 percent; dimAmount only takes
	 * effect together with FLAG_DIM_BEHIND.
	 */
	final void showLoginDialog(){
		LoginPromptDialog dialog = new LoginPromptDialog(context,R.style.MyDialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    lp.dimAmount = 0.7F;
		dialogWindow.setAttributes(lp);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PerCenterBean bean = items.get(position);
		final PersonalCenterViewHolder holder;
		View layout;
		if (convertView == null) {
			layout = inflater.inflate(R.layout.ui_personal_center_item, null);
			holder = new PersonalCenterViewHolder();
			holder.icon = (ImageView) layout.findViewById(R.id.perimg);
			holder.label = (TextView) layout.findViewById(R.id.pertext);
			holder.container = (LinearLayout)layout.findViewById(R.id.list_item);
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (PersonalCenterViewHolder) layout.getTag();
		}
		// Resets label, background, icon and text colour to the unpressed state so a row reused
		// from a pressed item looks normal.
		holder.label.setText(bean.persName);
		holder.container.setBackgroundResource(R.drawable.bg_1_1_07);
		holder.icon.setBackgroundResource(bean.persDrawId);
		holder.label.setTextColor(context.getResources().getColor(R.color.text_item_unchecked));
		
		
		// The listener uses the position as its menu index, so the order of items decides which
		// screen each row opens.
		layout.setOnTouchListener(new PersonalCenterTouchListener(this, holder, bean, position));
		return layout;

	}
	
}
