/*
 * Keeps the signed-in user's account record in one SQLite table, user_tbl, reached through a
 * content provider, and rebuilds a UserInfo from it. saveUser flattens a UserInfo into
 * ContentValues with toContentValues, encrypting the account, phone or uid, and email or token
 * text with CryptoUtils and stamping dbDataVersion as 980. loadCurrentUser reads the row with the
 * newest update_time and rebuilds the object in cursorToUserInfo, decrypting only when that marker
 * is 980. Each membership block's status and surplus share one "status,surplus" column, and the
 * vip list is stored as JSON text. COLUMNS indices must stay aligned with onCreate's column order
 * and with the columns onUpgrade adds.
 */
package com.iqiyi.passport.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.iqiyi.passport.api.PassportClient;
import com.velreren.utils.crypto.CryptoUtils;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.model.UserInfo.FunVip;
import com.iqiyi.passportsdk.model.UserInfo.LoginResponse;
import com.iqiyi.passportsdk.model.UserInfo.SportVip;
import com.iqiyi.passportsdk.model.UserInfo.TennisVip;
import com.iqiyi.passportsdk.model.UserInfo.UserStatus;
import com.iqiyi.passportsdk.model.UserInfo.Vip;
import com.iqiyi.passportsdk.model.UserInfo.VipListBean;
import com.iqiyi.passportsdk.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.debug.log.Debugger;
import org.velreren.basecore.db.QiyiContentProvider;

public class UserTable implements QiyiContentProvider.TableUpgradeHook{

	protected static final String TAG = "c";

	/**
	 * Read and write code index this array by number, e.g. COLUMNS[9] is update_time and
	 * COLUMNS[51] is dbDataVersion, so inserting or reordering a name shifts every index below it;
	 * the order matches the create statement in onCreate.
	 */
	private final static String[] COLUMNS = { "id", "userAccount", "userPwd",
			"currentDayDownloadCount", "uid", "uname", "cookie_qencry",
			"deadline", "is_login","update_time",
			"icon",
			"vip_code", "vip_type", "type", "vipstatus", "surplus", "etc1", "etc2", "phone",
			"area_code", "vip_level", "email", "autoRenew",
			"tennis_vip_type", "tennis_type", "tennis_vip_status", "tennis_surplus", "tennis_vip_level",
			"tennis_vip_autoRenew", "tennis_vip_deadline", "tennis_vip_code", "tennisPwd", "gender",
			"fun_vip_type", "fun_type", "fun_vip_status", "fun_surplus", "fun_vip_level",
			"fun_vip_autoRenew", "fun_vip_deadline", "fun_vip_code", "funPwd",
			"sport_vip_type", "sport_type", "sport_vip_status", "sport_surplus", "sport_vip_level",
			"sport_vip_autoRenew", "sport_vip_deadline", "sport_vip_code", "sportPwd",
			"dbDataVersion","new_vip_data_list","user_pitd","user_agenttype","province","city"};

	private final Context context;

	/**
	 * Registering under "user_tbl" lets the provider call back into onCreate, onUpgrade and the
	 * update-selection methods for this table; the static helpers use PassportClient's context,
	 * not this field.
	 */
	public UserTable(Context context) {
		this.context = context;
		QiyiContentProvider.register(context,"user_tbl",this);
	}

