/*
 * Follows a purchase from the home page's featured events to a created order, and checks the
 * address screens along the way. order opens the named event, goes through its buy button and
 * waits until the order screen has loaded its shop. The main test adds an address, makes it the
 * default, deletes the old one, chooses the new one and raises the quantity before paying, then
 * checks the order row in stub.Db. Two short tests cover an address with no detail and a plus tap
 * before any order has loaded.
 */
package com.drarilia.lingtong;

import static com.drarilia.lingtong.EventsTest.count;
import static com.drarilia.lingtong.EventsTest.next;
import static com.drarilia.lingtong.EventsTest.row;
import static com.drarilia.lingtong.EventsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.drarilia.lingtong.homepage.ActionDetailActivity;
import com.drarilia.lingtong.homepage.AddReceiveAddress;
import com.drarilia.lingtong.homepage.EditAddressActivity;
import com.drarilia.lingtong.homepage.OrderActivity;
import com.drarilia.lingtong.homepage.PayActivity;
import com.drarilia.lingtong.homepage.ReceiveAddressActivity;
import com.drarilia.lingtong.model.GroupActionInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Buying an event's goods from the home page, with a delivery address added, made default and chosen. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** The order screen of a featured event of the home page, loaded. */
    static OrderActivity order(String event) throws Exception {
        EventsTest.freshTaps();
        MainActivity main = OpenDoorTest.loggedIn();
        OpenDoorTest.tab(main, 0, HomePageFragment.class);
        AppRun.until(() -> main.findViewById(R.id.actionGridview) != null
                && ((GridView) main.findViewById(R.id.actionGridview)).getAdapter() != null);
        GridView featured = main.findViewById(R.id.actionGridview);
        // Every cell whose name matches is clicked; the detail screen is then taken from the
        // activity started next.
        for (int i = 0; i < featured.getAdapter().getCount(); i++) {
            View cell = featured.getAdapter().getView(i, null, featured);
            if (text(cell, R.id.actionName).equals(event)) {
                featured.performItemClick(cell, i, i);
            }
        }
        ActionDetailActivity detail = next(main, ActionDetailActivity.class);
        // The 立即购买 label shows this event is the buying kind.
        assertEquals("立即购买", text(detail.getWindow().getDecorView(), R.id.reportText));
        detail.findViewById(R.id.reportLayout).performClick();
        OrderActivity order = next(detail, OrderActivity.class);
        // The shop name appearing marks the order as loaded.
        AppRun.until(() -> text(order.getWindow().getDecorView(), R.id.shopName).equals("邻通花园物业服务中心"));
        return order;
    }

    /** Picks the region the city picker shows first. */
    static String pickRegion(AddReceiveAddress add) {
        add.findViewById(R.id.addressLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The city picker is a dialog whose confirm button is found by its 确定 text anywhere in its
        // view tree.
        confirm((ViewGroup) picker.getWindow().getDecorView());
        return text(add.getWindow().getDecorView(), R.id.addressText);
    }

    /**
     * Depth-first search that clicks the first button reading 确定 and returns the click's result;
     * it returns false when the tree has none, and a true from a nested group stops the search.
     */
    private static boolean confirm(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals("确定")) {
                return v.performClick();
            }
            if (v instanceof ViewGroup && confirm((ViewGroup) v)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void orderIsSentToANewDefaultAddress() throws Exception {
        OrderActivity order = order("新鲜水果团购");
        // The order starts with the seeded address already filled in.
        assertEquals("浙江省杭州市西湖区文一西路1号邻通花园1幢1单元101", text(order.getWindow().getDecorView(), R.id.address));

        order.findViewById(R.id.addressLayout).performClick();
        ReceiveAddressActivity book = next(order, ReceiveAddressActivity.class);
        ListView list = book.findViewById(R.id.xListView);
        // The address book starts with the one seeded address.
        AppRun.until(() -> count(list) == 1);
        book.findViewById(R.id.addButton).performClick();
        AddReceiveAddress add = next(book, AddReceiveAddress.class);
        String region = pickRegion(add);
        assertTrue(region.length() > 0);
        ((EditText) add.findViewById(R.id.addressEdit)).setText("学院路2号");
        add.findViewById(R.id.addButton).performClick();
        // Saving closes the add screen, and the book reloads to two addresses.
        AppRun.until(() -> add.isFinishing() && count(list) == 2);

        row(list, R.id.address, "学院路2号").findViewById(R.id.editBtn).performClick();
        EditAddressActivity edit = next(book, EditAddressActivity.class);
        // The toggle makes the new address the default; the book then lists it first, with its
        // selectStatus mark shown.
        edit.findViewById(R.id.ntoggleBtn).performClick();
        AppRun.until(() -> edit.isFinishing() && EventsTest.find(list, R.id.address, "学院路2号") == 0);
        assertEquals(View.VISIBLE, row(list, R.id.address, "学院路2号").findViewById(R.id.selectStatus).getVisibility());

        View old = row(list, R.id.address, "文一西路1号");
        // The old address is now second, hence header count + 1; the first item of the long-press
        // dialog deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, old, list.getHeaderViewsCount() + 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRun.until(() -> count(list) == 1);
        assertTrue(text(EventsTest.rows(list).getView(0, null, list), R.id.address).contains("学院路2号"));

        // Choosing an address closes the book and fills the order with the picked region plus the
        // detail typed.
        EventsTest.tap(list, R.id.address, "学院路2号");
        AppRun.until(() -> book.isFinishing()
                && text(order.getWindow().getDecorView(), R.id.address).equals(region + "学院路2号"));

        // The plus raises the quantity to 2, which the order row stores as num, with zt 1 before
        // payment.
        order.findViewById(R.id.addLayout).performClick();
        order.findViewById(R.id.payLayout).performClick();
        PayActivity pay = next(order, PayActivity.class);
        GroupActionInfo info = (GroupActionInfo) pay.getIntent().getSerializableExtra("groupOrderInfo");
        assertEquals("25.00", info.sMoney);
        Map<String, Object> made = stub.Db.first("orders", "orderid", info.orderId);
        assertEquals("1", stub.Db.s(made, "zt"));
        assertEquals("2", stub.Db.s(made, "num"));
        assertEquals(region + "学院路2号", stub.Db.s(made, "dizhi"));
    }

    @Test
    public void anAddressWithoutItsDetailIsNotSent() throws Exception {
        AppRun.backend();
        // uid 10002 is set without a login; the test checks it has no stored addresses after the
        // refused save.
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "system").putStringValue("uid", "10002");
        AddReceiveAddress add = Robolectric.buildActivity(AddReceiveAddress.class).setup().get();
        pickRegion(add);
        add.findViewById(R.id.addButton).performClick();
        assertTrue(ShadowToast.showedCustomToast("请填写收货地址！", R.id.content));
        assertEquals(0, stub.Db.where("addresses", "appuid", "10002").size());
    }

    @Test
    public void plusBeforeTheOrderHasLoadedIsIgnored() throws Exception {
        OpenDoorTest.loggedIn();
        // Group 999 is opened directly; the quantity button must stay at 1 after the plus.
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("groupId", "999")).setup().get();
        order.findViewById(R.id.addLayout).performClick();
        assertEquals("1", ((Button) order.findViewById(R.id.sumBtn)).getText().toString());
    }
}
