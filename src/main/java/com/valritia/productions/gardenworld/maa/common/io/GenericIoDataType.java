package com.valritia.productions.gardenworld.maa.common.io;

/**
 * 通用输入输出的数据类型
 */
public enum GenericIoDataType {
    /** 整型. */
    INTEGER, 
    /** 长整型. */
    LONG,
    /** 浮点型. */
    DOUBLE,
    /** 字符串型 */
    STRING,
    /** 异常类型. */
    EXCEPTION,
    /** 一般对象. */
    OBJECT,
    /** 集合型. */
    COLLECTION,
}
