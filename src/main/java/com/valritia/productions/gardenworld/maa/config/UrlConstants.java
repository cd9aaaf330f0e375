/*
 * Holds the app's server addresses as string constants. One REST base, BASEURL, has a path
 * appended to it to build almost every endpoint. Three resource hosts supply the image and video
 * download prefixes and the upload and delete endpoints. Nothing here sends requests: callers read
 * the fields directly. Where a value contains brace-wrapped segments such as {s_id} or {child_id},
 * the caller must replace them before use. BASEURL is a final field set from a literal, so every
 * final field built from BASEURL is a compile-time constant that Java copies into each calling
 * class. A new BASEURL therefore takes effect only after those callers are recompiled.
 */
package com.valritia.productions.gardenworld.maa.config;

/**
 *
 * Api 以及 图片url 常量类
 *
 */
public class UrlConstants {
	/**
	 * Every REST endpoint in this class is this value plus a path, with no separator added. Each
	 * path must therefore start with a slash, and this base must not end with one; otherwise the
	 * result would have a double or missing slash.
	 */
	public static final String BASEURL = "http://www.service.example:8091";

	/**
	 * 图片和视频资源 的域名
	 */
	public static String RESHOST_APACHE = "http://imgres.service.example:8097";
	/**
	 * None of the three resource hosts is final, so URLs built from them are not compile-time
	 * constants. They are computed once, in declaration order, when the class initializes.
	 * Reassigning a host later does not update the upload, delete or download URLs that were
	 * already built from it.
	 */
	public static String RESHOST_TOMCAT = "http://res.service.example:8099";
	/**
	 * Only DOWNLOAD_VIDEO reads this host, and it does so once during class initialization.
	 */
	public static String RESHOST_VIDEO = "http://res.service.example:8097";

	/**
	 * Ends in a slash so that a relative resource path can be appended directly. For example,
	 * appending "a/b.mp4" gives RESHOST_VIDEO + "/GW_RES/static/a/b.mp4". This field must stay
	 * below RESHOST_VIDEO, because Java rejects a static initializer that reads a later field by
	 * its simple name.
	 */
	public static String DOWNLOAD_VIDEO = RESHOST_VIDEO + "/GW_RES/static/";
	/**
	 * Uses the same "/GW_RES/static/" suffix as DOWNLOAD_VIDEO but is rooted at RESHOST_APACHE, so
	 * image and video download URLs differ only in their host. It is non-final, so it can be
	 * reassigned, but nothing here rebuilds it.
	 */
	public static String DOWNLOAD_IMG = RESHOST_APACHE + "/GW_RES/static/";
	/**
	 * Single-file upload under /GW_RES/res on the Tomcat host. The list-based uploads below sit
	 * under /GW_RES/file instead.
	 */
	public static final String UPLOAD_IMG = RESHOST_TOMCAT + "/GW_RES/res/uploadFile";
	/**
	 * Media upload uses its own /GW_RES/streamingmedia path on the same host as the image uploads.
	 */
	public static final String UPLOAD_MEDIA = RESHOST_TOMCAT + "/GW_RES/streamingmedia/uploadmedialist";

	/**
	 * Holds the same string as UPLOAD_URL, so both names reach one endpoint, and a change to one
	 * path should be matched in the other.
	 */
	public static final String UPLOAD_IMGS = RESHOST_TOMCAT
			+ "/GW_RES/file/uploadFileList";
	/**
	 * Paired with UPLOAD_IMGS: both sit under /GW_RES/file on RESHOST_TOMCAT and differ only in
	 * the final segment.
	 */
	public static final String DELETE_IMGS = RESHOST_TOMCAT
			+ "/GW_RES/file/deleteFileList";

	/**
	 * Equal in value to UPLOAD_IMGS, and likewise computed at class initialization from the
	 * non-final RESHOST_TOMCAT.
	 */
	public static final String UPLOAD_URL = RESHOST_TOMCAT
			+ "/GW_RES/file/uploadFileList";

