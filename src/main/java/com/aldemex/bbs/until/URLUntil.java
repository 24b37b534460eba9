/*
 * Builds every server endpoint the app calls as a static string: the base comes from the system
 * property bdk.server, falling back to a fixed default host, with "/apps/" appended, and each
 * endpoint appends an action path. All values are computed once when the class is first
 * initialized, so bdk.server must be set before any code touches URLUntil; changing it later has
 * no effect. The avatar address is the exception: it is a fixed absolute address not derived from
 * the base.
 */
package com.aldemex.bbs.until;

/**
 * Endpoints are grouped by server module prefix (user!, push!, reply!, topic!, accessories!,
 * zxdt!), while topic writing posts to a servlet path instead of an action.
 */
public class URLUntil {
    //连接网址
    public static final String URL                   = System.getProperty("bdk.server", "http://203.0.113.10:8133") + "/apps/";
    //账号登录
    public static final String ACCOUNT_LOGIN         = URL + "user!doLogin.action";
    //push手机ID登录
    public static final String PHONEID_LOGIN         = URL + "push!userPushReg.action";
    //发表评论
    public static final String POST_COMMENT          = URL + "reply!addNewReply.action";
    //加载评论
    public static final String GET_COMMENTS          = URL + "reply!getAllreplyByTopicid.action";
    //获取评论人
    public static final String GET_COMMENTORS        = URL + "reply!getUserWithReply.action";
    //获取话题
    public static final String GET_TOPICS            = URL + "topic!getAllDoctorTopics.action";
    //获取诊断结果
    public static final String GET_RESULTS           = URL + "accessories!getExpertResult.action";
    //客户端回执
    public static final String CLIENT_RESPONSE       = URL + "push!appCallBack.action";
    //更新诊断结果读取状态
    public static final String UPDATE_READ_STATE     = URL + "accessories!updateAppReadState.action";
    //关注
    public static final String ADD_ATENTION          = URL + "push!addAttention.action";
    //取消关注
    public static final String DELETE_ATTENTION      = URL + "push!cancelAttention.action";
    //屏蔽
    public static final String SHIELD_ATTENTION      = URL + "push!shieldAttention.action";
    //加入咨询大厅
    public static final String JOIN_QUEUE            = URL + "zxdt!goToDt.action";
    //结束咨询大厅
    public static final String END_QUEUE             = URL + "zxdt!exitDt.action";
    //获取咨询列表
    public static final String GET_CONSULT           = URL + "zxdt!getDtList.action";
    // 咨询发信息
    public static final String SEND_CONSULT_CHAT     = URL + "zxdt!doZx.action";
    //获取好友信息
    public static final String GET_FRIENDS           = URL + "push!getAttentedDoctors.action";
    //获取新诊断结果
    public static final String NEW_RESULT_REMIND     = URL + "accessories!isExsistResult.action";
    //发布话题(写话题)
    public static final String WRITE_TOPIC           = URL + "fileuploadServlet";
    /**
     * Chat message endpoint on the push module.
     */
    public static final String SEND_CHATMSG          = URL + "push!chat.action";
    // 添加感兴趣的医生
    public static final String GET_DOCTORS           = URL + "user!addAttention.action";
    // 获取医生信息
    public static final String GET_DOCTOR_INFO       = URL + "user!getDoctorInfo.action";

    // 头像
    public static final String ADVATAR_URL = "http://tb.himg.baidu.com/sys/portrait/item/bac4d2afd2afc5ddb5c4b2e8a96b9807";

}
