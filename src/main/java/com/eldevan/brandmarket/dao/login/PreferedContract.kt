/*
 * Holds preferred contact details (email, mobile and line id) that Gson can fill from JSON and
 * that Android can pass between components as a Parcelable.
 */
package com.eldevan.brandmarket.dao.login

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PreferedContract() : Parcelable {
    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("line_id")
    @Expose
    var lineId: String? = null

    /**
     * Reads in the same order that writeToParcel writes: email, then mobile, then lineId. Changing
     * either order shifts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        email = parcel.readString()
        mobile = parcel.readString()
        lineId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(lineId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<PreferedContract> {
        override fun createFromParcel(parcel: Parcel): PreferedContract {
            return PreferedContract(parcel)
        }

        override fun newArray(size: Int): Array<PreferedContract?> {
            return arrayOfNulls(size)
        }
    }
}
