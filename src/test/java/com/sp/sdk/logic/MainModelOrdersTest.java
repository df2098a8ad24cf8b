/*
 * Tests MainModel's payment and reporting calls for a player signed in as buyer1. pay sends an
 * order for "gem60" and returns the first PayOrder added to orders after the call. logged searches
 * Robolectric's log under Constant.TAG, which is how results without a callback are checked.
 * Failure paths are also driven directly through PayRequestListener and PayResultRunnable.
 */
package com.sp.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sp.sdk.SdkTest;
import com.sp.sdk.Wait;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.StatusCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainModelOrdersTest extends SdkTest {
    private final MainModel model = new MainModel();
    private final List<PayOrder> orders = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        signIn("buyer1");
    }

    private PayOrder pay(String money) throws Exception {
        // The index before the call picks out this order even when earlier ones are in the list.
        int count = orders.size();
        model.pay(activity, "gem60", "钻石", money, orders::add);
        Wait.until(() -> orders.size() > count);
        return orders.get(count);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constant.TAG)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anOrderReachesThePayCallbackAndMasterAPI() throws Exception {
        PayOrder order = pay("6");
        assertEquals(StatusCode.PAYING, order.getStatus());
        // The amount sent as "6" comes back as "6.0".
        assertEquals("6.0", order.getMoney());
        assertTrue(order.getOrderid().startsWith("SP"));
        assertSame(order, MasterAPI.getInstance().getPayOrder());
    }

    @Test
    public void failedOrdersGiveFail() throws Exception {
        // An amount of 0 is refused and still reaches the listener, as FAIL.
        PayOrder refused = pay("0");
        assertEquals(StatusCode.FAIL, refused.getStatus());
        assertEquals("订单参数有误", refused.getMsg());
        PayRequestListener listener = new PayRequestListener(activity, "gem60", "钻石", orders::add);
        // An answer with status 0 but no order fields cannot be read into an order and yields the
        // parse-error message.
        new PayResultRunnable(listener, "{\"status\":0,\"amount\":6}").run();
        assertEquals("支付信息数据解析异常", orders.get(1).getMsg());
        // A network failure passes the exception's message on.
        listener.onFailure(new java.io.IOException("offline"));
        assertEquals("offline", orders.get(2).getMsg());
        // MasterAPI keeps the latest order, failed ones included.
        assertSame(orders.get(2), MasterAPI.getInstance().getPayOrder());
    }

    @Test
    public void payLogIsAnswered() throws Exception {
        model.payLog(activity, pay("6").getOrderid(), StatusCode.SUCCESS);
        Wait.until(() -> logged("callBackPayLog"));
        assertTrue(logged("已记录"));
    }

    @Test
    public void unreportedOrdersGoOverTheWebSocketAndAnErrorIsShown() throws Exception {
        // Turns the http base URL into a ws one on the same server.
        Constant.WEBSOCKET_URL = Constant.BASE_URL.replace("http", "ws") + Constant.WEBSOCKET_URLDATA;
        String reported = pay("6").getOrderid();
        String open = pay("30").getOrderid();
        // Only the first order is reported, so the second one stays open.
        model.payLog(activity, reported, StatusCode.SUCCESS);
        Wait.until(() -> logged("callBackPayLog"));
        model.checkAbnormalOrders(activity);
        Wait.until(() -> logged("abnormal orders"));
        JSONObject message = new JSONObject(server.socketMessages.get(0));
        assertEquals(Constant.sessionId, message.getString("session_id"));
        // The socket message carries the session and only the open order's id.
        assertEquals("[\"" + open + "\"]", message.getJSONArray("orders").toString());
        assertTrue(logged("unpaid"));
        // With no session, the check ends in a toast instead of a socket message.
        Constant.sessionId = "";
        model.checkAbnormalOrders(activity);
        Wait.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voucherIsKeptOnlyFromAGoodAnswer() throws Exception {
        model.checkVoucher(activity);
        // A good answer sets isHasVoucher; without a session the answer is not good and the flag
        // is cleared.
        Wait.until(() -> MasterAPI.getInstance().isHasVoucher);
        Constant.sessionId = "";
        model.checkVoucher(activity);
        Wait.until(() -> !MasterAPI.getInstance().isHasVoucher);
    }

    @Test
    public void behaviourIsReported() throws Exception {
        MasterAPI.getInstance().ADPush("ad_purchase", new JSONObject().put("money", 6));
        Wait.until(() -> logged("上报行为成功"));
        // The last event the server got holds the name and the extra object as sent.
        JSONObject event = server.events.get(server.events.size() - 1);
        assertEquals("ad_purchase", event.getString("event"));
        assertEquals(6, event.getJSONObject("extra").getInt("money"));
    }
}