	/******************************************************************************************************************
	 * session
	 *******************************************************************************************************************/
	/**
	 * session
	 */
	// 获取用户session
	public static final String SESSION_PASS = BASEURL + "/rest/session/pass";
	// 用户token 获取用户具体信息
	public static final String SEEION_QUERY = BASEURL + "/rest/session/query";
	//修改用户信息
	public static final String SEEION_SET = BASEURL + "/rest/session/set2";
	//修改宝宝信息
	public static final String ADD_BABYINFO =BASEURL+"/rest/add/babyinfo";
	//登录后的退出
	public static final String SESSION_LOGOUT = BASEURL + "/rest/session/logout/maa";
	// 注册
	public static final String SESSION_REGISTER = BASEURL + "/rest/session/register";
	// 注册 获取验证码短信
	public static final String REGISTER_GETSMS = BASEURL + "/rest/session/register/getsms";
	// 注册 校验验证码
	public static final String REGISTER_CHECKSMS = BASEURL + "/rest/session/register/checksms";
	// 注册 设置密码
	public static final String REGISTER_UPDATEPWD = BASEURL + "/rest/session/register/updatepwd";
	// 修改手机号 获取验证码短信
	public static final String SERPHONEGETSMS = BASEURL + "/rest/session/setphone/getsms";
	// 修改手机号 校验验证码
	public static final String SERPHONECHECKSMS = BASEURL + "/rest/session/setphone/checksms";
	// 登录
	public static final String SESSION_LOGIN = BASEURL
			+ "/rest/session/login/android";
	// 发送重置密码短信
	public static final String RESERPWD = BASEURL + "/rest/session/resetpwd";
	// 发送登录密码短信
	public static final String FINDPWD = BASEURL + "/rest/session/findpwd";
	// 校验验证码
	public static final String CHECKSMSTOSETPWD = BASEURL + "/rest/session/checksmstosetpwd";
	// 切换宝宝头像session
	public static final String CHILD_HEAD_SET = BASEURL + "/rest/session/update/childhead";
	// 修改头像
	public static final String HEAD_SET = BASEURL + "/rest/session/headset";
	/*******************************************************************************************************************
	 * 欢迎界面 广告
	 ******************************************************************************************************************/
	// 欢迎界面 广告
	public static final String HEADRESOURCE = BASEURL
			+ "/rest/promotion/image/headapp";
	// 轮播广告，{appid} 需替换
	public static final String MIANAD = BASEURL + "/rest/promotion/image/carousel/{appid}";
	/**
	 * Sits under the advertisement section but shares the /rest/book prefix with the picture-book
	 * member endpoints further down.
	 */
	public static final String ISMEMBER = BASEURL + "/rest/book/is/member";
	/******************************************************************************************************************
	 * 通用 新闻 栏目
	 ******************************************************************************************************************/
	// 新闻栏目
	public static final String NEWSACTIVITY = BASEURL
			+ "/rest/news/query/titlelist";
    // 新闻栏目 ------ 2
	public static final String QUERY_INFORMATION =BASEURL+"/rest/infomation/query/infomationlist2";
	//新闻栏目 -----3
	public static final String QUERY_INFORMATIONCONTENT = BASEURL+"/rest/infomation/query/infomation2";
	/**
	 * The un-suffixed counterpart of QUERY_INFORMATIONCONTENT's ".../infomation2" path. Paths in
	 * this class use both "infomation" and "information" spellings. Each must match the server
	 * exactly, so they must not be normalized.
	 */
	public static final String QUERY_CONTENTBYTITLE = BASEURL+"/rest/infomation/query/infomation";
	//新闻栏目 -----4
	public static final String QUERY_INFORMATIONCATE = BASEURL+"/rest/infomation/query/catelist2";
	//新闻栏目 -----5
	public static final String CREATE_INFORMATIONCATE = BASEURL+"/rest/infomation/create/cate";
	//新闻栏目 -----6
	public static final String QUERY_INFORMATIONCONTENTBYID = BASEURL+"/rest/information/query/content/byid";
	//新闻增加阅读量
	public static final String ADD_INFORMATIONREADNUM = BASEURL + "/rest/infomation/add/readnum";

	/*******************************************************************************************************************
	 * 健康 单体健康 每日
	 *******************************************************************************************************************/
	// 每日体温
	public static final String TEMPER_QUERYDAY = BASEURL + "/rest/temperature/child/bydates";
	// 体温提醒
	public static final String GETREMINDER = BASEURL
			+ "/rest/messagepush/get/reminder/maa";
	// 每日饮食查询
	public static final String FOOD_QUERYDAY = BASEURL + "/rest/food/query/day/maa";
	// 每日饮食营养查询
	public static final String FOOD_QUERYNUTRITION = BASEURL + "/rest/food/querynutrition";

	/*******************************************************************************************************************
	 * 单体 健康 每周
	 *******************************************************************************************************************/
	// 每周饮食营养
	public static final String FOOD_QUERYWEEK = BASEURL + "/rest/food/queryweek/{s_id}/{child_id}/{week}";

	/*******************************************************************************************************************
	 * 搜索 故事
	 *******************************************************************************************************************/
	// 故事根据标签查询
	public static final String STORY_FINDSTORYLABEL = BASEURL+"/rest/story/query/storylabel";
	// 故事根据名字查询
	public static final String STORY_FINDSTORYINFO= BASEURL+"/rest/story/query/storyinfo";
	//故事通过故事小形象获得分集
	public static final String STORY_FINDSTORYINFOEPISODE = BASEURL+"/rest/story/query/storyinfoepisode";
	//故事明细下方详细
	public static final String STORY_FINDSTORYBYLABELANDNAME = BASEURL+"/rest/story/query/storybylabelandname";
	//增加故事播放次数
	public static final String  STORY_ADDPLAYERTIMES= BASEURL+"/rest/story/add/storyinfoplayertimes";
	//获得快乐故事广场的 分类
	public static final String STORY_FINDCATE = BASEURL+"/rest/story/query/storycate";
	//故事评论
	public static final String CATELIST2 = BASEURL+"/rest/story/query/comment";

