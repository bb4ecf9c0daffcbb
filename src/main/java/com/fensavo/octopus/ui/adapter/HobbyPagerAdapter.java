package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.GetConstInfo.HobbiesList;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑标签页底层的爱好分页：每页Constants.PAGE_COUNT个爱好，每页一个HobbyLabelAdapter网格
 */
public class HobbyPagerAdapter extends PagerAdapter {

    // 每页列数
    private static final int COLUMN_COUNT = 4;
    // 必须是EditLabelActivity，HobbyLabelAdapter按它判断选中
    private Context context = null;
    // 所有爱好
    private List<HobbiesList> hobbies = null;
    // 当前存在的页
    private List<GridView> pages = new ArrayList<GridView>();

    public HobbyPagerAdapter(Context context, List<HobbiesList> hobbies) {
        this.context = context;
        this.hobbies = hobbies;
    }

    @Override
    public int getCount() {
        return (hobbies.size() + Constants.PAGE_COUNT - 1) / Constants.PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int start = position * Constants.PAGE_COUNT;
        List<HobbiesList> pageHobbies = hobbies.subList(start,
                Math.min(start + Constants.PAGE_COUNT, hobbies.size()));
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMN_COUNT);
        grid.setAdapter(new HobbyLabelAdapter(context, pageHobbies, COLUMN_COUNT));
        container.addView(grid);
        pages.add(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 顶层删除标签后，让每一页重新判断选中状态
     */
    public void notifyAllDataSetChanged() {
        for (GridView grid : pages) {
            ((HobbyLabelAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
    }
}
