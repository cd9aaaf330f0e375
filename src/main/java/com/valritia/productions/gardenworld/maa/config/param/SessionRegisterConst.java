package com.valritia.productions.gardenworld.maa.config.param;

/**
 * 注册接口
 *
 */

public class SessionRegisterConst {

    //工号
    public static final String NO = "no";
    //登录密码
    public static final String PASSWORD = "password";
    //QQ 号码
    public static final String QQ = "qq";
    //手机号码
    public static final String PHONE = "phone";
    //姓名
    public static final String NAME = "name";
    //昵称
    public static final String NICKNAME = "nickname";
    //邮箱
    public static final String MAIL = "mail";
    //性别
    public static final String SEX = "sex";

}
