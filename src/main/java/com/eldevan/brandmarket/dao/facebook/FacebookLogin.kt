/*
 * Holds a Facebook user profile as Gson maps it from JSON, each key bound by @SerializedName;
 * every field is nullable, so keys missing from the response stay null.
 */
package com.eldevan.brandmarket.dao.facebook

import com.google.gson.annotations.SerializedName

class FacebookLogin {
    @SerializedName("id")
    val id: String? = null

    @SerializedName("email")
    val email: String? = null

    @SerializedName("first_name")
    val first_name: String? = null

    @SerializedName("last_name")
    val last_name: String? = null

    @SerializedName("link")
    val link: String? = null

    @SerializedName("birthday")
    val birthday: String? = null

    @SerializedName("gender")
    val gender: String? = null

    @SerializedName("name")
    val name: String? = null

    /**
     * Nested object: the picture address is reached as picture.facebookPicture.url, which follows
     * the JSON shape picture.data.url.
     */
    @SerializedName("picture")
    val picture: FacebookPictureData? = null

    @SerializedName("timezone")
    val timezone: String? = null

    @SerializedName("locale")
    val locale: String? = null

    @SerializedName("verified")
    val verified: String? = null

    @SerializedName("updated_time")
    val updated_time: String? = null

}
