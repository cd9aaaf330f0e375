package com.valritia.productions.gardenworld.maa.config.param;

/**
 *
 * 注销接口
 *
 */

public class SessionLogOutConst {

    //用户sessionid
    public static final String S_ID = "s_id";

}
