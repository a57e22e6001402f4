/*
 * Turns JSON response text from the app's server endpoints into model objects: mostly lists, plus
 * one single CommentInfo, one single ShopInfo, a list of maps and one raw string. The class holds
 * no fields, so each public method stands alone. Each one creates an empty result, parses the text
 * with org.json and walks a top-level array, usually "data". For every element it copies each
 * present, non-null key into a fresh model instance. Paging values from "page", "countpage" or
 * "isnext" are stamped onto the items. A JSONException is printed and the items built so far are
 * returned, so callers get an empty or partial result instead of an exception.
 */
package com.drarilia.lingtong.data;

import android.util.Log;

import com.drarilia.lingtong.model.ActionsInfo;
import com.drarilia.lingtong.model.AddActionInfo;
import com.drarilia.lingtong.model.AddressInfo;
import com.drarilia.lingtong.model.BannerInfo;
import com.drarilia.lingtong.model.BillInfo;
import com.drarilia.lingtong.model.CardInfo;
import com.drarilia.lingtong.model.CityInfo;
import com.drarilia.lingtong.model.CollectInfo;
import com.drarilia.lingtong.model.CommentInfo;
import com.drarilia.lingtong.model.CommentyInfo;
import com.drarilia.lingtong.model.DoorInfo;
import com.drarilia.lingtong.model.DriverSchoolInfo;
import com.drarilia.lingtong.model.DriverTeacherInfo;
import com.drarilia.lingtong.model.FaceInfo;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.model.GroupsInfo;
import com.drarilia.lingtong.model.HelpInfo;
import com.drarilia.lingtong.model.HouseInfo;
import com.drarilia.lingtong.model.MyPhotoInfo;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.model.OrderInfo;
import com.drarilia.lingtong.model.PostDetailsInfo;
import com.drarilia.lingtong.model.PropertyInfo;
import com.drarilia.lingtong.model.ReceiveAddressInfo;
import com.drarilia.lingtong.model.RecordInfo;
import com.drarilia.lingtong.model.RepairInfo;
import com.drarilia.lingtong.model.ScoreInfo;
import com.drarilia.lingtong.model.ShopInfo;
import com.drarilia.lingtong.model.TestDateInfo;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.model.UserCarInfo;
import com.drarilia.lingtong.model.UserHouseInfo;
import com.drarilia.lingtong.model.VisitorInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析接口数据
 */
public class ParseData {