	/******************************************************************************************************************
	 * 圈子优化相关
	 *******************************************************************************************************************/
	/**
	 * 以园易园
	 */
	// 发现 以园易园 列表获得
	public static final String QUERY_CIRCLEFRIEDN = BASEURL + "/rest/circle/query/exchangelist2";
	//发现 以园易园
	public static final String QUERY_CIRCLEFRIEDNBYID = BASEURL + "/rest/circle/query/exchangelistbyid2";
	//发现 我的疑虑 详细解答
	public static final String ADD_CIRCLEFRIEDNASK = BASEURL + "/rest/circle/create/exchangecomment2";
	// 发布 以园易园
	public static final String ADD_CIRCLEFRIEDN = BASEURL + "/rest/circle/create/exchange4";
	// 我的以园易园
	public static final String QUERY_CIRCLEFRIEDNME = BASEURL + "/rest/circle/query/sender2";
	// 关于我
	public static final String QUERY_CIRCLECOMMENT_ABOUTME = BASEURL + "/rest/circle/query/exchangecomment/aboutme";
	// 以园易园 删除文章
	public static final String DEL_CIRCLEINFO = BASEURL + "/rest/circle/delete/exchangeinfo";
	// 创建建议
	public static final String CREATE_ADVISE = BASEURL + "/rest/advise/create/newadvise2";

	/******************************************************************************************************************
	 * 日程表
	 ******************************************************************************************************************/
	/**
	 * 日程表
	 */
	public static final String QUERY_COURSE = BASEURL+"/rest/query/course/byday/child";
	/**
	 * 打开之后显示的
	 */
	public static final String QUERY_DIARYINFOBYDAY = BASEURL+"/rest/query/diaryinfo/day";
	//查询自己的微记
	public static final String QUERY_DIARYINFOBYACCID = BASEURL+"/rest/query/diaryinfo/accid";
	//删除微记
	public static final String DELETEINFO = BASEURL+"/rest/diary/delete/info";
	// 添加评论
	public static final String ADD_COMMENT = BASEURL+"/rest/add/comment";
	// 根据infoid 获得具体评论
	public static final String QUERY_COMMENTBYINFOID = BASEURL+"/rest/query/comment/byinfoid";

