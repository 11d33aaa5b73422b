/*
 * Keeps the doctor's login profile, saved credentials, navigation flag, consultation search
 * history and push-token bookkeeping in one private SharedPreferences file named by MEMBER_INFO,
 * which every method opens through getInfoSharedPreferences. Profile fields are reached either all
 * at once (saveLogin copies them from a DoctorBean, clearLogin blanks them) or one at a time
 * through integer keys that saveUserInfo and getUserInfo share. saveLogin also pushes six of the
 * parsed counts into the MyApplication singleton. isNeedAddToken reads the stored token, the
 * submission flag, the doctor id and the last submitted user id to decide whether to start a
 * SubmitDeviceTokenTask, so those values must be saved before it is called. Every write ends with
 * a synchronous commit.
 */
package com.raltatra.doctor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.BaseColumns;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.a.asntask.SubmitDeviceTokenTask;
import com.raltatra.doctor.a.model.bean.DoctorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and needs no instance; all state lives in the preferences file, and the
 * static fields hold only key names.
 */
public class UserPreference {
	private static String IsRemberPassWord;
	/**
	 * Name of the single preferences file that all methods read and write; if it changes, data
	 * saved earlier stays in the file under the old name and is no longer read.
	 */
	public static String MEMBER_INFO = "member_info2";
	/**
	 * Boolean entry written by saveNavigate and read by getNavigate, which reports false until
	 * something has been saved.
	 */
	private static String NAVIGATE = "navigate_yy";
	/**
	 * Holds the comma-joined list written by saveHuanyouSearch and split again by
	 * getHuanyouSearch.
	 */
	private static String HUANYOU_HISTORY = "huanyou_y";//会诊搜索历史名字
	/**
	 * Stored push token; isNeedAddToken treats the empty string, which is also the read default,
	 * as no token and submits nothing.
	 */
	private static String DEVICE_TOKENS = "device_tokens";//设备的device_tokens
	/**
	 * Int flag read by isNeedAddToken: 0 and 2 can start a submission and any other value does
	 * nothing; reads default to 0.
	 */
	private static String AddTokenId = "addTokenId";//判断是否需要添加device_tokens
	/**
	 * isNeedAddToken compares this with the doctor id stored under key 0; reads default to "0",
	 * not to the empty string.
	 */
	private static String DEVICE_TOKENS_USERID = "device_tokens_userid";//提交成功的device_tokens对应的userid

	private static String UserName = "username";
	/**
	 * Holds the same string as UserInfo.PASSWORD, so savepassword and saveUserInfo with key 3
	 * overwrite one shared entry, and getPassword and getUserInfo with key 3 read that same entry
	 * back.
	 */
	private static String PassWord = "password";
	/**
	 * Key names for the profile entries, used only by the outer class's methods; its private
	 * constructor keeps it from being created. Each string is the stored key itself, so changing a
	 * value leaves the data saved under the old key unread.
	 */
	public static final class UserInfo implements BaseColumns {
		private static String QueryDoctorInfo = "QueryDoctorInfo";
		private static String OrderTelNum = "OrderTelNum";
		private static String TelExt = "TelExt";
		private static String ProvinceId = "ProvinceId";
		private static String BankName = "BankName";
		private static String NewQuestionNum = "NewQuestionNum";
		private static String TelFix = "TelFix";
		private static String ForumId = "ForumId";
		private static String ReQuestionNum = "ReQuestionNum";
		private static String ProvinceName = "ProvinceName";
		private static String CardNum = "CardNum";
		private static String Tel = "Tel";
		private static String Sex = "Sex";
		private static String OrderZzNum4 = "OrderZzNum4";
		private static String OrderZzNum = "OrderZzNum";
		private static String DeptId = "DeptId";
		private static String OrderZzNum3 = "OrderZzNum3";
		private static String OrderZzNum1 = "OrderZzNum1";
		private static String Hospital = "Hospital";
		private static String Expertise = "Expertise";
		private static String MyPatientTel = "MyPatientTel";
		private static String PhotoPath = "PhotoPath";
		private static String MyPatientFamily = "MyPatientFamily";
		private static String Summary = "Summary";
		private static String DeptName = "DeptName";
		private static String Email = "Email";
		private static String X_Coordinates = "X_Coordinates";
		private static String CityId = "CityId";
		private static String Phone = "Phone";
		private static String IsNew = "IsNew";
		private static String CityName = "CityName";
		private static String IsAdmin = "IsAdmin";
		private static String HospitalAddress = "HospitalAddress";
		private static String Post = "Post";
		private static String DoctorId = "DoctorId";//医生个人id
		private static String Description = "Description";
		private static String MyQuestionNum2 = "MyQuestionNum2";
		private static String MyQuestionNum1 = "MyQuestionNum1";
		private static String MyPatientZz = "MyPatientZz";
		private static String DoctorName = "DoctorName";
		private static String QuestionNum = "QuestionNum";
		private static String TotalSum = "TotalSum";
		private static String Y_Coordinates = "Y_Coordinates";
		private static String State = "State";
		private static String BankAccount = "BankAccount";
		private static String Fans = "Fans";
		private static String BankUserName = "BankUserName";
		private static String OrderTelNum1 = "OrderTelNum1";
		private static String OrderTelNum2 = "OrderTelNum2";
		private static String OrderTelNum3 = "OrderTelNum3";
		private static String OrderTelNum4 = "OrderTelNum4";
		private static String PASSWORD = "password";
		private static String RegisterJustNow = "RegisterJustNow";// 刚刚注册

