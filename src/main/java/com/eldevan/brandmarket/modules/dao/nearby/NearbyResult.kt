/*
 * Wraps the "shop_list" array of Shop entries parsed by Gson, so it can cross Android component
 * boundaries as a Parcelable. Shop's CREATOR rebuilds each element during unparceling.
 */
package com.eldevan.brandmarket.modules.dao.nearby

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NearbyResult() : Parcelable {
    @SerializedName("shop_list")
    @Expose
    var shopList: MutableList<Shop>? = null

    constructor(parcel: Parcel) : this() {
        shopList = parcel.createTypedArrayList(Shop)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must stay paired with createTypedArrayList(Shop) in the parcel constructor, because both
        // rely on Shop's own field order.
        parcel.writeTypedList(shopList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NearbyResult> {
        override fun createFromParcel(parcel: Parcel): NearbyResult {
            return NearbyResult(parcel)
        }

        override fun newArray(size: Int): Array<NearbyResult?> {
            return arrayOfNulls(size)
        }
    }
}
