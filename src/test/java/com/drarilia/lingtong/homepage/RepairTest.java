/*
 * Tests the repair screens of the logged-in user against the seeded repairs 411 to 413. One long
 * test files a repair with a photo, opens its detail, cancels it, calls the provider of a
 * dispatched repair and rates a handled one. Shorter tests cover an empty form, rating a repair
 * that is not yet handled, paging and the empty-list tip. rowButton and status find list rows
 * through PropertyNoticeTest.row. The @After method puts the repairs, ratings and provider star
 * back after every test, so the tests can run in any order.
 */
package com.drarilia.lingtong.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.PropertyNoticeTest;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.model.ServiceInfo;
import com.drarilia.lingtong.persion.MyForumTest;
import com.drarilia.lingtong.photo.Bimp;
import com.drarilia.lingtong.util.ButtonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Repairs from their registered screen: file one with a photo, see it, cancel, call the provider, rate. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    @After
    public void restoreSeed() {
        // Seeded ids stop at 413, so anything with a higher id was added during the test; ids are
        // read as numeric strings.
        stub.Db.table("repairs").removeIf(b -> Integer.parseInt((String) b.get("id")) > 413);
        // Repair 411 goes back to zt "0" and 413 to zt "2", which are the states the status
        // assertions expect at the start of each test.
        stub.Db.first("repairs", "id", "411").put("zt", "0");
        stub.Db.first("repairs", "id", "413").put("zt", "2");
        stub.Db.table("ratings").clear();
        // The provider's star goes back to "4", the value the detail screen shows before any
        // rating.
        stub.Db.first("providers", "fwsid", "401").put("star", "4");
    }

    /** The list row's button (cancel, call or rate) of the repair with this title. */
    static void rowButton(ListView list, String title) {
        AppRun.until(() -> PropertyNoticeTest.row(list, R.id.subject, title) >= 0);
        // The row is rebuilt through getView, so the click reaches the listener set on that new
        // view; the same button cancels, calls or rates, depending on the row's state.
        list.getAdapter().getView(PropertyNoticeTest.row(list, R.id.subject, title), null, list).findViewById(R.id.evaluateBtn).performClick();
    }

    static String status(ListView list, String title) {
        // There is no wait here, so callers must first make sure the row is in the list.
        View v = list.getAdapter().getView(PropertyNoticeTest.row(list, R.id.subject, title), null, list);
        return ((TextView) v.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void repairIsFiledWithAPhotoThenCancelledCalledAndRated() throws Exception {
        MyHouseTest.login("13800000001", "lingtong123");
        // With CALL_PHONE granted, the call button starts ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        OnlineRepailActivity repairs = Robolectric.buildActivity(OnlineRepailActivity.class).setup().get();
        ListView list = repairs.findViewById(R.id.xListView);
        AppRun.until(() -> PropertyNoticeTest.row(list, R.id.subject, "卫生间门锁坏了") >= 0);
        assertEquals("新故障", status(list, "厨房水龙头漏水"));
        assertEquals("已处理", status(list, "卫生间门锁坏了"));

        // a new repair with a photo picked (the picker leaves its path in Bimp.drr)
        repairs.findViewById(R.id.addRepailBtn).performClick();
        // The controller is kept rather than just the activity so that the form's lifecycle can be
        // driven again below.
        ActivityController<AddRepailActivity> form = Robolectric.buildActivity(AddRepailActivity.class,
                shadowOf(repairs).getNextStartedActivity()).setup();
        AddRepailActivity add = form.get();
        assertEquals("邻通花园", ((TextView) add.findViewById(R.id.villiageText)).getText().toString());
        assertEquals("1幢1单元101", ((TextView) add.findViewById(R.id.roomText)).getText().toString());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tap.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40×30 PNG gives the form a real file to load as the picked photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bimp.drr.add(photo.getPath());
        // Going through pause, stop, restart, start and resume acts like returning from the
        // picker, so the form picks up the path just added.
        form.pause().stop().restart().start().resume();
        GridView photos = add.findViewById(R.id.noScrollgridview);
        // One photo has been added, so the grid's adapter count must reach 2.
        AppRun.until(() -> photos.getAdapter().getCount() == 2);
        ((EditText) add.findViewById(R.id.postTitle)).setText("阳台晾衣架掉了");
        ((EditText) add.findViewById(R.id.postContent)).setText("左边的挂钩断了");
        ButtonUtils.isFastDoubleClick(0);
        add.findViewById(R.id.submitButton).performClick();
        AppRun.until(() -> add.findViewById(R.id.resultLayout).getVisibility() == View.VISIBLE);
        Map<String, Object> made = stub.Db.first("repairs", "title", "阳台晾衣架掉了");
        assertEquals("12", made.get("fwid"));
        assertEquals("张三", made.get("linkname"));
        // The stored pic has no leading slash, so one is added before fetching it.
        assertTrue(AppRun.get("/" + made.get("pic")).length() > 0);
        // The repair list that is still open behind the form also shows the new entry.
        AppRun.until(() -> PropertyNoticeTest.row(list, R.id.subject, "阳台晾衣架掉了") >= 0);

        add.findViewById(R.id.checkOrderBtn).performClick();
        RepairDetailActivity detail = Robolectric.buildActivity(RepairDetailActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        AppRun.until(() -> ((TextView) detail.findViewById(R.id.content)).getText().toString().equals("左边的挂钩断了"));
        assertEquals("新故障", ((TextView) detail.findViewById(R.id.orderStatus)).getText().toString());
        assertEquals("邻通花园1幢1单元101", ((TextView) detail.findViewById(R.id.address)).getText().toString());
        // The detail grid's first item is the same pic string that the record stores.
        assertEquals(made.get("pic"), ((GridView) detail.findViewById(R.id.repailGridview)).getAdapter().getItem(0));
        // The form is destroyed once it is no longer needed, before the list buttons are used.
        form.destroy();

        // cancel the new one, call the dispatched one's provider
        rowButton(list, "阳台晾衣架掉了");
        // Cancelling sets the record's zt to "4", and the list then shows the cancelled label.
        AppRun.until(() -> "4".equals(made.get("zt")));
        AppRun.until(() -> status(list, "阳台晾衣架掉了").equals("已取消"));
        rowButton(list, "客厅灯不亮");
        // peek leaves the intent in place, so the following getNextStartedActivity still returns
        // it.
        AppRun.until(() -> shadowOf(repairs).peekNextStartedActivity() != null);
        Intent call = shadowOf(repairs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:057188880003", call.getDataString());

        // rate the handled one
        rowButton(list, "卫生间门锁坏了");
        AppRun.until(() -> shadowOf(repairs).peekNextStartedActivity() != null);
        Intent rate = shadowOf(repairs).getNextStartedActivity();
        // The rating screen gets the repair as a serialized ServiceInfo whose repailId is "413".
        assertEquals("413", ((ServiceInfo) rate.getSerializableExtra("serviceInfo")).repailId);
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, rate).setup().get();
        AppRun.until(() -> ((TextView) evaluate.findViewById(R.id.storeName)).getText().toString().equals("邻通维修队"));
        ((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(5);
        // Five stars show the top label before anything is sent.
        assertEquals("超赞", ((TextView) evaluate.findViewById(R.id.evaluateText)).getText().toString());
        ((EditText) evaluate.findViewById(R.id.evaluateContent)).setText("修得很快");
        evaluate.findViewById(R.id.submitButton).performClick();
        AppRun.until(evaluate::isFinishing);
        assertEquals("3", stub.Db.first("repairs", "id", "413").get("zt"));
        // The rating is stored as the float's text, so setRating(5) becomes "5.0"; repair 413
        // moves to zt "3".
        assertEquals("5.0", stub.Db.first("ratings", "fwbxid", "413").get("star"));
        AppRun.until(() -> status(list, "卫生间门锁坏了").equals("已完成"));
    }

    @Test
    public void emptyRepairTextIsNotSent() {
        MyHouseTest.login("13800000001", "lingtong123");
        AddRepailActivity add = Robolectric.buildActivity(AddRepailActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.postContent)).setText("  ");
        ButtonUtils.isFastDoubleClick(0);
        add.findViewById(R.id.submitButton).performClick();
        // A blank title gets an error on the field, and whitespace-only content with no photo also
        // shows a toast.
        assertEquals("请输入简单的故障标题!", String.valueOf(((EditText) add.findViewById(R.id.postTitle)).getError()));
        assertTrue(ShadowToast.showedCustomToast("故障描述和图片不能同时为空， 请检查", R.id.content));
        // Only the three seeded repairs remain, so nothing was sent.
        assertEquals(3, stub.Db.table("repairs").size());
    }

    @Test
    public void repairNotYetHandledCannotBeRated() {
        MyHouseTest.login("13800000001", "lingtong123");
        OnlineRepailActivity repairs = Robolectric.buildActivity(OnlineRepailActivity.class).setup().get();
        ListView list = repairs.findViewById(R.id.xListView);
        MyHouseTest.tapRow(list, R.id.subject, "客厅灯不亮");
        RepairDetailActivity detail = Robolectric.buildActivity(RepairDetailActivity.class,
                shadowOf(repairs).getNextStartedActivity()).setup().get();
        AppRun.until(() -> ((TextView) detail.findViewById(R.id.storeName)).getText().toString().equals("邻通维修队"));
        assertEquals("已派单", ((TextView) detail.findViewById(R.id.orderStatus)).getText().toString());
        // The detail shows the provider's seeded star of 4.
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.ratingBar)).getRating(), 0f);
        detail.findViewById(R.id.evaluateLayout).performClick();
        assertTrue(ShadowToast.showedCustomToast("当前状态暂不可评论！", R.id.content));
        // The refused tap starts no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void repairsComePageByPageUntilTheLast() {
        MyHouseTest.login("13800000001", "lingtong123");
        // Ids 414 to 423 add ten repairs with rising addtime, making 13 together with the three
        // seeded ones.
        for (int id = 414; id <= 423; id++) {
            stub.Db.insert("repairs", "id", "" + id, "uid", "10001", "fwid", "12", "title", "报修" + id, "content", "",
                    "addtime", "" + (1715000000 + id), "zt", "0", "fwsid", "", "linkname", "张三", "mobile", "13800000001", "pic", "");
        }
        OnlineRepailActivity repairs = Robolectric.buildActivity(OnlineRepailActivity.class).setup().get();
        XListView list = repairs.findViewById(R.id.xListView);
        // The first page holds ten rows, and the footer stays visible because more remain.
        AppRun.until(() -> MyForumTest.texts(list, R.id.subject).size() == 10);
        View more = list.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, more.getVisibility());
        // onLoadMore is called directly instead of scrolling the list.
        repairs.onLoadMore();
        AppRun.until(() -> MyForumTest.texts(list, R.id.subject).size() == 13);
        // With all 13 rows shown, the footer is hidden.
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void theFirstRepairFiledTakesAwayTheEmptyListTip() {
        MyHouseTest.login("13800000001", "lingtong123");
        // The seeded rows are copied before the table is cleared, so the finally block can put
        // them back.
        List<Map<String, Object>> seeded = new ArrayList<>(stub.Db.table("repairs"));
        stub.Db.table("repairs").clear();
        try {
            OnlineRepailActivity repairs = Robolectric.buildActivity(OnlineRepailActivity.class).setup().get();
            View tip = repairs.findViewById(R.id.tipLayout);
            // With no repairs, the empty-list tip is shown.
            AppRun.until(() -> tip.getVisibility() == View.VISIBLE);
            repairs.findViewById(R.id.addRepailBtn).performClick();
            AddRepailActivity add = Robolectric.buildActivity(AddRepailActivity.class,
                    shadowOf(repairs).getNextStartedActivity()).setup().get();
            ((EditText) add.findViewById(R.id.postTitle)).setText("阳台晾衣架掉了");
            ((EditText) add.findViewById(R.id.postContent)).setText("左边的挂钩断了");
            ButtonUtils.isFastDoubleClick(0);
            add.findViewById(R.id.submitButton).performClick();
            ListView list = repairs.findViewById(R.id.xListView);
            AppRun.until(() -> PropertyNoticeTest.row(list, R.id.subject, "阳台晾衣架掉了") >= 0);
            // Once the first repair appears, the tip is hidden.
            assertEquals(View.GONE, tip.getVisibility());
        } finally {
            // The table is cleared before the copy is restored, so the repair filed here does not
            // stay alongside the seed.
            stub.Db.table("repairs").clear();
            stub.Db.table("repairs").addAll(seeded);
        }
    }
}