	/**
	 * Returns a fresh, empty UserInfo when the query fails, returns no cursor or finds no row, so
	 * callers never get null.
	 */
	public static UserInfo loadCurrentUser() {

		UserInfo userInfo = new UserInfo();

		Cursor cursor = null;
		try {
			// "limit 1" rides on the sort-order argument, so only the most recently updated row
			// comes back; this depends on update_time text sorting in time order, which the
			// fixed-width format written in toContentValues gives.
			cursor = PassportClient.getContext().getContentResolver().query(
				QiyiContentProvider.buildUri("user_tbl"), COLUMNS, null, null,
					COLUMNS[9] + " desc limit 1");
		} catch(Throwable e) {
			Debugger.log("PASSPORT",TAG,  e);
		}
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					userInfo = cursorToUserInfo(cursor);
				}
			} catch (Throwable e) {
				// Any failure while converting the row, for example an is_login value outside
				// UserStatus's ordinals, is logged and the empty UserInfo from above is returned
				// instead.
				Debugger.log("PASSPORT",TAG,  e);
			}finally {
				cursor.close();
			}
		}
		return userInfo;
	}

	/**
	 * Returns the row id parsed from the insert's Uri, or -1 for null input or any exception; a
	 * null Uri from insert makes parseId throw, which lands in the catch.
	 */
	public static long saveUser(UserInfo userInfo) {
		if (userInfo == null) {
			return -1;
		}
		long resultId = -1;

		try {
			Uri uri = PassportClient.getContext().getContentResolver().insert(
				QiyiContentProvider.buildUri("user_tbl"),
					toContentValues(userInfo));
			resultId = ContentUris.parseId(uri);
		} catch (Exception e) {
			Debugger.log("PASSPORT",TAG,  e);
		}

		return resultId;
	}

	protected static ContentValues toContentValues(final UserInfo userInfo) {
		ContentValues cv = new ContentValues();
		if (userInfo != null) {
			//加密标识符dbDataVersion，统一写入980
			userInfo.setUserType(980);
			// Also changes the caller's UserInfo: its user type is left at 980 after this call.
			cv.put(COLUMNS[51], userInfo.getUserType());

			// The id is always 1, so every saved user targets the same primary key.
			cv.put(COLUMNS[0], 1);
			String userAccount = userInfo.getLastUname();
			// If encryption yields null or empty, the plain account text is stored instead, still
			// under the 980 marker.
			if(!PBUtils.isNullOrEmpty(userAccount)){//加密
				String encErrUserAccount = CryptoUtils.encrypt(userAccount);
				if(!PBUtils.isNullOrEmpty(encErrUserAccount)){
					userAccount = encErrUserAccount;
				}
			}
			cv.put(COLUMNS[1],userAccount);

			// The avatar goes into the icon column first; when a login response exists its
			// userIcon is put into the same key later and replaces it.
			cv.put(COLUMNS[10],userInfo.getAvatarUrl());
			cv.put(COLUMNS[19],userInfo.getUname());

			// The userPwd, tennisPwd, funPwd and sportPwd columns hold the joined status and
			// surplus pairs from the build*VipCode methods, not the separate status or surplus
			// columns.
			cv.put(COLUMNS[2], buildVipCode(userInfo));
			cv.put(COLUMNS[31], buildTennisVipCode(userInfo));
			cv.put(COLUMNS[41], buildFunVipCode(userInfo));
			cv.put(COLUMNS[50], buildSportVipCode(userInfo));
			cv.put(COLUMNS[3], userInfo.getCurrentDayDownloadCount());
			// Without a login response none of these columns are put, so the stored row keeps no
			// uid, cookie, contact or membership detail fields.
			if (userInfo.getLoginResponse() != null) {
				cv.put(COLUMNS[4], userInfo.getLoginResponse().getUid());
				cv.put(COLUMNS[5], userInfo.getLoginResponse().uname);
				cv.put(COLUMNS[6], userInfo.getLoginResponse().cookieQencry);
				cv.put(COLUMNS[10], userInfo.getLoginResponse().userIcon);
				cv.put(COLUMNS[32], userInfo.getLoginResponse().gender);
				cv.put("province",userInfo.getLoginResponse().province);
				cv.put("city",userInfo.getLoginResponse().city);
				String uid = userInfo.getLoginResponse().phone;
				if(!PBUtils.isNullOrEmpty(uid)){//加密
					String encErrUid = CryptoUtils.encrypt(uid);
					if(!PBUtils.isNullOrEmpty(encErrUid)){
						uid = encErrUid;
					}
				}

				cv.put(COLUMNS[18], uid);
				String uname = userInfo.getLoginResponse().email;
				if(!PBUtils.isNullOrEmpty(uname)){//加密
					String encErrUname = CryptoUtils.encrypt(uname);
					if(!PBUtils.isNullOrEmpty(encErrUname)){
						uname = encErrUname;
					}
				}
				cv.put(COLUMNS[21], uname);

				// Each membership block is written only when present; its status and surplus are
				// absent here because they travel in the pair columns above.
				if (userInfo.getLoginResponse().vip != null) {
					cv.put(COLUMNS[7], userInfo.getLoginResponse().vip.deadline);
					cv.put(COLUMNS[11], userInfo.getLoginResponse().vip.code);
					cv.put(COLUMNS[12], userInfo.getLoginResponse().vip.vType);
					cv.put(COLUMNS[13], userInfo.getLoginResponse().vip.type);
					cv.put(COLUMNS[20], userInfo.getLoginResponse().vip.level);
					cv.put(COLUMNS[22], userInfo.getLoginResponse().vip.autoRenew);
				}
				if (userInfo.getLoginResponse().tennisVip != null) {
					cv.put(COLUMNS[23], userInfo.getLoginResponse().tennisVip.vType);
					cv.put(COLUMNS[24], userInfo.getLoginResponse().tennisVip.type);
					cv.put(COLUMNS[27], userInfo.getLoginResponse().tennisVip.level);
					cv.put(COLUMNS[28], userInfo.getLoginResponse().tennisVip.autoRenew);
					cv.put(COLUMNS[29], userInfo.getLoginResponse().tennisVip.deadline);
					cv.put(COLUMNS[30], userInfo.getLoginResponse().tennisVip.code);
				}

				if (userInfo.getLoginResponse().funVip != null) {
					cv.put(COLUMNS[33], userInfo.getLoginResponse().funVip.vType);
					cv.put(COLUMNS[34], userInfo.getLoginResponse().funVip.type);
					cv.put(COLUMNS[37], userInfo.getLoginResponse().funVip.level);
					cv.put(COLUMNS[38], userInfo.getLoginResponse().funVip.autoRenew);
					cv.put(COLUMNS[39], userInfo.getLoginResponse().funVip.deadline);
					cv.put(COLUMNS[40], userInfo.getLoginResponse().funVip.code);
				}

				if (userInfo.getLoginResponse().sportVip != null) {
					cv.put(COLUMNS[42], userInfo.getLoginResponse().sportVip.vType);
					cv.put(COLUMNS[43], userInfo.getLoginResponse().sportVip.type);
					cv.put(COLUMNS[46], userInfo.getLoginResponse().sportVip.level);
					cv.put(COLUMNS[47], userInfo.getLoginResponse().sportVip.autoRenew);
					cv.put(COLUMNS[48], userInfo.getLoginResponse().sportVip.deadline);
					cv.put(COLUMNS[49], userInfo.getLoginResponse().sportVip.code);
				}
				// A null or empty vip list is stored as "".
				cv.put(COLUMNS[52],vipListToJson(userInfo.getLoginResponse().vipList));
				cv.put(COLUMNS[53], userInfo.getLoginResponse().ptid);
				cv.put(COLUMNS[54], userInfo.getLoginResponse().agentType);
			}
			// The enum ordinal is stored, and cursorToUserInfo indexes UserStatus.values() with
			// it, so reordering that enum changes what old rows mean.
			cv.put(COLUMNS[8], userInfo.getUserStatus().ordinal());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			// Zero-padded, year-first text keeps string order equal to time order for the
			// newest-row query.
			cv.put(COLUMNS[9], df.format(new Date()));
			// Put after the phone value, so when the uid encrypts to non-empty text it replaces
			// the phone in COLUMNS[18]; if encryption fails nothing from the uid is written.
			String additionUid = userInfo.getUid();
			if(!PBUtils.isNullOrEmpty(additionUid)){//加密
				String encErrAdditionUid = CryptoUtils.encrypt(additionUid);
				if(!PBUtils.isNullOrEmpty(encErrAdditionUid)){
					cv.put(COLUMNS[18], encErrAdditionUid);
				}
			}

			// Same order rule as the uid: an encrypted token replaces the email value in
			// COLUMNS[21].
			String additionToken = userInfo.getToken();
			if(!PBUtils.isNullOrEmpty(additionToken)){//加密
				String encErrAdditionToken = CryptoUtils.encrypt(additionToken);
				if(!PBUtils.isNullOrEmpty(encErrAdditionToken)){
					cv.put(COLUMNS[21], encErrAdditionToken);
				}
			}
		}

		return cv;
	}

	/**
	 * Each bean becomes one object under the key_* names that jsonToVipList reads back; null or
	 * empty input gives "".
	 */
	public static String vipListToJson(List<VipListBean> vipListBean) {
		String jsonArr = "";
		if (vipListBean != null && vipListBean.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < vipListBean.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				VipListBean vipListBean1 = vipListBean.get(i);
				try {
					jsonObject.put("key_code", vipListBean1.code);
					jsonObject.put("key_msg", vipListBean1.msg);
					jsonObject.put("key_autorenew", vipListBean1.autoRenew);
					jsonObject.put("key_level", vipListBean1.level);
					jsonObject.put("key_paid_sign", vipListBean1.paidSign);
					jsonObject.put("key_vip_type", vipListBean1.vType);
					jsonObject.put("key_pay_type", vipListBean1.payType);
					jsonObject.put("key_status", vipListBean1.status);
					jsonObject.put("key_type", vipListBean1.type);
					jsonObject.put("key_surplus", vipListBean1.surplus);
					jsonObject.put("key_year_expire", vipListBean1.yearExpire);
					jsonObject.put("key_deadline", vipListBean1.deadline);
					jsonObject.put("key_superscript", vipListBean1.superscript);
					jsonArray.put(jsonObject);
				} catch (Exception ex) {
					// A bean whose fields fail to go into its object is logged and left out of the
					// array, while the rest are still written.
					Debugger.log("PASSPORT",TAG,  ex);
				}
			}
			// String.valueOf gives the array's compact JSON text.
			jsonArr = String.valueOf(jsonArray);
		}
		return jsonArr;
	}

	/**
	 * Rebuilds beans by the same key_* names vipListToJson writes, one per array element, in array
	 * order.
	 */
	public static List<VipListBean> jsonToVipList(String vipListJsonArrayStr) {
		// Null or empty text gives an empty list, never null.
		if(PBUtils.isNullOrEmpty(vipListJsonArrayStr)) return new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(vipListJsonArrayStr);
			List<VipListBean> vipListBeans = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				VipListBean vipListBean = new VipListBean();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				vipListBean.code = JsonUtils.getJsonString(jsonObject, "key_code");
				vipListBean.msg = JsonUtils.getJsonString(jsonObject, "key_msg");
				vipListBean.autoRenew = JsonUtils.getJsonString(jsonObject, "key_autorenew");
				vipListBean.level = JsonUtils.getJsonString(jsonObject, "key_level");
				vipListBean.paidSign = JsonUtils.getJsonString(jsonObject, "key_paid_sign");
				vipListBean.vType = JsonUtils.getJsonString(jsonObject, "key_vip_type");
				vipListBean.payType = JsonUtils.getJsonString(jsonObject, "key_pay_type");
				vipListBean.status = JsonUtils.getJsonString(jsonObject, "key_status");
				vipListBean.type = JsonUtils.getJsonString(jsonObject, "key_type");
				vipListBean.surplus = JsonUtils.getJsonString(jsonObject, "key_surplus");
				vipListBean.yearExpire = JsonUtils.getJsonString(jsonObject, "key_year_expire");
				vipListBean.deadline = JsonUtils.getJsonString(jsonObject, "key_deadline");
				vipListBean.superscript = JsonUtils.getJsonString(jsonObject, "key_superscript");
				vipListBeans.add(vipListBean);
			}
			return vipListBeans;
		}catch (JSONException ex){
			// Text that does not parse as a JSON array is logged and gives an empty list; no
			// partial result is returned.
			Debugger.log("PASSPORT",TAG,  ex);
		}
		return new ArrayList<>();
	}



	/**
	 * The cursor must already sit on a row; values are looked up by column name, so every name
	 * read here must be in the query's projection.
	 */
	protected static UserInfo cursorToUserInfo(final Cursor cursor) {
		UserInfo userObj = new UserInfo();
		if (cursor != null) {
			// Read first because the decryption of the account, phone and email below depends on
			// this marker.
			int dbDataVersion = cursor.getInt(cursor.getColumnIndex(COLUMNS[51]));
			userObj.setUserType(dbDataVersion);
			Debugger.log(TAG ,"dbDataVersion:"+dbDataVersion);
			String uAccount = cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
			// Only rows marked 980 are decrypted; any other marker, such as rows written before
			// this column existed, has its text used as stored. An empty decrypt result also keeps
			// the stored text.
			if(dbDataVersion == 980){//980 表示数据已加密
				if(!PBUtils.isNullOrEmpty(uAccount)){
					String decErrAccount = CryptoUtils.decrypt(uAccount);
					if(!PBUtils.isNullOrEmpty(decErrAccount)){
						uAccount = decErrAccount;
					}
				}
			}
			userObj.setLastUname(uAccount);


			// The icon column fills both the avatar URL here and the login response's userIcon
			// below.
			userObj.setAvatarUrl(cursor.getString(cursor.getColumnIndex(COLUMNS[10])));
			// The area_code column, which toContentValues fills with the uname, is read into both
			// the uname here and areaCode below.
			userObj.setUname(cursor.getString(cursor.getColumnIndex(COLUMNS[19])));

			userObj.setCurrentDayDownloadCount(cursor.getInt(cursor
					.getColumnIndex(COLUMNS[3])));
			userObj.setUserStatus(UserStatus.values()[cursor.getInt(cursor
					.getColumnIndex(COLUMNS[8]))]);

			userObj.setLoginResponse(new LoginResponse());
			userObj.getLoginResponse().setUid(cursor.getString(cursor.getColumnIndex(COLUMNS[4])));
			userObj.getLoginResponse().uname = cursor.getString(cursor
					.getColumnIndex(COLUMNS[5]));
			userObj.getLoginResponse().cookieQencry = cursor.getString(cursor
					.getColumnIndex(COLUMNS[6]));
			userObj.getLoginResponse().userIcon = cursor.getString(cursor
					.getColumnIndex(COLUMNS[10]));
			userObj.getLoginResponse().gender = cursor.getString(cursor
					.getColumnIndex(COLUMNS[32]));
			userObj.getLoginResponse().areaCode = cursor.getString(cursor.getColumnIndex(COLUMNS[19]));
			userObj.getLoginResponse().province = cursor.getString(cursor.getColumnIndex("province"));
			userObj.getLoginResponse().city = cursor.getString(cursor.getColumnIndex("city"));
			// The one decrypted value from the phone column becomes both the login response's
			// phone and the UserInfo uid.
			String uid = cursor.getString(cursor.getColumnIndex(COLUMNS[18]));
			if(dbDataVersion == 980){//980 表示数据已加密
				if(!PBUtils.isNullOrEmpty(uid)){
					String decErrUid = CryptoUtils.decrypt(uid);
					if(!PBUtils.isNullOrEmpty(decErrUid)){
						uid = decErrUid;
					}
				}
			}
			userObj.getLoginResponse().phone = uid;

			userObj.setUid(uid);
			// The decrypted email column value becomes both the email and the token.
			String uname = cursor.getString(cursor.getColumnIndex(COLUMNS[21]));

			if(dbDataVersion == 980){//980 表示数据已加密
				if(!PBUtils.isNullOrEmpty(uname)){
					String decErrUname = CryptoUtils.decrypt(uname);
					if(!PBUtils.isNullOrEmpty(decErrUname)){
						uname = decErrUname;
					}
				}
			}
			userObj.getLoginResponse().email = uname;
			userObj.setToken(uname);
			// All four membership objects are always created, even when their columns are null, so
			// callers get non-null vip, tennisVip, funVip and sportVip.
			userObj.getLoginResponse().vip = new Vip();
			userObj.getLoginResponse().vip.deadline = cursor.getString(cursor
					.getColumnIndex(COLUMNS[7]));
			userObj.getLoginResponse().vip.code = cursor.getString(cursor
					.getColumnIndex(COLUMNS[11]));
			userObj.getLoginResponse().vip.vType = cursor.getString(cursor
					.getColumnIndex(COLUMNS[12]));
			userObj.getLoginResponse().vip.type = cursor.getString(cursor
					.getColumnIndex(COLUMNS[13]));
			userObj.getLoginResponse().vip.level = cursor.getString(cursor
					.getColumnIndex(COLUMNS[20]));
			userObj.getLoginResponse().vip.autoRenew = cursor.getString(cursor
					.getColumnIndex(COLUMNS[22]));

			// Status and surplus are split out of the userPwd pair, e.g. "1,30" gives status "1"
			// and surplus "30".
			userObj.getLoginResponse().vip.status = firstVipField(cursor.getString(cursor
					.getColumnIndex(COLUMNS[2])));
			userObj.getLoginResponse().vip.surplus = secondVipField(cursor.getString(cursor
					.getColumnIndex(COLUMNS[2])));

			userObj.getLoginResponse().tennisVip = new TennisVip();
			userObj.getLoginResponse().tennisVip.vType = cursor.getString(cursor
					.getColumnIndex(COLUMNS[23]));
			userObj.getLoginResponse().tennisVip.type = cursor.getString(cursor
					.getColumnIndex(COLUMNS[24]));
			userObj.getLoginResponse().tennisVip.status = firstVipField(cursor.getString(cursor
					.getColumnIndex(COLUMNS[31])));;
			userObj.getLoginResponse().tennisVip.surplus = secondVipField(cursor.getString(cursor
					.getColumnIndex(COLUMNS[31])));;
			userObj.getLoginResponse().tennisVip.level = cursor.getString(cursor
					.getColumnIndex(COLUMNS[27]));
			userObj.getLoginResponse().tennisVip.autoRenew = cursor.getString(cursor
					.getColumnIndex(COLUMNS[28]));
			userObj.getLoginResponse().tennisVip.deadline = cursor.getString(cursor
					.getColumnIndex(COLUMNS[29]));
			userObj.getLoginResponse().tennisVip.code = cursor.getString(cursor
					.getColumnIndex(COLUMNS[30]));

			userObj.getLoginResponse().funVip = new FunVip();
			userObj.getLoginResponse().funVip.vType = cursor.getString(cursor
					.getColumnIndex(COLUMNS[33]));
			userObj.getLoginResponse().funVip.type = cursor.getString(cursor
					.getColumnIndex(COLUMNS[34]));
			userObj.getLoginResponse().funVip.status = firstVipField(cursor.getString(cursor
					.getColumnIndex(COLUMNS[41])));;
			userObj.getLoginResponse().funVip.surplus = secondVipField(cursor.getString(cursor
							.getColumnIndex(COLUMNS[41])));;
			userObj.getLoginResponse().funVip.level = cursor.getString(cursor
					.getColumnIndex(COLUMNS[37]));
			userObj.getLoginResponse().funVip.autoRenew = cursor.getString(cursor
					.getColumnIndex(COLUMNS[38]));
			userObj.getLoginResponse().funVip.deadline = cursor.getString(cursor
					.getColumnIndex(COLUMNS[39]));
			userObj.getLoginResponse().funVip.code = cursor.getString(cursor
					.getColumnIndex(COLUMNS[40]));

			userObj.getLoginResponse().sportVip = new SportVip();
			userObj.getLoginResponse().sportVip.vType = cursor.getString(cursor
					.getColumnIndex(COLUMNS[42]));
			userObj.getLoginResponse().sportVip.type = cursor.getString(cursor
					.getColumnIndex(COLUMNS[43]));
			userObj.getLoginResponse().sportVip.status = firstVipField(cursor.getString(cursor
					.getColumnIndex(COLUMNS[50])));;
			userObj.getLoginResponse().sportVip.surplus = secondVipField(cursor.getString(cursor
							.getColumnIndex(COLUMNS[50])));;
			userObj.getLoginResponse().sportVip.level = cursor.getString(cursor
					.getColumnIndex(COLUMNS[46]));
			userObj.getLoginResponse().sportVip.autoRenew = cursor.getString(cursor
					.getColumnIndex(COLUMNS[47]));
			userObj.getLoginResponse().sportVip.deadline = cursor.getString(cursor
					.getColumnIndex(COLUMNS[48]));
			userObj.getLoginResponse().sportVip.code = cursor.getString(cursor
					.getColumnIndex(COLUMNS[49]));
			// Always a list, empty when the column holds nothing or bad JSON.
			userObj.getLoginResponse().vipList = jsonToVipList(cursor.getString(cursor.getColumnIndex(COLUMNS[52])));
			userObj.getLoginResponse().ptid = cursor.getString(cursor.getColumnIndex(COLUMNS[53]));
			userObj.getLoginResponse().agentType = cursor.getString(cursor.getColumnIndex(COLUMNS[54]));
		}

		return userObj;
	}

	/**
	 * Returns the text before the first comma: "1,30" gives "1"; null, empty, no comma or a
	 * leading comma as in ",30" give "".
	 */
	public static String firstVipField(String vipCode){
		try {
			if (PBUtils.isNullOrEmpty(vipCode)) return "";
			if (vipCode.indexOf(",") > 0) {
				return vipCode.substring(0, vipCode.indexOf(","));
			} else {
				return "";
			}
		}catch (Exception ignore){
			return "";
		}
	}

	/**
	 * Returns everything after the first comma: "1,30" gives "30", "1,2,3" gives "2,3", "1," gives
	 * ""; null, empty, no comma or a leading comma give "".
	 */
	public static String secondVipField(String vipCode){
		try {
			if (PBUtils.isNullOrEmpty(vipCode)) return "";
			if (vipCode.indexOf(",") > 0 && vipCode.indexOf(",") < vipCode.length()) {
				return vipCode.substring(vipCode.indexOf(",") + 1);
			} else {
				return "";
			}
		}catch (Exception ignore){
			return "";
		}
	}



	/**
	 * Joins status and surplus with one comma; returns "" when the response or vip block is
	 * missing or both halves are empty. One null half is joined as the text "null", so status "1"
	 * and surplus null store "1,null".
	 */
	public static String buildVipCode(UserInfo info) {
		if(info.getLoginResponse() == null || info.getLoginResponse().vip == null) return "";
		String d = info.getLoginResponse().vip.status;
		String j = info.getLoginResponse().vip.surplus;
		if(PBUtils.isNullOrEmpty(d) && PBUtils.isNullOrEmpty(j)) return "";
		return d + "," + j;
	}

	/**
	 * Same joining rule for the tennis block.
	 */
	public static String buildTennisVipCode(UserInfo info) {
		if(info.getLoginResponse() == null || info.getLoginResponse().tennisVip == null) return "";
		String d = info.getLoginResponse().tennisVip.status;
		String j = info.getLoginResponse().tennisVip.surplus;
		if(PBUtils.isNullOrEmpty(d) && PBUtils.isNullOrEmpty(j)) return "";
		return d + "," + j;
	}

	/**
	 * Same joining rule for the fun block.
	 */
	public static String buildFunVipCode(UserInfo info) {
		if(info.getLoginResponse() == null || info.getLoginResponse().funVip == null) return "";
		String d = info.getLoginResponse().funVip.status;
		String j = info.getLoginResponse().funVip.surplus;
		if(PBUtils.isNullOrEmpty(d) && PBUtils.isNullOrEmpty(j)) return "";
		return d + "," + j;
	}

	/**
	 * Same joining rule for the sport block.
	 */
	public static String buildSportVipCode(UserInfo info) {
		if(info.getLoginResponse() == null || info.getLoginResponse().sportVip == null) return "";
		String d = info.getLoginResponse().sportVip.status;
		String j = info.getLoginResponse().sportVip.surplus;
		if(PBUtils.isNullOrEmpty(d) && PBUtils.isNullOrEmpty(j)) return "";
		return d + "," + j;
	}

	/**
	 * Updates match rows by userAccount, which holds the account in its stored, usually encrypted,
	 * form.
	 */
	@Override
	public String getSelectionForUpdate(ContentValues value) {
		return COLUMNS[1] + " = ?";
	}

	@Override
	public String[] getSelectionArgsForUpdate(ContentValues value) {
		// When the values carry no userAccount, String.valueOf turns the missing value into the
		// text "null".
		return new String[] { String.valueOf(value.get(COLUMNS[1])) };
	}

	/**
	 * The version checks are cumulative: an oldVersion of 80 skips the first six blocks and runs
	 * the blocks for 83, 86, 99 and 100. Each block's statements share one try, so the first
	 * failing alter, such as a column that already exists, skips the rest of that block and is
	 * logged, and the next block still runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.DbConfigCallback callback) {
		if (oldVersion <= 50) {
			try {
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[18] + " text");
			} catch (Exception e) {
				Debugger.log("PASSPORT",TAG,  "alter table", "user_tbl", " error!");
			}
		}
		if (oldVersion <= 51) {
			try {
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[19] + " text");
			} catch (Exception e) {
				Debugger.log("PASSPORT",TAG,  "alter table", "user_tbl", " error!");
			}
		}
		if (oldVersion <= 64) {
			try {
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[20] + " text");
			} catch (Exception e) {
				Debugger.log("PASSPORT",TAG,  "alter table", "user_tbl", " error!");
			}
		}
		if (oldVersion <= 71) {
			try {
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[21] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[22] + " text");
			} catch (Exception e) {
				Debugger.log("PASSPORT",TAG,  "alter table", "user_tbl", " error!");
			}
		}
		// Adds COLUMNS[23] to COLUMNS[31], including tennis_vip_status and tennis_surplus, which
		// toContentValues never fills.
		if (oldVersion <= 73) {
			try {
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[23] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[24] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[25] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[26] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[27] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[28] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[29] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[30] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[31] + " text");
			} catch (Exception e) {
				Debugger.log("PASSPORT",TAG,  "alter table", "user_tbl", " error!");
			}
		}
		if (oldVersion <= 77) {
			try {
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[32] + " text");
			} catch (Exception e) {
				Debugger.log("PASSPORT",TAG,  "alter table", "user_tbl", " error!");
			}
		}
		if (oldVersion <= 79) {
			try {
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[33] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[34] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[35] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[36] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[37] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[38] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[39] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[40] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[41] + " text");
			} catch (Exception e) {
				Debugger.log("PASSPORT",TAG,  "alter table for fun", "user_tbl", " error!");
			}
		}
		if (oldVersion <= 83) {
			try {
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[42] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[43] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[44] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[45] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[46] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[47] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[48] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[49] + " text");
				callback.execute(db, "alter table user_tbl add column " + COLUMNS[50] + " text");
			} catch (Exception e) {
				Debugger.log("PASSPORT",TAG, "alter table for sport", "user_tbl", " error!");
			}
		}
		// Rows that existed before this column have no marker, so cursorToUserInfo reads their
		// text without decrypting it.
		if(oldVersion<=86){
			try{
				callback.execute(db,"alter table user_tbl add column " + COLUMNS[51] +" integer");
			} catch (Exception e){
				Debugger.log("PASSPORT",TAG,  "alter table for dbDataVersion", "user_tbl"," error!");
			}
		}
		if(oldVersion<=99){
			try{
				callback.execute(db,"alter table user_tbl add column " + COLUMNS[52] + " text");
				callback.execute(db,"alter table user_tbl add column " + COLUMNS[53] + " text");
				callback.execute(db,"alter table user_tbl add column " + COLUMNS[54] + " text");
			} catch(Exception e){
				Debugger.log("PASSPORT",TAG,  "alter table for dbDataVersion", "user_tbl"," error!");
			}
		}
		// Adds province and city by literal name; they match COLUMNS[55] and COLUMNS[56] and the
		// literal keys used when reading and writing.
		if(oldVersion<=100){
			try{
				callback.execute(db,"alter table user_tbl add column province text");
				callback.execute(db,"alter table user_tbl add column city text");
			} catch(Exception e){
				Debugger.log("PASSPORT",TAG,  "alter table for TABLE_COLUMN_55", "user_tbl"," error!");
			}
		}
	}

	/**
	 * Fresh databases get the full current schema here and do not run onUpgrade, so a new column
	 * must be added to COLUMNS, to this statement in the same position, and to a new onUpgrade
	 * block.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, QiyiContentProvider.DatabaseHelper.DbConfigCallback callback) {
		String CREATE_TABLE = "create table user_tbl("
				+ "id integer primary key, "
				+ "userAccount text, "
				+ "userPwd text, "
				+ "currentDayDownloadCount integer, "
				+ "uid text, "
				+ "uname text, "
				+ "cookie_qencry text,"
				+ "deadline text,"
				+ "is_login integer, "
				+ "update_time datetime,"
				+"icon text,"
				// userInfo vip
				+ "vip_code text,"
				+ "vip_type text,"
				+ "type text," + "vipstatus text," + "surplus text," + "etc1 text,"
				+ "etc2 text," + "phone text,"
				+ "area_code text," + "vip_level text," + "email text,"
				+ "autoRenew text,"

				// tennis vip
				+ "tennis_vip_type text," + "tennis_type text," + "tennis_vip_status text,"
				+ "tennis_surplus text," + "tennis_vip_level text," + "tennis_vip_autoRenew text,"
				+ "tennis_vip_deadline text," + "tennis_vip_code text,"+ "tennisPwd text,"
				+ "gender text,"

				// fun_vip_area
				+ "fun_vip_type text," + "fun_type text," + "fun_vip_status text,"
				+ "fun_surplus text," + "fun_vip_level text," + "fun_vip_autoRenew text,"
				+ "fun_vip_deadline text," + "fun_vip_code text,"+ "funPwd text,"

				// sport_vip_area
				+ "sport_vip_type text," + "sport_type text," + "sport_vip_status text,"
				+ "sport_surplus text," + "sport_vip_level text," + "sport_vip_autoRenew text,"
				+ "sport_vip_deadline text," + "sport_vip_code text," + "sportPwd text,"

				+"dbDataVersion integer,"
				+"new_vip_data_list text,"+"user_pitd text,"+"user_agenttype text,"

				+ "province text,"
				+ "city text"

				+");";
		callback.execute(db, CREATE_TABLE);
	}

	/**
	 * Logs the call and always returns false.
	 */
	@Override
	public boolean endRegister() {
		Debugger.log("PASSPORT",TAG,  " endRegister false");
		return false;
	}
}
