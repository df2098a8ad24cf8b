/*
 * Fills a list with recharge red-packet tiers. Each row shows the reward amount, a tip built from
 * the spending threshold and the reward, and a state button whose text, colors and background
 * follow the item's status code. Rows are recycled through a ViewHolder stored as the view's tag.
 * Only status 1 gets a click listener, which asks MainModel to claim the reward; when the claim
 * callback fires, a preference flag is cleared and the owner's RefreshCallBack is told to reload.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.ReceiveCallback;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * <p/>
 * RedPayAdapter
 * <p/>
 * 充值红包列表适配器
 */

public class RedPayAdapter extends ArrayAdapter<RepackBean.PayConfigBean> {

    private List<RepackBean.PayConfigBean> payList;
    private MainModel mMainModel;
    private Activity mActivity;

    private RefreshCallBack refreshCallBack ;

    public RedPayAdapter(Context mContext, int resource, List<RepackBean.PayConfigBean> payList, RefreshCallBack callBack) {
        super(mContext, resource, payList);
        this.payList = payList;
        this. mMainModel = new MainModel();
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException when the adapter is built.
        this.mActivity = (Activity)mContext;
        this.refreshCallBack = callBack ;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows zero rows instead of failing.
        return payList == null ? 0 : payList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        final RepackBean.PayConfigBean item = getItem(position);
        if (convertView == null) {
            // Layout and view ids are resolved through XResourceUtil at runtime; the row is
            // inflated without a parent.
            view = LayoutInflater.from(getContext()).inflate(XResourceUtil.getLayoutId(getContext(),"sp_item_level_red_packet"),null,false);
            viewHolder = new ViewHolder();
            viewHolder.tvRedPacketMoney = view.findViewById(XResourceUtil.getId(getContext(),"tv_red_packet_money"));
            viewHolder.tvRedPacketLevelTips = view.findViewById(XResourceUtil.getId(getContext(),"tv_red_packet_level_tips"));
            viewHolder.btnRedPacketState = view.findViewById(XResourceUtil.getId(getContext(),"btn_red_packet_state"));
            // Records the layout's own text colors once, when the row is first built, so the reset
            // below can undo the gray applied to claimed rows.
            viewHolder.stateTextColors = viewHolder.btnRedPacketState.getTextColors();
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.tvRedPacketMoney.setText(item.getAmount());
        // For example, money 100 and amount 10 give a tip saying that recharging 100 yuan during
        // the event rewards 10 yuan.
        viewHolder.tvRedPacketLevelTips.setText("活动时间内充值达到" + item.getMoney() + "元，奖励"+item.getAmount()+"元");

        // A reused row still has the look and claim listener of the status it showed before: start
        // again from the layout's.
        viewHolder.btnRedPacketState.setOnClickListener(null);
        viewHolder.btnRedPacketState.setTextColor(viewHolder.stateTextColors);
        viewHolder.btnRedPacketState.setBackground(getContext().getResources().getDrawable(XResourceUtil.getDrawableId(getContext(),"sp_btn_redpack_unuse_shape")));
        if (item.getStatus() == 0){
            viewHolder.btnRedPacketState.setText("待完成");
        }else if (item.getStatus() == 1){

            viewHolder.btnRedPacketState.setText("立即领取");

            viewHolder.btnRedPacketState.setBackground(getContext().getResources().getDrawable(XResourceUtil.getDrawableId(getContext(),"sp_btn_redpack_rect_selector")));

            viewHolder.btnRedPacketState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's item, so a click claims that tier's money
                    // and amount; recycling the row replaces the listener, so a stale tier is
                    // never claimed.
                    mMainModel.rewardReceive(mActivity, MasterAPI.getInstance().getGameData(), 2, "", "", item.getMoney(), item.getAmount(), new ReceiveCallback() {
                        @Override
                        public void onResult(String result) {
                            // The result string is not inspected: any callback clears the
                            // "is_new_red_packe" flag and triggers a refresh.
                            XPreferenceUtil.savePreference(getContext(),"is_new_red_packe",false);
                            if (refreshCallBack != null){
                                refreshCallBack.onRefresh();
                            }
                        }
                    });
                }
            });
        }else if (item.getStatus() == 2){
            viewHolder.btnRedPacketState.setText("已领取");
            // Claimed rows keep the reset background, so they differ from pending rows only in
            // their text and gray text color.
            viewHolder.btnRedPacketState.setTextColor(getContext().getResources().getColor(XResourceUtil.getColorId(getContext(),"sp_light_gray")));
            viewHolder.btnRedPacketState.setBackground(getContext().getResources().getDrawable(XResourceUtil.getDrawableId(getContext(),"sp_btn_redpack_unuse_shape")));
        }

        return view;
    }

    /**
     * Caches the row's subviews and original button colors in the view tag, so recycled rows skip
     * the id lookups.
     */
    class ViewHolder {
        public TextView tvRedPacketMoney;
        public TextView tvRedPacketLevelTips;
        public Button btnRedPacketState;
        public ColorStateList stateTextColors;
    }

    /**
     * Implemented by the list's owner to reload the tiers after a claim returns.
     */
    public interface RefreshCallBack{
        void onRefresh();
    }
}
