/*
 * Supplies the pages of the first-run guide. Each position shows one guide image sized to the full
 * screen and a matching indicator image, with both arrays indexed by the same position. getCount
 * uses the guide array's length, so loadingImages needs at least as many entries. The last page,
 * position 3 of four, shows a button whose GuideButtonListener clears the first-run flag and opens
 * the main screen.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.fensavo.octopus.R;

/**
 * [Description] 使用指南Adapter
 */
public class GuideAdapter extends BaseAdapter {

    /**
     * 使用指南图片
     */
    private Integer[] guideImages =
            new Integer[] { R.drawable.loading_01_1_02, R.drawable.loading_01_2_02,
                    R.drawable.loading_01_3_02, R.drawable.loading_01_4_02 };

    /**
     * 界面导航动画图片
     */
    private Integer[] loadingImages =
            new Integer[] { R.drawable.loading_03_1_05, R.drawable.loading_03_2_05,
                    R.drawable.loading_03_3_05, R.drawable.loading_03_4_05 };

    // 上下文对象
    Context context;
    // view实现对象
    private LayoutInflater inflater;

    /**
     * @param context 上下文对象
     */
    public GuideAdapter(Context context) {
        // The inflater is built once here and reused for every page.
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return guideImages.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id as an Integer, not a view or an image.
        return guideImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuideHolder guideHolder;
        // A new page inflates the layout and caches its three views in the tag; a recycled page
        // reads them back.
        if (convertView == null) {
            // 实例化布局文件
            convertView = inflater.inflate(R.layout.ui_user_guide_item, null);
            // 初始化控件缓存
            guideHolder = new GuideHolder();
            // 使用指南图片
            guideHolder.pageImage = (ImageView) convertView.findViewById(R.id.user_guide_item);
            // 立即体验按钮
            guideHolder.button = (Button) convertView.findViewById(R.id.btn_go_into);
            // 界面导航动画
            guideHolder.roundImage = (ImageView) convertView.findViewById(R.id.iv_change_round);
            convertView.setTag(guideHolder);
        } else {
            guideHolder = (GuideHolder) convertView.getTag();
        }

        // 获取屏幕像素信息
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size is read on every bind. The image's layout params are then set to that width
        // and height in pixels, so the page fills the display whatever the layout file says.
        wm.getDefaultDisplay().getMetrics(dm);
        // 获取ImageView的布局参数对象
        ViewGroup.LayoutParams params = guideHolder.pageImage.getLayoutParams();
        // 控件的宽强制设成屏幕宽度
        params.width = dm.widthPixels;
        // 控件的高强制设成屏幕高度
        params.height = dm.heightPixels;
        // 重新设置控件的布局参数
        guideHolder.pageImage.setLayoutParams(params);
        guideHolder.pageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 显示图片
        guideHolder.pageImage.setBackgroundResource(guideImages[position]);
        guideHolder.roundImage.setBackgroundResource(loadingImages[position]);
        // Only position 3 makes the button visible and attaches its listener; the other positions
        // do not touch the button.
        if (position == 3) {
            guideHolder.button.setVisibility(View.VISIBLE);
            // 立即体验按钮监听
            guideHolder.button.setOnClickListener(new GuideButtonListener(this));
        }
        return convertView;
    }

    /**
     * [Description] 使用指南界面组件缓存类
     *
     */
    private class GuideHolder {
        // 使用指南图片
        ImageView pageImage;
        // 立即体验按钮
        Button button;
        // 界面导航动画
        ImageView roundImage;
    }
}
