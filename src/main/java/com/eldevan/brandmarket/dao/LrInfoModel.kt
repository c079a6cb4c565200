/*
 * Groups five LrInfoSubModel values that Gson decodes from JSON, and lets them travel between
 * Android components as a Parcelable. writeToParcel stores them in a fixed order: member, sponsor,
 * old_point, new_point, total_point. The parcel constructor reads them back in that same order.
 */
package com.eldevan.brandmarket.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each of the five parts is an LrInfoSubModel; any may be null, and null survives a parcel round
 * trip.
 */
class LrInfoModel() : Parcelable {
    @Expose
    @SerializedName("member")
    var member: LrInfoSubModel? = null

    @Expose
    @SerializedName("sponsor")
    var sponsor: LrInfoSubModel? = null

    @Expose
    @SerializedName("old_point")
    var old_point: LrInfoSubModel? = null

    @Expose
    @SerializedName("new_point")
    var new_point: LrInfoSubModel? = null

    @Expose
    @SerializedName("total_point")
    var total_point: LrInfoSubModel? = null

    /**
     * All five reads share one type, so swapping two lines would still compile and run but hand
     * one part's values to another field.
     */
    constructor(parcel: Parcel) : this() {
        member = parcel.readParcelable(LrInfoSubModel::class.java.classLoader)
        sponsor = parcel.readParcelable(LrInfoSubModel::class.java.classLoader)
        old_point = parcel.readParcelable(LrInfoSubModel::class.java.classLoader)
        new_point = parcel.readParcelable(LrInfoSubModel::class.java.classLoader)
        total_point = parcel.readParcelable(LrInfoSubModel::class.java.classLoader)
    }

    /**
     * writeParcelable stores each child's class name ahead of its data. That is why the reader
     * must pass a class loader that can see LrInfoSubModel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(member, flags)
        parcel.writeParcelable(sponsor, flags)
        parcel.writeParcelable(old_point, flags)
        parcel.writeParcelable(new_point, flags)
        parcel.writeParcelable(total_point, flags)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android looks up when
     * unparceling. newArray returns an array of nulls with the requested size.
     */
    companion object CREATOR : Parcelable.Creator<LrInfoModel> {
        override fun createFromParcel(parcel: Parcel): LrInfoModel {
            return LrInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<LrInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
