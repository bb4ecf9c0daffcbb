/*
 * Fills the player list for one rock-paper-scissors result, showing each player's name, choice,
 * outcome and gold change. getView recycles rows through a view holder and maps the string codes
 * in UserInfo to display labels. The same goldAmount string applies to every row.
 */
package com.fensavo.octopus.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.bean.UserInfo;

import java.util.List;

/**
 * 石头剪刀布中赢得金币的列表数据适配器
 */
public class UserListAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfo> users;
    private LayoutInflater inflater;
    /**
     * Shown as-is for a win and prefixed with a minus sign for a loss, so "50" becomes "-50".
     */
    private String goldAmount;

    public UserListAdapter(Context context, List<UserInfo> users, String goldAmount) {
        super();
        this.context = context;
        this.users = users;
        this.goldAmount = goldAmount;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserListViewHolder vh = null;
        if (convertView == null) {
            vh = new UserListViewHolder();
            convertView = inflater.inflate(R.layout.game_wining_gold_item, null);
            vh.tv_rock_gold_users = (TextView) convertView.findViewById(R.id.tv_rock_gold_users);
            vh.tv_chuchao = (TextView) convertView.findViewById(R.id.tv_chuchao);
            vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            vh.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
            convertView.setTag(vh);
        } else {
            vh = (UserListViewHolder) convertView.getTag();
        }
        vh.tv_rock_gold_users.setText(users.get(position).userName);
        // userChoose codes "0" to "4" map to labels for no choice, scissors, rock, paper and a
        // fifth label; any other code leaves whatever text the recycled view already had.
        if ("0".equals(users.get(position).userChoose)) {
            vh.tv_chuchao.setText("未选择");
        } else if ("1".equals(users.get(position).userChoose)) {
            vh.tv_chuchao.setText("剪刀");
        } else if ("2".equals(users.get(position).userChoose)) {
            vh.tv_chuchao.setText("石头");
        } else if ("3".equals(users.get(position).userChoose)) {
            vh.tv_chuchao.setText("布");
        } else if ("4".equals(users.get(position).userChoose)) {
            vh.tv_chuchao.setText("鸭蛋");
        }
        // isWin "1" shows a win with goldAmount, "2" a loss with -goldAmount and "3" a draw with
        // 0; other codes leave both texts from the previous binding.
        if ("1".equals(users.get(position).isWin)) {
            vh.tv_state.setText("赢");
            vh.tv_gold.setText(goldAmount);
        } else if ("2".equals(users.get(position).isWin)) {
            vh.tv_state.setText("负");
            vh.tv_gold.setText("-" + goldAmount);
        } else if ("3".equals(users.get(position).isWin)) {
            vh.tv_state.setText("平");
            vh.tv_gold.setText("0");
        }
        return convertView;
    }

    private static class UserListViewHolder {
        public TextView tv_rock_gold_users;
        public TextView tv_chuchao;
        public TextView tv_state;
        public TextView tv_gold;
    }

}
