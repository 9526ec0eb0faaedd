package com.dallalix.widget.login.common.service

import com.dallalix.widget.login.common.entity.AccessToken
import com.dallalix.widget.login.common.entity.UserInfo
import com.dallalix.widget.login.fusionlogin.entity.NetworkResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 统一平台的登录接口
 */
interface CommonPlatformRequestService {

    /**
     * 用账号密码换取accessToken
     */
    @FormUrlEncoded
    @POST("oauth/token?grant_type=password")
    suspend fun getAccessToken(
        @Field("username") user: String,
        @Field("password") pwd: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): NetworkResult<AccessToken>

    /**
     * 用jwtToken获取当前用户信息
     */
    @GET("user/info")
    suspend fun getUserInfo(@Header("Authorization") jwtToken: String): NetworkResult<UserInfo>
}
