/*
 * Wrapper around the User object returned by the user info request.
 */
package com.dallalix.widget.login.common.entity

data class UserInfo(val user: User)
