/*
 * Backs the download list. Each row shows one DownRequest's name, a size or progress text, a
 * progress bar, an icon fetched by URL, and a status button whose icon and label follow the
 * request's downStatus. getView rebinds a recycled row through DownloadHolder and attaches new
 * listener objects for the status button, the expand header, and the uninstall, update and delete
 * buttons, each holding this adapter and the row's request or position. The package-visible
 * context and selectedPosition fields are the state those listeners read and write, and
 * notifyDataSetChanged makes a change visible by running getView again. updateStatusButton is
 * shared with DownloadActionListener, so both paths draw the button the same way.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.util.PackageUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * [Description] 下载管理适配器
 *
 */
public class DownloadAdapter extends BaseAdapter {
    // 上下文对象
    Context context;
    // 下载列表
    private List<DownRequest> downloads;
    // 数字格式化对象
    private DecimalFormat numberFormat = new DecimalFormat("##0.00");
    // 当前展开项
    int selectedPosition = -1;

    /**
     * @param context 上下文对象
     * @param downloads 下载列表
     */
    public DownloadAdapter(Context context, List<DownRequest> downloads) {
        // The list is kept by reference, so changes made to it show after notifyDataSetChanged.
        // context is package-visible because the listeners use it for toasts, resources, dialogs
        // and activity casts. selectedPosition starts at -1, meaning no row is expanded.
        this.context = context;
        this.downloads = downloads;
    }

