/*
 * Describes one shop from a Gson-parsed list: its distance, coordinates, image URL, name, id and
 * description. It is Parcelable, and it writes the three Double fields as primitives and the four
 * strings in one fixed order.
 */
package com.eldevan.brandmarket.modules.dao.nearby

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Shop() : Parcelable {
    @SerializedName("distance")
    @Expose
    var distance: Double? = null

    @SerializedName("lng")
    @Expose
    var lng: Double? = null

    @SerializedName("image_url")
    @Expose
    var image_url: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("lat")
    @Expose
    var lat: Double? = null

    @SerializedName("desc")
    @Expose
    var desc: String? = null

    /**
     * Reads must follow the write order exactly, because the parcel is read in sequence: double,
     * double, three strings, double, string. A shop whose distance was null comes back with
     * distance 0.0, not null.
     */
    constructor(parcel: Parcel) : this() {
        distance = parcel.readDouble()
        lng = parcel.readDouble()
        image_url = parcel.readString()
        name = parcel.readString()
        id = parcel.readString()
        lat = parcel.readDouble()
        desc = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null Double cannot be written as a primitive, so it is written as 0.0. A shop with no
        // lat or lng reads back as 0.0, 0.0.
        parcel.writeDouble(distance?:0.0)
        parcel.writeDouble(lng?:0.0)
        parcel.writeString(image_url)
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeDouble(lat?:0.0)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Shop> {
        override fun createFromParcel(parcel: Parcel): Shop {
            return Shop(parcel)
        }

        override fun newArray(size: Int): Array<Shop?> {
            return arrayOfNulls(size)
        }
    }
}