	/**
	 * Reads the "newdata" array of a news response into NewsInfo items. Null or empty text returns
	 * the empty list at once; otherwise the text goes through StringUtil.replaceBlank before
	 * parsing. A missing "newdata" key makes getJSONArray throw, which is caught, so the caller
	 * gets an empty list rather than an error.
	 */
	public List<NewsInfo> parseRecommendCityNewsResult(String json) {
		List<NewsInfo> infos = new ArrayList<NewsInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			String str = StringUtil.replaceBlank(json);
			JSONObject parserObj = new JSONObject(str);
			JSONArray array = parserObj.getJSONArray("newdata");
			// Items are added in array order. The try block wraps the whole loop, so a
			// JSONException while reading item k stops everything and returns only items 0 to k-1.
			for (int i = 0; i < array.length(); i++) {
				NewsInfo info = new NewsInfo();
				// The cast expects every array element to be a JSON object. isNull below is true
				// both for a missing key and for an explicit JSON null, so either case leaves the
				// field at its model default.
				JSONObject obj = (JSONObject) array.opt(i);
				if (!obj.isNull("newsnick")) {
					String authorname = obj.getString("newsnick");
					info.authorname = authorname;
				}
				if (!obj.isNull("title")) {
					String strTitle = obj.getString("title");
					info.subject = strTitle;
					// Logs each parsed title at error level, once per item that has a title.
					Log.e("hb====>:", "info.subject：" + info.subject);
				}
				if (!obj.isNull("addtime")) {
					String dateline = obj.getString("addtime");
					info.dateline = dateline;
				}
				if (!obj.isNull("id")) {
					String str_id = obj.getString("id");
					info.id = str_id;
				}
				if (!obj.isNull("nid")) {
					String pid = obj.getString("nid");
					info.pid = pid;
				}
				if (!obj.isNull("thumbimg")) {
					String str_thumb = obj.getString("thumbimg");
					info.arrayImg = str_thumb;
				}

				// getInt accepts a JSON number or numeric text such as "2". Non-numeric showtype
				// text throws and ends the parse with the items collected so far.
				if (!obj.isNull("showtype")) {
					int layout_type = obj.getInt("showtype");
					info.layoutType = layout_type;
				}

				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 我的订单
	 * */
	public List<OrderInfo> parseOrderListResult(String json) {
		// Parses a paged order list. Here the page count defaults to 1 rather than 0, and it is
		// written onto every item without a positive check, so a response without "page" still
		// reports one page. A missing or null "data" key yields an empty list without any
		// exception.
		List<OrderInfo> infos = new ArrayList<OrderInfo>();
		try {
			// new JSONObject throws JSONException on text that is not a JSON object; the catch
			// then returns the still-empty list.
			JSONObject parserObj = new JSONObject(json);
			int coutPage = 1;
			if (!parserObj.isNull("page")) {
				coutPage = parserObj.getInt("page");
			}
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					OrderInfo info = new OrderInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}

					if (!object.isNull("hdid")) {
						String actId = object.getString("hdid");
						info.actionId = actId;
					}

					if (!object.isNull("orderid")) {
						String orderId = object.getString("orderid");
						info.orderId = orderId;
					}

					// isshixiao is kept exactly as the text the server sends; no value is
					// interpreted here.
					if (!object.isNull("isshixiao")) {
						String isinvaild = object.getString("isshixiao");
						info.isInvalid = isinvaild;
					}

					if (!object.isNull("title")) {
						String title = object.getString("title");
						info.title = title;
					}

					if (!object.isNull("cover")) {
						String cover = object.getString("cover");
						info.imgUrl = cover;
					}
					if (!object.isNull("sjname")) {
						String name = object.getString("sjname");
						info.name = name;
					}
					if (!object.isNull("sjmoney")) {
						String strSjmoney = object.getString("sjmoney");
						// sjmoney should hold numeric text. Other text leaves price at its
						// default.
						try {
							info.price = Float.parseFloat(strSjmoney);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// num is read with getInt, so a count sent as the text "3" is still accepted.
					// Text such as "abc" throws and drops this item and every later one.
					if (!object.isNull("num")) {
						int num = object.getInt("num");
						info.count = num;
					}

					// The paid amount stays a string in smoney, while sjmoney above is converted
					// to a float. A caller comparing the two must convert one side first.
					if (!object.isNull("zfmoney")) {
						String strMoney = object.getString("zfmoney");
						info.smoney = strMoney;
					}
					if (!object.isNull("zt")) {
						String ztstatus = object.getString("zt");
						info.type = ztstatus;
					}

					info.countPage = coutPage;

					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 收货地址
	 * */
	public List<ReceiveAddressInfo> parseReceiveAddressResult(String json) {
		// Maps the receiving-address list. The single-letter keys s, c and q are copied into
		// province, city and district, and dizhi into address. ismoren is copied unchanged into
		// the field of the same name. No paging is read, and a missing "data" gives an empty list.
		List<ReceiveAddressInfo> infos = new ArrayList<ReceiveAddressInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					ReceiveAddressInfo info = new ReceiveAddressInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("appuid")) {
						String uid = object.getString("appuid");
						info.uid = uid;
					}
					if (!object.isNull("s")) {
						String province = object.getString("s");
						info.province = province;
					}
					if (!object.isNull("c")) {
						String city = object.getString("c");
						info.city = city;
					}

					if (!object.isNull("q")) {
						String dist = object.getString("q");
						info.district = dist;
					}

					if (!object.isNull("dizhi")) {
						String address = object.getString("dizhi");
						info.address = address;
					}

					if (!object.isNull("ismoren")) {
						String ismoren = object.getString("ismoren");
						info.ismoren = ismoren;
					}
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses a paged list of visit records; as in parseOrderListResult, page defaults to 1 and is
	 * set on every item. mjfacepic and v2mjfacepic are kept side by side in headImg and
	 * v2mjfacepic, and neither replaces the other.
	 */
	public List<RecordInfo> parseRecordResult(String json) {
		List<RecordInfo> infos = new ArrayList<RecordInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			int coutPage = 1;
			if (!parserObj.isNull("page")) {
				coutPage = parserObj.getInt("page");
			}
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					RecordInfo info = new RecordInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("xqname")) {
						String xqname = object.getString("xqname");
						info.xqname = xqname;
					}
					if (!object.isNull("name")) {
						String name = object.getString("name");
						info.name = name;
					}
					if (!object.isNull("mjfacepic")) {
						String pic = object.getString("mjfacepic");
						info.headImg = pic;
					}
					if (!object.isNull("type")) {
						String type = object.getString("type");
						info.type = type;
					}
					if (!object.isNull("fwtime")) {
						String date = object.getString("fwtime");
						info.date = date;
					}
					if (!object.isNull("fkmobile")) {
						String phone = object.getString("fkmobile");
						info.visiterPhone = phone;
					}
					if (!object.isNull("username")) {
						String username = object.getString("username");
						info.username = username;
					}
					if (!object.isNull("v2mjfacepic")) {
						String latestPic = object.getString("v2mjfacepic");
						info.v2mjfacepic = latestPic;
					}

					info.countPage = coutPage;

					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 广告
	 * */
	public List<BannerInfo> parseBannerResult(String json) {
		// Reads the "addata" array into banners. Only pic is rewritten: its value is treated as a
		// relative path and a fixed media host prefix is prepended, so "a/b.jpg" becomes that
		// prefix followed by "a/b.jpg". id, adid and url are stored as sent.
		List<BannerInfo> infos = new ArrayList<BannerInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			if (!parserObj.isNull("addata")) {
				JSONArray array = parserObj.getJSONArray("addata");
				for (int i = 0; i < array.length(); i++) {
					BannerInfo info = new BannerInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("adid")) {
						String adid = object.getString("adid");
						info.adid = adid;
					}
					if (!object.isNull("pic")) {
						String pic = object.getString("pic");
						pic = "http://media.example:81/" + pic;
						info.pic = pic;
					}
					if (!object.isNull("url")) {
						String url = object.getString("url");
						info.url = url;
					}
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 活动评论列表
	 * */
	public List<CommentyInfo> parseActionCommentsResult(String json, int tag) {
		// Parses activity comments, with page defaulting to 1 and copied onto every item. A
		// positive tag caps the result at the first three items; tag 0 or below keeps them all.
		List<CommentyInfo> infos = new ArrayList<CommentyInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			int countpage = 1;
			if (!parserObj.isNull("page")) {
				countpage = parserObj.getInt("page");
			}
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					// Example: with 10 items and tag 1, indexes 0, 1 and 2 are added and the loop
					// breaks when i reaches 3.
					if (tag > 0 && i > 2)
						break;
					CommentyInfo info = new CommentyInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("appuid")) {
						String uid = object.getString("appuid");
						info.uid = uid;
					}
					if (!object.isNull("content")) {
						String content = object.getString("content");
						info.content = content;
					}
					info.countpage = countpage;
					if (!object.isNull("addtime")) {
						String date = object.getString("addtime");
						info.date = date;
					}
					if (!object.isNull("id")) {
						String fid = object.getString("id");
						info.fid = fid;
					}

					// The avatar URL is built whether or not appuid was present. Without appuid,
					// info.uid keeps its model default and that value is what gets concatenated
					// into the query string.
					String imgUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
							+ info.uid + "&size=small.jpg";
					info.img = imgUrl;

					if (!object.isNull("name")) {
						String nickName = object.getString("name");
						info.nickname = nickName;
					}

					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 活动首页列表
	 * */
	public List<ActionsInfo> parseHomeActionListResult(String json) {
		// Reads the home-page activity list from "hddata". No paging is read, unlike
		// parseActionListResult, which uses the same per-item mapping but reads "data" and "page".
		// String values are trimmed before they are stored.
		List<ActionsInfo> infos = new ArrayList<ActionsInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			JSONArray array = parserObj.getJSONArray("hddata");
			for (int i = 0; i < array.length(); i++) {
				ActionsInfo info = new ActionsInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}
				if (!object.isNull("name")) {
					String name = object.getString("name").trim();
					info.name = name;
				}
				// The cover is trimmed before the media host prefix is prepended, so stray spaces
				// around the path do not end up inside the URL.
				if (!object.isNull("cover")) {
					String cover = object.getString("cover").trim();
					cover = "http://media.example:81/" + cover;
					info.imgUrl = cover;
				}
				if (!object.isNull("starttime")) {
					String starttime = object.getString("starttime").trim();
					info.startTime = starttime;
				}
				if (!object.isNull("endtime")) {
					String endtime = object.getString("endtime").trim();
					info.endTime = endtime;
				}
				if (!object.isNull("isaddphone")) {
					String phone = object.getString("isaddphone").trim();
					info.isAddphone = phone;
				}
				if (!object.isNull("xgnum")) {
					int xgnum = object.getInt("xgnum");
					info.xgnum = xgnum;
				}
				if (!object.isNull("type")) {
					String type = object.getString("type").trim();
					info.type = type;
				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 活动列表
	 * */
	public List<ActionsInfo> parseActionListResult(String json) {
		// Same field mapping as parseHomeActionListResult, but over the "data" array. count starts
		// at 0 and is copied onto an item only when it is positive, so a missing or zero page
		// leaves countPage at the model default.
		List<ActionsInfo> infos = new ArrayList<ActionsInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			int count = 0;
			if (!parserObj.isNull("page")) {
				count = parserObj.getInt("page");
			}

			// getJSONArray throws when "data" is absent or null, and the catch turns that into an
			// empty list.
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				ActionsInfo info = new ActionsInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}
				if (!object.isNull("name")) {
					String name = object.getString("name").trim();
					info.name = name;
				}
				if (!object.isNull("cover")) {
					String cover = object.getString("cover").trim();
					cover = "http://media.example:81/" + cover;
					info.imgUrl = cover;
				}
				if (!object.isNull("starttime")) {
					String starttime = object.getString("starttime").trim();
					info.startTime = starttime;
				}
				if (!object.isNull("endtime")) {
					String endtime = object.getString("endtime").trim();
					info.endTime = endtime;
				}
				if (!object.isNull("isaddphone")) {
					String phone = object.getString("isaddphone").trim();
					info.isAddphone = phone;
				}
				if (!object.isNull("xgnum")) {
					int xgnum = object.getInt("xgnum");
					info.xgnum = xgnum;
				}
				if (!object.isNull("type")) {
					String type = object.getString("type").trim();
					info.type = type;
				}

				if (count > 0) {
					info.countPage = count;
				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses the face-image list with no null check on json. usertype is read twice: first as
	 * trimmed text into type, then as an integer into usertype. A non-numeric usertype passes the
	 * first read but makes getInt throw, ending the parse with only the earlier items. username
	 * likewise fills both strName and username.
	 */
	public List<FaceInfo> parseFaceImgListResult(String json) {
		List<FaceInfo> infos = new ArrayList<FaceInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				FaceInfo info = new FaceInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("faceid")) {
					String faceId = object.getString("faceid");
					info.faceId = faceId;
				}
				if (!object.isNull("picurl")) {
					String headImgUrl = object.getString("picurl").trim();
					info.headImgUrl = headImgUrl;
				}
				if (!object.isNull("usertype")) {
					String type = object.getString("usertype").trim();
					info.type = type;
				}

				if (!object.isNull("addtime")) {
					String date = object.getString("addtime");
					info.date = date;
				}

				if (!object.isNull("username")) {
					String strName = object.getString("username");
					info.strName = strName;
				}

				if (!object.isNull("usertype")) {
					int usertype = object.getInt("usertype");
					info.usertype = usertype;
				}

				 if (!object.isNull("idNo")) {
				 String idNo = object.getString("idNo");
				 info.idNo = idNo;
				 }
				
				 if (!object.isNull("username")) {
				 String username = object.getString("username");
				 info.username = username;
				 }
				
				 if (!object.isNull("phoneNo")) {
				 String phoneNo = object.getString("phoneNo");
				 info.phoneNo = phoneNo;
				 }
				
				 if (!object.isNull("isteshu")) {
				 int isteshu = object.getInt("isteshu");
				 info.isteshu = isteshu;
				 }
				
				 if (!object.isNull("tstype")) {
				 int tstype = object.getInt("tstype");
				 info.tstype = tstype;
				 }
				 if (!object.isNull("cityid")) {
				 String cityid = object.getString("cityid");
				 info.cityid = cityid;
				 }
				 // facetz_code is read as an int; like the other getInt calls it accepts numeric
				 // text and throws on anything else.
				 if (!object.isNull("facetz_code")) {
				 int code = object.getInt("facetz_code");
				 info.facetz_code = code;
				 }

				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Maps the people linked to a house. uid is stored as is, fwid as roomId, mobile as tel,
	 * username as name and iszhu as status. fwid and mobile are trimmed. No paging is read, and a
	 * missing "data" array yields an empty list through the catch.
	 */
	public List<UserHouseInfo> parseUserListResult(String json) {
		List<UserHouseInfo> infos = new ArrayList<UserHouseInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				UserHouseInfo info = new UserHouseInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("uid")) {
					String uid = object.getString("uid");
					info.uid = uid;
				}
				if (!object.isNull("fwid")) {
					String roomId = object.getString("fwid").trim();
					info.roomId = roomId;
				}
				if (!object.isNull("mobile")) {
					String telPhone = object.getString("mobile").trim();
					info.tel = telPhone;
				}
				if (!object.isNull("username")) {
					String nickName = object.getString("username");
					info.name = nickName;
				}
				if (!object.isNull("iszhu")) {
					String status = object.getString("iszhu");
					info.status = status;
				}

				infos.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses repair requests. page defaults to 0 and is copied onto an item only when positive.
	 * title and content are trimmed; zt, fwsid, fwsmobile, mobile and xqname are stored as sent.
	 */
	public List<RepairInfo> parseRepairResult(String json) {
		List<RepairInfo> infos = new ArrayList<RepairInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			int countPage = 0;
			if (!parserObj.isNull("page")) {
				countPage = parserObj.getInt("page");
			}
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				RepairInfo info = new RepairInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}
				if (!object.isNull("title")) {
					String title = object.getString("title").trim();
					info.title = title;
				}
				if (!object.isNull("content")) {
					String content = object.getString("content").trim();
					info.content = content;
				}
				if (!object.isNull("addtime")) {
					String date = object.getString("addtime");
					info.date = date;
				}
				if (!object.isNull("zt")) {
					String status = object.getString("zt");
					info.status = status;
				}
				if (!object.isNull("fwsid")) {
					String fwsid = object.getString("fwsid");
					info.fwsid = fwsid;
				}
				if (!object.isNull("fwsmobile")) {
					String fwsmobile = object.getString("fwsmobile");
					info.fwsmobile = fwsmobile;
				}
				if (!object.isNull("mobile")) {
					String mobile = object.getString("mobile");
					info.mobile = mobile;
				}
				if (!object.isNull("xqname")) {
					String villiageName = object.getString("xqname");
					info.villiageName = villiageName;
				}
				if (countPage > 0) {
					info.countPage = countPage;
				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses bills. Unlike parseRepairResult, countPage is set on each item before any field is
	 * read and without a positive check. So a response without "page" gives every item countPage
	 * 0. fwid goes to fwid, and jg is copied into sum as text.
	 */
	public List<BillInfo> parseBillResult(String json) {
		List<BillInfo> infos = new ArrayList<BillInfo>();
		try {
			JSONObject parserObj = new JSONObject(json);
			int countPage = 0;
			if (!parserObj.isNull("page")) {
				countPage = parserObj.getInt("page");
			}
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				BillInfo info = new BillInfo();
				info.countPage = countPage;
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}
				if (!object.isNull("fwid")) {
					String roomId = object.getString("fwid");
					info.fwid = roomId;
				}
				if (!object.isNull("starttime")) {
					String startTime = object.getString("starttime");
					info.startTime = startTime;
				}
				if (!object.isNull("endtime")) {
					String endTime = object.getString("endtime");
					info.endTime = endTime;
				}
				if (!object.isNull("jg")) {
					String jg = object.getString("jg");
					info.sum = jg;
				}
				if (!object.isNull("addtime")) {
					String addtime = object.getString("addtime");
					info.addTime = addtime;
				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Builds FaceInfo items in which id, nick and picurl fill faceId, strName and headImgUrl.
	 * picurl is appended to a fixed host with no separator in between, so any leading slash must
	 * come from the picurl value itself.
	 */
	public List<FaceInfo> parseFaceListResult(String json) {
		List<FaceInfo> infos = new ArrayList<FaceInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				FaceInfo info = new FaceInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.faceId = id;
				}
				if (!object.isNull("nick")) {
					String strName = object.getString("nick");
					info.strName = strName;
				}
				if (!object.isNull("picurl")) {
					String strImg = object.getString("picurl");
					info.headImgUrl = "http://face.example" + strImg;
				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses visitor passes and keeps only items whose zt equals the text "1"; every other item is
	 * built and then dropped. starttime lands in publicDate, endtime in strTime and fkmobile in
	 * telphone.
	 */
	public List<VisitorInfo> parseVisitorListResult(String json) {
		List<VisitorInfo> infos = new ArrayList<VisitorInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				VisitorInfo info = new VisitorInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}
				if (!object.isNull("password")) {
					String passwd = object.getString("password");
					info.passwd = passwd;
				}
				if (!object.isNull("starttime")) {
					String publicDate = object.getString("starttime");
					info.publicDate = publicDate;
				}
				if (!object.isNull("endtime")) {
					String effectiveDate = object.getString("endtime");
					info.strTime = effectiveDate;
				}
				if (!object.isNull("fkmobile")) {
					String telphone = object.getString("fkmobile");
					info.telphone = telphone;
				}
				if (!object.isNull("zt")) {
					String status = object.getString("zt");
					info.status = status;
				}

				// This is string equality. A zt sent as the JSON number 1 still matches, because
				// getString turns it into "1". A value of "01" or " 1" does not match.
				if (info.status.equals("1")) {
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	// tag为0时只保留位置为G的门禁，为1时过滤掉位置为G的门禁
	public List<DoorInfo> parseDoorListResultGU(String json, int tag) {
		// Null or empty json returns an empty list. The top-level msg, or "start" when msg is
		// absent or null, is copied into status on every door, so all items carry the same server
		// message.
		List<DoorInfo> infos = new ArrayList<DoorInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			JSONArray array = parserObj.getJSONArray("data");

			String strStop = "start";
			if (!parserObj.isNull("msg")) {
				strStop = parserObj.getString("msg");
			}

			for (int i = 0; i < array.length(); i++) {
				DoorInfo info = new DoorInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("name")) {
					String name = object.getString("name");
					info.name = name;
				}
				if (!object.isNull("mac")) {
					String mac = object.getString("mac");
					info.mac = mac;
				}
				if (!object.isNull("weizhi")) {
					String positon = object.getString("weizhi");
					info.positon = positon;
				}
				if (!object.isNull("type")) {
					String type = object.getString("type");
					info.type = type;
				}

				if (!object.isNull("bianhao")) {
					String room = object.getString("bianhao");
					info.room = room;
				}

				info.status = strStop;
				// Any tag other than 0 or 1 matches neither branch and returns an empty list.
				// Example: doors at positions "G", "1" and "2" give one door with tag 0 and two
				// doors with tag 1.
				if (info.positon.equals("G") && tag == 0) {
					infos.add(info);
				} else if (!info.positon.equals("G") && 1 == tag) {
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Same door mapping with no filtering: every door in "data" is returned with name, mac, weizhi
	 * as positon, and the shared msg status. type and bianhao are not read here.
	 */
	public List<DoorInfo> parseDoorListResult(String json) {
		List<DoorInfo> infos = new ArrayList<DoorInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			JSONArray array = parserObj.getJSONArray("data");

			String strStop = "start";
			if (!parserObj.isNull("msg")) {
				strStop = parserObj.getString("msg");
			}
			for (int i = 0; i < array.length(); i++) {
				DoorInfo info = new DoorInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("name")) {
					String name = object.getString("name");
					info.name = name;
				}
				if (!object.isNull("mac")) {
					String mac = object.getString("mac");
					info.mac = mac;
				}
				if (!object.isNull("weizhi")) {
					String positon = object.getString("weizhi");
					info.positon = positon;
				}
				info.status = strStop;
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses a paged house list into HouseInfo. It copies the company, city, village, build, unit
	 * and room id and name pairs plus the isdanyuan, zt, isxz and usertype flags as text. page is
	 * applied only when positive.
	 */
	public List<HouseInfo> parseHouseResult(String json) {
		List<HouseInfo> infos = new ArrayList<HouseInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			int countPage = 0;
			if (!parserObj.isNull("page")) {
				countPage = parserObj.getInt("page");
			}

			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				HouseInfo info = new HouseInfo();
				JSONObject object = (JSONObject) array.opt(i);
				// The "id" key is read twice: here as text into companyId, and further down as an
				// int into roomId.
				if (!object.isNull("id")) {
					String companyId = object.getString("id");
					info.companyId = companyId;
				}
				if (!object.isNull("company")) {
					String companyName = object.getString("company");
					info.companyName = companyName;
				}
				if (!object.isNull("cityid")) {
					int cityId = object.getInt("cityid");
					info.cityId = cityId;
				}
				if (!object.isNull("city")) {
					String cityName = object.getString("city");
					info.cityName = cityName;
				}
				if (!object.isNull("xqid")) {
					int villageId = object.getInt("xqid");
					info.villageId = villageId;
				}
				if (!object.isNull("xqname")) {
					String villageName = object.getString("xqname");
					info.villageName = villageName;
				}
				if (!object.isNull("louid")) {
					int buildId = object.getInt("louid");
					info.buildId = buildId;
				}
				if (!object.isNull("louname")) {
					String buildName = object.getString("louname");
					info.buildName = buildName;
				}
				if (!object.isNull("dyid")) {
					int unitId = object.getInt("dyid");
					info.unitId = unitId;
				}
				if (!object.isNull("dyname")) {
					String unitName = object.getString("dyname");
					info.unitName = unitName;
				}

				if (!object.isNull("fwid")) {
					int roomId = object.getInt("fwid");
					info.roomId = roomId;
				}
				// This is read after fwid, so when an item carries both keys roomId ends up
				// holding id. A non-numeric id makes getInt throw and ends the parse, even though
				// the earlier getString read of the same key succeeded.
				if (!object.isNull("id")) {
					int roomId = object.getInt("id");
					info.roomId = roomId;
				}

				if (!object.isNull("bianhao")) {
					String roomName = object.getString("bianhao");
					info.roomName = roomName;
				}
				if (!object.isNull("isdanyuan")) {
					String unitTag = object.getString("isdanyuan");
					info.unitTag = unitTag;
				}
				if (!object.isNull("zt")) {
					String roomStatus = object.getString("zt");
					info.roomStatus = roomStatus;
				}
				if (!object.isNull("isxz")) {
					String check = object.getString("isxz");
					info.check = check;
				}

				if (!object.isNull("usertype")) {
					String type = object.getString("usertype");
					info.type = type;
				}
				if (countPage > 0) {
					info.countPage = countPage;
				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses group members. totalnum is kept as text, defaulting to "0", and is set on every
	 * member. countpage is an int and is copied onto a member only when positive. The avatar URL
	 * is built only when uid is present.
	 */
	public List<FriendsInfo> parseGroupMemberResult(String json) {
		List<FriendsInfo> infos = new ArrayList<FriendsInfo>();
		if (json == null || "".equals(json))
			return infos;
		String strTotalNum = "0";
		try {
			JSONObject parserObj = new JSONObject(json);
			if (!parserObj.isNull("totalnum")) {
				strTotalNum = parserObj.getString("totalnum");
			}
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}

			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					FriendsInfo info = new FriendsInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("uid")) {
						String uid = object.getString("uid");
						info.uid = uid;
						info.imgUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
								+ uid + "&size=small.jpg";
					}
					if (!object.isNull("name")) {
						String nickName = object.getString("name");
						info.nickName = nickName;
					}
					info.totalNum = strTotalNum;
					if (countPage > 0) {
						info.countPage = countPage;
					}
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses a friend list. The page count is read, and applied to items, only when tag is 3;
	 * other tags leave countPage at its default.
	 */
	public List<FriendsInfo> parseResult(String json, int tag) {
		List<FriendsInfo> infos = new ArrayList<FriendsInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			int countPage = 0;
			if (3 == tag) {
				if (!parserObj.isNull("countpage")) {
					countPage = parserObj.getInt("countpage");
				}
			}
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				FriendsInfo info = new FriendsInfo();
				JSONObject object = (JSONObject) array.opt(i);
				// uid starts at 0, so the avatar URL below is still built when the key is missing,
				// with 0 in the query. uid is read with getInt, so a non-numeric id throws and
				// ends the parse.
				int uid = 0;
				if (!object.isNull("uid")) {
					uid = object.getInt("uid");
					info.uid = uid + "";
				}
				if (!object.isNull("name")) {
					String nickName = object.getString("name");
					info.nickName = nickName;
				}
				if (!object.isNull("sex")) {
					String sex = object.getString("sex");
					info.gender = sex;
				}
				if (!object.isNull("age")) {
					String age = object.getString("age");
					info.age = age;
				}
				if (!object.isNull("louname")) {
					String building = object.getString("louname");
					info.buildName = building;
				}

				if (!object.isNull("sightml")) {
					String sign = object.getString("sightml");
					info.sightml = sign;
				}

				if (!object.isNull("dyname")) {
					String name = object.getString("dyname");
					info.unitName = name;
				}

				// When uid was absent, info.uid stays at its model default while imgUrl uses 0.
				String headImgUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
						+ uid + "&size=small.jpg";
				info.imgUrl = headImgUrl;
				if (3 == tag) {
					info.countPage = countPage;
				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Reads id and content pairs from "data". A null or missing "data" returns an empty list
	 * without an exception, and no paging is read.
	 */
	public List<HelpInfo> parseSkillsResult(String json) {
		List<HelpInfo> infos = new ArrayList<HelpInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					HelpInfo info = new HelpInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("content")) {
						String content = object.getString("content");
						info.content = content;
					}

					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses help requests and their responses. Keys are applied in source order, so when two keys
	 * map to the same field the later one wins. countpage defaults to 0 and is assigned to every
	 * item without a positive check.
	 */
	public List<HelpInfo> parseNeedHelpResult(String json) {
		List<HelpInfo> infos = new ArrayList<HelpInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					HelpInfo info = new HelpInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("uid")) {
						String uid = object.getString("uid");
						info.uid = uid;
						String headImgUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
								+ uid + "&size=small.jpg";
						info.headImg = headImgUrl;
					}

					// When present, jduid replaces both the uid and the avatar URL set from uid
					// just above. Example: uid 5 with jduid 9 leaves uid "9" and an avatar URL for
					// 9.
					if (!object.isNull("jduid")) {
						String uid = object.getString("jduid");
						info.uid = uid;
						String headImgUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
								+ uid + "&size=small.jpg";
						info.headImg = headImgUrl;
					}

					if (!object.isNull("star")) {
						String strStar = object.getString("star");
						info.star = strStar;
					}

					if (!object.isNull("comment")) {
						String strComment = object.getString("comment");
						info.content = strComment;
					}

					if (!object.isNull("name")) {
						String name = object.getString("name");
						info.name = name;
					}
					if (!object.isNull("pic")) {
						String img = object.getString("pic");
						info.img = img;
					}
					if (!object.isNull("dwaddress")) {
						String address = object.getString("dwaddress");
						info.address = address;
					}
					if (!object.isNull("price")) {
						String price = object.getString("price");
						info.price = price;
					}

					if (!object.isNull("zt")) {
						String strZt = object.getString("zt");
						info.zt = strZt;
					}

					// content overrides the text taken from comment above, so an item carrying
					// both keeps content.
					if (!object.isNull("content")) {
						String strContent = object.getString("content");
						info.content = strContent;
					}

					if (!object.isNull("datetime")) {
						String strTime = object.getString("datetime");
						info.datetime = strTime;
					}

					if (!object.isNull("jdcount")) {
						int count = object.getInt("jdcount");
						info.jdcount = count;
					}

					if (!object.isNull("mobile")) {
						String strMobile = object.getString("mobile");
						info.tel = strMobile;
					}

					if (!object.isNull("wbtype")) {
						String wbtype = object.getString("wbtype");
						info.type = wbtype;
					}

					info.countPage = countPage;

					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses city activities. qhdid becomes actionId, name becomes subject and jieshao becomes
	 * content. cover is stored without any host prefix, unlike the covers in
	 * parseActionListResult. bmcount must be numeric. countpage defaults to 0 and is set on every
	 * item.
	 */
	public List<AddActionInfo> parseCityActionResult(String json) {
		List<AddActionInfo> infos = new ArrayList<AddActionInfo>();
		if (json == null || "".equals(json))
			return infos;

		try {
			JSONObject parserObj = new JSONObject(json);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}

			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					AddActionInfo info = new AddActionInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("qhdid")) {
						String strId = object.getString("qhdid");
						info.actionId = strId;
					}
					if (!object.isNull("name")) {
						String name = object.getString("name");
						info.subject = name;
					}
					if (!object.isNull("starttime")) {
						String startime = object.getString("starttime");
						info.starttime = startime;
					}
					if (!object.isNull("endtime")) {
						String endtime = object.getString("endtime");
						info.endtime = endtime;
					}
					if (!object.isNull("address")) {
						String address = object.getString("address");
						info.address = address;
					}
					if (!object.isNull("cover")) {
						String cover = object.getString("cover");
						info.img = cover;
					}
					if (!object.isNull("jieshao")) {
						String content = object.getString("jieshao");
						info.content = content;
					}
					if (!object.isNull("area")) {
						String area = object.getString("area");
						info.area = area;
					}
					if (!object.isNull("isaddphone")) {
						String needTel = object.getString("isaddphone");
						info.needTel = needTel;
					}
					if (!object.isNull("datetime")) {
						String datetime = object.getString("datetime");
						info.datetime = datetime;
					}
					if (!object.isNull("bmcount")) {
						int count = object.getInt("bmcount");
						info.bmcount = count;
					}

					info.countPage = countPage;
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Parses paged driving schools with id, jxname, thumbimg and address. countpage defaults to 0
	 * and is copied onto every item without a positive check.
	 */
	public List<DriverSchoolInfo> parseCityDriverShool(String json) {
		List<DriverSchoolInfo> infos = new ArrayList<DriverSchoolInfo>();
		if (json == null || "".equals(json))
			return infos;
		try {
			JSONObject parserObj = new JSONObject(json);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					DriverSchoolInfo info = new DriverSchoolInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("jxname")) {
						String name = object.getString("jxname");
						info.name = name;
					}
					if (!object.isNull("thumbimg")) {
						String thumbimg = object.getString("thumbimg");
						info.img = thumbimg;
					}
					if (!object.isNull("address")) {
						String address = object.getString("address");
						info.address = address;
					}
					info.countPage = countPage;
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Maps nearby addresses. address and tel are trimmed, while lon and lat are kept as text in
	 * lng and lat for the caller to convert.
	 */
	public List<AddressInfo> parseMoreAddressResult(String str) {
		List<AddressInfo> result = new ArrayList<AddressInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					AddressInfo info = new AddressInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("address")) {
						String address = object.getString("address").trim();
						info.address = address;
					}
					if (!object.isNull("dianming")) {
						String name = object.getString("dianming");
						info.name = name;
					}
					if (!object.isNull("tel")) {
						String tel = object.getString("tel").trim();
						info.tel = tel;
					}
					if (!object.isNull("lon")) {
						String lng = object.getString("lon");
						info.lng = lng;
					}
					if (!object.isNull("lat")) {
						String lat = object.getString("lat");
						info.lat = lat;
					}
					result.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses the city list. All fields, including level, usetype, upid and displayorder, are read
	 * with getString and kept as text, even when the server sends numbers. No paging is read.
	 */
	public List<CityInfo> parseCityResult(String str) {
		List<CityInfo> result = new ArrayList<CityInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					CityInfo info = new CityInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("name")) {
						String name = object.getString("name");
						info.name = name;
					}
					if (!object.isNull("level")) {
						String level = object.getString("level");
						info.level = level;
					}

					if (!object.isNull("usetype")) {
						String usetype = object.getString("usetype");
						info.usetype = usetype;
					}

					if (!object.isNull("upid")) {
						String upid = object.getString("upid");
						info.upid = upid;
					}

					if (!object.isNull("displayorder")) {
						String displayorder = object.getString("displayorder");
						info.displayorder = displayorder;
					}
					result.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns a single CommentInfo, never null. Null or empty text, or text without the substring
	 * "data", gives an empty CommentInfo. The test is on raw text, so "data" appearing anywhere
	 * passes it. If there is then no top-level "data" object, getJSONObject throws and the empty
	 * result is returned.
	 */
	public CommentInfo parseAddShopCommentResult(String str) {
		CommentInfo result = new CommentInfo();
		if (str == null || "".equals(str) || !str.contains("data"))
			return result;

		try {
			JSONObject obj = new JSONObject(str);
			JSONObject object = obj.getJSONObject("data");

			String strMsg = "";
			// msg is read whenever the raw text contains "msg" anywhere. If it is not actually a
			// top-level key, getString throws at this point, before any field of result has been
			// filled.
			if (str.contains("msg")) {
				strMsg = obj.getString("msg").trim();
			}

			if (!object.isNull("name")) {
				String name = object.getString("name").trim();
				result.name = name;
			}
			if (!object.isNull("message")) {
				String message = object.getString("message").trim();
				result.content = message;
			}
			if (!object.isNull("posttime")) {
				String posttime = object.getString("posttime").trim();
				result.date = posttime;
			}
			if (!object.isNull("img")) {
				String img = object.getString("img").trim();
				result.imgs = img;
			}
			if (!object.isNull("uid")) {
				String uid = object.getString("uid").trim();
				result.uid = uid;
			}

			// An empty msg leaves result.msg at its model default instead of overwriting it with
			// an empty string.
			if (strMsg != null && !strMsg.equals("")) {
				result.msg = strMsg;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses one shop from the "data" object, with the same raw-text guard as
	 * parseAddShopCommentResult. shoptype must be numeric, and shoplogo gets a fixed attachment
	 * path prepended. shophours, about, areaprovince and areacity are read here but not by the
	 * list parser parseShopResult.
	 */
	public ShopInfo parseShopInfoResult(String str) {
		ShopInfo result = new ShopInfo();
		if (str == null || "".equals(str) || !str.contains("data"))
			return result;

		try {
			JSONObject obj = new JSONObject(str);
			JSONObject object = obj.getJSONObject("data");

			if (!object.isNull("shopid")) {
				String id = object.getString("shopid");
				result.id = id;
			}

			if (!object.isNull("shopname")) {
				String name = object.getString("shopname");
				result.name = name;
			}

			if (!object.isNull("shoptype")) {
				int type = object.getInt("shoptype");
				result.type = type;
			}

			if (!object.isNull("shoplogo")) {
				String url = object.getString("shoplogo");
				url = "http://www.portal.example/data/attachment/temp/" + url;
				result.imgUrl = url;
			}
			if (!object.isNull("shophours")) {
				String time = object.getString("shophours");
				result.openTime = time;
			}
			if (!object.isNull("areadedist")) {
				String dist = object.getString("areadedist");
				result.dist = dist;
			}
			if (!object.isNull("ads")) {
				String ads = object.getString("ads");
				result.address = ads;
			}
			if (!object.isNull("tel")) {
				String tel = object.getString("tel");
				result.tel = tel;
			}
			if (!object.isNull("posts")) {
				String posts = object.getString("posts");
				result.comments = posts;
			}
			if (!object.isNull("score")) {
				String score = object.getString("score");
				result.nstarts = score;
			}
			if (!object.isNull("juli")) {
				String juli = object.getString("juli");
				result.distance = juli;
			}

			if (!object.isNull("about")) {
				String about = object.getString("about");
				result.about = about;
			}

			if (!object.isNull("areaprovince")) {
				String province = object.getString("areaprovince");
				result.province = province;
			}

			if (!object.isNull("areacity")) {
				String city = object.getString("areacity");
				result.city = city;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses carpool posts with no null check on str. countpage defaults to 0 and is applied only
	 * when positive. Most text fields are trimmed. uid also feeds the avatar URL, which is built
	 * only when uid is present.
	 */
	public List<UserCarInfo> parseCarListResult(String str) {
		List<UserCarInfo> result = new ArrayList<UserCarInfo>();
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}

			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				UserCarInfo info = new UserCarInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}

				if (!object.isNull("uid")) {
					String uid = object.getString("uid");
					info.uid = uid;
					info.headImg = "http://bbs.example:81/uc_server/avatar.php?uid="
							+ uid + "&size=small.jpg";
				}
				if (!object.isNull("name")) {
					String name = object.getString("name").toString().trim();
					info.name = name;
				}
				if (!object.isNull("start")) {
					String splace = object.getString("start").toString().trim();
					info.splace = splace;
				}
				if (!object.isNull("end")) {
					String eplace = object.getString("end").toString().trim();
					info.eplace = eplace;
				}
				if (!object.isNull("starttime")) {
					String time = object.getString("starttime").toString()
							.trim();
					info.time = time;
				}

				if (!object.isNull("carnum")) {
					String num = object.getString("carnum").toString().trim();
					info.carNumber = num;
				}

				if (!object.isNull("cartype")) {
					String cartype = object.getString("cartype").toString()
							.trim();
					info.carType = cartype;
				}

				if (!object.isNull("carbrand")) {
					String brand = object.getString("carbrand").toString()
							.trim();
					info.carBrand = brand;
				}
				if (!object.isNull("content")) {
					String content = object.getString("content").toString()
							.trim();
					info.content = content;
				}
				if (!object.isNull("img")) {
					String img = object.getString("img").toString().trim();
					info.img = img;
				}
				if (!object.isNull("datetime")) {
					String date = object.getString("datetime").toString()
							.trim();
					info.date = date;
				}

				if (!object.isNull("usertype")) {
					String isCar = object.getString("usertype").toString()
							.trim();
					info.isCar = isCar;
				}

				// replynum must be numeric; otherwise getInt throws and this item and all later
				// ones are lost.
				if (!object.isNull("replynum")) {
					int replay = object.getInt("replynum");
					info.replay = replay;
				}
				if (!object.isNull("field1")) {
					String community = object.getString("field1").trim();
					info.community = community;
				}
				if (!object.isNull("leixing")) {
					String type = object.getString("leixing").trim();
					info.type = type;
				}

				if (countPage > 0) {
					info.countpage = countPage;
				}

				result.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses a paged shop list with the same per-shop mapping as parseShopInfoResult, except that
	 * shophours, about, areaprovince and areacity are not read. A missing "data" returns an empty
	 * list without an exception.
	 */
	public List<ShopInfo> parseShopResult(String str) {
		List<ShopInfo> result = new ArrayList<ShopInfo>();
		if (str == null || "".equals(str))
			return result;
		try {

			JSONObject parserObj = new JSONObject(str);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}

			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					ShopInfo info = new ShopInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("shopid")) {
						String id = object.getString("shopid");
						info.id = id;
					}

					if (!object.isNull("shopname")) {
						String name = object.getString("shopname");
						info.name = name;
					}

					if (!object.isNull("shoptype")) {
						int type = object.getInt("shoptype");
						info.type = type;
					}

					if (!object.isNull("shoplogo")) {
						String url = object.getString("shoplogo");
						url = "http://www.portal.example/data/attachment/temp/"
								+ url;
						info.imgUrl = url;
					}

					if (!object.isNull("areadedist")) {
						String dist = object.getString("areadedist");
						info.dist = dist;
					}
					if (!object.isNull("ads")) {
						String ads = object.getString("ads");
						info.address = ads;
					}
					if (!object.isNull("tel")) {
						String tel = object.getString("tel");
						info.tel = tel;
					}
					if (!object.isNull("posts")) {
						String posts = object.getString("posts");
						info.comments = posts;
					}
					if (!object.isNull("score")) {
						String score = object.getString("score");
						info.nstarts = score;
					}
					if (!object.isNull("juli")) {
						String juli = object.getString("juli");
						info.distance = juli;
					}

					if (countPage > 0) {
						info.countPage = countPage;
					}
					result.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses comments whose body is under "text". Nothing is returned unless countpage is present
	 * and non-null. totalnum, defaulting to 0, and countpage are copied onto every item. A
	 * positive tag stops after five items by returning early.
	 */
	public List<CommentInfo> parseTelCommentsResult(String str, int tag) {
		List<CommentInfo> result = new ArrayList<CommentInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			if (!parserObj.isNull("countpage")) {
				int countPage = parserObj.getInt("countpage");
				int sum = 0;
				if (!parserObj.isNull("totalnum")) {
					sum = parserObj.getInt("totalnum");
				}

				if (!parserObj.isNull("data")) {
					JSONArray array = parserObj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						// Example: tag 1 with eight items returns items 0 to 4; the return at i =
						// 5 skips the rest. With tag 0 all eight are kept.
						if (tag > 0) {
							if (i >= 5)
								return result;
						}

						CommentInfo info = new CommentInfo();
						JSONObject object = (JSONObject) array.opt(i);

						if (!object.isNull("text")) {
							String content = object.getString("text");
							info.content = content;
						}
						if (!object.isNull("name")) {
							String name = object.getString("name");
							info.name = name;
						}

						if (!object.isNull("datetime")) {
							String date = object.getString("datetime");
							info.date = date;
						}
						if (!object.isNull("img")) {
							String img = object.getString("img");
							info.imgs = img;
						}

						if (!object.isNull("score")) {
							String score = object.getString("score");
							info.nstart = score;
						}

						if (!object.isNull("uid")) {
							String uid = object.getString("uid");
							info.uid = uid;
						}

						info.countPage = countPage;
						info.sum = sum;

						result.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Works like parseTelCommentsResult, but the body comes from "message" and the date from
	 * "posttime". A positive tag keeps only the first two items, since the method returns at i =
	 * 2.
	 */
	public List<CommentInfo> parseCommentsResult(String str, int tag) {
		List<CommentInfo> result = new ArrayList<CommentInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			if (!parserObj.isNull("countpage")) {
				int countPage = parserObj.getInt("countpage");
				int sum = 0;
				if (!parserObj.isNull("totalnum")) {
					sum = parserObj.getInt("totalnum");
				}

				if (!parserObj.isNull("data")) {
					JSONArray array = parserObj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						if (tag > 0) {
							if (i >= 2)
								return result;
						}

						CommentInfo info = new CommentInfo();
						JSONObject object = (JSONObject) array.opt(i);

						if (!object.isNull("message")) {
							String content = object.getString("message");
							info.content = content;
						}
						if (!object.isNull("name")) {
							String name = object.getString("name");
							info.name = name;
						}

						if (!object.isNull("posttime")) {
							String date = object.getString("posttime");
							info.date = date;
						}
						if (!object.isNull("img")) {
							String img = object.getString("img");
							info.imgs = img;
						}

						if (!object.isNull("score")) {
							String score = object.getString("score");
							info.nstart = score;
						}

						if (!object.isNull("uid")) {
							String uid = object.getString("uid");
							info.uid = uid;
						}

						info.countPage = countPage;
						info.sum = sum;

						result.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses paged PropertyInfo items. The page count is read before the raw-text check for
	 * "data", so a response without that substring returns an empty list whatever page says.
	 * countPage is set on every item, even when it is 0.
	 */
	public List<PropertyInfo> parsePropertyResult(String str) {
		List<PropertyInfo> result = new ArrayList<PropertyInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = 0;
			if (!parserObj.isNull("page")) {
				countPage = parserObj.getInt("page");
			}
			if (!str.contains("data"))
				return result;

			// Passing the substring test does not guarantee a top-level "data" array. If there is
			// none, getJSONArray throws and the catch returns an empty list.
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				PropertyInfo info = new PropertyInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}

				if (!object.isNull("title")) {
					String title = object.getString("title");
					info.title = title;
				}

				if (!object.isNull("content")) {
					String content = object.getString("content");
					info.content = content;
				}
				if (!object.isNull("addtime")) {
					String date = object.getString("addtime");
					info.date = date;
				}

				info.countPage = countPage;

				result.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds one mixed list: promoted items from "tg" first, each flagged "notice_flag", then
	 * forum threads from "data" flagged "top_flag" or "bbs_flag". No paging is read. tg items are
	 * added before "data" is fetched, so when the data array is missing the catch still returns
	 * the tg items.
	 */
	public List<ThemeInfo> parseNewCommunityResult(String str) {
		List<ThemeInfo> result = new ArrayList<ThemeInfo>();
		if (str == null || "".equals(str) || !str.contains("data"))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);

			if (!parserObj.isNull("tg")) {
				JSONArray arrayTG = parserObj.getJSONArray("tg");
				for (int i = 0; i < arrayTG.length(); i++) {
					ThemeInfo info = new ThemeInfo();
					JSONObject object = (JSONObject) arrayTG.opt(i);
					if (!object.isNull("newsnick")) {
						String authorname = object.getString("newsnick");
						info.authorname = authorname;
					}
					if (!object.isNull("title")) {
						String strTitle = object.getString("title");
						info.subject = strTitle;
					}
					if (!object.isNull("addtime")) {
						String dateline = object.getString("addtime");
						info.dateline = dateline;
					}
					if (!object.isNull("fwl")) {
						int views = object.getInt("fwl");
						info.views = views;
					}
					if (!object.isNull("comnum")) {
						int replies = object.getInt("comnum");
						info.replies = replies;
					}
					if (!object.isNull("id")) {
						int id = object.getInt("id");
						info.tid = id;
					}
					if (!object.isNull("nid")) {
						String uid = object.getString("nid");
						info.uid = uid;
					}
					// For these promoted items iscom is stored in userId, while
					// parseCommunityResult stores the same key in isopen.
					if (!object.isNull("iscom")) {
						String strOpen = object.getString("iscom");
						info.userId = strOpen;
					}

					if (!object.isNull("thumbimg")) {
						String strImg = object.getString("thumbimg");
						info.img = strImg;
					}

					if (!object.isNull("content")) {
						String strContent = object.getString("content");
						info.content = strContent;
					}

					if (!object.isNull("lastpost")) {
						String lastPost = object.getString("lastpost");
						info.lastPost = lastPost;
					}

					if (!object.isNull("paymoney")) {
						int payMoney = object.getInt("paymoney");
						info.payMoney = payMoney;
					}

					if (!object.isNull("paysharenum")) {
						int payShareNum = object.getInt("paysharenum");
						info.payShareNum = payShareNum;
					}

					if (!object.isNull("payhavesharenum")) {
						int payhaveshareNum = object.getInt("payhavesharenum");
						info.payhaveShareNum = payhaveshareNum;
					}
					info.flag = "notice_flag";
					result.add(info);
				}
			}

			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				ThemeInfo info = new ThemeInfo();
				JSONObject object = (JSONObject) array.opt(i);
				// Threads without uid are skipped entirely, and no ThemeInfo from such an item is
				// added.
				if (!object.isNull("uid")) {
					int uid = object.getInt("uid");

					if (!object.isNull("tid")) {
						int tid = object.getInt("tid");
						info.tid = tid;
					}

					if (!object.isNull("authorname")) {
						String authorname = object.getString("authorname");
						info.authorname = authorname;
					}
					if (!object.isNull("subject")) {
						String strTitle = object.getString("subject");
						info.subject = strTitle;
					}
					if (!object.isNull("replies")) {
						int replies = object.getInt("replies");
						info.replies = replies;
					}
					if (!object.isNull("views")) {
						int views = object.getInt("views");
						info.views = views;
					}

					// dateline goes through DateUtil.timestampToDate before it is stored, whereas
					// tg items keep addtime as sent.
					if (!object.isNull("dateline")) {
						String strDate = object.getString("dateline");
						strDate = DateUtil.timestampToDate(strDate);
						info.dateline = strDate;
					}

					String headImg = "http://bbs.example:81/uc_server/avatar.php?uid="
							+ uid + "&size=small.jpg";
					info.headImg = headImg;

					if (!object.isNull("img")) {
						String strImg = object.getString("img");
						info.img = strImg;
					}
					if (!object.isNull("message")) {
						String strContent = object.getString("message");
						info.content = strContent;
					}

					if (!object.isNull("displayorder")) {
						int strOrder = object.getInt("displayorder");
						info.order = strOrder;
					}

					// A displayorder above 0 gives top_flag. Zero, a negative value or a missing
					// key leaves order at its default and gives bbs_flag.
					if (info.order > 0) {
						info.flag = "top_flag";
					} else {
						info.flag = "bbs_flag";
					}

					// userId is uid plus 10000: uid 25 gives uid "25" and userId "10025". parse()
					// reverses this by subtracting 10000 from username.
					int userId = uid + 10000;
					info.uid = uid + "";
					info.userId = userId + "";
					result.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads data only when countpage is present and positive; otherwise an empty list is returned.
	 * Unlike parseCommentyResult, an item without uid is still added as an empty CommentyInfo,
	 * because the add sits outside the uid check. No null or empty check guards str.
	 */
	public List<CommentyInfo> parseCarCommentsResult(String str) {
		List<CommentyInfo> result = new ArrayList<CommentyInfo>();
		try {
			JSONObject parserObj = new JSONObject(str);
			if (!parserObj.isNull("countpage")) {
				int countPage = parserObj.getInt("countpage");
				if (countPage > 0) {
					JSONArray array = parserObj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						CommentyInfo info = new CommentyInfo();
						JSONObject object = (JSONObject) array.opt(i);
						if (!object.isNull("uid")) {
							int uid = object.getInt("uid");
							if (!object.isNull("content")) {
								String content = object.getString("content");
								info.content = content;
							}
							info.countpage = countPage;
							if (!object.isNull("addtime")) {
								String date = object.getString("addtime");
								info.date = date;
							}
							if (!object.isNull("gender")) {
								String gender = object.getString("gender");
								info.gender = gender;
							}
							if (!object.isNull("member")) {
								String member = object.getString("member");
								info.member = member;
							}
							if (!object.isNull("authorname")) {
								String authorname = object
										.getString("authorname");
								info.nickname = authorname;
							}
							if (!object.isNull("id")) {
								String id = object.getString("id");
								info.tid = id;
							}
							if (!object.isNull("xiaoqu")) {
								String xiaoqu = object.getString("xiaoqu");
								info.xiaoqu = xiaoqu;
							}
							if (!object.isNull("birthyear")) {
								String birthyear = object
										.getString("birthyear");
								info.birthyear = birthyear;
							}
							if (!object.isNull("constellation")) {
								String constellation = object
										.getString("constellation");
								info.constellation = constellation;
							}
							if (!object.isNull("dizhi")) {
								String address = object.getString("dizhi");
								info.address = address;
							}
							// username is uid plus 10000 as text, so uid 7 gives "10007".
							info.uid = uid + "";
							int uId = uid + 10000;
							info.username = uId + "";

							// This avatar host differs from the one used for avatars in
							// parseNewsCommentsResult and parseActionCommentsResult.
							String headUrl = "http://www.portal.example/uc_server/avatar.php?uid="
									+ uid + "&size=small.jpg";
							info.img = headUrl;
							if (!object.isNull("hf")) {
								String strReply = object.getString("hf");
								info.comment = strReply;
							}
						}
						result.add(info);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parses thread replies. It has the same shape as parseCarCommentsResult but reads message,
	 * dateline, fid, pid, tid and name. Only items that carry a uid are added, because the add
	 * sits inside the uid check.
	 */
	public List<CommentyInfo> parseCommentyResult(String str) {
		List<CommentyInfo> result = new ArrayList<CommentyInfo>();
		try {
			JSONObject parserObj = new JSONObject(str);
			if (!parserObj.isNull("countpage")) {
				int countPage = parserObj.getInt("countpage");
				if (countPage > 0) {
					JSONArray array = parserObj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						CommentyInfo info = new CommentyInfo();
						JSONObject object = (JSONObject) array.opt(i);
						if (!object.isNull("uid")) {
							int uid = object.getInt("uid");
							if (!object.isNull("message")) {
								String content = object.getString("message");
								info.content = content;
							}
							info.countpage = countPage;
							if (!object.isNull("dateline")) {
								String date = object.getString("dateline");
								info.date = date;
							}
							if (!object.isNull("fid")) {
								String fid = object.getString("fid");
								info.fid = fid;
							}
							if (!object.isNull("gender")) {
								String gender = object.getString("gender");
								info.gender = gender;
							}

							String headUrl = "http://www.portal.example/uc_server/avatar.php?uid="
									+ uid + "&size=small.jpg";
							info.img = headUrl;
							if (!object.isNull("member")) {
								String member = object.getString("member");
								info.member = member;
							}
							if (!object.isNull("name")) {
								String authorname = object.getString("name");
								info.nickname = authorname;
							}
							if (!object.isNull("pid")) {
								String pid = object.getString("pid");
								info.pid = pid;
							}
							if (!object.isNull("tid")) {
								String id = object.getString("tid");
								info.tid = id;
							}
							if (!object.isNull("xiaoqu")) {
								String xiaoqu = object.getString("xiaoqu");
								info.xiaoqu = xiaoqu;
							}
							if (!object.isNull("birthyear")) {
								String birthyear = object
										.getString("birthyear");
								info.birthyear = birthyear;
							}
							if (!object.isNull("constellation")) {
								String constellation = object
										.getString("constellation");
								info.constellation = constellation;
							}
							if (!object.isNull("dizhi")) {
								String address = object.getString("dizhi");
								info.address = address;
							}
							info.uid = uid + "";
							int uId = uid + 10000;
							info.username = uId + "";

							if (!object.isNull("comment")) {
								String strReply = object.getString("comment");
								info.comment = strReply;
							}

							result.add(info);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parses news comments. totalnum is read before countpage and applied to each item only when
	 * positive. As with the other comment parsers, a missing or non-positive countpage returns an
	 * empty list, and only items with a uid are added.
	 */
	public List<CommentyInfo> parseNewsCommentsResult(String str) {
		List<CommentyInfo> result = new ArrayList<CommentyInfo>();
		try {
			JSONObject parserObj = new JSONObject(str);
			int totalnum = 0;
			if (!parserObj.isNull("totalnum")) {
				totalnum = parserObj.getInt("totalnum");
			}

			if (!parserObj.isNull("countpage")) {
				int countPage = parserObj.getInt("countpage");
				if (countPage > 0) {
					JSONArray array = parserObj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						CommentyInfo info = new CommentyInfo();
						JSONObject object = (JSONObject) array.opt(i);
						if (!object.isNull("uid")) {
							int uid = object.getInt("uid");
							if (!object.isNull("content")) {
								String content = object.getString("content");
								info.content = content;
							}
							info.countpage = countPage;
							if (!object.isNull("addtime")) {
								String date = object.getString("addtime");
								info.date = date;
							}
							if (!object.isNull("id")) {
								String fid = object.getString("id");
								info.fid = fid;
							}
							if (!object.isNull("gender")) {
								String gender = object.getString("gender");
								info.gender = gender;
							}

							String headUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
									+ uid + "&size=small.jpg";
							info.img = headUrl;

							if (!object.isNull("authorname")) {
								String authorname = object
										.getString("authorname");
								info.nickname = authorname;
							}
							if (!object.isNull("xiaoqu")) {
								String xiaoqu = object.getString("xiaoqu");
								info.xiaoqu = xiaoqu;
							}
							if (!object.isNull("birthyear")) {
								String birthyear = object
										.getString("birthyear");
								info.birthyear = birthyear;
							}
							if (!object.isNull("constellation")) {
								String constellation = object
										.getString("constellation");
								info.constellation = constellation;
							}
							if (!object.isNull("dizhi")) {
								String address = object.getString("dizhi");
								info.address = address;
							}
							info.uid = uid + "";
							int uId = uid + 10000;
							info.username = uId + "";

							if (!object.isNull("hf")) {
								String strReply = object.getString("hf");
								info.comment = strReply;
							}
							if (totalnum > 0) {
								info.totalNum = totalnum;
							}

							result.add(info);
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	// nAdd为true时，先加入推荐数据
	public List<NewsInfo> parseCityNewsResult(String str, boolean nAdd) {
		// The text goes through StringUtil.replaceBlank first. countpage, when positive, and
		// xltime, when present, are stamped on every item from both arrays.
		List<NewsInfo> result = new ArrayList<NewsInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			str = StringUtil.replaceBlank(str);
			JSONObject parserObj = new JSONObject(str);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}

			String strTime = null;
			if (!parserObj.isNull("xltime")) {
				strTime = parserObj.getString("xltime");
			}

			// With nAdd true, items from "tjdata" are added first, followed by the "data" items.
			// With nAdd false, tjdata is ignored. Only tjdata items read istj into recommend.
			if (nAdd) {// 显示推荐数据.
				if (!parserObj.isNull("tjdata")) {
					JSONArray array = parserObj.getJSONArray("tjdata");
					for (int i = 0; i < array.length(); i++) {
						NewsInfo info = new NewsInfo();
						JSONObject object = (JSONObject) array.opt(i);

						if (!object.isNull("newsnick")) {
							String authorname = object.getString("newsnick");
							info.authorname = authorname;
						}
						if (!object.isNull("title")) {
							String strTitle = object.getString("title");
							info.subject = strTitle;
						}
						if (!object.isNull("addtime")) {
							String dateline = object.getString("addtime");
							info.dateline = dateline;
						}

						if (!object.isNull("fwl")) {
							String views = object.getString("fwl");
							info.views = views;
						}
						if (!object.isNull("comnum")) {
							String replies = object.getString("comnum");
							info.replies = replies;
						}
						if (!object.isNull("id")) {
							String id = object.getString("id");
							info.id = id;
						}
						if (!object.isNull("nid")) {
							String pid = object.getString("nid");
							info.pid = pid;
						}
						if (!object.isNull("iscom")) {
							String isopen = object.getString("iscom");
							info.isopen = isopen;
						}

						if (!object.isNull("thumbimg")) {
							String strImg = object.getString("thumbimg");
							info.img = strImg;
						}

						if (!object.isNull("content")) {
							String strContent = object.getString("content");
							info.content = strContent;
						}

						if (!object.isNull("paymoney")) {
							int payMoney = object.getInt("paymoney");
							info.payMoney = payMoney;
						}
						if (!object.isNull("paysharenum")) {
							int payShareNum = object.getInt("paysharenum");
							info.payShareNum = payShareNum;
						}

						if (!object.isNull("payhavesharenum")) {
							int payhavesharenum = object
									.getInt("payhavesharenum");
							info.payhaveShareNum = payhavesharenum;
						}

						if (!object.isNull("istj")) {
							String istj = object.getString("istj");
							info.recommend = istj;
						}

						if (!object.isNull("showtype")) {
							int layout_type = object.getInt("showtype");
							info.layoutType = layout_type;
						}

						if (!object.isNull("thumbimgnew")) {
							String str_array_img = object
									.getString("thumbimgnew");
							info.arrayImg = str_array_img;
						}

						if (countPage > 0) {
							info.countPage = countPage;
						}

						// strTime is null when xltime is absent, which leaves each item's xltime
						// at the model default.
						if (strTime != null) {
							info.xltime = strTime;
						}

						result.add(info);
					}
				}

			}

			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					NewsInfo info = new NewsInfo();
					JSONObject object = (JSONObject) array.opt(i);

					if (!object.isNull("newsnick")) {
						String authorname = object.getString("newsnick");
						info.authorname = authorname;
					}
					if (!object.isNull("title")) {
						String strTitle = object.getString("title");
						info.subject = strTitle;
					}
					if (!object.isNull("addtime")) {
						String dateline = object.getString("addtime");
						info.dateline = dateline;
					}

					if (!object.isNull("fwl")) {
						String views = object.getString("fwl");
						info.views = views;
					}
					if (!object.isNull("comnum")) {
						String replies = object.getString("comnum");
						info.replies = replies;
					}
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("nid")) {
						String pid = object.getString("nid");
						info.pid = pid;
					}
					if (!object.isNull("iscom")) {
						String isopen = object.getString("iscom");
						info.isopen = isopen;
					}

					if (!object.isNull("thumbimg")) {
						String strImg = object.getString("thumbimg");
						info.img = strImg;
					}

					if (!object.isNull("content")) {
						String strContent = object.getString("content");
						info.content = strContent;
					}

					if (!object.isNull("paymoney")) {
						int payMoney = object.getInt("paymoney");
						info.payMoney = payMoney;
					}
					if (!object.isNull("paysharenum")) {
						int payShareNum = object.getInt("paysharenum");
						info.payShareNum = payShareNum;
					}

					if (!object.isNull("payhavesharenum")) {
						int payhavesharenum = object
								.getInt("payhavesharenum");
						info.payhaveShareNum = payhavesharenum;
					}

					if (!object.isNull("showtype")) {
						int layout_type = object.getInt("showtype");
						info.layoutType = layout_type;
					}

					if (!object.isNull("thumbimgnew")) {
						String str_array_img = object.getString("thumbimgnew");
						info.arrayImg = str_array_img;
					}

					if (countPage > 0) {
						info.countPage = countPage;
					}

					if (strTime != null) {
						info.xltime = strTime;
					}

					result.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same news mapping as the data branch of parseCityNewsResult, except that authorname
	 * and pid come from qyname and qyid. No pay, layout or xltime fields are read. countpage is
	 * applied only when positive.
	 */
	public List<NewsInfo> parseAutoNewsResult(String str) {
		List<NewsInfo> result = new ArrayList<NewsInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			str = StringUtil.replaceBlank(str);
			JSONObject parserObj = new JSONObject(str);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					NewsInfo info = new NewsInfo();
					JSONObject object = (JSONObject) array.opt(i);
					
					if (!object.isNull("qyname")) {
						String authorname = object.getString("qyname");
						info.authorname = authorname;
					}
					
					if (!object.isNull("title")) {
						String strTitle = object.getString("title");
						info.subject = strTitle;
					}
					if (!object.isNull("addtime")) {
						String dateline = object.getString("addtime");
						info.dateline = dateline;
					}
					if (!object.isNull("fwl")) {
						String views = object.getString("fwl");
						info.views = views;
					}
					if (!object.isNull("comnum")) {
						String replies = object.getString("comnum");
						info.replies = replies;
					}
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("qyid")) {
						String pid = object.getString("qyid");
						info.pid = pid;
					}
					if (!object.isNull("iscom")) {
						String isopen = object.getString("iscom");
						info.isopen = isopen;
					}
					if (!object.isNull("thumbimg")) {
						String strImg = object.getString("thumbimg");
						info.img = strImg;
					}
					if (!object.isNull("content")) {
						String strContent = object.getString("content");
						info.content = strContent;
					}

					if (countPage > 0) {
						info.countPage = countPage;
					}

					result.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Uses the same mapping as parseAutoNewsResult, with jxname and jid in place of qyname and
	 * qyid. The text also goes through StringUtil.replaceBlank first.
	 */
	public List<NewsInfo> parseDriverNewsResult(String str) {
		List<NewsInfo> result = new ArrayList<NewsInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			str = StringUtil.replaceBlank(str);
			JSONObject parserObj = new JSONObject(str);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					NewsInfo info = new NewsInfo();
					JSONObject object = (JSONObject) array.opt(i);

					
					if (!object.isNull("jxname")) {
						String authorname = object.getString("jxname");
						info.authorname = authorname;
					}
					
					if (!object.isNull("title")) {
						String strTitle = object.getString("title");
						info.subject = strTitle;
					}
					if (!object.isNull("addtime")) {
						String dateline = object.getString("addtime");
						info.dateline = dateline;
					}
					if (!object.isNull("fwl")) {
						String views = object.getString("fwl");
						info.views = views;
					}
					if (!object.isNull("comnum")) {
						String replies = object.getString("comnum");
						info.replies = replies;
					}
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("jid")) {
						String pid = object.getString("jid");
						info.pid = pid;
					}
					if (!object.isNull("iscom")) {
						String isopen = object.getString("iscom");
						info.isopen = isopen;
					}

					if (!object.isNull("thumbimg")) {
						String strImg = object.getString("thumbimg");
						info.img = strImg;
					}

					if (!object.isNull("content")) {
						String strContent = object.getString("content");
						info.content = strContent;
					}

					if (countPage > 0) {
						info.countPage = countPage;
					}

					result.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 活动评论
	 */
	public List<CommentyInfo> parseActionCommentResult(String str) {
		// Reads data only when countpage is positive. name, comment and datetime fill nickname,
		// content and date. The avatar URL is set only when uid is present.
		List<CommentyInfo> result = new ArrayList<CommentyInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}
			if (countPage > 0) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					CommentyInfo info = new CommentyInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("name")) {
						String authorname = object.getString("name");
						info.nickname = authorname;
					}
					if (!object.isNull("comment")) {
						String strContent = object.getString("comment");
						info.content = strContent;
					}

					if (!object.isNull("datetime")) {
						String date = object.getString("datetime");
						info.date = date;
					}

					info.countpage = countPage;

					if (!object.isNull("uid")) {
						String uid = object.getString("uid");
						info.uid = uid;
						String headImgUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
								+ uid + "&size=small.jpg";
						info.img = headImgUrl;
					}
					result.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * countpage is required: getInt throws when it is missing, and the catch returns an empty
	 * list. A zero or negative count also returns an empty list.
	 */
	public List<ThemeInfo> parseNoteResult(String str) {
		List<ThemeInfo> result = new ArrayList<ThemeInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = parserObj.getInt("countpage");
			if (countPage > 0) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					ThemeInfo info = new ThemeInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("id")) {
						int tid = object.getInt("id");
						info.tid = tid;
					}
					if (!object.isNull("name")) {
						String name = object.getString("name");
						info.authorname = name;
					}
					if (!object.isNull("content")) {
						String subject = object.getString("content");
						info.subject = subject;
					}

					if (!object.isNull("addtime")) {
						String strDate = object.getString("addtime");
						// addtime goes through DateUtil.timestampToDate, and content is taken from
						// the subject here while hfcontent fills content.
						strDate = DateUtil.timestampToDate(strDate);
						info.dateline = strDate;
					}

					info.countPage = countPage;
					if (!object.isNull("hfcontent")) {
						String strContent = object.getString("hfcontent");
						info.content = strContent;
					}
					// userId is uid plus 10000 as text; info.uid itself is not set here.
					if (!object.isNull("uid")) {
						int uid = object.getInt("uid");
						int userId = uid + 10000;
						info.userId = userId + "";
					}

					result.add(info);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * countpage is required here too, so a missing key returns an empty list. Every item gets the
	 * count even when it is 0 or negative, since there is no positive check.
	 */
	public List<CollectInfo> parseMyCollectResult(String str) {
		List<CollectInfo> result = new ArrayList<CollectInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = parserObj.getInt("countpage");
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				CollectInfo info = new CollectInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("tid")) {
					int tid = object.getInt("tid");
					info.tid = tid;
				}
				if (!object.isNull("favid")) {
					String favid = object.getString("favid");
					info.favid = favid;
				}
				if (!object.isNull("title")) {
					String strTitle = object.getString("title");
					info.title = strTitle;
				}
				if (!object.isNull("dateline")) {
					String dateline = object.getString("dateline");
					info.dateline = dateline;
				}
				info.countPage = countPage;
				result.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The page value comes from "isnext" rather than "countpage" and is required; every item
	 * carries it in countPage. uid also builds the avatar URL.
	 */
	public List<ThemeInfo> parseMyNoteResult(String str) {
		List<ThemeInfo> result = new ArrayList<ThemeInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = parserObj.getInt("isnext");
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				ThemeInfo info = new ThemeInfo();
				JSONObject object = (JSONObject) array.opt(i);
				if (!object.isNull("tid")) {
					int tid = object.getInt("tid");
					info.tid = tid;
				}
				if (!object.isNull("fid")) {
					int fid = object.getInt("fid");
					info.fid = fid;
				}
				if (!object.isNull("uid")) {
					String uid = object.getString("uid");
					info.uid = uid;
					String headImgUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
							+ uid + "&size=small.jpg";
					info.headImg = headImgUrl;
				}
				if (!object.isNull("fidname")) {
					String fidname = object.getString("fidname");
					info.fidName = fidname;
				}
				if (!object.isNull("authorname")) {
					String authorname = object.getString("authorname");
					info.authorname = authorname;
				}
				if (!object.isNull("subject")) {
					String subject = object.getString("subject");
					info.subject = subject;
				}
				if (!object.isNull("replies")) {
					int replies = object.getInt("replies");
					info.replies = replies;
				}
				if (!object.isNull("views")) {
					int views = object.getInt("views");
					info.views = views;
				}
				if (!object.isNull("dateline")) {
					String dateline = object.getString("dateline");
					info.dateline = dateline;
				}
				info.countPage = countPage;
				result.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * countpage is read first and is required, so a response without it returns an empty list even
	 * when "tg" has items. Promoted tg items are added whatever the count. data threads are parsed
	 * only when countpage is positive, and only those that have a uid.
	 */
	public List<ThemeInfo> parseCommunityResult(String str) {
		List<ThemeInfo> result = new ArrayList<ThemeInfo>();
		if (str == null || "".equals(str))
			return result;
		try {

			JSONObject parserObj = new JSONObject(str);

			int countPage = parserObj.getInt("countpage");

			if (!parserObj.isNull("tg")) {
				JSONArray arrayTG = parserObj.getJSONArray("tg");
				for (int i = 0; i < arrayTG.length(); i++) {
					ThemeInfo info = new ThemeInfo();
					JSONObject object = (JSONObject) arrayTG.opt(i);
					if (!object.isNull("newsnick")) {
						String authorname = object.getString("newsnick");
						info.authorname = authorname;
					}
					if (!object.isNull("title")) {
						String strTitle = object.getString("title");
						info.subject = strTitle;
					}
					if (!object.isNull("addtime")) {
						String dateline = object.getString("addtime");
						info.dateline = dateline;
					}
					if (!object.isNull("fwl")) {
						int views = object.getInt("fwl");
						info.views = views;
					}
					if (!object.isNull("comnum")) {
						int replies = object.getInt("comnum");
						info.replies = replies;
					}
					if (!object.isNull("id")) {
						int id = object.getInt("id");
						info.tid = id;
					}
					if (!object.isNull("nid")) {
						String uid = object.getString("nid");
						info.uid = uid;
					}
					if (!object.isNull("iscom")) {
						String strOpen = object.getString("iscom");
						// Here iscom goes into isopen, not userId as in parseNewCommunityResult.
						info.isopen = strOpen;
					}
					if (!object.isNull("thumbimg")) {
						String strImg = object.getString("thumbimg");
						info.img = strImg;
					}
					if (!object.isNull("content")) {
						String strContent = object.getString("content");
						info.content = strContent;
					}

					if (!object.isNull("lastpost")) {
						String lastPost = object.getString("lastpost");
						info.lastPost = lastPost;
					}

					if (!object.isNull("paymoney")) {
						int payMoney = object.getInt("paymoney");
						info.payMoney = payMoney;
					}

					if (!object.isNull("paysharenum")) {
						int payShareNum = object.getInt("paysharenum");
						info.payShareNum = payShareNum;
					}

					if (!object.isNull("payhavesharenum")) {
						int payhaveshareNum = object.getInt("payhavesharenum");
						info.payhaveShareNum = payhaveshareNum;
					}

					info.flag = "notice_flag";
					result.add(info);
				}
			}

			if (countPage > 0) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					ThemeInfo info = new ThemeInfo();
					JSONObject object = (JSONObject) array.opt(i);
					if (!object.isNull("uid")) {
						int uid = object.getInt("uid");
						if (!object.isNull("tid")) {
							int tid = object.getInt("tid");
							info.tid = tid;
						}

						if (!object.isNull("authorname")) {
							String authorname = object
									.getString("authorname");
							info.authorname = authorname;
						}
						if (!object.isNull("subject")) {
							String strTitle = object.getString("subject");
							info.subject = strTitle;
						}
						if (!object.isNull("replies")) {
							int replies = object.getInt("replies");
							info.replies = replies;
						}
						if (!object.isNull("views")) {
							int views = object.getInt("views");
							info.views = views;
						}

						if (!object.isNull("dateline")) {
							String strDate = object.getString("dateline");
							strDate = DateUtil.timestampToDate(strDate);
							info.dateline = strDate;
						}

						String headImg = "http://bbs.example:81/uc_server/avatar.php?uid="
								+ uid + "&size=small.jpg";
						info.headImg = headImg;
						// Only data threads carry countPage; tg items keep the model default.
						info.countPage = countPage;

						if (!object.isNull("img")) {
							String strImg = object.getString("img");
							info.img = strImg;
						}
						if (!object.isNull("message")) {
							String strContent = object.getString("message");
							info.content = strContent;
						}

						if (!object.isNull("displayorder")) {
							int strOrder = object.getInt("displayorder");
							info.order = strOrder;
						}

						if (info.order > 0) {
							info.flag = "top_flag";
						} else {
							info.flag = "bbs_flag";
						}
						info.uid = uid + "";
						int userId = uid + 10000;
						info.userId = userId + "";
						result.add(info);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses the posts of a thread. countpage must be present and positive. dateline is converted
	 * with DateUtil.timestampToDate. img is stored in headImg as sent, and tid and uid stay text.
	 */
	public List<PostDetailsInfo> parsePostDetailsResult(String str) {
		List<PostDetailsInfo> result = new ArrayList<PostDetailsInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = parserObj.getInt("countpage");
			if (countPage > 0) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					PostDetailsInfo info = new PostDetailsInfo();
					JSONObject object = (JSONObject) array.opt(i);
					info.countPage = countPage;
					if (!object.isNull("dateline")) {
						String strDate = object.getString("dateline");
						strDate = DateUtil.timestampToDate(strDate);
						info.dateline = strDate;
					}
					if (!object.isNull("fid")) {
						String fid = object.getString("fid");
						info.fid = fid;
					}
					if (!object.isNull("gender")) {
						String gender = object.getString("gender");
						info.gender = gender;
					}
					if (!object.isNull("img")) {
						String headImg = object.getString("img");
						info.headImg = headImg;
					}
					if (!object.isNull("member")) {
						String member = object.getString("member");
						info.member = member;
					}
					if (!object.isNull("message")) {
						String message = object.getString("message");
						info.message = message;
					}
					if (!object.isNull("name")) {
						String name = object.getString("name");
						info.name = name;
					}
					if (!object.isNull("pid")) {
						String pid = object.getString("pid");
						info.pid = pid;
					}
					if (!object.isNull("tid")) {
						String tid = object.getString("tid");
						info.tid = tid;
					}
					if (!object.isNull("uid")) {
						String uid = object.getString("uid");
						info.uid = uid;
					}
					if (!object.isNull("xiaoqu")) {
						String xiaoqu = object.getString("xiaoqu");
						info.xiaoqu = xiaoqu;
					}
					result.add(info);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses albums. countpage is required and must be positive; dateline is converted with
	 * DateUtil.timestampToDate, and img goes to photos and member to count as text.
	 */
	public List<MyPhotoInfo> parseMyPhotosResult(String str) {
		List<MyPhotoInfo> result = new ArrayList<MyPhotoInfo>();
		if (str == null || "".equals(str))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = parserObj.getInt("countpage");
			if (countPage > 0) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					MyPhotoInfo info = new MyPhotoInfo();
					JSONObject object = (JSONObject) array.opt(i);
					info.countPage = countPage;
					if (!object.isNull("dateline")) {
						String strDate = object.getString("dateline");
						strDate = DateUtil.timestampToDate(strDate);
						info.dateline = strDate;
					}
					if (!object.isNull("img")) {
						String photos = object.getString("img");
						info.photos = photos;
					}
					if (!object.isNull("member")) {
						String count = object.getString("member");
						info.count = count;
					}
					result.add(info);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Formats a distance as a label. Values of 1.0 or more are truncated to whole kilometres, so
	 * 2.7 gives "2公里以内". Smaller values are multiplied by 1000 and truncated to metres, so 0.35
	 * gives "350米以内". A metre count of 1 or less, including zero and negatives, gives "1米以内";
	 * 0.0005 gives 0 metres.
	 */
	private String getDistance(double latitude) {
		String strDist = "";
		double dLa = latitude;
		if (1.0 <= dLa) {
			int iStart = (int) dLa;
			strDist = iStart + "公里以内";
		} else {
			double dm = 1000.0 * dLa;
			int s = (int) dm;
			// With the strict test, exactly 1 metre also falls through to the fixed label, which
			// prints the same text.
			if (1 < s) {
				strDist = s + "米以内";
			} else {
				strDist = "1米以内";
			}
		}
		return strDist;
	}

	/**
	 * Parses profile entries. countpage is required and is set on every kept item. Items without
	 * username are skipped. username is an int, and uid is derived by subtracting 10000, so
	 * username 10025 gives uid "25". This undoes the plus 10000 used in the thread parsers.
	 */
	public List<FriendsInfo> parse(String str) {
		List<FriendsInfo> result = new ArrayList<FriendsInfo>();
		try {
			JSONObject parserObj = new JSONObject(str);
			int countPage = parserObj.getInt("countpage");
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				FriendsInfo info = new FriendsInfo();
				JSONObject object = (JSONObject) array.opt(i);
				String uid = "";
				if (!object.isNull("username")) {
					int userName = object.getInt("username");
					uid = "" + (userName - 10000) + "";
					info.userName = userName + "";
					info.uid = uid;
					String headImgUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
							+ uid + "&size=small.jpg";
					info.imgUrl = headImgUrl;
					if (!object.isNull("name")) {
						String nickName = object.getString("name");
						info.nickName = nickName;
					}
					if (!object.isNull("gender")) {
						String gender = object.getString("gender");
						info.gender = gender;
					}
					if (!object.isNull("age")) {
						String age = object.getString("age");
						info.age = age;
					}
					if (!object.isNull("constellation")) {
						String constellation = object
								.getString("constellation");
						info.constellation = constellation;
					}
					if (!object.isNull("zodiac")) {
						String age = object.getString("zodiac");
						info.zodiac = age;
					}
					if (!object.isNull("nowaddress")) {
						String address = object.getString("nowaddress");
						info.nowaddress = address;
					}
					if (!object.isNull("laojia")) {
						String homeTown = object.getString("laojia");
						info.homeTown = homeTown;
					}
					if (!object.isNull("occupation")) {
						String work = object.getString("occupation");
						info.occupation = work;
					}
					if (!object.isNull("sightml")) {
						String sign = object.getString("sightml");
						info.sightml = sign;
					}
					if (!object.isNull("xiaoqu")) {
						String plot = object.getString("xiaoqu");
						info.plot = plot;
					}
					if (!object.isNull("bz")) {
						String note = object.getString("bz");
						info.note = note;
					}
					info.countPage = countPage;
					result.add(info);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns a list holding at most one GroupsInfo, built from the "data" object. str must not be
	 * null, because contains is called on it first. If "data" is not an object, getJSONObject
	 * throws and the list stays empty.
	 */
	public List<GroupsInfo> parseGroupsResult(String str) {
		List<GroupsInfo> result = new ArrayList<GroupsInfo>();
		if (!str.contains("data"))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			JSONObject obj = parserObj.getJSONObject("data");
			GroupsInfo info = new GroupsInfo();
			if (!obj.isNull("qid")) {
				String qid = obj.getString("qid");
				info.qid = qid;
			}
			if (!obj.isNull("qname")) {
				String qname = obj.getString("qname");
				info.qname = qname;
			}
			if (!obj.isNull("qinfo")) {
				String qinfo = obj.getString("qinfo");
				info.qinfo = qinfo;
			}
			if (!obj.isNull("qnotice")) {
				String qnotice = obj.getString("qnotice");
				info.qnotice = qnotice;
			}

			if (!obj.isNull("mcount")) {
				int mcount = obj.getInt("mcount");
				info.mcount = mcount;
			}
			result.add(info);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds one map per entry holding only whichever of username and name are present. An entry
	 * with neither still adds an empty map, so list indexes match the array indexes. str must not
	 * be null.
	 */
	public List<Map<String, Object>> parseNickNameResult(String str) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (!str.contains("data"))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.opt(i);
				Map<String, Object> map = new HashMap<String, Object>();
				if (!obj.isNull("username")) {
					String username = obj.getString("username");
					map.put("username", username);
				}
				if (!obj.isNull("name")) {
					String name = obj.getString("name");
					map.put("name", name);
				}
				result.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps score items: huodong goes to content, class to type, score to score, id to id and pic
	 * to imgUrl, all as text. No paging is read.
	 */
	public List<ScoreInfo> parseScoreResult(String str) {
		List<ScoreInfo> result = new ArrayList<ScoreInfo>();
		if (!str.contains("data"))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.opt(i);
				ScoreInfo info = new ScoreInfo();
				if (!obj.isNull("huodong")) {
					String content = obj.getString("huodong");
					info.content = content;
				}
				if (!obj.isNull("class")) {
					String type = obj.getString("class");
					info.type = type;
				}
				if (!obj.isNull("score")) {
					String score = obj.getString("score");
					info.score = score;
				}
				if (!obj.isNull("id")) {
					String id = obj.getString("id");
					info.id = id;
				}
				if (!obj.isNull("pic")) {
					String url = obj.getString("pic");
					info.imgUrl = url;
				}

				result.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses photos. thumbpic fills photos and pic fills maxPhotos.
	 */
	public List<MyPhotoInfo> parsePhotosResult(String str, int tag) {
		List<MyPhotoInfo> result = new ArrayList<MyPhotoInfo>();
		if (!str.contains("data"))
			return result;
		try {
			JSONObject parserObj = new JSONObject(str);
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.opt(i);
				MyPhotoInfo info = new MyPhotoInfo();
				if (!obj.isNull("dateline")) {
					String date = obj.getString("dateline");
					info.dateline = date;
				}
				if (!obj.isNull("title")) {
					String content = obj.getString("title");
					info.content = content;
				}

				if (!obj.isNull("thumbpic")) {
					String url = obj.getString("thumbpic");
					info.photos = url;
				}
				if (!obj.isNull("pic")) {
					String maxPhotos = obj.getString("pic");
					info.maxPhotos = maxPhotos;
				}
				if (!obj.isNull("picids")) {
					String picids = obj.getString("picids");
					info.picids = picids;
				}
				// With a positive tag, isclose is read with getString and no null check, so every
				// item must then carry that key, or the parse stops here with only the earlier
				// items.
				if (tag > 0) {
					String open = obj.getString("isclose");
					info.isOpen = open;
				}

				result.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads only id and jxname per school, with no paging. result must not be null because
	 * contains is called on it first.
	 */
	public List<DriverSchoolInfo> parseDriverSchoolList(String result) {
		List<DriverSchoolInfo> schoolInfos = new ArrayList<DriverSchoolInfo>();
		if (!result.contains("data"))
			return schoolInfos;
		try {
			JSONObject parserObj = new JSONObject(result);
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.opt(i);
				DriverSchoolInfo info = new DriverSchoolInfo();
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}
				if (!object.isNull("jxname")) {
					String name = object.getString("jxname");
					info.name = name;
				}

				schoolInfos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return schoolInfos;
	}

	/**
	 * Parses paged instructors. kemu, tgl and plnum are ints and must be numeric. countpage is
	 * copied onto an item only when positive.
	 */
	public List<DriverTeacherInfo> parseDriverTeacherList(String result) {
		List<DriverTeacherInfo> teacherInfos = new ArrayList<DriverTeacherInfo>();
		if (!result.contains("data"))
			return teacherInfos;
		try {
			JSONObject parserObj = new JSONObject(result);
			int countPage = 0;
			if (!parserObj.isNull("countpage")) {
				countPage = parserObj.getInt("countpage");
			}
			JSONArray array = parserObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.opt(i);
				DriverTeacherInfo info = new DriverTeacherInfo();
				if (!object.isNull("id")) {
					String id = object.getString("id");
					info.id = id;
				}

				if (!object.isNull("jid")) {
					String jid = object.getString("jid");
					info.jid = jid;
				}

				if (!object.isNull("name")) {
					String name = object.getString("name");
					info.name = name;
				}
				if (!object.isNull("kemu")) {
					int suject = object.getInt("kemu");
					info.subject = suject;
				}
				if (!object.isNull("tel")) {
					String tel = object.getString("tel");
					info.tel = tel;
				}
				if (!object.isNull("tgl")) {
					int rate = object.getInt("tgl");
					info.passRate = rate;
				}
				if (!object.isNull("pic")) {
					String pic = object.getString("pic");
					info.headImg = pic;
				}
				if (!object.isNull("plnum")) {
					int comments = object.getInt("plnum");
					info.comments = comments;
				}
				if (countPage > 0) {
					info.countpage = countPage;
				}
				teacherInfos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return teacherInfos;
	}

	/**
	 * Parses test dates, with no null check and no paging. syme is read as an int into num, and
	 * the other keys as text. A missing or null "data" returns an empty list.
	 */
	public List<TestDateInfo> parseTestDateList(String result) {
		List<TestDateInfo> infos = new ArrayList<TestDateInfo>();
		try {
			JSONObject parserObj = new JSONObject(result);
			if (!parserObj.isNull("data")) {
				JSONArray array = parserObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.opt(i);
					TestDateInfo info = new TestDateInfo();
					if (!object.isNull("id")) {
						String id = object.getString("id");
						info.id = id;
					}
					if (!object.isNull("kemu")) {
						String kemu = object.getString("kemu");
						info.kemu = kemu;
					}
					if (!object.isNull("year")) {
						String year = object.getString("year");
						info.year = year;
					}
					if (!object.isNull("month")) {
						String month = object.getString("month");
						info.month = month;
					}
					if (!object.isNull("syme")) {
						int num = object.getInt("syme");
						info.num = num;
					}
					if (!object.isNull("jid")) {
						String jid = object.getString("jid");
						info.jid = jid;
					}
					if (!object.isNull("day")) {
						String day = object.getString("day");
						info.day = day;
					}

					infos.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return infos;
	}

	/**
	 * Returns the value under "data" as a string, or null when the raw text lacks "data" or
	 * parsing fails. org.json getString turns an array or object value into its JSON text, so
	 * callers receive that text to parse again.
	 */
	public String parseNewPhotos(String str) {
		String photos = null;
		if (!str.contains("data"))
			return photos;
		try {
			JSONObject parserObj = new JSONObject(str);
			photos = parserObj.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return photos;
	}

	/**
	 * Parses nearby service cards. countpage is applied only when positive. The numeric distance
	 * goes through getDistance, so 0.35 becomes "350米以内". lat and lon stay as text.
	 */
	public List<CardInfo> parseNearbyConvence(String result) {
		List<CardInfo> infos = new ArrayList<CardInfo>();
		if (!result.contains("data"))
			return infos;
		try {
			JSONObject parseObj = new JSONObject(result);
			int countPage = 0;
			if (!parseObj.isNull("countpage")) {
				countPage = parseObj.getInt("countpage");
			}
			JSONArray array = parseObj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.opt(i);
				CardInfo info = new CardInfo();
				if (!obj.isNull("id")) {
					String id = obj.getString("id");
					info.id = id;
				}

				if (!obj.isNull("uid")) {
					String uid = obj.getString("uid");
					info.uid = uid;
					String headUrl = "http://bbs.example:81/uc_server/avatar.php?uid="
							+ uid + "&size=small.jpg";
					info.headUrl = headUrl;
				}
				if (!obj.isNull("title")) {
					String name = obj.getString("title");
					info.nickname = name;
				}
				if (!obj.isNull("tel")) {
					String tel = obj.getString("tel");
					info.telephone = tel;
				}
				if (!obj.isNull("address")) {
					String address = obj.getString("address");
					info.address = address;
				}

				if (!obj.isNull("lat")) {
					String lat = obj.getString("lat");
					info.lat = lat;
				}
				if (!obj.isNull("lon")) {
					String lon = obj.getString("lon");
					info.lng = lon;
				}
				if (!obj.isNull("distance")) {
					// getDouble accepts numbers or numeric text. Anything else throws and stops
					// the parse with the cards collected so far.
					double distance = obj.getDouble("distance");
					String str = null;
					str = getDistance(distance);
					info.distance = str;
				}
				if (countPage > 0) {
					info.countPage = countPage;
				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}
}
