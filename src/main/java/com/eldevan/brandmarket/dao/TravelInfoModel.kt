/*
 * Holds one travel entry decoded by Gson: four strings and five nullable integers. MemberModel
 * parcels it as an element of a typed list. Strings are written before integers, and the parcel
 * constructor reads them back in that same order.
 */
package com.eldevan.brandmarket.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TravelInfoModel() : Parcelable {
    @Expose
    @SerializedName("travel_name")
    var travel_name: String? = null

    @Expose
    @SerializedName("travel_desc")
    var travel_desc: String? = null

    @Expose
    @SerializedName("start_date")
    var start_date: String? = null

    @Expose
    @SerializedName("end_date")
    var end_date: String? = null

    /**
     * This field is a boxed Int, unlike travel_desc, so it stays null when the key is missing.
     */
    @Expose
    @SerializedName("point_desc")
    var point_desc: Int? = null

    @Expose
    @SerializedName("seat_desc")
    var seat_desc: Int? = null

    @Expose
    @SerializedName("max_seat")
    var max_seat: Int? = null

    @Expose
    @SerializedName("point")
    var point: Int? = null

    @Expose
    @SerializedName("seat")
    var seat: Int? = null

    /**
     * Each integer was written by writeValue with a type tag, so as? Int gives back null for a
     * null field and 0 for a stored 0.
     */
    constructor(parcel: Parcel) : this() {
        travel_name = parcel.readString()
        travel_desc = parcel.readString()
        start_date = parcel.readString()
        end_date = parcel.readString()
        point_desc = parcel.readValue(Int::class.java.classLoader) as? Int
        seat_desc = parcel.readValue(Int::class.java.classLoader) as? Int
        max_seat = parcel.readValue(Int::class.java.classLoader) as? Int
        point = parcel.readValue(Int::class.java.classLoader) as? Int
        seat = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * This order defines the parcel layout. Moving one writeValue without moving its matching read
     * would shift every later integer; for example, max_seat's value would land in point.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(travel_name)
        parcel.writeString(travel_desc)
        parcel.writeString(start_date)
        parcel.writeString(end_date)
        parcel.writeValue(point_desc)
        parcel.writeValue(seat_desc)
        parcel.writeValue(max_seat)
        parcel.writeValue(point)
        parcel.writeValue(seat)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Besides normal unparceling, this CREATOR is the element creator that MemberModel hands to
     * createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<TravelInfoModel> {
        override fun createFromParcel(parcel: Parcel): TravelInfoModel {
            return TravelInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<TravelInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
