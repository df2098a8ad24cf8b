/*
 * Shows the player's reward history in a full-screen dialog. Once its views are found, it requests
 * the detail list through MainModel.rewardDetail, and when the response has status 0 it puts a
 * RedDetailAdapter on the ListView. The close icon dismisses it, and RedPacketDialog opens it from
 * its detail button.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.DetailCallback;
import com.sp.sdk.entity.RepackDetailedBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

public class RedPacketDetailedDialog extends BaseDialog {
    private final Activity mContext;
    private ImageView mSpRedPackClose;
    private RedDetailAdapter mDetailAdapter;
    private ListView lvSpRedPack;

    private MainModel mMainModel;

    public RedPacketDetailedDialog(Activity context) {
        super(context, true);
        this.mContext = context;
        this.mMainModel = new MainModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set on the window after the base onCreate, so the dialog hides
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected void loadLayout() {
        setContentView("sp_float_red_pack_detailed");
        setCancelable(true);
        // The back key can close it but touches outside cannot, so the close icon and back are the
        // only ways out.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {
        mSpRedPackClose = findViewById(XResourceUtil.getId(mContext, "sp_red_pack_close"));
        lvSpRedPack = findViewById(XResourceUtil.getId(mContext, "lv_sp_redpack_detailed"));
        // The request starts only here, after lvSpRedPack is assigned, because the callback writes
        // into that field.
        initData();
    }

    private void initData() {
        mMainModel.rewardDetail(mContext, MasterAPI.getInstance().getGameData(), new DetailCallback() {
            @Override
            public void onResult(RepackDetailedBean response) {
                // Only status 0 fills the list. With an empty detail list no adapter is built, and
                // the list is given whatever adapter the field already holds (null on first load).
                if (response.getStatus() == 0) {
                    if (!response.getDetail().isEmpty()) {
                        // The int passed is looked up by id name, but RedDetailAdapter inflates
                        // its own row layout, so this value does not decide how rows look.
                        mDetailAdapter = new RedDetailAdapter(mContext, XResourceUtil.getId(mContext, "sp_item_level_red_packet"), response.getDetail());
                    }
                    lvSpRedPack.setAdapter(mDetailAdapter);
                }
            }
        });
    }

    @Override
    protected void setListener() {
        mSpRedPackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {

    }
}
