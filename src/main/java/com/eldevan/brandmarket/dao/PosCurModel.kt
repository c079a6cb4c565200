/*
 * Carries three nullable strings that Gson fills from the pos_short, pos_name and pos_image keys.
 * It writes them to a parcel as strings in that order.
 */
package com.eldevan.brandmarket.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PosCurModel() : Parcelable {
    @Expose
    @SerializedName("pos_short")
    var pos_short: String? = null
    @Expose
    @SerializedName("pos_name")
    var pos_name: String? = null
    @Expose
    @SerializedName("pos_image")
    var pos_image: String? = null

    /**
     * All three fields are strings, so reading them out of write order would compile and run yet
     * silently mix up the values.
     */
    constructor(parcel: Parcel) : this() {
        pos_short = parcel.readString()
        pos_name = parcel.readString()
        pos_image = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pos_short)
        parcel.writeString(pos_name)
        parcel.writeString(pos_image)
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PosCurModel> {
        override fun createFromParcel(parcel: Parcel): PosCurModel {
            return PosCurModel(parcel)
        }

        override fun newArray(size: Int): Array<PosCurModel?> {
            return arrayOfNulls(size)
        }
    }
}
