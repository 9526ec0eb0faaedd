/*
 * Lets IObserver instances register, unregister and be notified by the implementer.
 */
package com.utils;

/**
 * 文件编辑的被观察者：登记观察者，并在选择模式变化时通知它们
 */
public interface IFileEdit {
    void registerObserver(IObserver observer);

    void removeObserver(IObserver observer);

    void notifyObservers();
}
