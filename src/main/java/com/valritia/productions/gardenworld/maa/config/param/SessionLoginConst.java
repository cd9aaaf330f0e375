package com.valritia.productions.gardenworld.maa.config.param;

/**
 * 登录接口
 *
 */

public class SessionLoginConst {

    //帐号登录方式  手机号码 ： 邮箱 ： 工号 ： QQ ： 姓名
    public static final String ID = "id";

    //登录密码 明文（MD5）
    public static final String PASSWORD = "password";

}