		private UserInfo() {
		}

	}

	/**
	 * Opens the shared file in mode 0 (Context.MODE_PRIVATE), so only this app can read it; every
	 * other method goes through here, so all entries live in one file.
	 */
	public static SharedPreferences getInfoSharedPreferences(Context context) {
		return context.getSharedPreferences(MEMBER_INFO, 0);
	}
	/**
	 * 储存用户信息
	 * 
	 * @param key
	 * @param mContext
	 * @param value
	 */
	public static void saveUserInfo(int key,Context mContext, String value) {
		// Maps the integer key to a preference name and stores the value there. Keys 0 to 51 and
		// 67 are mapped, and the numbering must match getUserInfo case by case, so a new field
		// needs the same number in both switches; for example saveUserInfo(1, ctx, "abc") followed
		// by getUserInfo(1, ctx) returns "abc".
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(mContext);
		Editor localEditor = mInfoSharedPreferences.edit();
		// A key with no case, such as 52, puts nothing, and the commit below then writes the file
		// unchanged.
		switch(key){
		case 0:
			localEditor.putString(UserInfo.DoctorId, value);// 医生个人id
			break;
		case 1:
			localEditor.putString(UserInfo.DoctorName, value);
			break;
			
		case 2:
			localEditor.putString(UserInfo.PhotoPath, value);
			break;
			
			
		case 3:
			// Key 3 uses the entry that savepassword and getPassword also use, because both key
			// names hold the same string.
			localEditor.putString(UserInfo.PASSWORD, value);
			break;
		case 4:
			localEditor.putString(UserInfo.Phone, value);
			break;	
		case 5:
			localEditor.putString(UserInfo.QueryDoctorInfo, value);
			break;	
		case 6:
			localEditor.putString(UserInfo.TotalSum, value);
			break;	
		case 7:
			localEditor.putString(UserInfo.OrderTelNum, value);
			break;	
		case 8:
			localEditor.putString(UserInfo.TelExt, value);
			break;	
		case 9:
			localEditor.putString(UserInfo.ProvinceId, value);
			break;	
		case 10:
			localEditor.putString(UserInfo.BankName, value);
			break;	
		case 11:
			localEditor.putString(UserInfo.NewQuestionNum, value);
			break;	
		case 12:
			localEditor.putString(UserInfo.TelFix, value);
			break;	
		case 13:
			localEditor.putString(UserInfo.ForumId, value);
			break;	
		case 14:
			localEditor.putString(UserInfo.ReQuestionNum, value);
			break;	
		case 15:
			localEditor.putString(UserInfo.ProvinceName, value);
			break;	
		case 16:
			localEditor.putString(UserInfo.CardNum, value);
			break;	
		case 17:
			localEditor.putString(UserInfo.Tel, value);
			break;	
		case 18:
			localEditor.putString(UserInfo.Sex, value);
			break;	
		case 19:
			localEditor.putString(UserInfo.OrderZzNum4, value);
			break;	
		case 20:
			localEditor.putString(UserInfo.OrderZzNum, value);
			break;	
		case 21:
			localEditor.putString(UserInfo.DeptId, value);
			break;	
		case 22:
			localEditor.putString(UserInfo.OrderZzNum3, value);
			break;	
		case 23:
			localEditor.putString(UserInfo.OrderZzNum1, value);
			break;	
		case 24:
			localEditor.putString(UserInfo.Hospital, value);
			break;	
		case 25:
			localEditor.putString(UserInfo.Expertise, value);
			break;	
		case 26:
			localEditor.putString(UserInfo.MyPatientTel, value);
			break;	
		case 27:
			localEditor.putString(UserInfo.MyPatientFamily, value);
			break;	
		case 28:
			localEditor.putString(UserInfo.Summary, value);
			break;	
		case 29:
			localEditor.putString(UserInfo.DeptName, value);
			break;	
		case 30:
			localEditor.putString(UserInfo.Email, value);
			break;	
		case 31:
			localEditor.putString(UserInfo.X_Coordinates, value);
			break;	
		case 32:
			localEditor.putString(UserInfo.CityId, value);
			break;	
		case 33:
			localEditor.putString(UserInfo.IsNew, value);
			break;	
		case 34:
			localEditor.putString(UserInfo.CityName, value);
			break;	
		case 35:
			localEditor.putString(UserInfo.IsAdmin, value);
			break;	
		case 36:
			localEditor.putString(UserInfo.HospitalAddress, value);
			break;	
		case 37:
			localEditor.putString(UserInfo.Post, value);
			break;	
		case 38:
			localEditor.putString(UserInfo.Description, value);// 医生个人详细介绍
			break;	
		case 39:
			localEditor.putString(UserInfo.MyQuestionNum2, value);
			break;	
		case 40:
			localEditor.putString(UserInfo.MyQuestionNum1, value);
			break;	
		case 41:
			localEditor.putString(UserInfo.MyPatientZz, value);// 我的诊间
			break;	
		case 42:
			localEditor.putString(UserInfo.QuestionNum, value);
			break;	
		case 43:
			localEditor.putString(UserInfo.Y_Coordinates, value);
			break;	
		case 44:
			localEditor.putString(UserInfo.State, value);
			break;	
		case 45:
			localEditor.putString(UserInfo.BankAccount, value);
			break;	
		case 46:
			localEditor.putString(UserInfo.Fans, value);// 粉丝
			break;	
		case 47:
			localEditor.putString(UserInfo.BankUserName, value);
			break;	
		case 48:
			localEditor.putString(UserInfo.OrderTelNum1, value);
			break;	
		case 49:
			localEditor.putString(UserInfo.OrderTelNum2, value);
			break;	
		case 50:
			localEditor.putString(UserInfo.OrderTelNum3, value);
			break;	
		case 51:
			localEditor.putString(UserInfo.OrderTelNum4, value);
			break;	
		// 67 is the only key outside the run from 0 to 51; the numbers 52 to 66 have no case.
		case 67:
			localEditor.putString(UserInfo.RegisterJustNow, value);// 是否刚刚注册
			break;
		}
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		localEditor.commit();
	}

