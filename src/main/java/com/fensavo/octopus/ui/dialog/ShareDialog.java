/*
 * Share picker dialog. onCreate fills a non-scrolling grid with one icon per drawable in
 * ResourceIds.mShareImg. ShareItemClickListener turns a tapped cell into a ShareActivity launch
 * that carries the message given to the constructor. The context and shareMessage fields are
 * package-visible so that the listener can read them, and the cancel button simply dismisses the
 * dialog.
 */
package com.fensavo.octopus.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.ResourceIds;
import com.fensavo.octopus.ui.widget.NoScrollGridViewWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareDialog extends Dialog implements
		android.view.View.OnClickListener {
	Context context;
	private Button cancelButton;
	private int position;
	private NoScrollGridViewWidget gridView = null;
	/**
	 * Backing list for the grid adapter; each entry maps the key "img" to a drawable resource id.
	 */
	ArrayList<Map<String, Object>> shareItems = new ArrayList<Map<String, Object>>();
	String shareMessage;

	public int getPosition() {
		return position;
	}

	public ShareDialog(Context context, int theme, String shareMessage) {
		super(context, theme);
		this.context = context;
		this.shareMessage = shareMessage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.share_esc:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Called when the dialog is starting.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_share_dailgo);

		gridView = (NoScrollGridViewWidget) findViewById(R.id.gridview);
		cancelButton = (Button) findViewById(R.id.share_esc);
		Map<String, Object> map = null;
		// Cells appear in array order, and ShareItemClickListener relies on that order when it
		// maps a position to a share type.
		for (int shareDrawable : ResourceIds.mShareImg) {
			map = new HashMap<String, Object>();
			map.put("img", shareDrawable);
			shareItems.add(map);
		}
		// SimpleAdapter binds each map's "img" value to the share_img view in share_grid_item, and
		// an Integer value is set there as an image resource.
		SimpleAdapter adapter = new SimpleAdapter(context, shareItems,
				R.layout.share_grid_item, new String[] { "img" },
				new int[] { R.id.share_img });
		gridView.setAdapter(adapter);

		cancelButton.setOnClickListener(this);
		// 为GridView添加监听器
		gridView.setOnItemClickListener(new ShareItemClickListener(this));

	}

}
