package com.utils;

/**
 * 观察者接口，提供更新方法
 */
public interface IObserver {
    /**
     * 更新方法触发
     */
    public void update();
}
