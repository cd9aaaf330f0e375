package com.valritia.productions.gardenworld.maa.entity;

/**
 * 家长教学实践分类
 */
public class PedagogicalPracticesInfo {

}
