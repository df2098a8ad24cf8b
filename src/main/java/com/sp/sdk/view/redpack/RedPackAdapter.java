/*
 * Shows the level reward list, turning each LevelConfigBean into a row with its amount, a tip
 * sentence and a status button. For a row that can be claimed, the button sends a claim through
 * MainModel.rewardReceive. When that call reports back, it clears the saved new-reward flag and
 * calls the RefreshCallBack, which RedPacketDialog answers by reloading its data. Rows are
 * recycled through a ViewHolder kept in the row's tag, so each bind first resets the button before
 * applying the current status.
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

public class RedPackAdapter extends ArrayAdapter<RepackBean.LevelConfigBean> {
    private final List<RepackBean.LevelConfigBean> mList;
    private Activity activity;
    private MainModel mMainModel;
    private RefreshCallBack refreshCallBack;

    /**
     * mContext is cast to Activity because rewardReceive is given one, so a non-Activity context
     * fails here with ClassCastException. refreshCallBack may be null, and the claim callback
     * checks for that.
     */
    public RedPackAdapter(Context mContext, int res, List<RepackBean.LevelConfigBean> mList, RefreshCallBack refreshCallBack) {
        super(mContext, res, mList);
        this.mList = mList;
        this.activity = (Activity) mContext;
        this.mMainModel = new MainModel();
        this.refreshCallBack = refreshCallBack;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View mView;
        final RepackBean.LevelConfigBean item = getItem(position);
        if (convertView == null) {
            mView = LayoutInflater.from(getContext()).inflate(XResourceUtil.getLayoutId(getContext(), "sp_item_level_red_packet"), null, false);
            viewHolder = new ViewHolder();
            viewHolder.tvRedPacketMoney = mView.findViewById(XResourceUtil.getId(getContext(), "tv_red_packet_money"));
            viewHolder.tvRedPacketLevelTips = mView.findViewById(XResourceUtil.getId(getContext(), "tv_red_packet_level_tips"));
            viewHolder.btnRedPacketState = mView.findViewById(XResourceUtil.getId(getContext(), "btn_red_packet_state"));
            // The colours are read right after inflation, before any bind changes them. They are
            // therefore the layout's own colours, and they can restore a recycled row that last
            // showed the grey claimed state.
            viewHolder.stateTextColors = viewHolder.btnRedPacketState.getTextColors();
            mView.setTag(viewHolder);
        } else {
            mView = convertView;
            viewHolder = (ViewHolder) mView.getTag();
        }
        viewHolder.tvRedPacketMoney.setText(item.getAmount());
        // Level "0" together with day "0" marks the sign-up reward, so an amount of "5" gives the
        // sign-up tip with 5 in it. Any other pair gives the reach-level tip built from level and
        // amount. equals is called on the bean values, so getLevel and getDay must not return
        // null.
        if (item.getLevel().equals("0") && item.getDay().equals("0")) {
            viewHolder.tvRedPacketLevelTips.setText("注册送" + item.getAmount() + "元");
        } else {
            viewHolder.tvRedPacketLevelTips.setText("活动时间内等级达到" + item.getLevel() + "级，奖励" + item.getAmount() + "元");
        }
        // A reused row still has the look and claim listener of the status it showed before: start
        // again from the layout's.
        viewHolder.btnRedPacketState.setOnClickListener(null);
        viewHolder.btnRedPacketState.setTextColor(viewHolder.stateTextColors);
        viewHolder.btnRedPacketState.setBackground(getContext().getResources().getDrawable(XResourceUtil.getDrawableId(getContext(), "sp_btn_redpack_unuse_shape")));
        // Status 0 keeps the reset look with no listener, and only status 1 gets a click listener.
        // Status 2 switches to grey text. Any other value keeps the reset colours and background.
        if (item.getStatus() == 0) {//待完成
            viewHolder.btnRedPacketState.setText("待完成");
        } else if (item.getStatus() == 1) {//立即领取
            viewHolder.btnRedPacketState.setText("立即领取");
            viewHolder.btnRedPacketState.setBackground(getContext().getResources().getDrawable(XResourceUtil.getDrawableId(getContext(), "sp_btn_redpack_rect_selector")));
            viewHolder.btnRedPacketState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The claim sends type 1, the row's day, level and amount, an empty string and
                    // the game data from MasterAPI. item is captured from this bind, and rebinding
                    // the row replaces the listener, so a click claims the row currently shown.
                    mMainModel.rewardReceive(activity, MasterAPI.getInstance().getGameData(), 1, item.getDay(), item.getLevel(), "", item.getAmount(), new ReceiveCallback() {
                        @Override
                        public void onResult(String response) {
                            // onResult does not look at response, so the saved flag is cleared and
                            // the list refreshed whatever the server answered.
                            XPreferenceUtil.savePreference(getContext(), "is_new_red_packe", false);
                            if (refreshCallBack != null) {
                                refreshCallBack.onRefresh();//回调刷新
                            }
                        }
                    });
                }
            });
        } else if (item.getStatus() == 2) {//已领取
            viewHolder.btnRedPacketState.setText("已领取");
            viewHolder.btnRedPacketState.setTextColor(getContext().getResources().getColor(XResourceUtil.getColorId(getContext(), "sp_light_gray")));
            viewHolder.btnRedPacketState.setBackground(getContext().getResources().getDrawable(XResourceUtil.getDrawableId(getContext(), "sp_btn_redpack_unuse_shape")));
        }
        return mView;
    }

    class ViewHolder {
        public TextView tvRedPacketMoney;
        public TextView tvRedPacketLevelTips;
        public Button btnRedPacketState;
        public ColorStateList stateTextColors;
    }

    /**
     * Called after a claim returns so that the owner can reload and rebuild the rows;
     * RedPacketDialog answers with initData(1).
     */
    public interface RefreshCallBack {
        void onRefresh();
    }
}