	//城市接口
	public static final String QUERY_CITY = BASEURL+"/rest/query/city";
	//省份
	public static final String QUERY_PROVINCE = BASEURL+"/rest/query/province";
	/**
	 * Rooted at /rest/query, like QUERY_CITY, QUERY_PROVINCE and QUERY_ZONE around it.
	 */
	public static final String QUERY_STARTBABY = BASEURL+"/rest/query/startbaby";
	//分区(全部区)
	public static final String QUERY_ZONE = BASEURL+"/rest/query/zone";
	/**
	 * Also under /rest/query, with no placeholders, so it is used as is.
	 */
	public static final String QUERY_NKINFO = BASEURL+"/rest/query/nkinfo";
	/**
	 * This and the next five constants all live under /rest/communicate. The create and query
	 * paths for the same resource differ only in their verb segment and trailing name.
	 */
	public static final String CREATE_COMMUNIDETAIL = BASEURL+"/rest/communicate/create/communicationdtl";
	/**
	 * Query counterpart of CREATE_COMMUNIDETAIL; note that the last segment is plural here.
	 */
	public static final String QUERY_COMMUNIDETAIL = BASEURL+"/rest/communicate/query/communicationdtls";
	/**
	 * The path ends in "typeforandroid", which makes it a platform-specific variant on the server
	 * side.
	 */
	public static final String QUERY_COMMUNICTYPE = BASEURL+"/rest/communicate/query/typeforandroid";
	/**
	 * Another /rest/communicate query, with no path parameters.
	 */
	public static final String QUERY_RECEIVER = BASEURL+"/rest/communicate/query/receivers";
	/**
	 * Create endpoint for the same /rest/communicate group that QUERY_COMMUNICATE reads from.
	 */
	public static final String CREATE_COMMUNICATE = BASEURL+"/rest/communicate/create/newcommunication";
	/**
	 * Carries the extra "maa" segment that several endpoints in this class also use, such as the
	 * logout, reminder and notification paths.
	 */
	public static final String QUERY_COMMUNICATE = BASEURL+"/rest/communicate/query/maa/communication";
	/**
	 * Shares the /rest/intergral prefix with QUERY_USERLEAVEL below. That spelling is part of the
	 * server path.
	 */
	public static final String QUERY_INTERGRALS = BASEURL+"/rest/intergral/query/intergrals";
	//查询用户的等级
	public static final String QUERY_USERLEAVEL = BASEURL+"/rest/intergral/query/userleavel";
	/**
	 * The homework query path ends in "bygcid". The identifier is sent by the caller, not embedded
	 * in this URL.
	 */
	public static final String QUERY_HOMEWORK = BASEURL+"/rest/query/homework/bygcid";
	/**
	 * This and the next four constants all live under /rest/funcpay. PAYJUDGEVIDEO and NEWORDERNO
	 * point at numbered variants, "payjudge3" and "orderno2", so changing the server version means
	 * editing the suffix here.
	 */
	public static final String CHECKVALID = BASEURL+"/rest/funcpay/valid/checkvalid";
	/**
	 * Versioned path: the trailing "3" is part of the endpoint name.
	 */
	public static final String PAYJUDGEVIDEO = BASEURL+"/rest/funcpay/payjudge3";
	/**
	 * Like the other payment paths, it is a plain URL with no placeholders.
	 */
	public static final String PAYOVER = BASEURL+"/rest/funcpay/payover";// 支付成功后的订单修改
	/**
	 * The trailing "2" is part of the server path, not a parameter.
	 */
	public static final String NEWORDERNO = BASEURL+"/rest/funcpay/new/orderno2";// 创建新订单
	/**
	 * Final step named in this group's comments; it sits under /rest/funcpay/save.
	 */
	public static final String PAY_SAVE = BASEURL+"/rest/funcpay/save/payinfo";// 支付后保存信息
	/**
	 * This and TOKEN both sit under /rest/rongcloud/query; TOKEN's comment marks it as the source
	 * of the RongCloud token.
	 */
	public static final String EMPDTL = BASEURL+"/rest/rongcloud/query/empdtl";// 查询员工明细
	/**
	 * The name is generic, so it is easy to confuse with the session tokens. It points only at the
	 * RongCloud token query.
	 */
	public static final String TOKEN = BASEURL+"/rest/rongcloud/query/token";// 获取融云token
//==================园所优化==========================================================
	/**
	 * 园所优化
	 */
	public static final String QUERY_SHARELIST = BASEURL+"/rest/pubactivity/query/sharelist1";
	//租户详细
	public static final String NKAGENTINFO = BASEURL+"/rest/school/nkagentinfo";
	//租户应用主页广告
	public static final String GETADHUAYUAN = BASEURL+"/rest/advertisement/maa/huayuan";
	// 新的广告 滚动广告 2
	public static final String GETMAAADMAIN = BASEURL+"/rest/advertisement/maa/main";
	// 滚动广告 2
	public static final String GETMAAADNOTICE = BASEURL+"/rest/advertisement/maa/ad";
	/** 圈子的任务直接添加 **/
	public static final String SMALLTASK = BASEURL+"/rest/videotape/save/info";
	//点赞
	public static final String SMALLTASKZAN = BASEURL+"/rest/videotape/save/comment";
	//查看评论
	public static final String SMALLTASKVIDEOCOMMENT = BASEURL+"/rest/videotape/query/commentdetail";
	//今日最新
	public static final String SMALLTASKNEW = BASEURL+"/rest/videotape/query/info";
	/** 任务最热 **/
	public static final String SMALLTASKHOT = BASEURL+"/rest/videotape/query/info";
	/** 我的视频 **/
	public static final String SMALLTASKMY = BASEURL+"/rest/videotape/query/info";
	/******************************************************************************************************************
	 * 儿童园
	 ******************************************************************************************************************/
	//活动增加访问量
	public static final String ADDACTIVITYNUM = BASEURL + "/rest/activity/addnumber";
	/** 魅力园 **/
	public static final String ACTIVITY = BASEURL + "/rest/albumSchool/activity";
	// 活动 提交用户信息
	public static final String ACTIVITY_SUBMIT = BASEURL+"/rest/pubactivity/update/submit1";
	/**
	 * Saves to "share2", whereas ACTIVITY_SAVESHARE further down saves to the un-suffixed "share"
	 * path under the same /rest/pubactivity/save prefix.
	 */
	public static final String PARENTCHILD = BASEURL+"/rest/pubactivity/save/share2";
	// 发现- 活动列表
	public static final String GETACTIVITYLIST = BASEURL+"/rest/pubactivity/query/activitylist2";
	// 活动列表 报名
	public static final String ADD_SIGNUP = BASEURL+"/rest/infomation/add/addsignup";
	// 获得具体活动
	public static final String GETACTIVITYBYID = BASEURL+"/rest/pubactivity/query/activitymain";
	// 活动详情
	public static final String ACTIVITY_DETAIL = BASEURL+"/rest/pubactivity/query/activity";
	// 快速 活动列表
	public static final String QUERYACTIVITY = BASEURL+"/rest/activity/query";
	//活动点赞
	public static final String ACTIVITY_PRAISE = BASEURL+"/rest/pubactivity/update/like";
	// 保存我的相册
	public static final String CIRCLE_SAVEIMG_GROWN = BASEURL+"/rest/albumSchool/savePhoto";
	// 查询园所本班的老师联系
	public static final String CHILD_TEACHER_PHOOEBOOK = BASEURL+"/rest/childteacher/phooebook";
	/**
	 * Records visitors under /rest/themeeducationgame. SONGVISITORS does the same for the song
	 * group.
	 */
	public static final String VISITORS = BASEURL+"/rest/themeeducationgame/save/gamevisitors";
	//点击访问量
	public static final String ACTIVITY_ADDVISITORS = BASEURL+"/rest/pubactivity/update/visitors";
	//点击分享量
	public static final String ACTIVITY_SAVESHARE = BASEURL+"/rest/pubactivity/save/share";
	//游戏列表
	public static final String GAMELIST = BASEURL+"/rest/themeeducationgame/query/gamelist";
	//我的报名
	public static final String ACTIVITY_MY = BASEURL+"/rest/pubactivity/query/signup";
	/**
	 * Picture-book list under /rest/themeeducationdraw; LIKE on the next lines updates the same
	 * group.
	 */
	public static final String DRAWLIST = BASEURL+"/rest/themeeducationdraw/query/drawlist";
	//绘本点赞
	public static final String LIKE = BASEURL+"/rest/themeeducationdraw/update/like";
	//删除自己的报名活动
	public static final String DEL_ACTIVITY_MY = BASEURL+"/rest/pubactivity/delete/order";
	//查询绘本本馆标签
	public static final String LABEL = BASEURL+"/rest/book/query/labellist";
	//查询绘本标题或者具体标签
	public static final String DRAWLIBRARY = BASEURL+"/rest/book/query/catelist";
	//查询绘本标题下面具体绘本
	public static final String DRAWLIBRARYTYPE = BASEURL+"/rest/book/query/booklist";
	//绘本下面具体详细
	public static final String DRAWDETAIL = BASEURL+"/rest/book/query/bookdetail";
	/**
	 * Shares the /rest/albumSchool prefix with the album and evaluation endpoints.
	 */
	public static final String GETGRPRINT = BASEURL+"/rest/albumSchool/get/print";
	//给绘本评价
	public static final String FEEDTL = BASEURL+"/rest/book/save/feedtl";
	//判断这书自己是否为借阅人
	public static final String YUE = BASEURL+"/rest/book/query/yue";
	//保存是否已申请
	public static final String SAVEBORROWDTL = BASEURL+"/rest/book/save/borrowdtl1";
	/**
	 * Update counterpart of SAVEBORROWDTL. Note that the save path is "borrowdtl1" and this one is
	 * "borrowdtl", without the suffix.
	 */
	public static final String UPDATEBORROWDTL = BASEURL+"/rest/book/update/borrowdtl";
	//查询我的绘本仓库
	public static final String MEMBER = BASEURL+"/rest/book/presave/member";
	/**
	 * Differs from MEMBER only in its verb segment: MEMBER uses "presave" and this uses "save",
	 * both under /rest/book.
	 */
	public static final String SAVEMEMBER = BASEURL+"/rest/book/save/member";
	//我的绘本仓库明细
	public static final String MYDETAIL = BASEURL+"/rest/book/query/mydetail";
	//会员的评论
	public static final String MEMBERFEELIST = BASEURL+"/rest/book/query/memberfeelist";
	//删除绘本
	public static final String DELETETITLE = BASEURL + "/rest/book/delete/title";
	//社区 -----------1
	public static final String GET_COMMUNITY= BASEURL+ "/rest/community/query/showall1";
	//社区的删除
	public static final String DEL_COMMUNITY = BASEURL + "/rest/community/delete/title";
	//社区的类型  ------2
	public static final String GET_COMMUNITY_CATE = BASEURL+ "/rest/community/query/cate1";
	//社区发布  -----3
	public static final String ADD_COMMUNITY = BASEURL+"/rest/community/save/title";
	//社区的浏览 -----4
	public static final String ADD_COMMUNITY_BROWSE = BASEURL+"/rest/community/add/browsenum";
//	社区评论----5
	public static final String ADD_COMMUNITY_COMMENT = BASEURL+"/rest/community/save/comment1";
//	 查询评论 ------6
	public static final String GET_COMMUNITY_COMMENT = BASEURL+"/rest/community/query/commentdetail";
	/**
	 * This and the next four constants all live under /rest/albumSchool. The path segments use
	 * mixed case, such as "ctrlAndConent" and "schoolAndChild", and these must be kept exactly as
	 * written.
	 */
	public static final String EVALUATE= BASEURL+"/rest/albumSchool/evaluate";
	/**
	 * The last segment is spelled "ctrlAndConent" in the path, even though the constant name says
	 * CONTENT.
	 */
	public static final String CTRLANDCONTENT = BASEURL+"/rest/albumSchool/ctrlAndConent";
	/**
	 * Plain /rest/albumSchool path with no placeholders.
	 */
	public static final String SCHEME = BASEURL+"/rest/albumSchool/scheme";
	/**
	 * Mixed-case segment; the server path is case-sensitive in the string as given.
	 */
	public static final String SCHOOLANDCHILD = BASEURL+"/rest/albumSchool/schoolAndChild";
	/**
	 * Save counterpart to CONTENTIMG and SAVEPHOTO, which follow in the same /rest/albumSchool
	 * group.
	 */
	public static final String SAVECONTENT = BASEURL+"/rest/albumSchool/saveContent";
	//查询图片 接口
	public static final String CONTENTIMG = BASEURL+"/rest/albumSchool/contentimg";
	//保存图片进入DB
	public static final String SAVEPHOTO = BASEURL+"/rest/albumSchool/savePhoto";
//=====老师========================================================================
	/**
	 * ~~~~~~~~~~~~~~~~~~~~~~老师~~~~~~~~~~~~~~~~~~~~~~
	 */
	public static final String BIRTHDAT_REMIND =BASEURL+"/rest/birthday/{s_id}/{child_id}";
	
