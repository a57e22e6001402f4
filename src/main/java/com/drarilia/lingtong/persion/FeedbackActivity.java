/*
 * Collects feedback text and posts it as the content parameter to the feedback endpoint through
 * RequestData, showing a loading dialog meanwhile. The String reply reaches handler, which hands
 * it to parseResult. Only a JSON reply whose msg is "success" shows thanks and closes the screen;
 * every other outcome shows a retry toast and keeps the typed text.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
    private Button backButton;
    private Button submitButton;
    private Button topBtn;
    private TextView title;
    private EditText edit;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);
        context = this;
        backButton = findViewById(R.id.backButton);
        submitButton = findViewById(R.id.submitBtn);
        topBtn = findViewById(R.id.topButton);
        title = findViewById(R.id.topTitle);
        edit = findViewById(R.id.postContent);
        title.setText("意见反馈");

        // The shared top bar's extra button has no role on this screen, so it is hidden.
        topBtn.setVisibility(View.GONE);

        submitButton.setText("提交");
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Bound to the constructing thread's looper; each reply message must carry the response String
     * in obj.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            parseResult(result);
        }
    };

    /**
     * 单击事件监听
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.submitBtn:
                submitData();
                break;
            default:
                break;
        }
    }

    private void parseResult(String result) {
        // A reply without the "msg" substring skips JSON parsing, and a reply that has the text
        // but no msg key fails in getString; both end in the same retry toast.
        if (result.contains("msg")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String msg = jsonObject.getString("msg");
                if ("success".equals(msg)) {
                    MyToast.toast(context, "感谢您宝贵的建议!");
                    finish();
                } else {
                    MyToast.toast(context, "提交失败，请稍后重试");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MyToast.toast(context, "提交失败，请稍后重试");
            }
        } else {
            MyToast.toast(context, "提交失败，请稍后重试");
        }
    }

    private void submitData() {
        String strContent = edit.getText().toString().trim();
        // isSubmit turns true only for non-empty trimmed text; whitespace-only input shows the
        // EditTextTip message and sends nothing.
        boolean isSubmit = false;
        if (strContent != null && !strContent.equals("")) {
            isSubmit = true;
        } else {
            String msg = "内容不能为空！";
            EditTextTip.toast(edit, msg);
        }
        if (isSubmit) {

            RequestParams params = new RequestParams();
            params.add("content", strContent);
            LoadingDialog dialog = new LoadingDialog(context);
            Dialog inputDialog = dialog.AlertLoadingDialog("正在提交数据...");
            // The reply for this request arrives on handler and is checked by parseResult.
            new RequestData(context, params, inputDialog, handler,
                    "http://app.example:81/api/menjin/jianyi.php", 0).getData();

        }
    }

}
