/*
 * Common result shape: a payload, a success flag, a status code and a message.
 */
package com.dallalix.widget.login.fusionlogin.entity;

/**
 * 登录接口的统一返回
 */
public interface DefaultNetworkResult<T> {

    T getResult();

    boolean isRequestSucceed();

    int getCode();

    String getMessage();
}
