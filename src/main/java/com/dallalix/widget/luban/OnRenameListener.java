package com.dallalix.widget.luban;

/**
 * 压缩后文件的命名回调
 */
public interface OnRenameListener {

    /**
     * @param filePath 源文件路径
     * @return 压缩后的文件名
     */
    String rename(String filePath);
}
