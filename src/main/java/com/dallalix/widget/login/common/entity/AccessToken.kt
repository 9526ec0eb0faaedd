/*
 * Holds one issued token set; pwdNeedsUpgrade is true only when first is exactly "Y",
 * case-sensitive.
 */
package com.dallalix.widget.login.common.entity

data class AccessToken(
    val access_token: String,
    val expires_in: Int,
    val jwt_token: String,
    val refresh_token: String,
    val scope: String,
    val token_type: String,
    val first: String
) {

    fun pwdNeedsUpgrade(): Boolean {
        return first == "Y"
    }
}
