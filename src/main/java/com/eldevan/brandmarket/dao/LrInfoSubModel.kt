/*
 * Carries two nullable integers, left and right, that Gson reads from JSON and that are passed on
 * as a Parcelable.
 */
package com.eldevan.brandmarket.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LrInfoSubModel() : Parcelable {
    @Expose
    @SerializedName("left")
    var left: Int? = null

    @Expose
    @SerializedName("right")
    var right: Int? = null

    /**
     * as? Int leaves the field null when writeValue stored a null, instead of throwing on the
     * cast.
     */
    constructor(parcel: Parcel) : this() {
        left = parcel.readValue(Int::class.java.classLoader) as? Int
        right = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * writeValue tags each value with its type, so a null and a 0 stay distinct after a round
     * trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(left)
        parcel.writeValue(right)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LrInfoSubModel> {
        override fun createFromParcel(parcel: Parcel): LrInfoSubModel {
            return LrInfoSubModel(parcel)
        }

        override fun newArray(size: Int): Array<LrInfoSubModel?> {
            return arrayOfNulls(size)
        }
    }
}
