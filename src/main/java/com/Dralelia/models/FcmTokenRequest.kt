/*
 * Request body for sending a push token. Device and app type default to android and driver.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class FcmTokenRequest(
    @SerializedName("fcm_token")
    val fcmToken: String,
    @SerializedName("device_type")
    val deviceType: String = "android",
    @SerializedName("app_type")
    val appType: String = "driver"
)
