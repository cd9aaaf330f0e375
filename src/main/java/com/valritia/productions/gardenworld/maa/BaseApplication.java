/*
 * Application subclass that keeps a process-wide singleton, set in onCreate, and in onCreate
 * starts the RongIM, NoHttp, image-loader and LogCollector libraries and reads the installed
 * version. It also serves as the shared state store for the app. String values go into a
 * concurrent in-memory map and are also written to SharedPreferences, so later reads fall back to
 * the persisted copy after a restart. Authorised children are kept both as an id-to-name map and
 * as a list of Child objects, each cached in memory, saved as JSON, and reloaded from preferences
 * whenever the cache is empty. Child operations share one lock so that the two collections change
 * together.
 */
package com.valritia.productions.gardenworld.maa;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.image.ImageLoaderConfig;
import com.valritia.productions.gardenworld.maa.log.LogCollector;
import com.valritia.productions.gardenworld.maa.log.upload.HttpParameters;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yolanda.nohttp.NoHttp;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * setValue(String key, Object value): 该函数的作用是保存key/Object键值对到ApplicationContext中
 * getValue(String key): 该函数的作用是得到key键对应的值
 * isLogin=true表示登录,false表示未登录
 * user_account表示用户账号
 * sessionId表示session
 * c_id表示用户标识
 * 用户信息包括:sessionId,user_id,user_account
 * user_id表示用户信息里的用户id
 * user_name表示用户信息里的姓名
 *
 */
public class BaseApplication extends Application
{
    /**
     * Holds null until onCreate has run, so getInstance must not be relied on before then.
     */
    private static BaseApplication instance;

    /**
     * Filled from the package versionCode in onCreate; stays 0 if the package lookup fails.
     */
    public  static int localVersion = 0;
    public static int serverVersion = 0;
    public static String url="";
    public static String downloadDir="gw_maa/";
    public static int updateState = 0;
    /**
     * Static and separate from childList and childMap; the child add and remove methods never
     * update it.
     */
    public static Child currentChild=new Child();
    
    /**
     * app's backGround
     */
    protected String appBg;
    
