/*
 * Lets the user submit an identity claim (owner, family member or tenant) for the house passed in
 * as the "houseInfo" extra. On create it fills the address labels from that HouseInfo and asks the
 * server whether the room already has an owner; that reply, returned with what 1, sets the default
 * type and which identities the picker offers. The submit button validates name, phone, ID card
 * and, for tenants, a lease period picked with two date pickers, then posts everything with what
 * 0. A success reply broadcasts the updated HouseInfo under the "addHouse" action and closes the
 * screen.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.HouseInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHouseActivity extends Activity implements View.OnClickListener {
	private Button backBtn, addBtn,authenBtn;
	private TextView topTitle,tipText,villiageText,roomText,identityText;
	private EditText nameEdit,telEdit,cardEdit;
	private RelativeLayout identityLayout;
	private LinearLayout houseLayout,hiddenLayout,timeRl;
	private List<HouseInfo> list = new ArrayList<HouseInfo>();
	/**
	 * Picker choices; the position in each array is turned into the usertype code sent to the
	 * server, see alertSelectIdentityDialog.
	 */
	private String[] identities = {"业主","家属","租客"};
	private String[] nonOwnerIdentities = {"家属","租客"};
	private SharedPreferencesHelper system;
	private String appUid;
	/**
	 * usertype code, "1" owner, "2" family member, "3" tenant; it starts at "1" and is reset by
	 * the owner check and by the identity picker.
	 */
	private String type = "1";
	/**
	 * True once the server reports that the room already has an owner; the picker then leaves out
	 * the owner entry.
	 */
	private boolean bowner = false;
	private Context context;
	private HouseInfo info = new HouseInfo();
	/**
	 * what 0 carries the submit reply and what 1 the owner-check reply; both arrive as raw
	 * response text.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				String strResult = (String) msg.obj;
				parseResult(strResult);
				break;
            case 1:
                String result = (String) msg.obj;
                parseSearchResult(result);
                break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_house);
		// Replaces the empty default HouseInfo; the labels, the owner check and the submit all
		// read their ids and names from it.
		info = (HouseInfo)getIntent().getSerializableExtra("houseInfo");
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		String strPhone = system.getStringValue("phone");
		appUid = system.getStringValue("uid");

		initData(strPhone);
	}

	private void initData(String strPhone) {
		backBtn = (Button) findViewById(R.id.backButton);
		addBtn = (Button) findViewById(R.id.topButton);
		authenBtn = (Button)findViewById(R.id.authenButton);
		topTitle = (TextView)findViewById(R.id.topTitle);

		houseLayout = (LinearLayout)findViewById(R.id.houseLayout);
		identityLayout = (RelativeLayout)findViewById(R.id.identityLayout);
		hiddenLayout = (LinearLayout)findViewById(R.id.hiddenLayout);

		nameEdit = (EditText)findViewById(R.id.nameEdit);
		telEdit = (EditText)findViewById(R.id.phoneEdit);
		cardEdit = (EditText)findViewById(R.id.cardEdit);
		tipText = (TextView)findViewById(R.id.tipText); 
		identityText = (TextView)findViewById(R.id.identityText); 
		villiageText = (TextView)findViewById(R.id.villiageText);
		roomText = (TextView)findViewById(R.id.roomText);
		timeRl = (LinearLayout)findViewById(R.id.timeRl);
		startTimeTv = (TextView)findViewById(R.id.startTimeTv);
		endTimeTv = (TextView)findViewById(R.id.endTimeTv);
		startTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(1);
			}
		});
		endTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(2);
			}
		});
		tipText.setText("请选择您的身份");
		tipText.setVisibility(View.GONE);
		identityText.setText("请选择");
		
		identityLayout.setOnClickListener(this);
		authenBtn.setOnClickListener(this);
		hiddenLayout.setOnClickListener(this);
		authenBtn.setText("提交认证");
		nameEdit.setHint("请输入姓名");
		telEdit.setHint("请输入手机号");
		cardEdit.setHint("请输入身份证号码");
		topTitle.setText("添加房屋");
		addBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		// Pre-fills the phone field when a phone is stored in preferences.
		if(strPhone != null && !strPhone.equals("")){
			telEdit.setText(strPhone);
		}

		// City and village names are joined with no separator, and empty parts are skipped.
		StringBuffer cityBuffer = new StringBuffer();
		if(info.cityName != null && !info.cityName.equals("")){
			cityBuffer.append(info.cityName);
		}
		if(info.villageName != null && !info.villageName.equals("")){
			cityBuffer.append(info.villageName);
		}
		villiageText.setText(""+cityBuffer.toString());
		StringBuffer roomBuffer = new StringBuffer();
		if(info.buildName != null && !info.buildName.equals("")){
			roomBuffer.append(info.buildName);
		}
		if(info.unitName != null && !info.unitName.equals("")){
			roomBuffer.append(info.unitName);
		}
		if(info.roomName != null && !info.roomName.equals("")){
			roomBuffer.append(info.roomName);
		}
		
		// The room label keeps its layout text unless at least one of building, unit or room name
		// is present.
		if(roomBuffer.length() > 0){
			roomText.setText(roomBuffer.toString());
		}
		// Starts the owner check, whose reply sets type and bowner.
		getOwner();
	}

    /**
     * Lease period state: start and end hold the picked dates for the ordering checks, the
     * handle_term strings (yyyy-MM-dd) only mark at submit time that a date was chosen, and
     * startTimeL/endTimeL are the epoch milliseconds actually sent.
     */
    TextView startTimeTv, endTimeTv;
    private TimePickerView pvCustomTime;
    private Date start, end;
    private String handle_term_start_at = "";
    private String handle_term_end_at = "";
    long startTimeL, endTimeL;

    /**
     * position 1 edits the start date and 2 the end date. The picker opens on today and spans
     * 2010-01-01 to 2050-02-01, because Calendar months are zero-based and month 1 is February.
     */
    private void showTimePicker(final int position) {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2010, 0, 1, 0, 0, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 1, 1);

        //时间选择器
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                SimpleDateFormat formatSer = new SimpleDateFormat("yyyy-MM-dd");

                //按界面显示格式
                if (position == 1) {
                    // A start later than an already chosen end, or an end earlier than the chosen
                    // start, shows a toast and returns before anything is stored, so the previous
                    // valid value is kept.
                    if (end != null) {
                        if (date.getTime() > end.getTime()) {
                            Toast.makeText(AddHouseActivity.this, "开始时间不能晚于到期时间", Toast.LENGTH_SHORT).show();

                            return;
                        } else {
                            startTimeTv.setTextColor(Color.parseColor("#222222"));
                            startTimeTv.setText(format.format(date));
                        }
                    } else {
                        startTimeTv.setTextColor(Color.parseColor("#222222"));
                        startTimeTv.setText(format.format(date));
                    }
                } else {
                    if (start != null) {
                        if (start.getTime() > date.getTime()) {
                            Toast.makeText(AddHouseActivity.this, "到期时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            endTimeTv.setTextColor(Color.parseColor("#222222"));
                            endTimeTv.setText(format.format(date));
                        }
                    } else {
                        endTimeTv.setTextColor(Color.parseColor("#222222"));
                        endTimeTv.setText(format.format(date));
                    }
                }
                //按提交给服务器的格式
                if (position == 1) {
                    // Reached only when the date passed the ordering check; it is stored in all
                    // three forms used later.
                    start = date;
                    handle_term_start_at = formatSer.format(date);
                    startTimeL = date.getTime();
                } else if (position == 2) {
                    end = date;
                    handle_term_end_at = formatSer.format(date);
                    endTimeL = date.getTime();
                }
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLayoutRes(R.layout.wg_event_timer_picker, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout's confirm view pushes the wheel value to onTimeSelect
                        // through returnData, then closes the picker.
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.sure_tv);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(16)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.5f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(false)
                .setDividerColor(Color.parseColor("#FFDDDDDD"))
                .build();
        pvCustomTime.show();
    }

	/**
	 * Asks whether the chosen room already has an owner, sending its four location ids; the reply
	 * comes back with what 1.
	 */
	private void getOwner(){
		RequestParams params = new RequestParams();
		params.add("xqid", ""+info.villageId);
		params.add("louid", ""+info.buildId);
		params.add("dyid", ""+info.unitId);
		params.add("fwid", ""+info.roomId);
		new RequestData(this,params,handler,"http://door.app.example:81/menjin.php/fwapi/ishaveyezhu",1).getData();
	}
	
	/**
	 * Only msg "success" stores the chosen type in info, broadcasts it and finishes; the
	 * already-added reply and any other msg show a toast and keep the screen open. Bad JSON shows
	 * the failure toast, while a null or empty reply, or one without msg, shows nothing.
	 */
	private void parseResult(String strResult){
		if(strResult != null && !strResult.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				if(!jsonObject.isNull("msg")){
					String strMsg = jsonObject.getString("msg");
					if(strMsg.equals("success")){
						MyToast.toast(context, "房屋信息提交成功，我们将在24小时内审核！");
                        info.type = type;
						Intent intent = new Intent();
						intent.setAction("addHouse");
						Bundle bundle = new Bundle();
						bundle.putSerializable("houseInfo", info);
						intent.putExtras(bundle);
						sendBroadcast(intent);
						finish();
					}else if(strMsg.equals("yirenzheng")){
						MyToast.toast(context, "你已添加过该房屋的认证信息！");
					}else{
						MyToast.toast(context, "房屋的认证信息提交失败！");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyToast.toast(context, "房屋的认证信息提交失败！");
			}
		}
	}
	
	/**
	 * An owner present ("yes") switches the default to family member, type "2"; "no" sets owner,
	 * type "1". Any other reply, a missing msg or bad JSON leaves type and bowner unchanged.
	 */
	private void parseSearchResult(String strResult){
		if(strResult != null && !strResult.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				if(!jsonObject.isNull("msg")){
					String strMsg = jsonObject.getString("msg");
					if(strMsg.equals("yes")){
						type = "2";
						bowner = true;
						identityText.setText(identities[1]);
					}else if(strMsg.equals("no")){
						type = "1";
						bowner = false;
						identityText.setText(identities[0]);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.authenButton:
			// Submission goes through only when ButtonUtils.isFastDoubleClick reports this is not
			// a repeated tap; otherwise a too-frequent toast is shown.
			if(!ButtonUtils.isFastDoubleClick(R.id.authenButton)){
				submitData();
			}else{
				MyToast.toast(this, "您提交太频繁，请稍后再试！");
			}
			break;
		case R.id.identityLayout:
			alertSelectIdentityDialog();
			break;
		case R.id.hiddenLayout:
			// Tapping the blank area hides the keyboard, using the name field's window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			break;
		case R.id.backButton:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The picked position maps to the usertype code by offset: in the list without owner, which +
	 * 2 gives 0 → "2" and 1 → "3"; in the full list, which + 1 gives 0 → "1", 1 → "2", 2 → "3".
	 * Only code "3" shows the lease date row.
	 */
	private void alertSelectIdentityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(bowner){
			builder.setItems(nonOwnerIdentities, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str = nonOwnerIdentities[which];
					identityText.setText(str);
					type = ""+(which+2);
                    if (type.equals("3")) {
                        timeRl.setVisibility(View.VISIBLE);
                    } else {
                        timeRl.setVisibility(View.GONE);
                    }
				}
			});
		}else{
			builder.setItems(identities, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str = identities[which];
					identityText.setText(str);
					type = ""+(which+1);
                    if (type.equals("3")) {
                        timeRl.setVisibility(View.VISIBLE);
                    } else {
                        timeRl.setVisibility(View.GONE);
                    }
				}
			});
		}
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Each empty field gets its own tip, so several can show at once. For type "3" both lease
	 * dates must be chosen, and a missing one returns before the request; otherwise the request is
	 * sent only when name, phone and card are all filled.
	 */
	private void submitData(){
		String strUserName = nameEdit.getText().toString().trim();
		String strTel = telEdit.getText().toString().trim();
		String strCard = cardEdit.getText().toString();
		boolean bName=false,bTel=false,bCard=false;
		String errorText;
		if(strUserName != null && !strUserName.equals("")){
			bName = true;
		}else{
			errorText = "请输入姓名!";
			EditTextTip.toast(nameEdit, errorText);
		}
		if(strTel != null && !strTel.equals("")){
			bTel = true;
		}else{
			errorText = "请输入手机号!";
			EditTextTip.toast(telEdit, errorText);
		}
		
		if(strCard != null && !strCard.equals("")){
			bCard = true;
		}else{
			errorText = "请输入身份证号码!";
			EditTextTip.toast(cardEdit, errorText);
		}
		
		if(!TextUtils.isEmpty(type) && type.equals("3")){
            if (TextUtils.isEmpty(handle_term_start_at)) {
                Toast.makeText(AddHouseActivity.this, "请先选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(handle_term_end_at)) {
                Toast.makeText(AddHouseActivity.this, "请先选择到期时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }
		
		if(bName && bTel &&bCard){
			// The loading dialog is handed to RequestData with the params; the reply returns with
			// what 0.
			LoadingDialog dialog = new LoadingDialog(this);
			Dialog dd = dialog.AlertLoadingDialog("正在提交数据...");
			RequestParams params = new RequestParams();
			params.add("xqid", ""+info.villageId);
			params.add("louid", ""+info.buildId);
			params.add("dyid", ""+info.unitId);
			params.add("fwid", ""+info.roomId);
			params.add("username", ""+strUserName);
			params.add("sfz", ""+strCard);
			params.add("mobile", ""+strTel);
			params.add("usertype", ""+type);
			params.add("appuid", ""+appUid);
            // Lease bounds are sent as epoch milliseconds, and only when the matching date was
            // picked, which can happen even if the final type is not "3".
            if (!TextUtils.isEmpty(handle_term_start_at)) {
			    params.add("zustart", "" + startTimeL);
            }
            if (!TextUtils.isEmpty(handle_term_end_at)) {
                params.add("zuend", "" + endTimeL);
            }
			new RequestData(this,params,dd,handler,"http://door.app.example:81/menjin.php/fwapi/fwrenzheng",0).postData();
		}
	}
}
