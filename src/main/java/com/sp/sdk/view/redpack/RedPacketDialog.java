/*
 * Runs the main reward panel. On view lookup it loads the reward configuration with
 * MainModel.rewardConfig and fills in the prize pool, the player's reward total, a countdown to
 * the end time and two row lists: level rewards in RedPackAdapter and recharge rewards in
 * RedPayAdapter. Both adapters share one ListView, the two tab buttons swap which adapter it
 * shows, and a claim in either adapter calls initData again with a type that brings that list
 * back. The rule and redeem texts saved from the response are shown later in RedPacketMsgDialog,
 * and the countdown timer is owned here and closed on dismiss or when replaced.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.RewardCallback;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.CountDownUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.base.BaseHeadDialog;

import java.util.List;

public class RedPacketDialog extends BaseHeadDialog {
    private final Activity mContext;
    private CountDownUtils countDownUtils;
    private long end_time;
    private ImageView mSpRedPackClose;
    private TextView mTvUsername;
    private TextView mTvActivityRule;
    //奖金池
    private LinearLayout mSpLlPrizePool;
    private TextView mSpTvPrizePool;
    private TextView mSpTvCountDown;
    //我的红包
    private LinearLayout mSpLlMyRedPack;
    private TextView mSpTvRedPackNum;
    private TextView mBtnRedpackDetail;
    private TextView mTvRedeemNow;
    //公众号
    private LinearLayout mSpLlWechat;
    private TextView mSpTvWechatId;
    private TextView mSpBtnCopy;
    private TextView mBtnLevelRedpack;
    private TextView mBtnRechargeRedpack;
    private ListView lvSpRedPack;
    private RedPackAdapter mLevelAdapter;
    private MainModel mMainModel;
    private RedPayAdapter mPayAdapter;
    private List<RepackBean.PayConfigBean> mList;
    private String description;
    private String cash_description;
    private String total_reward;
    private String my_reward;
    private String pay_sum;

    /**
     * The Activity is kept because the adapters, the message and detail dialogs and the MainModel
     * calls started from here are all given it.
     */
    public RedPacketDialog(Activity context) {
        super(context, true);
        this.mContext = context;
        this.mMainModel = new MainModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected void loadLayout() {
        setContentView("sp_float_red_pack_usercenter");
        // Back closes the panel through dismiss, so the timer is still closed, but the red point
        // call made by the close icon is skipped.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {
        mSpRedPackClose = findViewById(XResourceUtil.getId(mContext, "sp_red_pack_close"));
        mTvUsername = findViewById(XResourceUtil.getId(mContext, "tv_username"));
        mTvActivityRule = findViewById(XResourceUtil.getId(mContext, "tv_activity_rule"));
        //奖金池
        mSpLlPrizePool = findViewById(XResourceUtil.getId(mContext, "sp_ll_prize_pool"));
        mSpTvPrizePool = findViewById(XResourceUtil.getId(mContext, "sp_tv_prize_pool"));
        mSpTvCountDown = findViewById(XResourceUtil.getId(mContext, "sp_tv_count_down"));
        //我的红包
        mSpLlMyRedPack = findViewById(XResourceUtil.getId(mContext, "sp_ll_my_red_pack"));
        mSpTvRedPackNum = findViewById(XResourceUtil.getId(mContext, "sp_tv_red_pack_num"));
        mBtnRedpackDetail = findViewById(XResourceUtil.getId(mContext, "btn_redpack_detail"));
        mTvRedeemNow = findViewById(XResourceUtil.getId(mContext, "tv_redeem_now"));

        //公众号
        mSpLlWechat = findViewById(XResourceUtil.getId(mContext, "sp_ll_wechat"));
        mSpTvWechatId = findViewById(XResourceUtil.getId(mContext, "sp_tv_wechat_id"));

        mBtnLevelRedpack = findViewById(XResourceUtil.getId(mContext, "btn_level_redpack"));
        mBtnRechargeRedpack = findViewById(XResourceUtil.getId(mContext, "btn_recharge_redpack"));
        mSpBtnCopy = findViewById(XResourceUtil.getId(mContext, "sp_btn_copy"));
        lvSpRedPack = findViewById(XResourceUtil.getId(mContext, "lv_sp_redpack"));
        // The username is filled in from MasterAPI at once. Everything else waits for initData(0),
        // which needs every view above to be assigned first.
        mTvUsername.setText(MasterAPI.getInstance().getUserName());
        initData(0);
    }

    /**
     * type says which list to show after the reload: 0 is the first load, 1 follows a level claim
     * and 2 follows a recharge claim.
     */
    private void initData(final int type) {
        mMainModel.rewardConfig(mContext, MasterAPI.getInstance().getGameData(),new RewardCallback() {
            @Override
            public void onResult(RepackBean response) {
                // Only a response with status 0 and reward_status 1 updates anything. Otherwise
                // every view keeps what it showed before, including values from an earlier
                // successful load.
                if (response.getStatus() == 0 && response.getReward_status() == 1) {
                    mSpTvPrizePool.setText(response.getTotal_reward());
                    mSpTvRedPackNum.setText(response.getMy_reward());
                    description = response.getDescription();
                    cash_description = response.getCash_description();
                    end_time = response.getEnd_time();
                    // An end_time of 0 hides the countdown text instead of starting a timer, and
                    // any other value starts a fresh CountDownUtils on that text view.
                    if (end_time == 0) {
                        mSpTvCountDown.setVisibility(View.GONE);
                    } else {
                        startCountDown();
                    }

                    mList = response.getPay_config();

                    // hasLevelRows and hasPayRows reflect only this response. The adapter fields
                    // can still hold adapters from an earlier load.
                    boolean hasLevelRows = false;
                    if (response.getLevel_config().size() > 0) {
                        mBtnLevelRedpack.setVisibility(View.VISIBLE);
                        hasLevelRows = true;
                        // The int is looked up by id name, and RedPackAdapter inflates its own row
                        // layout, so it does not choose the row look. The refresh callback reloads
                        // with type 1 so that the level list comes back after a claim.
                        mLevelAdapter = new RedPackAdapter(mContext, XResourceUtil.getId(mContext, "lv_sp_redpack_detailed"), response.getLevel_config(),
                                new RedPackAdapter.RefreshCallBack() {//刷新
                                    @Override
                                    public void onRefresh() {
                                        initData(1);
                                    }
                                });
                    } else {
                        mBtnLevelRedpack.setVisibility(View.GONE);
                    }
                    boolean hasPayRows = false;
                    if (response.getPay_config().size() > 0) {
                        mBtnRechargeRedpack.setVisibility(View.VISIBLE);
                        hasPayRows = true;
                        // Recharge rows follow the same pattern and reload with type 2 after a
                        // claim.
                        mPayAdapter = new RedPayAdapter(mContext, XResourceUtil.getId(mContext, "sp_item_level_red_packet"), response.getPay_config(), new RedPayAdapter.RefreshCallBack() {
                            @Override
                            public void onRefresh() {
                                initData(2);
                            }
                        });
                    } else {
                        mBtnRechargeRedpack.setVisibility(View.GONE);
                    }
                    // With 0 level rows and 3 pay rows, a first load shows the pay list; with rows
                    // of both kinds, the level list wins. A type 1 reload whose response has no
                    // level rows sets no adapter, so the ListView keeps the one it has.
                    if (type == 0) {
                        if (hasLevelRows) {
                            lvSpRedPack.setAdapter(mLevelAdapter);
                        }
                        if (!hasLevelRows && hasPayRows) {
                            lvSpRedPack.setAdapter(mPayAdapter);
                        }
                    } else if (type == 1 && hasLevelRows) {
                        lvSpRedPack.setAdapter(mLevelAdapter);
                    } else if (type == 2 && hasPayRows) {
                        lvSpRedPack.setAdapter(mPayAdapter);
                    }
                }
            }
        });

    }

    private void startCountDown() {// 开启倒计时
        // Each claim reloads and may reach this again, so the earlier timer is closed first;
        // otherwise two timers would write to the same countdown view.
        if (countDownUtils != null) {
            countDownUtils.close();
        }
        countDownUtils = new CountDownUtils(mSpTvCountDown, end_time);
        // The completion callback takes no action, so nothing in the panel changes when the
        // countdown ends.
        countDownUtils.startCountDown(new CountDownUtils.CountDownCallBack() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void setListener() {
        mTvActivityRule.setOnClickListener(new View.OnClickListener() {//活动规则
            @Override
            public void onClick(View v) {
                //描述
                RedPacketMsgDialog redPacketMsgDialog = new RedPacketMsgDialog(mContext, "活动规则", description);
                redPacketMsgDialog.show();
            }
        });
        mSpRedPackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FloatManager is asked to show its red point before dismiss, which also closes
                // the timer.
                FloatManager.getInstance(mContext).showRedPoint();
                dismiss();
            }
        });
        mSpBtnCopy.setOnClickListener(new View.OnClickListener() {//复制
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is whatever the id view shows at click time; no code in this
                // class sets it, so it comes from the layout. "WxcodeName" is only the clip's
                // label.
                ClipData myClip = ClipData.newPlainText("WxcodeName", mSpTvWechatId.getText().toString());
                cm.setPrimaryClip(myClip);
                ToastUtils.clientToastShort(getContext(), "公众号已复制在剪切板中了哦！");
            }
        });

        mBtnRedpackDetail.setOnClickListener(new View.OnClickListener() {//红包明细
            @Override
            public void onClick(View v) {
                RedPacketDetailedDialog redPacketDetailedDialog = new RedPacketDetailedDialog(mContext);
                redPacketDetailedDialog.show();
            }
        });

        mTvRedeemNow.setOnClickListener(new View.OnClickListener() {//立即兑换
            @Override
            public void onClick(View v) {
                //兑换
                RedPacketMsgDialog redPacketMsgDialog = new RedPacketMsgDialog(mContext, "兑换方法", cash_description);
                redPacketMsgDialog.show();

            }
        });

        mBtnLevelRedpack.setOnClickListener(new View.OnClickListener() {//等级红包
            @Override
            public void onClick(View v) {
                // Clears the other tab's background and marks this one, then shows the level
                // adapter if a load has built one. Before any such load, only the highlight
                // changes.
                mBtnRechargeRedpack.setBackground(null);
                mBtnLevelRedpack.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "sp_btn_baseline_seletor")));
                if (mLevelAdapter != null) {
                    lvSpRedPack.setAdapter(mLevelAdapter);
                }
            }
        });
        mBtnRechargeRedpack.setOnClickListener(new View.OnClickListener() {//充值红包
            @Override
            public void onClick(View v) {
                // Mirrors the level tab, marking the recharge tab and showing the pay adapter once
                // a load has built it.
                mBtnLevelRedpack.setBackground(null);
                mBtnRechargeRedpack.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "sp_btn_baseline_seletor")));

                if (mPayAdapter != null) {
                    lvSpRedPack.setAdapter(mPayAdapter);
                }

            }
        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void dismiss() {
        // The timer is closed after the base dismiss so that no tick keeps updating the countdown
        // of a closed panel; a cancel by the back key ends here too.
        super.dismiss();
        if (countDownUtils != null) {
            countDownUtils.close();
        }

    }
}