	/**
	 * Shares /rest/school with NKAGENTINFO.
	 */
	public static final String SCHOOL_QUERYINFO = BASEURL+"/rest/school/queryinfo";
	
	/**
	 * Month and day attendance queries both point at versioned "2" paths under /rest/attendance.
	 */
	public static final String ATTENDANCE_QUERYMONTH = BASEURL+"/rest/attendance/querymonth2";
	
	/**
	 * Day-level counterpart of ATTENDANCE_QUERYMONTH.
	 */
	public static final String ATTENDANCE_QUERYDAY = BASEURL+"/rest/attendance/queryday2";
	
	/**
	 * Reads leave records; ATTENDANCE_LEAVE submits to /rest/attendance/leave, and QUERYLEAVE
	 * reads /rest/attendance/queryatt_dtl.
	 */
	public static final String ATTENDANCE_LEAVE_QUERY = BASEURL+"/rest/attendance/queryleave";
	
	/**
	 * A template: {s_id}, {child_id} and {date} must each be replaced with a value before the
	 * request. Any brace left in place would be sent literally.
	 */
	public static final String DAILYRECORD = BASEURL+"/rest/document/dailyrecord/{s_id}/{child_id}/{date}";

	/**
	 * A template like DAILYRECORD, but its third placeholder is {term_id} instead of {date}.
	 */
	public static final String PHYSICALRECORD = BASEURL+"/rest/document/physicalrecord/{s_id}/{child_id}/{term_id}";

