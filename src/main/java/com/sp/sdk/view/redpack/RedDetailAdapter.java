/*
 * Shows reward-history rows in a list, turning each RepackDetailedBean.DetailBean into one
 * inflated row whose four text views get its description, timestamp, amount and status.
 * RedPacketDetailedDialog builds it from a detail response and puts it on its ListView. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag.
 */
package com.sp.sdk.view.redpack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sp.sdk.entity.RepackDetailedBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class RedDetailAdapter extends ArrayAdapter<RepackDetailedBean.DetailBean> {
    private RepackDetailedBean.DetailBean item;
    private MainModel mMainModel;
    private List<RepackDetailedBean.DetailBean> mList;

    /**
     * res is handed to ArrayAdapter, but getView inflates its own row layout, so res does not pick
     * the row look. mList is kept so that getCount can answer for a null list.
     */
    public RedDetailAdapter(Context mContext, int res, List<RepackDetailedBean.DetailBean> mList) {
        super(mContext, res, mList);
        this.mList = mList;
        this.mMainModel = new MainModel();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks getView for no position at all.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View mView;
        item = getItem(position);
        // Views are looked up by name only when a row is first inflated. A recycled convertView
        // brings its ViewHolder in the tag, so the four setText calls below must overwrite every
        // field, or the row would show the previous item's values.
        if (convertView == null) {
            mView = LayoutInflater.from(getContext()).inflate(XResourceUtil.getLayoutId(getContext(), "sp_item_red_packet_detailed"), null, false);
            viewHolder = new ViewHolder();
            viewHolder.tvProject_name = mView.findViewById(XResourceUtil.getId(getContext(), "tv_project_name"));
            viewHolder.tvReceive_time = mView.findViewById(XResourceUtil.getId(getContext(), "tv_receive_time"));
            viewHolder.tvRed_packet_money = mView.findViewById(XResourceUtil.getId(getContext(), "tv_red_packet_money"));
            viewHolder.tvSp_item_state = mView.findViewById(XResourceUtil.getId(getContext(), "tv_sp_item_state"));
            mView.setTag(viewHolder);
        } else {
            mView = convertView;
            viewHolder = (ViewHolder) mView.getTag();
        }
        viewHolder.tvProject_name.setText(item.getDescription());
        viewHolder.tvReceive_time.setText(item.getTimestamp());
        viewHolder.tvRed_packet_money.setText(item.getAmount());
        viewHolder.tvSp_item_state.setText(item.getStatus());
        return mView;
    }

    class ViewHolder {
        public TextView tvProject_name;
        public TextView tvReceive_time;
        public TextView tvRed_packet_money;
        public TextView tvSp_item_state;
        public Button btnRedPacketState;

    }
}