	/**
	 * 获取用户信息
	 * 
	 * @param key
	 * @param mContext
	 * @return
	 */
	public static String getUserInfo(int key,Context mContext) {
		// Reads the entry for the same integer numbering as saveUserInfo; every case falls back to
		// the empty string when nothing is stored.
		SharedPreferences mSharedPreferences = getInfoSharedPreferences(mContext);
		// Stays the empty string for a key with no case, so callers get the same result for an
		// unknown key as for a field that was never set.
		String userInfo = "";		
		switch(key){
			case 0:
				userInfo = mSharedPreferences.getString(UserInfo.DoctorId, "");// 医生个人id
				break;
			case 1:
				userInfo = mSharedPreferences.getString(UserInfo.DoctorName, "");
				break;
				
			case 2:
				userInfo = mSharedPreferences.getString(UserInfo.PhotoPath, "");
				break;
				
				
			case 3:
				userInfo = mSharedPreferences.getString(UserInfo.PASSWORD, "");
				break;
			case 4:
				userInfo = mSharedPreferences.getString(UserInfo.Phone, "");
				break;	
			case 5:
				userInfo = mSharedPreferences.getString(UserInfo.QueryDoctorInfo, "");
				break;	
			case 6:
				userInfo = mSharedPreferences.getString(UserInfo.TotalSum, "");
				break;	
			case 7:
				userInfo = mSharedPreferences.getString(UserInfo.OrderTelNum, "");
				break;	
			case 8:
				userInfo = mSharedPreferences.getString(UserInfo.TelExt, "");
				break;	
			case 9:
				userInfo = mSharedPreferences.getString(UserInfo.ProvinceId, "");
				break;	
			case 10:
				userInfo = mSharedPreferences.getString(UserInfo.BankName, "");
				break;
			case 11:
				userInfo = mSharedPreferences.getString(UserInfo.NewQuestionNum, "");
				break;
			case 12:
				userInfo = mSharedPreferences.getString(UserInfo.TelFix, "");
				break;
			case 13:
				userInfo = mSharedPreferences.getString(UserInfo.ForumId, "");
				break;
			case 14:
				userInfo = mSharedPreferences.getString(UserInfo.ReQuestionNum, "");
				break;
			case 15:
				userInfo = mSharedPreferences.getString(UserInfo.ProvinceName, "");
				break;
			case 16:
				userInfo = mSharedPreferences.getString(UserInfo.CardNum, "");
				break;	
			case 17:
				userInfo = mSharedPreferences.getString(UserInfo.Tel, "");
				break;	
			case 18:
				userInfo = mSharedPreferences.getString(UserInfo.Sex, "");
				break;	
			case 19:
				userInfo = mSharedPreferences.getString(UserInfo.OrderZzNum4, "");
				break;	
			case 20:
				userInfo = mSharedPreferences.getString(UserInfo.OrderZzNum, "");
				break;	
			case 21:
				userInfo = mSharedPreferences.getString(UserInfo.DeptId, "");
				break;	
			case 22:
				userInfo = mSharedPreferences.getString(UserInfo.OrderZzNum3, "");
				break;	
			case 23:
				userInfo = mSharedPreferences.getString(UserInfo.OrderZzNum1, "");
				break;	
			case 24:
				userInfo = mSharedPreferences.getString(UserInfo.Hospital, "");
				break;	
			case 25:
				userInfo = mSharedPreferences.getString(UserInfo.Expertise, "");
				break;	
			case 26:
				userInfo = mSharedPreferences.getString(UserInfo.MyPatientTel, "");
				break;	
			case 27:
				userInfo = mSharedPreferences.getString(UserInfo.MyPatientFamily, "");
				break;	
			case 28:
				userInfo = mSharedPreferences.getString(UserInfo.Summary, "");
				break;	
			case 29:
				userInfo = mSharedPreferences.getString(UserInfo.DeptName, "");
				break;	
			case 30:
				userInfo = mSharedPreferences.getString(UserInfo.Email, "");
				break;	
			case 31:
				userInfo = mSharedPreferences.getString(UserInfo.X_Coordinates, "");
				break;	
			case 32:
				userInfo = mSharedPreferences.getString(UserInfo.CityId, "");
				break;	
			case 33:
				userInfo = mSharedPreferences.getString(UserInfo.IsNew, "");
				break;	
			case 34:
				userInfo = mSharedPreferences.getString(UserInfo.CityName, "");
				break;	
			case 35:
				userInfo = mSharedPreferences.getString(UserInfo.IsAdmin, "");
				break;	
			case 36:
				userInfo = mSharedPreferences.getString(UserInfo.HospitalAddress, "");
				break;	
			case 37:
				userInfo = mSharedPreferences.getString(UserInfo.Post, "");
				break;	
			case 38:
				userInfo = mSharedPreferences.getString(UserInfo.Description, "");// 医生个人详细介绍
				break;	
			case 39:
				userInfo = mSharedPreferences.getString(UserInfo.MyQuestionNum2, "");
				break;	
			case 40:
				userInfo = mSharedPreferences.getString(UserInfo.MyQuestionNum1, "");
				break;	
			case 41:
				userInfo = mSharedPreferences.getString(UserInfo.MyPatientZz, "");//我的诊间
				break;	
			case 42:
				userInfo = mSharedPreferences.getString(UserInfo.QuestionNum, "");
				break;	
			case 43:
				userInfo = mSharedPreferences.getString(UserInfo.Y_Coordinates, "");
				break;	
			case 44:
				userInfo = mSharedPreferences.getString(UserInfo.State, "");
				break;	
			case 45:
				userInfo = mSharedPreferences.getString(UserInfo.BankAccount, "");//银行账号
				break;	
			case 46:
				userInfo = mSharedPreferences.getString(UserInfo.Fans, "");
				break;	
			case 47:
				userInfo = mSharedPreferences.getString(UserInfo.BankUserName, "");//银行用户名
				break;	
			case 48:
				userInfo = mSharedPreferences.getString(UserInfo.OrderTelNum1, "");
				break;	
			case 49:
				userInfo = mSharedPreferences.getString(UserInfo.OrderTelNum2, "");
				break;	
			case 50:
				userInfo = mSharedPreferences.getString(UserInfo.OrderTelNum3, "");
				break;	
			case 51:
				userInfo = mSharedPreferences.getString(UserInfo.OrderTelNum4, "");
				break;	
			case 67:
				// Neither saveLogin nor clearLogin touches this key, so its value survives a
				// logout.
				userInfo = mSharedPreferences.getString(UserInfo.RegisterJustNow, "");//是否刚刚注册
				break;
		}
		return userInfo;
	}
	/**
	 * 保存登录信息
	 * 
	 * @param context
	 * @param mDoctorBean
	 */
	public static void saveLogin(Context context, DoctorBean mDoctorBean) {
		// Copies every DoctorBean field to its matching key in one editor, so a single commit
		// stores the whole profile; PASSWORD and RegisterJustNow are not written here and keep
		// their previous values.
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		localEditor.putString(UserInfo.QueryDoctorInfo, mDoctorBean.getQueryDoctorInfo());	
		localEditor.putString(UserInfo.OrderTelNum, mDoctorBean.getOrderTelNum());	
		localEditor.putString(UserInfo.TelExt, mDoctorBean.getTelExt());	
		localEditor.putString(UserInfo.ProvinceId, mDoctorBean.getProvinceId());	
		localEditor.putString(UserInfo.BankName, mDoctorBean.getBankName());	
		localEditor.putString(UserInfo.NewQuestionNum, mDoctorBean.getNewQuestionNum());	
		localEditor.putString(UserInfo.TelFix, mDoctorBean.getTelFix());	
		localEditor.putString(UserInfo.ForumId, mDoctorBean.getForumId());	
		localEditor.putString(UserInfo.ReQuestionNum, mDoctorBean.getReQuestionNum());	
		localEditor.putString(UserInfo.ProvinceName, mDoctorBean.getProvinceName());	
		localEditor.putString(UserInfo.CardNum, mDoctorBean.getCardNum());	
		localEditor.putString(UserInfo.Tel, mDoctorBean.getTel());	
		localEditor.putString(UserInfo.Sex, mDoctorBean.getSex());	
		localEditor.putString(UserInfo.OrderZzNum4, mDoctorBean.getOrderZzNum4());	
		localEditor.putString(UserInfo.OrderZzNum, mDoctorBean.getOrderZzNum());	
		localEditor.putString(UserInfo.DeptId, mDoctorBean.getDeptId());	
		localEditor.putString(UserInfo.OrderZzNum3, mDoctorBean.getOrderZzNum3());	
		localEditor.putString(UserInfo.OrderZzNum1, mDoctorBean.getOrderZzNum1());	
		localEditor.putString(UserInfo.Hospital, mDoctorBean.getHospital());	
		localEditor.putString(UserInfo.Expertise, mDoctorBean.getExpertise());	
		localEditor.putString(UserInfo.MyPatientTel, mDoctorBean.getMyPatientTel());	
		localEditor.putString(UserInfo.PhotoPath, mDoctorBean.getPhotoPath());	
		localEditor.putString(UserInfo.MyPatientFamily, mDoctorBean.getMyPatientFamily());	
		localEditor.putString(UserInfo.Summary, mDoctorBean.getSummary());	
		localEditor.putString(UserInfo.DeptName, mDoctorBean.getDeptName());	
		localEditor.putString(UserInfo.Email, mDoctorBean.getEmail());	
		localEditor.putString(UserInfo.X_Coordinates, mDoctorBean.getX_Coordinates());	
		localEditor.putString(UserInfo.CityId, mDoctorBean.getCityId());	
		localEditor.putString(UserInfo.Phone, mDoctorBean.getPhone());	
		localEditor.putString(UserInfo.IsNew, mDoctorBean.getIsNew());	
		localEditor.putString(UserInfo.CityName, mDoctorBean.getCityName());	
		localEditor.putString(UserInfo.IsAdmin, mDoctorBean.getIsAdmin());	
		localEditor.putString(UserInfo.HospitalAddress, mDoctorBean.getHospitalAddress());	
		localEditor.putString(UserInfo.Post, mDoctorBean.getPost());	
		localEditor.putString(UserInfo.DoctorId, mDoctorBean.getDoctorId());	
		localEditor.putString(UserInfo.Description, mDoctorBean.getDescription());	
		localEditor.putString(UserInfo.MyQuestionNum2, mDoctorBean.getMyQuestionNum2());	
		localEditor.putString(UserInfo.MyQuestionNum1, mDoctorBean.getMyQuestionNum1());	
		localEditor.putString(UserInfo.MyPatientZz, mDoctorBean.getMyPatientZz());	
		localEditor.putString(UserInfo.DoctorName, mDoctorBean.getDoctorName());	
		localEditor.putString(UserInfo.QuestionNum, mDoctorBean.getQuestionNum());	
		localEditor.putString(UserInfo.TotalSum, mDoctorBean.getTotalSum());	
		localEditor.putString(UserInfo.Y_Coordinates, mDoctorBean.getY_Coordinates());	
		localEditor.putString(UserInfo.State, mDoctorBean.getState());	
		localEditor.putString(UserInfo.BankAccount, mDoctorBean.getBankAccount());	
		localEditor.putString(UserInfo.Fans, mDoctorBean.getFans());	
		localEditor.putString(UserInfo.BankUserName, mDoctorBean.getBankUserName());	
		localEditor.putString(UserInfo.OrderTelNum1, mDoctorBean.getOrderTelNum1());	
		localEditor.putString(UserInfo.OrderTelNum2, mDoctorBean.getOrderTelNum2());	
		localEditor.putString(UserInfo.OrderTelNum3, mDoctorBean.getOrderTelNum3());	
		localEditor.putString(UserInfo.OrderTelNum4, mDoctorBean.getOrderTelNum4());	
		// The profile is committed before the counts below are parsed, so it is already stored
		// even if parsing one of them throws.
		localEditor.commit();
		
		// 订单未读数和转诊各状态数
		MyApplication app = MyApplication.getInstance();
		// Each count is parsed from the bean's string by getNum; for example an OrderTelNum of "3"
		// sets the tel unread count to 3, and an empty one sets 0. MyPatientFamily feeds the
		// employ count, and OrderZzNum1, 3 and 4 feed the wait-pass, no-pass and already counts.
		app.setOrderTelUnreadNum(getNum(mDoctorBean.getOrderTelNum()));
		app.setOrderReferralUnreadNum(getNum(mDoctorBean.getOrderZzNum()));
		app.setOrderEmployUnreadNum(getNum(mDoctorBean.getMyPatientFamily()));
		app.setWaitpassnum(getNum(mDoctorBean.getOrderZzNum1()));
		app.setNopassnum(getNum(mDoctorBean.getOrderZzNum3()));
		app.setAlreadnum(getNum(mDoctorBean.getOrderZzNum4()));
	}