	/**
	 * Bind and unbind live side by side under /rest/document.
	 */
	public static final String DOCUMENT_BIND = BASEURL+"/rest/document/bind";

	/**
	 * Counterpart of DOCUMENT_BIND.
	 */
	public static final String DOCUMENT_REMOVEBIND = BASEURL+"/rest/document/removebind";

	/**
	 * Another /rest/document endpoint with no placeholders.
	 */
	public static final String DOCUMENT_CHILDLIST = BASEURL+"/rest/document/childlist";

	/**
	 * Under /rest/document/query, unlike its neighbours, which have no "query" segment.
	 */
	public static final String QUERY_CHILDINFO = BASEURL+"/rest/document/query/bindchildinfo";
	
	/**
	 * Write endpoint for leave, alongside the attendance queries above.
	 */
	public static final String ATTENDANCE_LEAVE = BASEURL + "/rest/attendance/leave";
	
	/**
	 * Updates the child under /rest/session/update, next to CHILD_HEAD_SET's "childhead" path.
	 */
	public static final String CHILD = BASEURL + "/rest/session/update/child";
	
	/**
	 * Session-scoped setting under /rest/session/set.
	 */
	public static final String APPBG_SET = BASEURL + "/rest/session/set/appbg";

	//图片集评论
	public static final String SAVEEMPEVALUATE = BASEURL+"/rest/empEvaluate/saveEmpEvaluate";

	/**
	 * Read counterpart of SAVEEMPEVALUATE under /rest/empEvaluate.
	 */
	public static final String SHOW = BASEURL+"/rest/empEvaluate/show";
	
	/**
	 * The versioned "otherparent2" path, whose SMS fetch and check steps are the two constants
	 * that follow.
	 */
	public static final String ADD_PARENT = BASEURL + "/rest/session/add/otherparent2";
	
	/**
	 * Same getsms path shape as REGISTER_GETSMS and SERPHONEGETSMS, but under
	 * /rest/session/add/otherparent.
	 */
	public static final String ADD_OTHER_PARENT = BASEURL + "/rest/session/add/otherparent/getsms";
	
	/**
	 * Matches ADD_OTHER_PARENT; the path differs only in its last segment, "checksms".
	 */
	public static final String ADD_OTHER_CHECKSMS = BASEURL + "/rest/session/add/otherparent/checksms";
	
	/**
	 * Query for the same other-parent resource under /rest/session/get.
	 */
	public static final String GAT_PARENT = BASEURL + "/rest/session/get/otherparent";
	
	/**
	 * Extends GAT_PARENT's path with "/relationship".
	 */
	public static final String GAT_RELETIONSHIP = BASEURL + "/rest/session/get/otherparent/relationship";
	
