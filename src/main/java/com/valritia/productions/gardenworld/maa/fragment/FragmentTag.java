/*
 * Holds fixed string tags for the app's tab fragments; each value equals its constant's name,
 * giving callers one shared spelling for every tag.
 */
package com.valritia.productions.gardenworld.maa.fragment;

public class FragmentTag {
	public static final String TAB_KNOWLEDGE = "TAB_KNOWLEDGE";		//技能资讯碎片Tag
	public static final String TAB_GARDEN = "TAB_GARDEN";		//花园选择碎片Tag
	public static final String TAB_MAIN = "TAB_MAIN";		//TAB主视图
	public static final String TAB_MYSELF = "TAB_MYSELF";
	public static final String TAB_PERSONAL = "TAB_PERSONAL";	//个人中心
	public static final String TAB_SCHOOL = "TAB_SCHOOL";
	public static final String TAB_SCHOOL_02 = "TAB_SCHOOL_02";
}
