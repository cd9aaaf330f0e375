/*
 * Message-kind codes declared as static final ints, which are compile-time constants inlined where
 * they are used.
 */
package com.valritia.productions.gardenworld.maa.entity;

public class FinalVar {
	
	//0文本消息,1图片消息
	public static final int MSG_TEXT  = 0;
	public static final int MSG_IMAGE  = 1;
}
