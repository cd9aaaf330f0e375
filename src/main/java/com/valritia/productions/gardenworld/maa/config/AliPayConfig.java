package com.valritia.productions.gardenworld.maa.config;

/**
 * 支付宝相关参数
 */
public class AliPayConfig {

    // 商户PID
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号
    public static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    // 支付宝公钥
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";


}