	/**
	 * Writes to /rest/appnotice/create/record. The Notice constant reads
	 * /rest/appnotice/query/list.
	 */
	public static final String DESTORYNOTICE = BASEURL +"/rest/appnotice/create/record";

	/**
	 * Versioned path: "isbanding2" is part of the server name.
	 */
	public static final String IS_BANDING = BASEURL + "/rest/session/video/isbanding2";

	/**
	 * This and VIDEO_CHANNEL_TIME share /rest/session/video with IS_BANDING, SMSTEST and SMSSET.
	 */
	public static final String VIDEO_CHANNEL = BASEURL + "/rest/session/video/channel";

	/**
	 * Same /rest/session/video prefix, ending in "expirationtime".
	 */
	public static final String VIDEO_CHANNEL_TIME = BASEURL + "/rest/session/video/expirationtime";

	/**
	 * Category list under /rest/themeeducation; MODELLESSONLIST and ISLIKE share this prefix.
	 */
	public static final String PEDAGOG = BASEURL + "/rest/themeeducation/query/catelist";

	/**
	 * Theme and song lists both sit under /rest/themeeducationsong/query.
	 */
	public static final String ThemeList = BASEURL + "/rest/themeeducationsong/query/themelist";

	/**
	 * SongList2 on a later line points at the "songlist2" variant of this path.
	 */
	public static final String SongList = BASEURL + "/rest/themeeducationsong/query/songlist";

	/**
	 * Visitor counter for songs, mirroring VISITORS for games.
	 */
	public static final String SONGVISITORS = BASEURL + "/rest/themeeducationsong/save/songvisitors";

	/**
	 * Another /rest/themeeducation/query endpoint.
	 */
	public static final String MODELLESSONLIST = BASEURL + "/rest/themeeducation/query/modellessonlist";

	/**
	 * Versioned sibling of SongList; the two constants differ only by the trailing "2".
	 */
	public static final String SongList2 = BASEURL + "/rest/themeeducationsong/query/songlist2";

	/**
	 * This and the next three constants all live under /rest/livevideo. Three are queries, and
	 * SAVECOMMENT writes.
	 */
	public static final String LIVEVIDEO = BASEURL + "/rest/livevideo/query/cate";

	/**
	 * Same /rest/livevideo/query prefix, ending in "info".
	 */
	public static final String LIVEVIDEOINFO = BASEURL + "/rest/livevideo/query/info";

	/**
	 * Comment read endpoint, paired with SAVECOMMENT.
	 */
	public static final String LIVEVIDEOCOMMENT = BASEURL + "/rest/livevideo/query/comment";

	/**
	 * Write counterpart of LIVEVIDEOCOMMENT.
	 */
	public static final String SAVECOMMENT = BASEURL + "/rest/livevideo/save/comment";

	/**
	 * An update endpoint under /rest/themeeducation.
	 */
	public static final String ISLIKE = BASEURL + "/rest/themeeducation/update/islike";

	/**
	 * The name says leave, but the path is "queryatt_dtl"; the leave query itself is
	 * ATTENDANCE_LEAVE_QUERY.
	 */
	public static final String QUERYLEAVE = BASEURL + "/rest/attendance/queryatt_dtl";

	/**
	 * The only /rest/fee endpoint here.
	 */
	public static final String QUERYFEERECORD = BASEURL + "/rest/fee/queryfeerecord";

	/**
	 * Label list for the knowledge section; the query below filters by label and title.
	 */
	public static final String KNOWLEDGELABEL = BASEURL + "/rest/knowledge/knowledgelabel";

	/**
	 * Versioned path: "queryknowledgebylabelandtitle2".
	 */
	public static final String QUERYKNOWLEDGEBYLABELANDTITLE = BASEURL + "/rest/knowledge/queryknowledgebylabelandtitle2";
	//天气总接口
	public static final String WEATHER  =BASEURL + "/rest/get/weather/city";
	// 获取应用功能
	public static final String GETAPPFUNC = BASEURL + "/rest/appfunc/get/bychildid2";
	//发送测试短信
	public static final String SMSTEST  =BASEURL + "/rest/session/video/smstest";
	//设置新短信
	public static final String SMSSET  =BASEURL + "/rest/session/video/smsset";
	/**
	 * Uses the "information" spelling in its path, unlike most news endpoints, which use
	 * "infomation".
	 */
	public static final String GETNEWYEZS  =BASEURL + "/rest/information/query/new/yezs";
	//设置了mianid 之后就将这个id 设置已经读
	public static final String UPDATESTATENOTIFICE  =BASEURL + "/rest/notification/updatestate2";
	//日志调试上送服务器
	public static final String	ADDLOGDEBUG 	=	BASEURL + "/rest/logdebug/add/unsid";

