/*
 * Drives the order screen's five tabs against orders seeded in the stub database, finding rows by
 * their text with EventsTest's list helpers. The orders field is set when the screen opens, and
 * tab reads fragments from it, so tab only works after that. The single test confirms receipt of
 * one order and redeems another from its detail screen. It then checks that both orders appear on
 * the complete tab and that the rebuilt tabs list each order once.
 */
package com.drarilia.lingtong;

import static com.drarilia.lingtong.EventsTest.count;
import static com.drarilia.lingtong.EventsTest.find;
import static com.drarilia.lingtong.EventsTest.next;
import static com.drarilia.lingtong.EventsTest.row;
import static com.drarilia.lingtong.EventsTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.drarilia.lingtong.persion.FragmentAllOrder;
import com.drarilia.lingtong.persion.FragmentCompleteOrder;
import com.drarilia.lingtong.persion.FragmentPendPayOrder;
import com.drarilia.lingtong.persion.FragmentReceiveOrder;
import com.drarilia.lingtong.persion.FragmentUsedOrder;
import com.drarilia.lingtong.persion.MyOrderActivity;
import com.drarilia.lingtong.persion.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My orders from the me tab: five tabs, confirming receipt, redeeming from the order's detail, coming back to a tab. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    /**
     * Set in the test before the first tab call.
     */
    private MyOrderActivity orders;

    /** The list of the tab, after tapping its label. */
    private ListView tab(int label, Class<? extends Fragment> type) {
        orders.findViewById(label).performClick();
        // The label tap has to produce a fragment of the given type with a view; the returned list
        // is read only after that fragment's progress bar is GONE.
        AppRun.until(() -> orders.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        // If the manager holds several fragments of the type, the first in getFragments order is
        // used.
        Fragment f = orders.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        ListView list = f.getView().findViewById(R.id.xListView);
        AppRun.until(() -> f.getView().findViewById(R.id.progressbarLayout).getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void confirmReceiptAndRedeemMoveOrdersToComplete() throws Exception {
        EventsTest.freshTaps();
        MainActivity main = OpenDoorTest.loggedIn();
        OpenDoorTest.tab(main, 4, PersionFragment.class).getView().findViewById(R.id.orderlayout).performClick();
        orders = next(main, MyOrderActivity.class);

        ListView all = tab(R.id.allText, FragmentAllOrder.class);
        // The awaiting-receipt order on the all tab has to offer the confirm-receipt button, and
        // the expired order on the pending-pay tab has to hide its button.
        assertEquals("确认收货", text(row(all, R.id.statusText, "待收货"), R.id.controlBtn));
        ListView pending = tab(R.id.pendPayText, FragmentPendPayOrder.class);
        assertEquals(View.GONE, row(pending, R.id.statusText, "已失效").findViewById(R.id.controlBtn).getVisibility());

        ListView receive = tab(R.id.receviceText, FragmentReceiveOrder.class);
        row(receive, R.id.actionTitle, "水果").findViewById(R.id.controlBtn).performClick();
        // Confirming the only order on the receive tab has to empty that list and set order 501's
        // zt to "4".
        AppRun.until(() -> ShadowToast.showedCustomToast("订单确认收货成功！", R.id.content) && count(receive) == 0);
        assertEquals("4", stub.Db.s(stub.Db.first("orders", "id", "501"), "zt"));

        ListView used = tab(R.id.usedText, FragmentUsedOrder.class);
        EventsTest.tap(used, R.id.cpriceText, "40.00");
        // The count is taken after the row tap, so the redeem has to drop the used tab by exactly
        // one once the detail screen finishes.
        int before = count(used);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        // Waits until the detail screen shows order 502's number before checking its button label.
        AppRun.until(() -> text(detail.getWindow().getDecorView(), R.id.orderInfor).contains("订单编号：20240502100000502"));
        assertEquals("核销订单", text(detail.getWindow().getDecorView(), R.id.controlButton));
        detail.findViewById(R.id.controlButton).performClick();
        AppRun.until(() -> detail.isFinishing() && count(used) == before - 1);
        assertEquals("4", stub.Db.s(stub.Db.first("orders", "id", "502"), "zt"));

        ListView complete = tab(R.id.completeText, FragmentCompleteOrder.class);
        assertEquals("已完成", text(row(complete, R.id.cpriceText, "40.00"), R.id.statusText));
        assertEquals("已完成", text(row(complete, R.id.cpriceText, "12.50"), R.id.statusText));
        // back on tabs whose pages were rebuilt: each order once
        all = tab(R.id.allText, FragmentAllOrder.class);
        // The rebuilt all tab has to hold exactly as many rows as the user has orders in the stub,
        // with no awaiting-receipt row left.
        assertEquals(stub.Db.where("orders", "appuid", "10001").size(), count(all));
        assertEquals(-1, find(all, R.id.statusText, "待收货"));
        complete = tab(R.id.completeText, FragmentCompleteOrder.class);
        assertEquals(stub.Db.where("orders", "appuid", "10001", "zt", "4").size(), count(complete));
    }
}
