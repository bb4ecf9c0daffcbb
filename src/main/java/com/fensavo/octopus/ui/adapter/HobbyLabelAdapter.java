/*
 * Fills a grid with hobby labels, one tappable text per entry, and highlights those already
 * chosen. getView reuses rows through a tagged holder and resets each label to the unselected
 * background. It then switches to the selected background if isLabelSelected finds the hobby's id
 * among the labels held by the owning EditLabelActivity. Clicks go to a HobbyClickListener built
 * with this adapter, the hobby and its position.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.GetConstInfo.HobbiesList;
import com.fensavo.octopus.ui.activity.EditLabelActivity;

import java.util.List;

/**
 * 标签枚举
 */
public class HobbyLabelAdapter extends BaseAdapter { 
	
	private LayoutInflater inflater = null;
	// 所有的标签实体
	List<HobbiesList> hobbies = null;
	// 列数
	private int columnCount;
	
	/**
	 * context must be an EditLabelActivity for the highlighting to work. The layout inflater is
	 * also taken from it.
	 */
	public HobbyLabelAdapter(Context context,List<HobbiesList> hobbies, int columnCount) { 
		
		this.context = context;
        // 初始化用于Inflate XML为view的inflater
        inflater = LayoutInflater.from(context);
        
		this.hobbies = hobbies;
		this.columnCount = columnCount;
	}

	@Override
	public int getCount() { 
		//所有的标签标签数
		return hobbies.size();
	}

	@Override
	public Object getItem(int position) { 
		return hobbies.get(position);
	}

	@Override
	public long getItemId(int position) { 
		return position;
	}
 
	// 构造一个标签的枚举
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) { 
		final HobbiesList hobby = hobbies.get(position);
		
		HobbyLabelHolder holder;
		if (convertView == null) { 
			holder = new HobbyLabelHolder();
			// 设置convertView
			convertView = inflater.inflate(R.layout.adapter_edit_label_gridview_item, null);
			
			holder.btn_label = (TextView) convertView
					.findViewById(R.id.btn_label);
			
			convertView.setTag(holder);
		} else {
			holder = (HobbyLabelHolder) convertView.getTag();
		}
	// 设置tag文本
		holder.btn_label.setBackgroundResource(R.drawable.edit_label_no_arc);
		holder.btn_label.setText(hobby.name);
    // 将已选择的标签状态更改
		if(isLabelSelected(hobby.id)){
			holder.btn_label.setBackgroundResource(R.drawable.edit_label_click_no_arc);
		}
	 // 行监听器
		holder.btn_label.setOnClickListener(new HobbyClickListener(this, hobby, position));
          
		return convertView;
	}

	/**
	 * Scans the activity's labels one by one, comparing ids. Any exception, such as a context that
	 * is not an EditLabelActivity, is printed and the label counts as unselected.
	 */
	final boolean isLabelSelected(int id) { 
		try {
			final EditLabelActivity context = (EditLabelActivity)this.context;
			for(HobbiesList hobbyItem : context.labels){ 
				if(hobbyItem.id != id){ 
					continue;
				}
				return true;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Set in the constructor; isLabelSelected casts it to EditLabelActivity.
	 */
	Context context = null;
	/**
	 * Holds the single label view and is kept as the row's tag.
	 */
	public final class HobbyLabelHolder { 
		public TextView btn_label = null;
		
	}
 
}
