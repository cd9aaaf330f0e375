/*
 * OK (-1) and CANCELED (0) match Android's Activity.RESULT_OK and RESULT_CANCELED. FIRST to FIVE
 * are request codes 1 to 5.
 */
package com.valritia.productions.gardenworld.maa.config;

/**
 * request
 */

public class RequestCodeConstants {
    //结果码：成功－取消，以及请求码
    public static final int OK = -1;
    public static final int CANCELED = 0;
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;




}
