/*
 * Walks the house-binding flow across several screens: next turns each recorded start intent into
 * the following Robolectric activity, text reads a view's label, and tapTree/treeRow find and tap
 * rows of the building/unit/room tree once they are laid out. The first test goes from the house
 * list through the city, village and room pickers to the authentication form, then checks the
 * stored record and the list status. The second opens the form with a prebuilt HouseInfo and
 * checks how tenant dates are validated. Both log in through MyHouseTest.login first, since the
 * screens read what it leaves in the prefs.
 */
package com.drarilia.lingtong.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.PropertyNoticeTest;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.HouseInfo;
import com.drarilia.lingtong.util.ButtonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Binding a house from the house list: city, village, building › unit › room, then the authentication. */
@RunWith(RobolectricTestRunner.class)
public class AddHouseTest {

    /** The screen that the activity just started, as the app starts it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent that from recorded, so calls must follow the
        // order in which the screens were started; setup() runs create, start and resume before
        // the activity is returned.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row of the building/unit/room tree that shows the name, once the tree shows it. */
    static void tapTree(RecyclerView tree, String name) {
        // The tree fills in after the previous tap expands a level, so the lookup is retried until
        // the named row is laid out.
        AppRun.until(() -> treeRow(tree, name) != null);
        treeRow(tree, name).performClick();
    }