    public static BaseApplication getInstance()
    {
        return instance;
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);  
    }

    @Override
    public void onCreate() {
        // instance is assigned after RongIM.init, so anything that init calls back into cannot yet
        // reach getInstance.
        super.onCreate(); 
        RongIM.init(this);
        instance = this;
        NoHttp.init(this);
        //初始化ImageLoader
        ImageLoaderConfig.initImageLoader(this, Constants.BASE_IMAGE_CACHE);
        try {  
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            // On NameNotFoundException both values keep their defaults, localVersion 0 and
            // versionName "1.0.0".
            localVersion = packageInfo.versionCode;  
            versionName= packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {  
        } 
        
        // 获取读取图片配置
        imgOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.btn_big_normal_disable)//缺省图片
        .showImageForEmptyUri(R.drawable.btn_big_normal_disable)
        .showImageOnFail(R.drawable.btn_big_normal_disable)
        .cacheOnDisk(true).considerExifParams(true)
        .imageScaleType(ImageScaleType.NONE)
        .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // The log collector receives a fixed base path and key as upload parameters, and debug
        // mode is set before init.
        HttpParameters params = new HttpParameters();
        params.add("baseurl", "log/maa_test/");
        params.add("key", "maa_debug");
        boolean isDebug = true;
        LogCollector.setDebugMode(isDebug);
        LogCollector.init(getApplicationContext(), params);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }
    //app版本名
    private String versionName = "1.0.0";
    public String getVersionName(){
        return versionName;
    }
    //工具类
    private SharedPreferencesUtil sharedPreferencesUtil = null;
    //线程控制变量
    private Object lockChildList=new Object();
    /**
     * lockChildList guards childList and childMap together, lockGlobalMap guards globalMap, and
     * lockWeather guards the weatherMap reference.
     */
    private Object lockGlobalMap=new Object();
    private Object lockWeather=new Object();
    
  
    private Boolean isLogin=false;
    
    //全局变量
    private Map<String, Object> globalMap=new ConcurrentHashMap<String, Object>();
    private Map<String, Object> childMap=new ConcurrentHashMap<String, Object>();
    private  Map<String, Object> weatherMap=new ConcurrentHashMap<String, Object>();
    private List<Child> childList=new ArrayList<Child>();
    /**
     * globalMap is a ConcurrentHashMap, so a null key or null value makes put throw
     * NullPointerException.
     */
    public void setValue(String key, Object value){
        synchronized(lockGlobalMap){
            globalMap.put(key, value);
        }
    }
    
    
    
    /**
     * Returns null for an absent key; this reads memory only and never looks at preferences.
     */
    public Object getValue(String key){
        synchronized(lockGlobalMap){
            Object obj=null;
            if(globalMap.containsKey(key)){
                obj=globalMap.get(key);
            }
            return obj;
        }
        
    }
    /**
     * Writes go to both memory and SharedPreferences, so the value is still there after the
     * in-memory map is lost on a process restart.
     */
    public void setStringValue(String key,String value){
        synchronized(lockGlobalMap){
            globalMap.put(key, value);
            getSharedPreferencesUtil().setValue(key, value);
        }
    }
    
    /**
     * A memory hit returns toString of the stored object. On a miss it reads preferences with ""
     * as the default, but does not put the result back into globalMap, so each later miss reads
     * preferences again. Example: after setStringValue("user_id","42") and a restart, the map is
     * empty and this returns "42" from preferences.
     */
    public String getStringValue(String key){
        synchronized(lockGlobalMap){
          String obj="";
          if(globalMap.containsKey(key)){
              obj=globalMap.get(key).toString();
          }else{
              obj=getSharedPreferencesUtil().getValue(key, "");
          }
          return obj;
        }
    }
    
    
    public List<Child> getChildList() {
        synchronized(lockChildList){
           // An empty list counts as unloaded, so an emptied list is re-read from the "childList"
           // JSON on each call. If that JSON is also empty, the existing list is returned
           // unchanged.
           if(childList==null||childList.size()==0){
               String jsonStr=getSharedPreferencesUtil().getValue("childList", "");
               if(!StringUtils.isEmpty(jsonStr)){
                   childList=JSON.parseArray(jsonStr,Child.class);
               }
               
           } 
           return childList;
        }
    }
    /**
     * 保存当前孩子缓存
     * @param childList 
     */
    public void setChildListPreferences(List<Child> childList){
        // Persists only; it does not replace the in-memory childList.
        String jsonStr=JSON.toJSONString(childList);
        getSharedPreferencesUtil().setValue("childList",jsonStr);
    }
    
    /**
     * 获取已授权孩子id
     * @return 
     */
    public String getChildIds(){
        synchronized(lockChildList){
            // Called first so that childList is loaded from preferences before it is read.
            getChildList();
            StringBuilder sBuilder=new StringBuilder();
            for (int i = 0; i < this.childList.size(); i++) {
                if(i>0){
                    sBuilder.append(",");
                }
                // Ids are joined with commas and no trailing separator; children "a" and "b" give
                // "a,b", and an empty list gives "".
                sBuilder.append(childList.get(i).getId());
            }
            return sBuilder.toString();
        }
    }
    
    public Map<String, Object> getChildMap() {
        synchronized(lockChildList){
            // Same lazy reload as getChildList, from the "childMap" preference key.
            if(childMap==null||childMap.size()==0){
                String jsonStr=getSharedPreferencesUtil().getValue("childMap", "");
                if(!StringUtils.isEmpty(jsonStr)){
                    childMap=JSON.parseObject(jsonStr,Map.class);
                }
               
            }
            return childMap;
        }
      
    }
    /**
     * 保存当前孩子map
     * @param childMap 
     */
    public void setChildMapPreferences(Map<String, Object> childMap) {
        String jsonStr=JSON.toJSONString(childMap);
        getSharedPreferencesUtil().setValue("childMap",jsonStr);
    }
    /**
     * The map, which goes from id to name, decides membership. If the id is already present,
     * nothing changes, not even the list. Otherwise the child is added to the map, to the list if
     * contains reports it missing, and both collections are saved again.
     */
    public void setChild(Child child) {
        synchronized(lockChildList){
            getChildMap();
            if(!childMap.containsKey(child.getId())){
                childMap.put(child.getId(),child.getName());
                setChildMapPreferences(childMap);
                getChildList();
                if(!childList.contains(child)){
                    childList.add(child);
                }
                setChildListPreferences(childList);
            }
        }
    }
    /**
     * 根据childId,从childList根据指定childId获取包含的child信息
     * @param id
     * @return 
     */
    public Child getChild(String id) {
        // The map is checked first. An id absent from the map returns null without scanning the
        // list, and an id in the map but not in the list also returns null.
        synchronized(lockChildList){
            getChildMap();
            if(childMap.containsKey(id)){
                this.getChildList();
                
                for(int i=0;i<childList.size();i++){
                    
                    if(childList.get(i).getId().equals(id)){
                        return childList.get(i);
                    }
                }
                return null;
            }
            return null;
        }
    }
    /**
     * removeChild:根据孩子childId,从Map和List删除孩子信息. <br/> 
     * @param childId 
     */
    public void removeChild(String childId){
        
        // The map entry is removed and saved, then only the first list entry with a matching id is
        // removed. The list is saved again only when such an entry was found.
        synchronized(lockChildList){
            this.getChildMap();
            if(childMap.containsKey(childId)){
                childMap.remove(childId);//从map删除
                setChildMapPreferences(childMap);
                getChildList();
                for(int i=0;i<this.childList.size();i++){
                    
                    if(childList.get(i).getId().equals(childId)){
                        childList.remove(i);
                        setChildListPreferences(childList);////从List删除
                        break;
                        
                    }
                }
            }
        }
    }

    /**
     * Returns the live map, so callers that change it change the shared state.
     */
    public Map<String, Object> getObserWeather() {
        synchronized(lockWeather){
            return weatherMap;
        }
    }

    public void setObserWeather(Map<String, Object> weathermap) {
        synchronized(lockWeather){
            // When a different map is passed in, the old one is emptied first, so anyone still
            // holding a reference from getObserWeather sees it cleared. Passing the current map
            // keeps its contents.
            if(weatherMap != weathermap){
                weatherMap.clear();
            }
            this.weatherMap = weathermap;
        }
    }
    /**
     * Preference key names; the cached-field accessors below pass the same literal strings
     * directly.
     */
    private static final String USER_SESSION = "user_session";
    private static final String VIDEO = "video";
    private static final String USERVIDEO = "uservideo";
    private static final String IMG = "img";
    private static final String APPNUM = "appnum";
    private static final String USER_ISLOGIN = "user_islogin";
    private String sessionId;
    private String video;
    private String uservideo;
    private String img;
    private String appnum;
    public String getSessionId() {
        // While the cached field is null or empty it is re-read from preferences on each call. A
        // stored empty string therefore never sticks in memory.
        if(StringUtils.isEmpty(sessionId)){
            sessionId = getSharedPreferencesUtil().getValue("user_session", "");
        }
        return sessionId;
    }
    /**
     * Updates memory and preferences together; video, uservideo, img and appnum below follow the
     * same pattern.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        getSharedPreferencesUtil().setValue("user_session", sessionId);
    }
    
    public String getVideo() {
        if(StringUtils.isEmpty(video)){
            video = getSharedPreferencesUtil().getValue("video", "");
        }
        return video;
    }
    public void setVideo(String video) {
        this.video = video;
        getSharedPreferencesUtil().setValue("video", video);
    }
    
    /**
     * uservideo:视频信息. <br/> 
     * @return 
     */
    public String getUservideo() {
        if(StringUtils.isEmpty(uservideo)){
            uservideo = getSharedPreferencesUtil().getValue("uservideo", "");
        }
        return uservideo;
    }
    public void setUservideo(String uservideo) {
        this.uservideo = uservideo;
        getSharedPreferencesUtil().setValue("uservideo", uservideo);
    }
    
    /**
     * img:图片信息. <br/> 
     * @return 
     */
    public String getImg() {
        if(StringUtils.isEmpty(img)){
            img = getSharedPreferencesUtil().getValue("img", "");
        }
        return img;
    }
    public void setImg(String img) {
        this.img = img;
        getSharedPreferencesUtil().setValue("img", img);
    }
    
    public String getAppnum() {
        if(StringUtils.isEmpty(appnum)){
            appnum = getSharedPreferencesUtil().getValue("appnum", "");
        }
        return appnum;
    }
    public void setAppnum(String appnum) {
        this.appnum = appnum;
        getSharedPreferencesUtil().setValue("appnum", appnum);
    }
    /**
     * user信息用户ID. <br/> 
     * @param value 
     */
    private final static String USER_ID = "user_id";
    /**
     * User profile fields go through setStringValue and getStringValue, so each is kept in
     * globalMap and in preferences under its key.
     */
    public void setUserid(String value) {
        setStringValue(USER_ID,value);
    }
    public String getUserid() {
        return getStringValue(USER_ID);
    }
    
    /**
     * user信息用户账户. <br/> 
     * @param value 
     */
    private final static String USER_ACCOUNT = "user_account";
    public void setUseraccount(String value) {
        setStringValue(USER_ACCOUNT,value);
    }
    public String getUseraccount() {
        return getStringValue(USER_ACCOUNT);
    }
    
    /**
     * 通知设置
     */
    //设置
    private final static String NOTIFICATION = "notification";
    public void setNotification(String value) {
        setStringValue(NOTIFICATION,value);
    }
    public String getNotification() {
        return getStringValue(NOTIFICATION);
    }
    //声音设置
    private final static String NOTIFCATEVOICE= "notificatevoice";
    public void setNotifcatevoice(String value) {
        setStringValue(NOTIFCATEVOICE,value);
    }
    public String getNotifcatevoice() {
        return getStringValue(NOTIFCATEVOICE);
    }
    //震动设置
    private final static String NOTIFICATESHAKE = "notificateshake";
    public void setNotificateshake(String value) {
        setStringValue(NOTIFICATESHAKE,value);
    }
    public String getNotificateshake() {
        return getStringValue(NOTIFICATESHAKE);
    }
    
    /**
     * user信息图像. <br/> 
     * @param value 
     */
    private final static String USER_IMG = "user_img";    
    public String getUserImg() {
        return getStringValue(USER_IMG);
    }
    public void setUserImg(String value) {
        setStringValue(USER_IMG,value);
    }
    
    /**
     * user信息等级. <br/> 
     * @param value 
     */
    private final static String USER_LEAVEL = "user_leavel";    
    public String getUserLeavel() {
        return getStringValue(USER_LEAVEL);
    }
    public void setUserLeavel(String value) {
        setStringValue(USER_LEAVEL,value);
    }
    
    
    /**
     * user信息名称. <br/> 
     * @param value 
     */
    private final static String USER_NAME = "user_name";    
    public void setUsername(String value) {
        setStringValue(USER_NAME,value);
    }
    public String getUsername() {
        return getStringValue(USER_NAME);
    }
    
    /**
     * user信息昵称. <br/> 
     * @param value 
     */
    private final static String USER_NICKNAME = "user_nickname";    
    public void setUsernickname(String value) {
        setStringValue(USER_NICKNAME,value);
    }
    public String getUsernickname() {
        return getStringValue(USER_NICKNAME);
    }
    
    /**
     * user信息用户性别. <br/> 
     * @param value 
     */
    private final static String USER_SEX = "user_sex";    
    public void setUsersex(String value) {
        setStringValue(USER_SEX,value);
    }
    public String getUsersex() {
        return getStringValue(USER_SEX);
    }
    
    /**
     * user信息绑定电话. <br/> 
     * @param value 
     */
    private final static String USER_PHONE = "user_phone";    
    public void setUserphone(String value) {
        setStringValue(USER_PHONE,value);
    }
    public String getUserphone() {
        return getStringValue(USER_PHONE);
    }
    
    /**
     * user信息绑定邮箱. <br/> 
     * @param value 
     */
    private final static String USER_MAIL = "user_mail";    
    public void setUsermail(String value) {
        setStringValue(USER_MAIL,value);
    }
    public String getUsermail() {
        return getStringValue(USER_MAIL);
    }
    
    
    /**
     * 获取用户Token. <br/> 
     * @return 
     */
    private final static String C_ID = "c_id";
    /**
     * The token is stored under the "c_id" key, not under a key named token.
     */
    public String getToken() {
        return getStringValue(C_ID);
    }
    public void setToken(String value) {
        setStringValue(C_ID,value);
    }
    
    /**
     * getDevosver:(终端ios版本). <br/> 
     * @return 
     */
    public final static String DEVOSVER = "devos_ver";
    /**
     * Device details use public key constants, so code outside this class can read the same
     * entries through getStringValue.
     */
    public String getDevosver() {
        return getStringValue(DEVOSVER);
    }
    public void setDevosver(String value) {
        setStringValue(DEVOSVER,value);
    }
    
    public final static String DEVICEMODEL = "device_model";
    public String getDevicemodel() {
        return getStringValue(DEVICEMODEL);
    }
    public void setDevicemodel(String value) {
        setStringValue(DEVICEMODEL,value);
    }
    
    
    public final static String VERSIONSDK = "version_sdk";
    public String getVersionsdk() {
        return getStringValue(VERSIONSDK);
    }
    public void setVersionsdk(String value) {
        setStringValue(VERSIONSDK,value);
    }
    
    
    /**
     * ip4,设备IP地址. <br/> 
     * @return 
     */
    public final static String IP4 = "ip4";
    public String getIp4() {
        return getStringValue(IP4);
    }
    public void setIp4(String value) {
        setStringValue(IP4,value);
    }
    
    
    /**
     * brand,APP品牌. <br/> 
     * @return 
     */
    public final static String BRAND = "brand";
    public String getBrand() {
        return getStringValue(BRAND);
    }
    public void setBrand(String value) {
        setStringValue(BRAND,value);
    }
    
    
    
    /**
     * 设备id
     */
    public final static String DEVICEID = "deviceId";//deviceId
    
    
    //城市换参数
    private static final String CITY_CODE = "city_code";
    private static final String CITY_NAME = "city_name";
    
    

    /**
     * Boolean overload of the preference setter, stored under "user_islogin".
     */
    public void setIsLogin(Boolean isLogin) {
        this.isLogin = isLogin;
        getSharedPreferencesUtil().setValue("user_islogin", this.isLogin);
    }
    
    
    /**
     * While the cached flag is false, each call re-reads the persisted flag with default false.
     * Once it is true it is served from memory until setIsLogin changes it.
     */
    public Boolean getIsLogin() {
        if(!isLogin){
            isLogin = getSharedPreferencesUtil().getValue("user_islogin", false);
        }
        return isLogin;
    }
    
    /**
     * Empties both in-memory collections and deletes their preference keys, so the next
     * getChildList and getChildMap find nothing to reload.
     */
    public void clearChildData(){
        synchronized(lockChildList){
            childList.clear();
            childMap.clear();
            getSharedPreferencesUtil().remove("childList");
            getSharedPreferencesUtil().remove("childMap");
        }
    }
    /**
     * Created on first use and reused afterwards; every persisted value in this class goes through
     * this one instance.
     */
    private SharedPreferencesUtil getSharedPreferencesUtil() {
        if(null == sharedPreferencesUtil){
            sharedPreferencesUtil = new SharedPreferencesUtil(this);
        }
        return sharedPreferencesUtil;
    }


    /**
     * Static and built in onCreate, so it is null before then and shared by all callers.
     */
    public static DisplayImageOptions imgOptions;
    /**
     * 读取图片配置
     * @return 
     */
    public DisplayImageOptions getImgOptions() {
        return imgOptions;
    }


    /**
     * Writes the static field, replacing the options for every user of getImgOptions.
     */
    public void setImgOptions(DisplayImageOptions imgOptions) {
        this.imgOptions = imgOptions;
    }
    
    
    /**
     * appBg and accId live in memory only and are never written to preferences.
     */
    public String getAppBg() {
        return appBg;
    }
    
    public void setAppBg(String appBg) {
        this.appBg = appBg;
    }
    
    private String accId;
    
    public String getAccId() {
        return accId;
    }

    
    public void setAccId(String accId) {
        this.accId = accId;
    }
    public static Child getCurrentChild() {
        return currentChild;
    }

    /**
     * Replaces the static reference without touching childList or childMap.
     */
    public static void setCurrentChild(Child currentChild) {
        BaseApplication.currentChild = currentChild;
    }
    
    
}