	/**
	 * Query under /rest/query/dailyevaluate, ending in "bychildid".
	 */
	public static final String BYCHILDID = BASEURL + "/rest/query/dailyevaluate/bychildid";
	//查询全部校车
	public static final String SCHOOLBUSALL = BASEURL + "/rest/gpsSchool/query/schoolbusall";
	// 获取校车坐标
	public static final String BYBUS = BASEURL + "/rest/gpsSchool/get/schoolgps/bybus";
	//极光消息推送服务
	public static final String REDMINDER =  BASEURL + "/rest/messagepush/get/reminder/maa";//  获取红色消息提示
	/**
	 * The notification read, detail and delete paths all live under /rest/notification. Read and
	 * detail point at versioned "2" paths.
	 */
	public static final String GETMAANOTICE =  BASEURL + "/rest/notification/get/maa2";//  获取通知消息
	/**
	 * Versioned "findnoticebyid2" path.
	 */
	public static final String FINDNOTIFICATIONBYID = BASEURL + "/rest/notification/findnoticebyid2";//获取通知详情 1
	/**
	 * The path ends in "bymainids", which is plural, in line with UPDATESTATENOTIFICE's comment
	 * about main ids.
	 */
	public static final String  DELETENOTIFICE =  BASEURL + "/rest/notification/delete/bymainids";//删除通知
	/**
	 * Under /rest/messagepush, the same prefix as the reminder endpoints.
	 */
	public static final String ADD_ACCOUNT_DEVICES = BASEURL+"/rest/messagepush/devicesinfo";
	//软件更新版本,判断是否需要强制升级
	public static final	String		UPDATE_ANDROID		=	BASEURL		+	"/rest/update/android";

	/**
	 * Query counterpart of DESTORYNOTICE under /rest/appnotice.
	 */
	public static final String Notice = BASEURL+"/rest/appnotice/query/list";

//定位
	public static final String	GPSBINDDEVICE	=	BASEURL		+	"/rest/gps/set/deviceinfo";
	/**
	 * This and the next six constants all live under /rest/gps. They follow set, get, delete and
	 * child subpaths; SENDORDER_GETLOC uses /rest/gps/realtime instead.
	 */
	public static final String	GPSDELETEDEVICE	=	BASEURL		+	"/rest/gps/delete/device";
	/**
	 * Read counterpart of GPSBINDDEVICE; both end in "deviceinfo".
	 */
	public static final String	GPSGETDEVICES	=	BASEURL		+	"/rest/gps/get/deviceinfo";
	/**
	 * Read side of GPSSETPHONE.
	 */
	public static final String	GPSGETPHONE	=	BASEURL		+	"/rest/gps/get/phonenum";
	/**
	 * Child-scoped GPS path, next to GPSLOCATION.
	 */
	public static final String	GPSHISTORY	=	BASEURL		+	"/rest/gps/child/historytrack";
	/**
	 * Same /rest/gps/child prefix as GPSHISTORY.
	 */
	public static final String	GPSLOCATION	=	BASEURL		+	"/rest/gps/child/getlocation";
	/**
	 * Write side of GPSGETPHONE.
	 */
	public static final String	GPSSETPHONE	=	BASEURL		+	"/rest/gps/set/phonenum";
	/**
	 * A setter under /rest/gps/set, ending in "timespan".
	 */
	public static final String	GPSSETTIMESPAN	=	BASEURL		+	"/rest/gps/set/timespan";

	/**请求 定制班牌所属租户*/
	public static final	String	GET_AGENT	=	BASEURL		+	"/rest/query/agentbyouid";

	/**
	 * Payment update for activities, under /rest/pubactivity/update, like ACTIVITY_SUBMIT and
	 * ACTIVITY_PRAISE.
	 */
	public static final String	ACTIVITY_PAYSUCCESS	=	BASEURL		+	"/rest/pubactivity/update/pay";
	/**
	 * Reads a server setting from /rest/pubconfig.
	 */
	public static final String	RDSERVER	=	BASEURL		+	"/rest/pubconfig/query/rdserver";
	/**
	 * The path segment is spelled "getloction", and it must stay that way to match the server.
	 */
	public static final String	SENDORDER_GETLOC	=	BASEURL		+	"/rest/gps/realtime/getloction";//发送指令定位调用的这个接口
    /**
     * This and the next three constants all live under /rest/imchat. GET_IMCHAT and ADD_IMCHAT
     * include a "maa" segment.
     */
    public static final String GET_CHATEMP = BASEURL + "/rest/imchat/query/emp";
    /**
     * Paged history read, with "page" as its last segment.
     */
    public static final String GET_IMCHAT = BASEURL + "/rest/imchat/query/maa/page";//查看历史聊天
    /**
     * Sends to /rest/imchat/add/maa/one.
     */
    public static final String ADD_IMCHAT = BASEURL + "/rest/imchat/add/maa/one";//一对一对话
    /**
     * State update for chat messages under /rest/imchat/update.
     */
    public static final String UPDATE_CHATSTATE = BASEURL + "/rest/imchat/update/state";//消息修改为已读
}
