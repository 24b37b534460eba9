/*
 * Builds the absolute addresses the app uses to reach its server. There are two roots: one for app
 * actions under /apps/ and one for web (H5) pages under /webs/. Each root starts with the
 * bdk.server system property, or with a built-in default host when that property is absent. Every
 * other constant is one of these roots plus a fixed path, so with bdk.server set to S, loginUrl is
 * S + "/apps/user!doLogin.action". The property is read only while the class initializes, so it
 * must be set before any constant is first used. Static fields initialize top to bottom, so both
 * roots are filled before the constants below read them.
 */
package com.aldemex.bdk.common;

/**
 * 
 * 项目名称：BDK
 * 类名称：UrlUtil
 * 类描述：地址
 */
public class UrlUtil {
	
	//url根地址
	public static String url_app = System.getProperty("bdk.server", "http://203.0.113.72:8133") + "/apps/";
	/**
	 * Reads the same property again instead of reusing url_app, so both roots share one host and
	 * differ only in suffix. These two roots are not final, but the final constants below copy
	 * their values once, during class initialization. Reassigning a root later therefore leaves
	 * every constant pointing at the old host. The H5 page, webview, helper page and feedback
	 * constants are built on this root; the rest use url_app.
	 */
	public static String url_webview_gk = System.getProperty("bdk.server", "http://203.0.113.72:8133") + "/webs/";
	
	
	

	/*******************************************************************************************************************************
	 ******************************************************* app地址 *****************************************************************
	 *******************************************************************************************************************************/
	
	//检查用户名是否存在
	public final static String userName_exitUrl = url_app + "user!isExesistForUser.action";
	
	//注册
	public final static String registerUrl = url_app + "user!doReg.action";

	//登录
	public final static String loginUrl = url_app + "user!doLogin.action";
	
	//心电历史
	public final static String ecgHistoryUrl = url_app + "user!viewGramList.action";
	
	//查询个人健康档案
	public final static String healthRecordUrl = url_app + "pme/find.action";

	//查询健康评测表
	public final static String healthFormUrl = url_app + "pme/findPC.action";
	//修改个人信息
	public final static String personaldtailsUrl = url_app + "user!updateUserInfo.action";
	//亲友号码添加
	public final static String kinshipUrl = url_app + "user!updateCustomer.action";
	//上传添加
	public final static String kinshipAddUrl = url_app + "user!addCustomer.action";
	
	//获取会诊结果
	public final static String GET_RESULTS = url_app + "accessories!getExpertResult.action";

	//更新心电处理状态(已查看)
	public final static String UPDATE_READ_STATE = url_app + "accessories!updateAppReadState.action";

	//上传心电图附件
	public final static String UPECG = url_app + "accessories!saveAccessories.action";
	//获取服务器时间
	public final static String GET_SERVER_TIME = url_app + "accessories!getServerTime.action";
	
	
	//获取套餐列表(手机即时付)
	public final static String GET_XM_LIST = url_app + "pay!getXmList.action";
	
	//支付宝服务器异步通知页面路径
	public final static String NOTICE_URL = url_app + "notify_url.jsp";

	//获取服务信息
	public final static String GET_FWINFO = url_app + "user!getFwInfo.action";



	/*******************************************************************************************************************************
	 ******************************************************* H5地址 *****************************************************************
	 *******************************************************************************************************************************/
	
	
	//即时付h5地址(广科服务器)
	public final static String GET_XM_LIST_YJ = url_webview_gk + "/a_zf/gmxm.jsp";
	//获取云心电中查看心电图H5地址(广科服务器)
	public final static String SHOW_ECG =  url_webview_gk+ "/gramxdt/";
	
	//重置密码
	public final static String RESET_PASSWORD = url_app + "user!resetPwd.action";
	
	//专家分析
	public final static String Analyzeurl = url_app + "expert!zhuanjiafenxi.action";
	
	//---------------------健康助手-----------------
	//获取健康助手
	public final static String HEALTH_HELPER = url_app + "user!getHelperList.action";
	//查看饭前餐后时段控制h5地址
	public final static String HEALTH_HELPER_wdsl = url_webview_gk + "/app_jk/cx_wdsl.jsp";
	//查看体温信息h5地址
	public final static String HEALTH_HELPER_tsxx = url_webview_gk + "/app_jk/cx_tsxx.jsp";
	//查看体温信息h5地址
	public final static String HEALTH_HELPER_tyxx = url_webview_gk + "/app_jk/cx_tyxx.jsp";
	
	//请求画心电(webview)
	public final static String RQUEST_DRAW_ECG = url_webview_gk + "/app_jk/ccxdt.jsp";
	
	//更新阅读状态(健康助手)
	public final static String HEALTH_HELPER_read_update =  url_webview_gk+ "/app_jk/read_update.jsp";
	
	//---------------------------版本升级----------------
	//app检测更新
	public final static String updateCheck = url_app + "android/version.json";
	//app下载地址
	public final static String updateApk = url_app + "android/Bdk.apk";
	
	//----------------------------健康助手--没有阅读    统计的条数---------------------
	public final static String HealthHelp_Count = url_app + "user!getCountHelperNoRead.action";
	
	//-----------------------健康助手 ---  更新阅读的状态-------------------------------
	public final static String HealthHelp_ReadState = url_app + "user!updateHelperReadState.action";
	//---------------------------------移欣宝盒----------------------------------------
	public final static String YXBK = url_webview_gk + "/a_jkzs/sjweb/index.jsp";//在线网址
	
	//---------------------------------意见反馈----------------------------------------
	public final static String KHFK = url_webview_gk + "/a_help/fq.jsp";
	//-------------------------------微博登录-------------------------------------------
	public final static String WEIBO_LOGIN = url_app + "user!otherReg.action";
	
}
