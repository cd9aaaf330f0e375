package com.valritia.productions.gardenworld.maa.common.io;

/**
 * 业务实现类的实现状态
 * 
 * <ul>
 * <li>Normal(正常状态) = 0;
 * <li>New(新增) = 1;
 * <li>Modify(修改) = 2;
 * <li>Delete(删除) = 3;
 * </ul>
 */
public enum StatusType {
    
    /**
     * 正常状态
     */
	Normal,
	/**
	 * 新增
	 */
	New,
	/**
	 * 修改
	 */
	Modify,
	/**
	 * 删除
	 */
	Delete;
}
