/*
 * Pays an order from OrderTest's flow with Alipay and WeChat and checks the result screen, the
 * open screens and the order's zt in stub.Db. pay opens an event's order screen, keeps it in a
 * static field and returns the pay screen it starts. The Alipay result is set through
 * PayTask.setResultForTest and reset in finally. The WeChat reply is sent the way the WeChat app
 * would send it. A lapsed order is refused before any result screen opens.
 */
package com.drarilia.lingtong;

import static com.drarilia.lingtong.EventsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.drarilia.lingtong.homepage.AppPayResultActivity;
import com.drarilia.lingtong.homepage.OrderActivity;
import com.drarilia.lingtong.homepage.PayActivity;
import com.drarilia.lingtong.model.GroupActionInfo;
import com.drarilia.lingtong.persion.MyOrderActivity;
import com.drarilia.lingtong.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Paying an order with Alipay or WeChat and seeing the result; the payment stand-ins answer unpaid unless a test says. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Holds the order screen of the latest pay() call so a test can check that it finishes after a
     * paid result.
     */
    private static OrderActivity order;

    private static PayActivity pay(String event) throws Exception {
        order = OrderTest.order(event);
        order.findViewById(R.id.payLayout).performClick();
        return next(order, PayActivity.class);
    }

    private static String orderId(PayActivity pay) {
        return ((GroupActionInfo) pay.getIntent().getSerializableExtra("groupOrderInfo")).orderId;
    }

    @Test
    public void paidOrderShowsSuccessAndClosesTheOrderScreens() throws Exception {
        PayActivity pay = pay("社区电影票");
        String id = orderId(pay);
        // Result code 9000 with a response naming this order id; the finally block sets 6001 back
        // so later tests start unpaid.
        PayTask.setResultForTest("9000", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\""
                + id + "\",\"total_amount\":\"20.00\"}}");
        try {
            pay.findViewById(R.id.payBtn).performClick();
            AppPayResultActivity result = next(pay, AppPayResultActivity.class);
            assertEquals(View.VISIBLE, result.findViewById(R.id.successLayout).getVisibility());
            AppRun.until(() -> pay.isFinishing() && order.isFinishing());
            // A paid order has zt 3, against zt 1 while it waits for payment.
            assertEquals("3", stub.Db.s(stub.Db.first("orders", "orderid", id), "zt"));
            result.findViewById(R.id.orderDetailBtn).performClick();
            next(result, MyOrderActivity.class);
        } finally {
            PayTask.setResultForTest("6001", "");
        }
    }

    @Test
    public void unpaidResultLeavesTheOrderToPay() throws Exception {
        PayActivity pay = pay("社区电影票");
        pay.findViewById(R.id.payBtn).performClick();
        AppPayResultActivity result = next(pay, AppPayResultActivity.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.failLayout).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.successLayout).getVisibility());
        assertFalse(pay.isFinishing());

        // Runs the main thread's work due within a second before the WeChat option is chosen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pay.findViewById(R.id.wechatLayout).performClick();
        assertEquals("微信付款¥20.00", ((android.widget.Button) pay.findViewById(R.id.payBtn)).getText().toString());
        pay.findViewById(R.id.payBtn).performClick();
        // The WeChat call leaves the order unpaid, still zt 1.
        AppRun.until(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", stub.Db.s(stub.Db.first("orders", "orderid", orderId(pay)), "zt"));

        // WeChat's pay reply: the result screen asks the backend, which has no payment yet, then one
        assertEquals(View.VISIBLE, wechatReply(pay).findViewById(R.id.failLayout).getVisibility());
        // Marking the order paid in the table makes the same reply show success on its second run.
        stub.Db.first("orders", "orderid", orderId(pay)).put("zt", "3");
        assertEquals(View.VISIBLE, wechatReply(pay).findViewById(R.id.successLayout).getVisibility());
    }

    /** The pay reply as the WeChat app sends it, through the SDK's own message channel, and the screen it leads to. */
    private static AppPayResultActivity wechatReply(PayActivity pay) {
        // The prepayId is "wx" followed by the order id, so the result screen can query the
        // backend for that order.
        PayResp resp = new PayResp();
        resp.prepayId = "wx" + orderId(pay);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = pay.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // send must return true, meaning the message reached WXPayEntryActivity as the started
        // activity.
        assertTrue(MMessageActV2.send(pay, args));
        WXPayEntryActivity entry = next(pay, WXPayEntryActivity.class);
        // The entry activity finishes at once, having passed the reply to the result screen.
        assertTrue(entry.isFinishing());
        AppPayResultActivity result = next(entry, AppPayResultActivity.class);
        // The result screen asks the backend first, so the test waits until either layout shows.
        AppRun.until(() -> result.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE
                || result.findViewById(R.id.failLayout).getVisibility() == View.VISIBLE);
        return result;
    }

    @Test
    public void lapsedOrderIsNotPaid() throws Exception {
        AppRun.backend();
        EventsTest.freshTaps();
        GroupActionInfo info = new GroupActionInfo();
        // Order 20240503100000503 for event 102; paying it gives the timeout toast and starts no
        // activity.
        info.orderId = "20240503100000503";
        info.shopName = "邻通花园物业服务中心";
        info.sMoney = "25.00";
        info.id = "102";
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("groupOrderInfo", info)).setup().get();
        pay.findViewById(R.id.payBtn).performClick();
        AppRun.until(() -> ShadowToast.showedCustomToast("该订单已超时，请重新生成订单！", R.id.content));
        assertTrue(shadowOf(pay).peekNextStartedActivity() == null);
    }
}