	/**
	 * Turns a count string into an int: any string that StringUtils.isEmpty accepts gives 0, and
	 * everything else goes to Integer.parseInt, which throws NumberFormatException for text such
	 * as "abc" or "1.5" and for values beyond the int range.
	 */
	private static int getNum(String num) {
		return StringUtils.isEmpty(num) ? 0 : Integer.parseInt(num);
	}
		/**
	 * 清除登录信息
	 * 
	 * @param context
	 */
	public static void clearLogin(Context context) {
		// Blanks each profile key that saveLogin fills by writing the empty string instead of
		// removing it, so getUserInfo afterwards returns "" just as for a key that was never set.
		// The username, password, remember choice, navigation flag, search history, token entries
		// and RegisterJustNow keep their values.
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		localEditor.putString(UserInfo.QueryDoctorInfo, "");	
		localEditor.putString(UserInfo.OrderTelNum, "");	
		localEditor.putString(UserInfo.TelExt, "");	
		localEditor.putString(UserInfo.ProvinceId, "");	
		localEditor.putString(UserInfo.BankName, "");	
		localEditor.putString(UserInfo.NewQuestionNum, "");	
		localEditor.putString(UserInfo.TelFix, "");	
		localEditor.putString(UserInfo.ForumId, "");	
		localEditor.putString(UserInfo.ReQuestionNum, "");	
		localEditor.putString(UserInfo.ProvinceName, "");	
		localEditor.putString(UserInfo.CardNum, "");	
		localEditor.putString(UserInfo.Tel, "");	
		localEditor.putString(UserInfo.Sex, "");	
		localEditor.putString(UserInfo.OrderZzNum4, "");	
		localEditor.putString(UserInfo.OrderZzNum, "");	
		localEditor.putString(UserInfo.DeptId, "");	
		localEditor.putString(UserInfo.OrderZzNum3, "");	
		localEditor.putString(UserInfo.OrderZzNum1, "");	
		localEditor.putString(UserInfo.Hospital, "");	
		localEditor.putString(UserInfo.Expertise, "");	
		localEditor.putString(UserInfo.MyPatientTel, "");	
		localEditor.putString(UserInfo.PhotoPath, "");	
		localEditor.putString(UserInfo.MyPatientFamily, "");	
		localEditor.putString(UserInfo.Summary, "");	
		localEditor.putString(UserInfo.DeptName, "");	
		localEditor.putString(UserInfo.Email, "");	
		localEditor.putString(UserInfo.X_Coordinates, "");	
		localEditor.putString(UserInfo.CityId, "");	
		localEditor.putString(UserInfo.Phone, "");	
		localEditor.putString(UserInfo.IsNew, "");	
		localEditor.putString(UserInfo.CityName, "");	
		localEditor.putString(UserInfo.IsAdmin, "");	
		localEditor.putString(UserInfo.HospitalAddress, "");	
		localEditor.putString(UserInfo.Post, "");	
		localEditor.putString(UserInfo.DoctorId, "");	
		localEditor.putString(UserInfo.Description, "");	
		localEditor.putString(UserInfo.MyQuestionNum2, "");	
		localEditor.putString(UserInfo.MyQuestionNum1, "");	
		localEditor.putString(UserInfo.MyPatientZz, "");	
		localEditor.putString(UserInfo.DoctorName, "");	
		localEditor.putString(UserInfo.QuestionNum, "");	
		localEditor.putString(UserInfo.TotalSum, "");	
		localEditor.putString(UserInfo.Y_Coordinates, "");	
		localEditor.putString(UserInfo.State, "");	
		localEditor.putString(UserInfo.BankAccount, "");	
		localEditor.putString(UserInfo.Fans, "");	
		localEditor.putString(UserInfo.BankUserName, "");	
		localEditor.putString(UserInfo.OrderTelNum1, "");	
		localEditor.putString(UserInfo.OrderTelNum2, "");	
		localEditor.putString(UserInfo.OrderTelNum3, "");	
		localEditor.putString(UserInfo.OrderTelNum4, "");	
		localEditor.commit();
		localEditor.commit();
	}
	