    static View treeRow(RecyclerView tree, String name) {
        // Only children currently attached to the RecyclerView are scanned, not every adapter
        // item, so a row that is off screen is not found.
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView t = tree.getChildAt(i).findViewById(R.id.item_choosepommissiom_txttitle);
            // Rows without the title view are skipped, and the first exact match wins, so with
            // duplicate names the topmost laid-out row is returned.
            if (t != null && name.equals(t.getText().toString())) {
                return tree.getChildAt(i);
            }
        }
        return null;
    }

    /** Turns the year, month and day wheels of the date field's picker and confirms. */
    static void pickDate(TextView field, int year, int month, int day) {
        field.performClick();
        // The click opens the picker, and getLatestDialog returns the most recent dialog, so this
        // lookup has to follow the click directly.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first child of the timepicker container holds the wheels, and children 0, 1 and 2
        // are set as year, month and day.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.timepicker)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(year);
        ((NumberPicker) wheels.getChildAt(1)).setValue(month);
        ((NumberPicker) wheels.getChildAt(2)).setValue(day);
        // The field's text is asserted only after this confirm tap, so the wheel values take
        // effect through it.
        picker.findViewById(R.id.sure_tv).performClick();
    }

    @Test
    public void houseIsPickedAndSubmittedForReview() {
        MyHouseTest.login("13800000001", "lingtong123");
        try {
            MyHouseActivity houses = Robolectric.buildActivity(MyHouseActivity.class).setup().get();
            ListView list = houses.findViewById(R.id.xListView);
            // Waiting for the house that is already bound means the list has loaded before the top
            // button is tapped.
            AppRun.until(() -> PropertyNoticeTest.row(list, R.id.unit, "1幢1单元101") >= 0);
            houses.findViewById(R.id.topButton).performClick();
            SelectCityAreaActivity select = next(houses, SelectCityAreaActivity.class);

            select.findViewById(R.id.areaLayout).performClick();
            // Tapping the area before a city is chosen only shows a toast, which is why no next()
            // follows here.
            assertTrue(ShadowToast.showedCustomToast("请先选择城市", R.id.content));
            select.findViewById(R.id.cityLayout).performClick();
            SearchCityAreaActivity cities = next(select, SearchCityAreaActivity.class);
            MyHouseTest.tapRow(cities.findViewById(R.id.xListView), R.id.name, "杭州市");
            // The chosen name comes back to the selector after the search screen closes, so the
            // field is polled rather than read at once.
            AppRun.until(() -> text(select, R.id.cityContent).equals("杭州市"));

            select.findViewById(R.id.areaLayout).performClick();
            SearchCityAreaActivity villages = next(select, SearchCityAreaActivity.class);
            MyHouseTest.tapRow(villages.findViewById(R.id.xListView), R.id.name, "邻通花园");
            AppRun.until(() -> text(select, R.id.areaContent).equals("邻通花园"));

            select.findViewById(R.id.buildLayout).performClick();
            SelectRoomActivity rooms = next(select, SelectRoomActivity.class);
            RecyclerView tree = rooms.findViewById(R.id.recycler_view);
            tapTree(tree, "1幢");
            tapTree(tree, "1单元");
            tapTree(tree, "102");
            // The three tapped names are joined in order: "1幢" + "1单元" + "102" gives "1幢1单元102".
            AppRun.until(() -> text(select, R.id.buildContent).equals("1幢1单元102"));
            assertTrue(rooms.isFinishing());

            select.findViewById(R.id.sureButton).performClick();
            AddHouseActivity add = next(select, AddHouseActivity.class);
            // The village line joins the city and village names, "杭州市" + "邻通花园".
            assertEquals("杭州市邻通花园", text(add, R.id.villiageText));
            assertEquals("1幢1单元102", text(add, R.id.roomText));
            AppRun.until(() -> text(add, R.id.identityText).equals("业主"));
            ((EditText) add.findViewById(R.id.nameEdit)).setText("张三");
            ((EditText) add.findViewById(R.id.cardEdit)).setText("330106199001011234");
            ButtonUtils.isFastDoubleClick(0);
            add.findViewById(R.id.authenButton).performClick();
            // A successful submit closes the form first and then the selector, which is why the
            // two waits come in this order.
            AppRun.until(add::isFinishing);
            assertTrue(ShadowToast.showedCustomToast("房屋信息提交成功，我们将在24小时内审核！", R.id.content));
            AppRun.until(select::isFinishing);

            // The new record is found by uid and fwid; fwid "13" is the room that was tapped.
            Map<String, Object> made = stub.Db.first("houses", "uid", "10001", "fwid", "13");
            assertEquals("0", made.get("zt"));
            assertEquals("1", made.get("identity"));
            assertEquals("13800000001", made.get("mobile"));
            // The list opened at the start is still alive and picks up the new house.
            AppRun.until(() -> PropertyNoticeTest.row(list, R.id.unit, "1幢1单元102") >= 0);
            assertEquals("审核中", MyHouseTest.status(list, "1幢1单元102"));
        } finally {
            // The record is removed even when an assertion fails, so other tests that share the
            // houses table never see fwid "13".
            stub.Db.table("houses").removeIf(h -> "13".equals(h.get("fwid")));
        }
    }

    @Test
    public void tenancyEndingBeforeItStartsIsNotSent() {
        MyHouseTest.login("13800000002", "lingtong456");
        // Filling HouseInfo directly opens the form without the pickers; roomId 13 is the same
        // room the first test binds.
        HouseInfo info = new HouseInfo();
        info.cityId = 1;
        info.cityName = "杭州市";
        info.villageId = 2;
        info.villageName = "邻通花园";
        info.buildId = 3;
        info.buildName = "1幢";
        info.unitId = 5;
        info.unitName = "1单元";
        info.roomId = 13;
        info.roomName = "102";
        AddHouseActivity add = Robolectric.buildActivity(AddHouseActivity.class,
                new Intent().putExtra("houseInfo", info)).setup().get();
        AppRun.until(() -> text(add, R.id.identityText).equals("业主"));
        add.findViewById(R.id.identityLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("租客", text(add, R.id.identityText));
        // Choosing tenant shows the row with the start and end dates.
        assertEquals(View.VISIBLE, add.findViewById(R.id.timeRl).getVisibility());

        pickDate(add.findViewById(R.id.startTimeTv), 2030, 6, 1);
        // The date is shown as year年month月day日 with zero padding, so month 6 becomes "06".
        assertEquals("2030年06月01日", text(add, R.id.startTimeTv));
        // The end text is kept so the test can show that the refused pick leaves it unchanged.
        String endShown = text(add, R.id.endTimeTv);
        // 2029-06-01 falls before the accepted start 2030-06-01, so it is refused with a toast.
        pickDate(add.findViewById(R.id.endTimeTv), 2029, 6, 1);
        assertEquals("到期时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(endShown, text(add, R.id.endTimeTv));

        ((EditText) add.findViewById(R.id.nameEdit)).setText("李四");
        ((EditText) add.findViewById(R.id.cardEdit)).setText("330106199203051234");
        ButtonUtils.isFastDoubleClick(0);
        add.findViewById(R.id.authenButton).performClick();
        // No end date was ever accepted, so the submit stops here: no record is written and the
        // form stays open.
        assertEquals("请先选择到期时间", ShadowToast.getTextOfLatestToast());
        assertNull(stub.Db.first("houses", "uid", "10002", "fwid", "13"));
        assertTrue(!add.isFinishing());

        // a refused date is not kept: later dates are checked against the accepted ones only
        pickDate(add.findViewById(R.id.startTimeTv), 2029, 9, 1);
        assertEquals("2029年09月01日", text(add, R.id.startTimeTv));
        pickDate(add.findViewById(R.id.endTimeTv), 2031, 6, 1);
        // 2032-01-01 falls after the accepted end 2031-06-01, so this start is refused.
        pickDate(add.findViewById(R.id.startTimeTv), 2032, 1, 1);
        assertEquals("开始时间不能晚于到期时间", ShadowToast.getTextOfLatestToast());
        // The end is checked against the start still held, 2029-09-01, not the refused 2032-01-01,
        // so 2031-12-01 is accepted.
        pickDate(add.findViewById(R.id.endTimeTv), 2031, 12, 1);
        assertEquals("2031年12月01日", text(add, R.id.endTimeTv));
    }
}
