/*
 * Holds the string keys that name error fields; ERRORID and DETAILMSG are current, while ID and
 * MESSAGE are marked deprecated.
 */
package com.valritia.productions.gardenworld.maa.common.io;

public class ExceptionConstants {
	
    /**
     * 异常类中的ID.
     *
     * @deprecated
     */
    @Deprecated
    public static final String ID = "ID";
    
    /**
     * 异常类中的MESSAGE.
     *
     * @deprecated
     */
    @Deprecated
    public static final String MESSAGE = "MESSAGE";
    
    public static final String ERRORID = "errorId";

    /**
     * 异常类中的详细消息数据.
     *
     */
    public static final String DETAILMSG = "detailMsg";
	
}