	/**
	 * 保存用户名
	 * 
	 * @param context
	 * @param username
	 */
	public static void saveusename(Context context,String username){
		// Stores the login name under its own key, apart from the profile keys, so clearLogin does
		// not erase it.
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		localEditor.putString(UserName, username);
		localEditor.commit();
	}
	/**
	 * 保存密码
	 * @param context
	 * @param password
	 */
	public static void savepassword(Context context,String password){
		// Writes the same entry as saveUserInfo with key 3, so either call replaces what the other
		// stored.
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		localEditor.putString(PassWord, password);
		localEditor.commit();
	}
	/**
	 * 保存是否记住密码
	 * @param context
	 * @param isrember
	 */
	public static void saveisRemberpassword(Context context,String isrember){
		// Stores the remember-password choice as a string, which getIsRember reads back from the
		// same key.
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		localEditor.putString(IsRemberPassWord, isrember);
		localEditor.commit();
	}
	/**
	 * 获取用户名
	 * @param context
	 * @return
	 */
	public static String getUsername(Context context){
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		// Returns the empty string when no name has been saved.
		return mInfoSharedPreferences.getString(UserName, "");
	}
	/**
	 * 获取密码
	 * @param context
	 * @return
	 */
	public static String getPassword(Context context){
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		// Reads the entry shared with getUserInfo key 3, or the empty string if neither path has
		// saved it.
		return mInfoSharedPreferences.getString(PassWord, "");
	}
	/**
	 * 获取是否记住密码
	 * @param context
	 * @return
	 */
	public static String getIsRember(Context context){
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		// Returns the empty string until a value is saved; the choice is kept as text, so callers
		// compare strings, not booleans.
		return mInfoSharedPreferences.getString(IsRemberPassWord, "");
	}
	/**
	 * 存储是否显示过导航
	 * @param context
	 * @param has_help
	 */
	public static void saveNavigate(Context context, boolean has_help) {
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		// Stored as a real boolean, unlike the string flags above, so it must be read with
		// getBoolean.
		localEditor.putBoolean(NAVIGATE, has_help);
		localEditor.commit();
	}
	/**
	 * 获取是否显示过导航
	 * @param context
	 * @return
	 */
	public static boolean getNavigate(Context context){
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		return mInfoSharedPreferences.getBoolean(NAVIGATE, false);
	}
	/**
	 * 保存会诊搜索的历史
	 * @param context
	 * @param mList
	 */
	public static void saveHuanyouSearch(Context context,List<String> mList) {
		// Joins the list into one string with a comma after every item, keeping the order; for
		// example ["a", "b"] becomes "a,b,", and an empty list stores the empty string. An item
		// that itself contains a comma comes back from getHuanyouSearch as several items.
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		String history_data="";
		for(int i=0;i<mList.size();i++){
			history_data+=mList.get(i);
			history_data+=",";
		}
		localEditor.putString(HUANYOU_HISTORY, history_data);
		localEditor.commit();
	}
	/**
	 * 获取会诊搜索的历史
	 * 
	 * @return
	 */
	public static List<String> getHuanyouSearch(Context context){
		// Always returns a new modifiable list, which is empty when nothing is stored.
		List<String> mStringList=new ArrayList<String>();
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		String result=mInfoSharedPreferences.getString(HUANYOU_HISTORY, "");
		if(!result.equals("")){
			// String.split drops trailing empty pieces, so the trailing comma from
			// saveHuanyouSearch adds no blank item: "a,b," gives ["a", "b"], while "a,,b," keeps
			// the blank middle item. A saved list holding only empty strings, such as [""] stored
			// as ",", comes back empty.
			String[] mList=result.split(",");
			for(int i=0;i<mList.length;i++){
				mStringList.add(mList[i]);
			}
			return mStringList;
		}else{
			return mStringList;
		}
		

	}
	/**
	 * 保存设备的device_tokens
	 * @param context
	 * @param value
	 */
	public static void saveDevice_tokens(Context context, String value) {
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		// Saving the empty string here makes isNeedAddToken skip the submission.
		localEditor.putString(DEVICE_TOKENS, value);
		localEditor.commit();
	}
	/**
	 * 获取设备的device_tokens
	 * 
	 * @param context
	 * @return
	 */
	public static String getDevice_tokens(Context context) {
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		return mInfoSharedPreferences.getString(DEVICE_TOKENS, "");
	}
	/**
	 * 保存提交成功的device_tokens对应的userid
	 * @param context
	 * @param value
	 */
	public static void saveDeviceUserId(Context context, String value) {
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		// getDeviceUserId reads this back, and isNeedAddToken compares it with the stored doctor
		// id.
		localEditor.putString(DEVICE_TOKENS_USERID, value);
		localEditor.commit();
	}
	/**
	 * 提交成功的device_tokens对应的userid
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceUserId(Context context) {
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		// Defaults to "0" while getUserInfo key 0 defaults to "", so when neither value has been
		// saved the two differ, and branch 2 of isNeedAddToken still submits if a token exists.
		return mInfoSharedPreferences.getString(DEVICE_TOKENS_USERID, "0");
	}
	/**
	 * 保存推送device_tokens是否提交标记
	 * @param context
	 * @param addTokenId
	 */
	public static void saveAddTokenId(Context context, int addTokenId) {
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		Editor localEditor = mInfoSharedPreferences.edit();
		// Stored as an int; isNeedAddToken acts only on the values 0 and 2.
		localEditor.putInt(AddTokenId, addTokenId);
		localEditor.commit();
	}
	/**
	 * 获取推送device_tokens是否提交标记
	 * 
	 * @param context
	 * @return
	 */
	public static int getAddTokenId(Context context) {
		SharedPreferences mInfoSharedPreferences = getInfoSharedPreferences(context);
		// Defaults to 0, so before any flag is saved isNeedAddToken takes its first branch.
		return mInfoSharedPreferences.getInt(AddTokenId, 0);
	}
	/**
	 * 判断是否需要添加device_tokens
	 * @param context
	 */
	public static void isNeedAddToken(Activity context){
		// Chooses by the stored flag. Flag 0 submits whenever a token is stored. Flag 2 submits
		// only when a token exists and the current doctor id differs from the user id saved for
		// the last submission. Any other value starts nothing. For example, flag 2 with token "t",
		// doctor id "12" and saved user id "12" starts no task, but once the doctor id becomes
		// "15" a task is started.
		switch (UserPreference.getAddTokenId(context)) {
		case 0:
			if(!UserPreference.getDevice_tokens(context).equals("")){
				// The branch's flag value, 0 here, is passed to the task's constructor.
				new SubmitDeviceTokenTask(context,0).execute();
			}
			break;

		case 2:
			if(!UserPreference.getDevice_tokens(context).equals("")&&
					!UserPreference.getUserInfo(0,context).equals(UserPreference.getDeviceUserId(context))){
				// The task gets 2, matching the branch that started it.
				new SubmitDeviceTokenTask(context,2).execute();
			}
			break;
		}
	}
}
