/*
 * Sends text to WeChat chats or the WeChat timeline, to QQ and to Sina Weibo through their SDKs,
 * and builds the text and link used when sharing a BBS question. The two WeChat methods first
 * check that the WeChat package is installed and show a toast if it is not. QQ and Weibo report
 * success or failure through their callbacks as toasts. getBBSShareContent calls getBBSShareUrl,
 * so a shared question always ends with its link.
 */
package com.raltatra.doctor.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.widget.ToastDialog;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.util.List;

public class ShareUtils {
	/**
	 * 判断手机是否安装微信客户端
	 * @param mContext
	 * @return
	 */
	public static boolean hasInstallWechat(Activity mContext){
		// Scans every installed package, skipping those flagged FLAG_SYSTEM, and sets hasWx when
		// the package name matches the WeChat client id. The loop does not stop at the match, so
		// the result is true if any non-system entry matches.
		boolean hasWx = false;
		List<PackageInfo> pklist=mContext.getPackageManager().getInstalledPackages(0);                       
		for(int i=0;i<pklist.size();i++){                               
			PackageInfo pak=pklist.get(i);                               
			if((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <=0){                                       
				if(pak.applicationInfo.packageName.equals("com.tencent.mm")){
					hasWx = true;
				} 
			}               
		}
		System.out.println("has wechat app:"+hasWx);
		return hasWx;
	}
	/**
	 * 分享至微信
	 * @param mContext 分享内容的上下文
	 * @param api 分享需要的api【mWeiXinApi】
	 * @param content 分享的文字内容
	 */
	public static void shareToWX(Activity mContext,IWXAPI api,String content){
		if(hasInstallWechat(mContext)){
			// The same text fills both the text object and the message description.
			WXTextObject textObj = new WXTextObject();
			textObj.text = content;
			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = content;
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = StringUtil.buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// 表示发送给朋友圈  SendMessageToWX.Req.WXSceneTimeline;  表示发送给朋友  SendMessageToWX.Req.WXSceneSession
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		}else{
			// The missing-app notice here uses ToastDialog, while shareToFriendsCircle uses a
			// plain Toast.
			ToastDialog.showToast(mContext, "请安装微信");
		}
	}
	/**
	 * 分享至QQ
	 * @param mBaseContext Activity的上下文
	 * @param mQQShare QQShare的实例
	 * @param content 分享的文字内容
	 * @param url 分享的网址链接
	 */
	public static void shareToQQ(final Activity mBaseContext,QQShare mQQShare,String content,String url) {
		// A Tencent instance is created with the app id before sharing, and the share itself goes
		// through the QQShare passed in.
		Tencent.createInstance("YOUR_QQ_APP_ID", mBaseContext.getApplicationContext());
		Bundle params = new Bundle();
		// content is used for both title and summary, and the image URL is the same for every
		// share.
		params.putString("title", content);//分享的title
		params.putString("imageUrl", "http://img1.ph.126.net/yRn3U5jHy0qIk0-spR-YmQ==/2846837914469309899.png");//分享的图片URL
		params.putString("targetUrl",url);//点击分享后跳转的URL
		params.putString("summary", content);//分享的描述
		mQQShare.shareToQQ(mBaseContext, params, new IUiListener() {
			
			// Cancelling shows nothing; only completion and error give feedback.
			@Override
			public void onCancel() {
				
			}
			
			@Override
			public void onComplete(Object response) {
				Toast.makeText(mBaseContext, "分享完成", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onError(UiError e) {
				Toast.makeText(mBaseContext, "发生错误，请稍候重试", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * 分享至微信朋友圈
	 * @param mContext 分享内容的上下文
	 * @param api 分享需要的api【mWeiXinApi】
	 * @param content 分享的文字内容
	 */
	public static void shareToFriendsCircle(Activity mContext,IWXAPI api, String content) {
		if(hasInstallWechat(mContext)){
			WXTextObject textObj = new WXTextObject();
			textObj.text = content;
			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = content;
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = StringUtil.buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// 表示发送给朋友圈  SendMessageToWX.Req.WXSceneTimeline;  表示发送给朋友  SendMessageToWX.Req.WXSceneSession
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		}else{
			Toast.makeText(mContext, "请安装微信",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 分享至新浪微博
	 * @param mContext
	 * @param content
	 */
	public static void shareToSinaWeibo(final Activity mContext,String content){
		UMSnsService.shareToSina(mContext, content, new UMSnsService.DataSendCallbackListener() {

			@Override
			public void onDataSendFinished(UMSnsService.RETURN_STATUS status, UMSnsService.SHARE_TO shareTo) {
				// Both callbacks show a toast on the calling activity, which is final so the
				// anonymous listener can reach it.
				ToastDialog.showToast(mContext,"分享完成");
			}

			@Override
			public void onDataSendFailedWithException(UMSNSException exception, UMSnsService.SHARE_TO shareTo) {
				ToastDialog.showToast(mContext,"分享失败");
			}

		});
	}
	
	/**
	 * 拼接分享bbs问题的文字内容
	 * @param mQuestionDetail 问题的详细数据模型
	 */
	public static String getBBSShareContent(BBSQuestionDetail mQuestionDetail){
		String shareContent;
		// Content longer than 50 chars is cut to its first 50 and marked with "......". E.g. 80
		// chars gives 50 chars + "......" + two spaces + the link, while exactly 50 chars are kept
		// whole. A null content throws NullPointerException.
		if(mQuestionDetail.getContent().length()>50){
			shareContent = mQuestionDetail.getContent().substring(0,50)+"......"+"  "+getBBSShareUrl(mQuestionDetail.getQuestionId());
		}else{
			shareContent = mQuestionDetail.getContent() + "  " + getBBSShareUrl(mQuestionDetail.getQuestionId());
		}
		return shareContent;
	}
	
	/**
	 * 获取bbs问题的分享链接
	 * @param QuestionId 问题id
	 */
	public static String getBBSShareUrl(String QuestionId){
		// The question id is appended as the id query parameter, with type fixed at 1.
		return "http://share.doctorapp.example/Users/bbs.aspx?id=" + QuestionId + "&type=1";
	}
}
