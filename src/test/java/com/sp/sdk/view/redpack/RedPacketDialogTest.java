/*
 * Tests `RedPacketDialog` against the server's reward paths. `setUp` signs in and sets fixed game
 * data, so the rows the server marks as reachable are known in advance. Tests read the dialog's
 * text views, build rows straight from its `ListView` adapter, and click a row's state button to
 * claim it, then wait for that row's text to change. Changing server fields before `open()` shows
 * how the dialog behaves for an ended activity or an empty tab.
 */
package com.sp.sdk.view.redpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.sdk.R;
import com.sp.sdk.SdkTest;
import com.sp.sdk.Wait;
import com.sp.sdk.core.MasterAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RedPacketDialogTest extends SdkTest {

    @Before
    public void setUp() throws Exception {
        // A session is needed: the reward paths answer "please log in" to an unknown `session_id`.
        signIn("player7");
        // With the default level rewards at levels 0, 10 and 30, level 15 reaches rows 0 and 1 but
        // not row 2. Recharge 6 reaches the 6 recharge row, not the 30 one.
        MasterAPI.getInstance().setGameData(new JSONObject().put("role_level", 15).put("recharge_amount", 6));
    }

    private RedPacketDialog open() throws Exception {
        RedPacketDialog dialog = new RedPacketDialog(activity);
        dialog.show();
        // The condition holds at once, so this only lets `Wait` run what it runs before returning.
        // The checks after `open()` expect the config answer to be shown by then.
        Wait.until(() -> true);
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static ListAdapter list(Dialog dialog, int id) {
        return ((ListView) dialog.findViewById(id)).getAdapter();
    }

    private static Button row(Dialog dialog, int position) {
        // No `convertView` is passed, so each call builds a fresh row from the adapter's current
        // data.
        return (Button) list(dialog, R.id.lv_sp_redpack).getView(position, null, null).findViewById(R.id.btn_red_packet_state);
    }

    @Test
    public void opensWithThePlayersTotalsAndAClaimTurnsTheRowClaimed() throws Exception {
        RedPacketDialog dialog = open();
        assertEquals("player7", text(dialog, R.id.tv_username));
        // Nothing claimed yet; the server formats `my_reward` with two decimals.
        assertEquals("0.00", text(dialog, R.id.sp_tv_red_pack_num));
        assertTrue(text(dialog, R.id.sp_tv_count_down).startsWith("剩余"));
        // Three level rows. Row 2 (level 30) is not reached at level 15, so it shows the not-done
        // label.
        assertEquals(3, list(dialog, R.id.lv_sp_redpack).getCount());
        assertEquals("待完成", row(dialog, 2).getText().toString());
        // Claims row 1, level 10 worth 5: my total becomes 5.00 and the pool 10000 - 5 = 9995.00.
        row(dialog, 1).performClick();
        Wait.until(() -> "已领取".equals(row(dialog, 1).getText().toString()));
        assertEquals("5.00", text(dialog, R.id.sp_tv_red_pack_num));
        assertEquals("9995.00", text(dialog, R.id.sp_tv_prize_pool));
        // The recharge tab has two rows; row 0 (money 6) is reached by recharge 6 and not yet
        // claimed.
        dialog.findViewById(R.id.btn_recharge_redpack).performClick();
        assertEquals("立即领取", row(dialog, 0).getText().toString());
        assertEquals(2, list(dialog, R.id.lv_sp_redpack).getCount());
        dialog.findViewById(R.id.tv_redeem_now).performClick();
        // The redeem link opens a message dialog that shows the server's `cash_description`.
        assertEquals("红包满10元可在公众号中兑换。", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        dialog.findViewById(R.id.sp_btn_copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(text(dialog, R.id.sp_tv_wechat_id), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Closing hides the dialog, and the last top-level child of the activity's window is
        // expected to be `GONE`.
        dialog.findViewById(R.id.sp_red_pack_close).performClick();
        assertFalse(dialog.isShowing());
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        assertEquals(View.GONE, window.getChildAt(window.getChildCount() - 1).getVisibility());
    }

    /**
     * A row built over another row's old view must match one built fresh: same presence of a click
     * listener, text colour and background type. Otherwise state from the old row would carry
     * over.
     */
    private static void assertReusedLikeNew(ListAdapter rows, int before, int position) {
        Button fresh = (Button) rows.getView(position, null, null).findViewById(R.id.btn_red_packet_state);
        // The view built for `before` is passed as `convertView` when building `position`.
        View reused = rows.getView(position, rows.getView(before, null, null), null);
        Button button = (Button) reused.findViewById(R.id.btn_red_packet_state);
        assertEquals(fresh.hasOnClickListeners(), button.hasOnClickListeners());
        assertEquals(fresh.getCurrentTextColor(), button.getCurrentTextColor());
        assertEquals(fresh.getBackground().getClass(), button.getBackground().getClass());
    }

    @Test
    public void aReusedRowShowsAndClaimsOnlyItsOwnStatus() throws Exception {
        RedPacketDialog dialog = open();
        row(dialog, 0).performClick();
        Wait.until(() -> "已领取".equals(row(dialog, 0).getText().toString()));
        // After row 0 is claimed, the states are 2, 1, 0. So row 0's view is reused for claimable
        // row 1, and row 1's view for unreached row 2.
        assertReusedLikeNew(list(dialog, R.id.lv_sp_redpack), 0, 1);
        assertReusedLikeNew(list(dialog, R.id.lv_sp_redpack), 1, 2);
        dialog.findViewById(R.id.btn_recharge_redpack).performClick();
        // On the recharge tab, the claimable 6 row's view is reused for the unreached 30 row.
        assertReusedLikeNew(list(dialog, R.id.lv_sp_redpack), 0, 1);
    }

    @Test
    public void detailListsWhatWasClaimed() throws Exception {
        RedPacketDialog dialog = open();
        row(dialog, 0).performClick();
        Wait.until(() -> "已领取".equals(row(dialog, 0).getText().toString()));
        dialog.findViewById(R.id.btn_redpack_detail).performClick();
        Wait.until(() -> true);
        // The detail opens as the newest dialog, with one list entry per claim.
        ListAdapter detail = list(ShadowDialog.getLatestDialog(), R.id.lv_sp_redpack_detailed);
        assertEquals(1, detail.getCount());
        View item = detail.getView(0, null, null);
        // The amount is shown as the server stored it, "1" for the level 0 reward, with no
        // decimals added.
        assertEquals("1", ((TextView) item.findViewById(R.id.tv_red_packet_money)).getText().toString());
        assertEquals("已领取", ((TextView) item.findViewById(R.id.tv_sp_item_state)).getText().toString());
    }

    @Test
    public void anEndedActivityLeavesTheViewsAndOnlyRechargeRowsShowThatTab() throws Exception {
        // `reward_status` 0: the test expects the pool text left empty and no adapter set on the
        // list.
        server.rewardStatus = 0;
        RedPacketDialog ended = open();
        assertEquals("", text(ended, R.id.sp_tv_prize_pool));
        assertNull(list(ended, R.id.lv_sp_redpack));
        server.rewardStatus = 1;
        // With no deadline and no level rewards, the level tab button and countdown should hide,
        // and the list should open on the recharge rows.
        server.rewardEndTime = 0;
        server.levelRewards.clear();
        RedPacketDialog recharge = open();
        assertEquals(View.GONE, recharge.findViewById(R.id.btn_level_redpack).getVisibility());
        assertEquals(View.GONE, recharge.findViewById(R.id.sp_tv_count_down).getVisibility());
        assertEquals("立即领取", row(recharge, 0).getText().toString());
    }
}
