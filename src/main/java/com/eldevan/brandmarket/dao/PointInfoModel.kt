/*
 * Holds point data from Gson: two date strings, a nullable total_pv count, an autoship string and
 * a list of balance strings. These are parceled in declaration order.
 */
package com.eldevan.brandmarket.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PointInfoModel() : Parcelable {
    @Expose
    @SerializedName("pos_date")
    var pos_date: String? = null

    @Expose
    @SerializedName("honor_date")
    var honor_date: String? = null

    /**
     * A boxed Int, so a missing JSON key leaves it null rather than 0.
     */
    @Expose
    @SerializedName("total_pv")
    var total_pv: Int? = null

    @Expose
    @SerializedName("autoship")
    var autoship: String? = null

    @Expose
    @SerializedName("balance")
    var balance: List<String>? = null

    constructor(parcel: Parcel) : this() {
        pos_date = parcel.readString()
        honor_date = parcel.readString()
        // writeValue stored a type tag with the value, so a null total_pv reads back as null, and
        // as? Int keeps it that way.
        total_pv = parcel.readValue(Int::class.java.classLoader) as? Int
        autoship = parcel.readString()
        // createStringArrayList returns null when writeStringList was given null, so a missing
        // balance list survives the round trip.
        balance = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pos_date)
        parcel.writeString(honor_date)
        parcel.writeValue(total_pv)
        parcel.writeString(autoship)
        parcel.writeStringList(balance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PointInfoModel> {
        override fun createFromParcel(parcel: Parcel): PointInfoModel {
            return PointInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<PointInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
