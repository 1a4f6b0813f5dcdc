/*
 * 集中保存各接口地址，都是 public static 字符串，每个由基地址 Url 拼接一段路径得到。Url 取自系统属性 rufeng.api.url，没有设置时用默认地址；UrlTest
 * 是单独的测试服地址，这里没有任何接口用到它。所有地址只在类初始化时拼接一次，之后再改 Url 不会影响已拼好的字段，所以要换服务器必须在首次访问本类之前设置该属性。
 */
package com.renronix.rufenggroup.model;

/**
 * 字段都不是 final，任何代码都能重新赋值某一个地址，但只改那一个，其他字段不受影响。
 */
public class HttpModel {
    //测试服
    public static String UrlTest = "https://staging.example/";
    //正式服
    public static String Url = System.getProperty("rufeng.api.url", "https://api.example/");

    //登录
    public static String LoginUrl = Url + "Home/ApiUser/thirdLogin";

    //推荐列表
    public static String TuiJianList = Url + "Home/ApiShow/article";

    //发起直播
    public static String DoPush = Url + "Home/ApiShow/startShow";

    //观看直播
    public static String DoPlay = Url + "Home/ApiShow/showLive";

    //公开课列表
    public static String PublicPlay = Url + "Home/ApiShow/showPublicLive";

    //判断是否预约公开课
    public static String isDing = Url + "Home/ApiShow/showPublicLive";

    //预约公开课
    public static String YuDing = Url + "Home/ApiShow/addPublicCourseStudents";

    //我的推送（发起的直播）
    public static String PushList = Url + "Home/ApiShow/myCourse";

    //获取个人信息
    public static String GetInfo = Url + "Home/ApiMember/userInfo";

    //编辑个人信息
    public static String AlterInfo = Url + "Home/ApiMember/userInfoEdit";

    //用户上传的实录
    public static String upRecord = Url + "Home/ApiShow/upRecord";

    //编辑录播名称
    public static String AlertRecordName = Url + "Home/ApiShow/editRecord";

    //录播列表
    public static String RecordList = Url + "Home/ApiShow/recordInfo";

    //首页轮播图
    public static String Banner = Url + "Home/ApiShow/slides";

    //黑板
    public static String Blackboard = Url + "Home/ApiShow/upBlackboard";

    //上传黑板板书地址
    public static String UploadBlackboard = Url + "Home/ApiShow/changeNowBlackBoard";

    //老师关闭直播
    public static String ClosePlay = Url + "Home/ApiShow/closeShow";

    //重新进入（老师讲课、学生听课）
    public static String ChongLian = Url + "Home/ApiShow/myCourseInfo";

    //开启台上连麦
    public static String Start = Url + "Home/ApiShow/onWheat";

    //禁言
    public static String Jinyan = Url + "Home/ApiShow/setSpeakStatus";

    //查看是否被禁言
    public static String IsJinyan = Url + "Home/ApiShow/gag_status";

    //获取上传课程记录录播地址
    public static String Record = Url + "Home/ApiShow/courseRecordList";

    //作业
    public static String HomeWork = Url + "Home/ApiShow/upHomework";
    public static String HomeWorkContent = Url + "Home/ApiShow/myHomeWork";

    //提交作业
    public static String DoHomeWork = Url + "Home/ApiShow/doHomeWork";

    //添加笔记
    public static String AddNote = Url + "Home/ApiShow/doNote";

    //笔记列表
    public static String GetNote = Url + "Home/ApiShow/noteList";

    //课件资料
    public static String ZiLiao = Url + "Home/ApiShow/Blackboard";

    //直播间成员（学生）列表
    public static String MemberList = Url + "Home/ApiShow/roomMemberList";

    //查看作业
    public static String HomeWorkList = Url + "Home/ApiShow/homeworkList";


    //打分
    public static String DoScore = Url + "Home/ApiShow/giveScore";

    //添加评论
    public static String DoComment = Url + "Home/ApiShow/addComment";
    //评论列表
    public static String CommentList = Url + "Home/ApiShow/commentList";

    //绑定手机号
    public static String BDPhone = Url + "Home/ApiMember/bindMobile";

    //获取老师个人信息
    public static String GetTeacherInfo = Url + "Home/ApiShow/userInfo";

    //文章详情
    public static String ArticleInfo = Url + "Home/ApiShow/articleInfo";

    /**
     * 分享课程
     */
    public static String ShareUrl = Url + "Home/Apishare/share";
    /**
     * 与 ShareUrl 同在 Home/Apishare 段下，只是最后一段路径不同。
     */
    public static String CourseShareUrl = Url + "Home/Apishare/couresShare";

    /**
     * 微信支付
     */
    public static String DoWXPay = Url + "Home/ApiOrder/pay";

    //融资APP接口
    public static String RegUrl = Url + "Mobile/register_action";
    public static String conducts = Url + "Mobile/investList";//投资标列表
    public static String conductdetail = Url + "Mobile/investInfo";//投资项目详情
    /**
     * 与 conductdetail 完全相同的字符串，两者指向同一个接口。
     */
    public static String touzixqUrl = Url + "Mobile/investInfo";
    public static String TenderUrl = Url + "Mobileuser/Tender";//投资
    public static String ucenterUrl = Url + "Mobileuser/Ucenter";//用户中心
    /**
     * 以斜杠结尾，是一个目录前缀，后面的名字可以直接拼上去。
     */
    public static String ucenterImgUrl = Url + "data/avatar/";
    public static String CashUrl = Url + "Mobileuser/addCash";
    public static String CashInfoUrl = Url + "Mobileuser/Cash";
    /**
     * AboutUrl、GuideUrl、LatestNewsUrl、NewsDetailUrl 四个字段值完全相同，单看地址无法区分它们。
     */
    public static String AboutUrl = Url + "Mobile/article";
    public static String GuideUrl = Url + "Mobile/article";
    public static String LatestNewsUrl = Url + "Mobile/article";
    public static String NewsDetailUrl = Url + "Mobile/article";
    public static String ShiMingUrl = Url + "Mobileuser/RealNameAuth";
    public static String ShiMingDataUrl = Url + "Mobileuser/realStatus";
    public static String InvestMSGUrl = Url + "Mobileuser/recharge";
    public static String InvestUrl = Url + "Mobileuser/addRecharge";
    /**
     * 与上面几个 Mobileuser 地址一样拼在同一个基地址后面，换服务器时一起改变。
     */
    public static String TransactionUrl = Url + "Mobileuser/account_log";

    /**
     * 用的是 Home/ApiCommon 段，不同于上面的 Home/ApiShow 和 Home/ApiMember。
     */
    public static String UpDateUrl = Url + "Home/ApiCommon/version";
    public static String JPushReg = Url + "Home/ApiUser/JPushReg";

    /**
     * 用的是 MobileTools 段，与本类其他路径前缀都不同。
     */
    public static String Owner = Url + "MobileTools/lockApp";

    //我的荣誉列表
    public static String getHonorList = Url + "Home/ApiMember/myHonor";

    //我的作品列表
    public static String getMyWorkList = Url + "Home/ApiMember/myworkes";
    //我的结业列表
    public static String getApplyList = Url + "Home/ApiMember/myApply";

    //申请结业
    public static String DoGraduation = Url + "Home/ApiMember/applyCredential";


    //启动页广告图url
    public static String getWebUrl = Url + "Home/ApiShow/slides";
}
