package com.valritia.productions.gardenworld.maa.ui;

/**
 * 查看图片（食谱图片）：与 ShowImageViewOne 相同，读取 "lsUrl" 和 "index"。
 */
public class ShowImageViewTwo extends ShowImageViewOne {
}
