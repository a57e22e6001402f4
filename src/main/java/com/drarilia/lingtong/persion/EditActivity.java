/*
 * Edits one profile text chosen by the tag extra, using the nickname layout for tag 1 and the
 * plain layout otherwise. Save trims the input, posts it with the uid to the settings endpoint
 * through RequestData, and the handler passes the String reply to parseResult. When the reply's
 * msg is "success", the value is cached in the "system" preferences and the activity finishes with
 * result code 100 and a bool extra of true. Back, by button or key, finishes with bool false.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button saveButton;
    private Button backButton;
    private TextView title;
    private EditText edit;
    private Context context;
    private String strUid;
    private String strTitle;
    private String strContent;
    private SharedPreferencesHelper system;
    /**
     * tag decides three things together: the layout, the request key in submitData (0 sightml, 1
     * name, 2 bio) and the preference key in parseResult.
     */
    private int tag = 0;
    /**
     * Passed to setResult as the result code, so callers always receive 100 and must read the bool
     * extra to learn whether a save happened.
     */
    private int REQUEST_CODE = 100;
    private List<String> list = new ArrayList<String>();
    /**
     * Holds the trimmed text from submitData so parseResult can store and return exactly what was
     * sent once the reply arrives.
     */
    private String editContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        tag = intent.getIntExtra("tag", 0);
        strUid = intent.getStringExtra("uid");
        strTitle = intent.getStringExtra("title");
        strContent = intent.getStringExtra("content");
        switch (tag) {
            case 1:
                setContentView(R.layout.activity_edit_nickname);
                break;
            default:
                setContentView(R.layout.activity_edit);
                break;
        }
        context = this;
        system = new SharedPreferencesHelper(this, "system");
        saveButton = findViewById(R.id.saveButton);
        backButton = findViewById(R.id.backButton);
        title = findViewById(R.id.titleText);
        edit = findViewById(R.id.note);
        title.setText(strTitle);
        // A missing or empty content extra leaves the field as the layout defines it.
        if (strContent != null && !strContent.equals("")) {
            edit.setText(strContent);
        }
        saveButton.setText("保存");
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                Intent data = new Intent();
                data.putExtra("bool", false);
                setResult(REQUEST_CODE, data);
                finish();
                break;
            case R.id.saveButton:
                submitData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports bool false and finishes before the default key handling runs.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            Intent data = new Intent();
            data.putExtra("bool", false);
            setResult(REQUEST_CODE, data);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void parseResult(String result) {
        // A null or empty reply, or one without a "msg" substring, is ignored with no toast; a
        // reply that contains the text but has no msg key throws JSONException, which is only
        // logged.
        if (result != null && !result.equals("") && result.contains("msg")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String msg = jsonObject.getString("msg");
                if (msg.equals("success")) {
                    MyToast.toast(context, "您的设置已生效!");
                    // The preference key follows tag, so tag 2 with the text "hello" stores bio =
                    // "hello".
                    if (tag == 0) {
                        system.putStringValue("signhtml", editContent);

                    } else if (1 == tag) {
                        system.putStringValue("name", editContent);

                        // The avatar URL is built from the uid, and it is passed with the new name
                        // to RongIM so its cached user info shows the new nickname.
                        String headImgUrl = "http://app.example:81"
                                + "/uc_server/avatar.php?uid="
                                + strUid + "&size=small.jpg";
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(strUid, editContent, Uri.parse(headImgUrl)));


                    } else if (2 == tag) {
                        system.putStringValue("bio", editContent);
                    }

                    // The caller gets bool true, flag = tag and the saved text; for example tag 1
                    // with "Tom" returns flag 1 and content "Tom".
                    Intent data = new Intent();
                    data.putExtra("bool", true);
                    data.putExtra("flag", tag);
                    data.putExtra("content", editContent);

                    setResult(REQUEST_CODE, data);
                    finish();
                } else
                    MyToast.toast(context, "设置失败!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void submitData() {
        // Trimming turns whitespace-only input into "", which fails the check below and puts an
        // error on the field instead of sending.
        editContent = edit.getText().toString().trim();
        if (editContent != null && !editContent.equals("")) {
            RequestParams params = new RequestParams();
            params.add("uid", strUid);

            if (tag == 0) {
                params.add("sightml", editContent);
            } else if (1 == tag) {
                params.add("name", editContent);
            } else if (2 == tag) {
                params.add("bio", editContent);
            }

            // The loading dialog, the handler, the endpoint and the tag all go to RequestData,
            // whose reply reaches the handler as a String in msg.obj.
            LoadingDialog dialog = new LoadingDialog(context);
            Dialog inputDialog = dialog.AlertLoadingDialog("正在提交数据...");
            new RequestData(context, params, inputDialog, handler,
                    "http://app.example:81" + "/api/menjin/setting.php", tag).getData();
        } else {
            Spanned span = Html.fromHtml("<font color=#ffffff>内容不能为空!</font>");
            edit.setError(span);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * parseResult and its UI calls run there.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            parseResult(result);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check keeps an out-of-range position from throwing when list is shorter than
        // the adapter that sent the click.
        if (position < list.size()) {
            edit.setText(list.get(position));
        }

    }

}
