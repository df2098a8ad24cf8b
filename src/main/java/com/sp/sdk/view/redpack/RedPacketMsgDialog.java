/*
 * Shows a title and a message in a full-screen dialog with a close icon, which RedPacketDialog
 * uses for the activity rules and the redeem instructions. Both strings are fixed at construction
 * and written to the views once during view lookup, so later changes to the caller's fields do not
 * reach an open dialog.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

public class RedPacketMsgDialog extends BaseDialog {
    private final Activity mContext;
    private String title;
    private String msg;
    private MainModel mMainModel;
    private ImageView mSpRedPackClose;
    private TextView mTitle;
    private TextView mTxtMsg;
    private RedDetailAdapter mDetailAdapter;


    /**
     * title and msg may be null, and TextView.setText shows null as empty text.
     */
    public RedPacketMsgDialog(Activity context, String title, String msg) {
        super(context, true);
        this.mContext = context;
        this.title = title;
        this.msg = msg;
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
        setContentView("sp_float_red_pack");
        setCancelable(true);
        // The back key closes it, but touches outside do not.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {
        mSpRedPackClose = findViewById(XResourceUtil.getId(mContext, "sp_red_pack_close"));
        mTitle = findViewById(XResourceUtil.getId(mContext, "tv_title"));
        mTxtMsg = findViewById(XResourceUtil.getId(mContext, "txt_msg"));
        // The texts are set here, once the views exist, because the constructor runs before any
        // view has been inflated.
        mTitle.setText(title);
        mTxtMsg.setText(msg);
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
