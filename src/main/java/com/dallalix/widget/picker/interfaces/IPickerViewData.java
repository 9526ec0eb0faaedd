/*
 * Any model type can serve as a picker option through two getters.
 */
package com.dallalix.widget.picker.interfaces;

/**
 * 选项数据: 选项显示的文字, 以及文字后的标记(可为null)
 */
public interface IPickerViewData {
    String getPickerViewText();

    String getPickerViewMark();
}
