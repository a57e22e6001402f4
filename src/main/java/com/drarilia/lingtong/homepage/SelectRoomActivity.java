/*
 * Shows a village's buildings as an expandable tree and sends back the chosen room as a
 * "selectRoom" broadcast. onCreate requests the buildings. Expanding a node requests either its
 * units or its rooms, and each reply comes through a Handler bound to that node, which records it
 * as currentBean and currentPosition before the shared handler parses the reply and inserts rows
 * beneath it. Loaded children are cached on their node, so later expands reuse them without a
 * request. Clicking an item walks up its parents to fill a HouseInfo, broadcasts it and closes the
 * screen.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.customtreeview.PomissionAdapter;
import com.drarilia.lingtong.customtreeview.PomissionBean;
import com.drarilia.lingtong.customtreeview.PomissionClickListener;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.HouseInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SelectRoomActivity extends Activity implements View.OnClickListener, PomissionClickListener {
	private Button backBtn;
	private Button addBtn;
	private Button authenBtn;
	private TextView topTitle;
	private String cityId;
	private String villiageId;
	/**
	 * Each list holds the most recent parsed reply for its level and is replaced on every parse.
	 */
	private List<HouseInfo> buildList = new ArrayList<HouseInfo>();
	private List<HouseInfo> unitList = new ArrayList<HouseInfo>();
	private List<HouseInfo> roomList = new ArrayList<HouseInfo>();
	private RecyclerView recyclerView;
    private PomissionAdapter myAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The node whose reply is being handled and its row. Both are set in replyHandler just before
     * parsing, and addData uses them for units and rooms. On the building reply currentBean is
     * still null, so buildings get a null parent.
     */
    private PomissionBean currentBean;	
    private int currentPosition = 0;
    /**
     * Replaced on every expand that needs a request; getUnits, getBuildRooms and getRooms pass it,
     * so each request keeps the Handler bound to its own node.
     */
    private Handler requestHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_room);
		Intent intent = getIntent();
		cityId = intent.getStringExtra("cityId");
		villiageId = intent.getStringExtra("villiageId");
		backBtn = (Button)findViewById(R.id.backButton);
		addBtn = (Button)findViewById(R.id.topButton);
		topTitle = (TextView)findViewById(R.id.topTitle);
		topTitle.setText("选择楼栋房号");
		addBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.getItemAnimator().setAddDuration(100);
        recyclerView.getItemAnimator().setRemoveDuration(100);
        recyclerView.getItemAnimator().setMoveDuration(200);
        recyclerView.getItemAnimator().setChangeDuration(100);
        myAdapter = new PomissionAdapter(this);
        myAdapter.setPomissionClickListener(this);
        recyclerView.setAdapter(myAdapter);
        // The building request uses the shared handler directly, so no node is recorded and the
        // rows go in at row 0.
        getBuilds(villiageId);
		
	}

	// Request tags: 2 = buildings, 3 = units, 4 = rooms
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int flag=msg.what;
			switch (flag) {
				// The three cases differ only in the tag, which parseHouseList uses to pick the
				// list and the insertion rule.
				case 2:
					String data=(String) msg.obj;
					parseHouseList(data,flag);
					break;
				case 3:
					String unit =(String) msg.obj;
					parseHouseList(unit,flag);
					break;
				case 4:
					String room = (String) msg.obj;
					parseHouseList(room,flag);
					break;
				default:
					break;
			}
		};
	};
	
    private void getBuilds(String villiageid) {
    	RequestParams params=new RequestParams();
    	String url="http://server.example:81/menjin.php/fwapi/fwaddxqloulist";
    	params.add("xqid", ""+villiageid);
        RequestData requestData=new RequestData(this, params, handler, url,
                2);
        requestData.getData();
    }
    
    private void getUnits(String villiageid,String buildId) {
    	RequestParams params=new RequestParams();
    	String url="http://server.example:81/menjin.php/fwapi/fwaddxqdylist";
    	params.add("xqid", ""+villiageid);
    	params.add("louid", ""+buildId);
        // Tag 3 makes the reply parse into unitList and insert under the expanded building.
        RequestData requestData=new RequestData(this, params, requestHandler, url,
                3);
        requestData.getData();
    }
    
    private void getBuildRooms(String villiageid,String buildId) {
    	RequestParams params=new RequestParams();
    	String url="http://server.example:81/menjin.php/fwapi/loufwlist";
    	params.add("xqid", ""+villiageid);
    	params.add("louid", ""+buildId);
        // Tag 4 is shared with getRooms, so rooms under a building and rooms under a unit are
        // parsed and inserted the same way.
        RequestData requestData=new RequestData(this, params, requestHandler, url,
                4);
        requestData.getData();
    }
    
    private void getRooms(String villiageid,String buildId,String unitId) {
    	RequestParams params=new RequestParams();
    	String url="http://server.example:81/menjin.php/fwapi/dyfwlist";
    	params.add("xqid", ""+villiageid);
    	params.add("louid", ""+buildId);
    	params.add("dyid", ""+unitId);
        RequestData requestData=new RequestData(this, params, requestHandler, url,
                4);
        requestData.getData();
    }

    /**
     * The row is looked up when the reply arrives, not when the request is made, because expanding
     * or collapsing other nodes in the meantime can shift this node's row.
     */
    private Handler replyHandler(final PomissionBean parent) {
    	return new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			currentBean = parent;
    			currentPosition = myAdapter.getCurrentPosition(parent.uuid);
    			handler.handleMessage(msg);
    		}
    	};
    }
    
    private void parseHouseList(String data,int flag) {
		// Null or empty replies are ignored. A reply that parses to an empty list adds no rows and
		// caches no children, so the next expand requests again.
		if (null!=data && !data.equals("")){
			ParseData parseData = new ParseData();
			
			if (2 == flag){
				if (!buildList.isEmpty()){
					buildList.clear();
				}
				buildList = parseData.parseHouseResult(data);
				if (!buildList.isEmpty()){
					addData(2);
				}
			} else if (3 == flag){
				if (!unitList.isEmpty()){
					unitList.clear();
				}
				unitList = parseData.parseHouseResult(data);
				if (!unitList.isEmpty()){
					addData(3);
				}
			} else if (4 == flag){
				if (!roomList.isEmpty()){
					roomList.clear();
				}
				roomList = parseData.parseHouseResult(data);
				if (!roomList.isEmpty()){
					addData(4);
				}
			}
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			default:
				break;
		}
		
	}

	/**
	 * Arrow-hidden nodes are ignored. Children already loaded are reinserted under the parent. Otherwise
	 * the node is bound to its request so the asynchronous reply can insert rows at the node's
	 * current row + 1.
	 */
	@Override
	public void onExpandChildren(PomissionBean parent) {
		if (parent.arrowHidden) {
			return;
		}
		int positionStart = myAdapter.getCurrentPosition(parent.uuid);
		// Cached children from an earlier expand go straight back under the parent with no
		// request.
		if (null!=parent.getChildren() && parent.getChildren().size() !=0){
		     myAdapter.addAll(parent.getChildren(), positionStart + 1);
		} else {
			requestHandler = replyHandler(parent);
			int level = parent.getLevel();
			if (level == 0) {
				// A building's type comes from its unitTag. "1" means it has units to list; any
				// other value lists its rooms directly. Level 2 (rooms) requests nothing.
				if (parent.type.equals("1")){
					getUnits(villiageId,parent.orgId);
					
				} else {
					getBuildRooms(villiageId,parent.orgId);
				}
			} else if (1 == level){
				// A unit's parent is its building, whose orgId holds the building id.
				String buildId = parent.getParent().orgId;
				String unitId = parent.orgId;
				getRooms(villiageId,buildId,unitId);
			}
		}
		recyclerView.scrollToPosition(positionStart);
	}

	@Override
	public void onHideChildren(PomissionBean parent) {
		int position = myAdapter.getCurrentPosition(parent.uuid);
        List<PomissionBean> children = parent.getChildren();
        if (null != children  && children.size()!=0){
		  // The children stay cached on the parent, so expanding it again reinserts them without a
		  // request.
		  myAdapter.removeAll(position+1, myAdapter.getChildrenCount(parent)-1);
		  recyclerView.scrollToPosition(position);}
	}

	@Override
	public void onClickItem(PomissionBean pomissionBean) {
		setUnit(pomissionBean);
	}
	
	/**
	 * A 32-character hex id, used as the node key that getCurrentPosition searches for.
	 */
	public String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	private void addData(int type) {
		int num = 0;
		int uuid = 0;
		String name="";
		String displayType = "";
		if (2 == type){
			List<PomissionBean> pomissionBean = new ArrayList<PomissionBean>();
			for (int i = 0;i<buildList.size();i++){
				// Each building keeps its id as text in orgId and its unitTag as its type, which
				// onExpandChildren uses to choose between units and rooms.
				num = buildList.get(i).buildId;
				name=buildList.get(i).buildName;
				displayType = buildList.get(i).unitTag;
				String uuidString=getUUID();
				PomissionBean pomissionBean2 = new PomissionBean(uuidString, ""+num, name, displayType, currentBean, false);
				pomissionBean.add(pomissionBean2);
			}
			myAdapter.addAll(pomissionBean, 0);
		} else if (3 == type) {
			List<PomissionBean> pomissionBean = new ArrayList<PomissionBean>();
			for (int i = 0;i<unitList.size();i++){
				uuid = unitList.get(i).unitId;
				name=unitList.get(i).unitName;
				String uuidString=getUUID();
				// Units are given type "1" so setUnit can tell that a room's parent is a unit
				// rather than a building.
				PomissionBean pomissionBean2 = new PomissionBean(uuidString, ""+uuid, name, "1", currentBean, false);
				pomissionBean.add(pomissionBean2);
			}
			myAdapter.addAll(pomissionBean, currentPosition + 1);
			// Caching the children lets onHideChildren and later expands work without another
			// request.
			currentBean.setChildren(pomissionBean);

		} else if (4 == type) {
			List<PomissionBean> pomissionBean = new ArrayList<PomissionBean>();
			for (int i = 0;i<roomList.size();i++){
				uuid = roomList.get(i).roomId;
				name=roomList.get(i).roomName;
				String uuidString=getUUID();
				PomissionBean pomissionBean2 = new PomissionBean(uuidString, ""+uuid, name, "1", currentBean, true);
				pomissionBean.add(pomissionBean2);
			}
			myAdapter.addAll(pomissionBean, currentPosition + 1);
			currentBean.setChildren(pomissionBean);		}
	}
	
	/**
	 * For room "101" (id 12) under unit id 2 in building id 7, the parent's type is "1", so unitId
	 * becomes 2 and buildId becomes 7 from the grandparent. A room directly under a building with
	 * another type gets only buildId, and its unit fields are left as a new HouseInfo holds them.
	 */
	private void setUnit(PomissionBean node){
		new StringBuffer();
		HouseInfo cell = new HouseInfo();
		if (node.name!=null){
			cell.roomName = node.name;
			// orgId was built from an int with ""+, so parseInt reads it back.
			cell.roomId = Integer.parseInt(node.orgId);
		}
		if (node.getParent().type.equals("1")){
			if (!node.getParent().isRoot()){
				cell.unitId = Integer.parseInt(node.getParent().orgId);
				cell.unitName = node.getParent().name;
				if (!node.getParent().getParent().isRoot()){
					cell.buildId = Integer.parseInt(node.getParent().getParent().orgId);
					cell.buildName = node.getParent().getParent().name;
				} else {
					cell.buildId = Integer.parseInt(node.getParent().getParent().orgId);
					cell.buildName = node.getParent().getParent().name;
				}
				
			} else {
				cell.unitId = Integer.parseInt(node.getParent().orgId);
				cell.unitName = node.getParent().name;
				
			}
		} else {
			if (!node.getParent().isRoot()){
				cell.buildId = Integer.parseInt(node.getParent().orgId);
				cell.buildName = node.getParent().name;
			} else {
				cell.buildId = Integer.parseInt(node.getParent().orgId);
				cell.buildName = node.getParent().name;
			}

		}
		
			Intent intentAction = new Intent();
			intentAction.setAction("selectRoom");
			Bundle bundle = new Bundle();
    		bundle.putSerializable("houseInfo", cell);
    		intentAction.putExtras(bundle);
    		// SelectCityAreaActivity's receiver, still registered under this screen, merges the
    		// record. finish then returns to that screen.
    		sendBroadcast(intentAction);
    		finish();
	}

}
