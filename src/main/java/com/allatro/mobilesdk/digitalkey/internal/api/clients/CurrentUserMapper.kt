package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.UserResponse
import com.allatro.mobilesdk.digitalkey.api.AllatroUser

import io.reactivex.functions.Function

/**
 * Copies the user id and name and email fields from the response into a AllatroUser, one to one.
 */
internal object CurrentUserMapper : Function<UserResponse, AllatroUser> {
    override fun apply(user: UserResponse) = AllatroUser(
            userId = user.data.id,
            firstName = user.data.attributes.firstName,
            lastName = user.data.attributes.lastName,
            email = user.data.attributes.email
    )
}
