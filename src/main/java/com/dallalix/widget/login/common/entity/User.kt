package com.dallalix.widget.login.common.entity

/**
 * 平台返回的用户信息
 */
data class User(
    val code: String,
    val deptCode: String,
    val deptId: String,
    val deptName: String,
    val deptPath: String?,
    val email: Any?,
    val id: String,
    val identity: Any?,
    val loginPolicy: String?,
    val name: String,
    val nickName: Any?,
    val phone: Any?,
    val photo: Any?,
    val position: Any?,
    val remark: Any?,
    val roles: List<Role>?,
    val sex: Int,
    val status: Int,
    val username: String
)

/**
 * 用户的角色
 */
data class Role(
    val clientSign: String,
    val description: String,
    val extendedField: String,
    val id: String,
    val name: String,
    val sign: String,
    val sortIndex: Int,
    val type: Int
)
