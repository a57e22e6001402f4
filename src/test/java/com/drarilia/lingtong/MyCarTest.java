/*
 * Drives the add-car, car-list, car-detail and edit screens under Robolectric, checking each
 * step's toast and the row kept in the stub database's "cars" table. The single test runs as one
 * ordered story. It first gets validation toasts from an empty form and then from a short plate.
 * It then takes a camera photo through MyFaceTest's fake media store, checks the saved row, the
 * list row and the detail screen, edits the car and hands the result back to the detail screen,
 * and finally deletes the car. pick drives the bottom pickers and type feeds the plate one
 * character at a time.
 */
package com.drarilia.lingtong;

import static com.drarilia.lingtong.MyFaceTest.next;
import static com.drarilia.lingtong.MyFaceTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.face.AddCarActivity;
import com.drarilia.lingtong.face.CarDetailActivity;
import com.drarilia.lingtong.face.CarManagerActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My cars from the me tab: add one with its plate, colours and photo, list it, edit it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

    /** Taps the entry with this text in the bottom picker that shows. */
    static void pick(String text) {
        // The picker searched is whatever dialog Robolectric recorded last, so pick has to follow
        // the tap that opens the picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The RecyclerView is measured 1080 pixels wide with unbounded height and then laid out,
        // because it creates no child rows until it is laid out; without this getChildCount stays
        // zero and no entry can match.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Only rows made by that layout pass are searched; an entry that gets no row ends in the
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.text_tv)).getText().toString())) {
                row.findViewById(R.id.car_item_ll).performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the picker");
    }

    /**
     * Sets the hidden field's whole text to one character at a time instead of the full plate at
     * once, so each character arrives as its own edit: "a1234" becomes five separate setText
     * calls.
     */
    static void type(AddCarActivity add, String plate) {
        for (char c : plate.toCharArray()) {
            ((EditText) add.findViewById(R.id.hidEdit)).setText("" + c);
        }
    }

    @Test
    public void addListEditAndDeleteACar() throws Exception {
        MyFaceTest.allowCamera();
        MainActivity main = OpenDoorTest.loggedIn();
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();

        // Tapping register before choosing anything has to give the toast asking for a plate
        // colour.
        add.findViewById(R.id.registerButton).performClick();
        assertTrue(toasted("请选择车牌颜色"));
        // No tap opens this first picker; pick takes whatever dialog was shown last, and that
        // dialog has to list the province entry.
        pick("浙");
        add.findViewById(R.id.select_car_brand).performClick();
        pick("蓝牌");
        add.findViewById(R.id.select_car_self).performClick();
        pick("白色");
        ((EditText) add.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) add.findViewById(R.id.edit_phone)).setText("13800000001");
        // The province plus "a1234" is one character short, so register asks for the full plate;
        // the extra "5" completes it, and the stored license shows the lower-case letter saved in
        // upper case.
        type(add, "a1234");
        add.findViewById(R.id.registerButton).performClick();
        assertTrue(toasted("请输入完整的车牌号码"));
        type(add, "5");
        add.findViewById(R.id.registerButton).performClick();
        assertTrue(toasted("请选择或拍摄照片"));

        // The photo comes through the camera path: the take-photo entry, MyFaceTest.takePhoto
        // answering the capture intent, and then the image view holding a drawable before register
        // is tapped.
        add.findViewById(R.id.select_image_iv).performClick();
        pick("拍照");
        MyFaceTest.takePhoto(add);
        AppRun.until(() -> ((ImageView) add.findViewById(R.id.select_image_iv)).getDrawable() != null);
        add.findViewById(R.id.registerButton).performClick();
        AppRun.until(() -> toasted("上传成功") && add.isFinishing());
        // The row is looked up by appuid 10001, the user that OpenDoorTest.loggedIn signs in; its
        // pic value has to name a file the stub backend received.
        Map<String, Object> car = stub.Db.first("cars", "appuid", "10001");
        assertEquals("浙A12345", stub.Db.s(car, "license"));
        assertEquals("蓝牌", stub.Db.s(car, "cpcolor"));
        assertNotNull(stub.Backend.file(stub.Db.s(car, "pic")));

        CarManagerActivity cars = Robolectric.buildActivity(CarManagerActivity.class).setup().get();
        ListView list = (ListView) cars.findViewById(R.id.lv_car);
        // The list screen has to show exactly one car, with the plate and a pending-review status.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("浙A12345", ((TextView) row.findViewById(R.id.carNumberTv)).getText().toString());
        assertEquals("待审核", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        list.performItemClick(row, 0, 0);
        CarDetailActivity detail = next(cars, CarDetailActivity.class);
        assertEquals("白色", ((TextView) detail.findViewById(R.id.tv_cs)).getText().toString());

        detail.findViewById(R.id.layout_edit).performClick();
        AddCarActivity edit = next(detail, AddCarActivity.class);
        assertEquals("张三", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("王五");
        edit.findViewById(R.id.registerButton).performClick();
        AppRun.until(() -> toasted("更新成功") && edit.isFinishing());
        // The edit screen's result reaches the detail screen only through this hand-off with
        // request code 1; after it, tv_name has to show the new name.
        shadowOf(detail).receiveResult(edit.getIntent(), 1, shadowOf(edit).getResultIntent());
        assertEquals("王五", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // The name is read from the same map fetched after the add, so this holds only if the
        // update changes that row in place.
        assertEquals("王五", stub.Db.s(car, "name"));

        // Delete asks for confirmation in a dialog; after its btn_ok is tapped and the detail
        // screen finishes, no car row is left for the user.
        detail.findViewById(R.id.layout_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppRun.until(detail::isFinishing);
        assertEquals(null, stub.Db.first("cars", "appuid", "10001"));
    }
}
