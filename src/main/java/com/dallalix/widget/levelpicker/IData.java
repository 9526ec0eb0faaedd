package com.dallalix.widget.levelpicker;

/**
 * 级联选择的一项数据
 */
public interface IData {
    /**
     * 显示的名称
     */
    String getShowName();

    /**
     * 名称的拼音, 用于首字母分组
     */
    String getPinYin();
}
