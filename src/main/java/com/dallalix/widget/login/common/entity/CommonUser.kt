/*
 * Parcelable user record that can be passed between Android components. fromUser copies a User's
 * profile fields into it, turning null text fields into empty strings and each role into a plain
 * map. The three token fields are never set by fromUser, so they must be assigned separately.
 */
package com.dallalix.widget.login.common.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
class CommonUser(
    var code: String = "",
    var deptCode: String = "",
    var deptId: String = "",
    var deptName: String = "",
    var deptPath: String = "",
    var mail: String = "",
    var id: String = "",
    var loginPolicy: String = "",
    var name: String = "",
    var nickName: String = "",
    var phone: String = "",
    var photo: String = "",
    var identity: String = "",
    var position: String = "",
    var remark: String = "",
    var sex: Int = 0,
    var status: Int = -1,
    var username: String = "",
    var accessToken: String = "",
    var jwtToken: String = "",
    var refreshToken: String = "",
    var roles: @RawValue List<HashMap<String, Any>> = listOf<HashMap<String, Any>>()
) : Parcelable {

    /**
     * Overwrites this instance in place and returns it, so it can chain after construction, as in
     * CommonUser().fromUser(user).
     */
    fun fromUser(user: User): CommonUser {
        code = user.code
        deptCode = user.deptCode
        deptId = user.deptId
        deptName = user.deptName
        deptPath = if (user.deptPath == null) "" else user.deptPath!!
        // Nullable fields go through toString, and null becomes "".
        mail = user.email?.toString() ?: ""
        id = user.id
        loginPolicy = if (user.loginPolicy == null) "" else user.loginPolicy!!
        name = user.name
        nickName = user.nickName?.toString() ?: ""
        identity = user.identity?.toString() ?: ""
        phone = user.phone?.toString() ?: ""
        photo = user.photo?.toString() ?: ""
        position = user.position?.toString() ?: ""
        remark = user.remark?.toString() ?: ""
        // When user.roles is null, the existing roles list is kept rather than cleared. Otherwise
        // each role becomes a HashMap with eight fixed keys.
        user.roles?.let { roles ->
            this.roles = roles.map { role ->
                hashMapOf<String, Any>(
                    "clientSign" to role.clientSign,
                    "description" to role.description,
                    "extendedField" to role.extendedField,
                    "id" to role.id,
                    "name" to role.name,
                    "sign" to role.sign,
                    "sortIndex" to role.sortIndex,
                    "type" to role.type
                )
            }
        }
        sex = user.sex
        status = user.status
        username = user.username
        return this
    }

    override fun toString(): String {
        // Prints all three token values in full alongside the username.
        return "CommonUser(username='$username', accessToken='$accessToken', jwtToken='$jwtToken', refreshToken='$refreshToken')"
    }

}