    /**
     * [Description] 更新DownLoad按钮状态.
     */
    final void updateStatusButton(DownRequest request, TextView btn) {
        // Each handled status sets an icon drawn above the label plus a string. A status with no
        // case leaves the button as it was last drawn, which for a recycled row may be another
        // request's look.
        switch (request.downStatus) {
            case Constants.DOWN_CLICK:
            case Constants.DOWN_PAUSE:
                // Not downloaded and paused share one look, labelled with the continue text.
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null, 
                        context.getResources().getDrawable(R.drawable.icon_35_1_03), 
                        null,
                        null);
                btn.setText(context.getString(R.string.continueText));
                break;
            case Constants.DOWN_DOWNING: // 正在下载，提供暂停功能
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null, 
                        context.getResources().getDrawable(R.drawable.icon_35_1_04),
                        null,
                        null);
                btn.setText(context.getString(R.string.pauseText));
                break;
            case Constants.DOWN_WAIT: // 等待下载，不能操作该按钮
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        context.getResources().getDrawable(R.drawable.btn_icon_wait),
                        null,
                        null);
                btn.setText(context.getString(R.string.waitText));
                break;
            case Constants.DOWN_ERROR: // 出错状态，可以点击重新下载
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        context.getResources().getDrawable(R.drawable.icon_35_2_08), null,
                        null);
                btn.setText(context.getString(R.string.tryagainText));
                break;
            case Constants.DOWN_COMPLETE: // 已安装或已经完成下载，提供安装或打开功能
                // 已安装
                if (PackageUtils.isInstalled(context, request.PACKAGE_NAME)) {
                    // For status 4, open is shown only when the package is installed and the
                    // downloaded file's version is no newer than the installed one.
                    String apkPath = DownManager.getInstance().getDownPath(request.APPID);
                    String versionStr = PackageUtils.getVersionByPath(context, apkPath);
                    String appVerStr =
                            PackageUtils.getVersion(context, request.PACKAGE_NAME);
                    if (PackageUtils.compareVersion(versionStr, appVerStr) <= 0) {
                        // 打开按钮
                        btn.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                context.getResources().getDrawable(R.drawable.icon_35_1_05),
                                null,
                                null);
                        btn.setText(context.getString(R.string.openText));
                        break;
                    }
                }
                // 安装
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        context.getResources().getDrawable(R.drawable.icon_35_1_09),
                        null,
                        null);
                btn.setText(context.getString(R.string.installText));
                break;
        }
    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 获得当前数据
        final DownRequest downRequest = downloads.get(position);
        // 控件对象
        DownloadHolder holder = null;

        // 第一次显示，加载布局控件
        if (convertView == null) {
            // 实例化view对象
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.ui_download_adapter, null);

            // Views are looked up once per inflated row and kept in the holder stored as the
            // view's tag, so a recycled convertView skips the findViewById calls.
            holder = new DownloadHolder();

            // 图标
            holder.icon = (ImageView) convertView.findViewById(R.id.down_icon);
            // 向下箭头
            holder.arrow = (ImageView) convertView.findViewById(R.id.pkg_item_arrow);
            // 应用名称
            holder.name = (TextView) convertView.findViewById(R.id.down_name);
            // 文件大小
            holder.size = (TextView) convertView.findViewById(R.id.down_size);
            // 进度条
            holder.progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
            // 操作按钮
            holder.status = (TextView) convertView.findViewById(R.id.btn_down_status);
            // 弹出布局
            holder.popupLayout = (LinearLayout) convertView.findViewById(R.id.layout_popup_bottom);
            // 应用更新
            holder.updateButton = (TextView) convertView.findViewById(R.id.btn_update_apk);
            // 应用卸载
            holder.uninstallButton = (TextView) convertView.findViewById(R.id.btn_uninstall_apk);
            // 应用删除
            holder.deleteButton = (TextView) convertView.findViewById(R.id.btn_delete_apk);
            // 顶部布局，用于点击弹出详细信息布局
            holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.pkg_item_layout_top);

            // 保存控件对象到tag中
            convertView.setTag(holder);
        } else { // 不是第一次显示
            // A recycled row still shows the previous request's values, so every view below is set
            // again.
            holder = (DownloadHolder) convertView.getTag();
        }

        // 应用名称
        holder.name.setText(downRequest.NAME);
        // 安装、打开、更新、等待
        updateStatusButton(downRequest, holder.status);
        // 文件大小,把单位由B转换为M
        if (downRequest.progress == 100) {
            // Bytes become megabytes by float division by 1048576 (1024 × 1024). For example, an
            // APK_SIZE of 5242880 gives 5.0, which the ##0.00 format shows as 5.00M.
            float totalSize = downRequest.APK_SIZE /1048576F;
            holder.size.setText(new StringBuilder().append(
                    numberFormat.format(totalSize)).append("M").toString());
            // At 100 percent only the total size is shown and the bar is hidden. The bar still
            // receives the progress value below.
            holder.progress.setVisibility(View.INVISIBLE);
        } else {
            holder.progress.setVisibility(View.VISIBLE);
            float downSize = downRequest.downSize / 1048576F;
            float totalSize = downRequest.APK_SIZE / 1048576F;
            // Shows downloaded over total. For example, downSize 1572864 with APK_SIZE 5242880
            // reads 1.50M/5.00M.
            holder.size.setText(new StringBuilder().append(
                    numberFormat.format(downSize)).append("M/").append(
                    numberFormat.format(totalSize)).append("M").toString());
        }
        // 进度条
        holder.progress.setProgress(downRequest.progress);

        // 图标
        String iconUrl = "http://download.example:8083/upload" + downRequest.SMALL_ICON;
        // 从内存中取出图片
        Bitmap bt = ImageCache.getImage(iconUrl);
        // A cache hit is shown at once. On a miss the icon is cleared so a recycled row does not
        // keep another app's image. When a non-null bitmap arrives, the loader callback calls
        // notifyDataSetChanged, and this cache lookup runs again.
        if (bt != null) {
            holder.icon.setImageBitmap(bt);
        } else {
            holder.icon.setImageResource(0);
            // 开启线程生成图片，并且缓存到内存中
            ImageLoader.getInstance().loadBitmap(iconUrl, new DownloadImageRefreshListener(this));
        }

        // 控制按钮(安装、下载)
        holder.status.setOnClickListener(new DownloadActionListener(this, downRequest, holder));

        // Only the row whose position equals selectedPosition shows its popup and up arrow.
        // DownloadExpandListener toggles that field.
        if (position == selectedPosition) {
            holder.arrow.setImageResource(R.drawable.arrow_up);
            holder.popupLayout.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setImageResource(R.drawable.arrow_downlad);
            holder.popupLayout.setVisibility(View.GONE);
        }

        holder.topLayout.setOnClickListener(new DownloadExpandListener(this, position));

        // 卸载
        if (PackageUtils.isInstalled(context, downRequest.PACKAGE_NAME)) {
            holder.uninstallButton.setVisibility(View.VISIBLE);
        } else {
            holder.uninstallButton.setVisibility(View.INVISIBLE);
        }
        holder.uninstallButton.setOnClickListener(new UninstallListener(this, downRequest));

        // 更新
        if (DownloadCache.isUpdateApp(context, downRequest)) {
            holder.updateButton.setVisibility(View.VISIBLE);
        } else {
            holder.updateButton.setVisibility(View.INVISIBLE);
        }
        holder.updateButton.setOnClickListener(new UpdateListener(this, downRequest));

        // 删除
        holder.deleteButton.setOnClickListener(new DeleteRequestClickListener(this, downRequest));

        return convertView;
    }

    /**
     * [Description] 界面组件缓存类
     *
     */
    class DownloadHolder {
        // 图标
        ImageView icon;
        // 箭头
        ImageView arrow;
        // 应用名称
        TextView name;
        // 文件大小
        TextView size;
        // 操作按钮
        TextView status;
        // 进度条
        ProgressBar progress;
        // 顶部布局
        RelativeLayout topLayout;
        // 弹出布局控件集合
        LinearLayout popupLayout;
        // 更新
        TextView updateButton;
        // 卸载
        TextView uninstallButton;
        // 删除
        TextView deleteButton;
    }
}
