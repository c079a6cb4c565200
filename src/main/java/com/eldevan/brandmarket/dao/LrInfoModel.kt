package com.eldevan.brandmarket.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each of the five parts is an IrInfoSubModel; any may be null, and null survives a parcel round
 * trip.
 */
class IrInfoModel() : Parcelable {
    @Expose
    @SerializedName("member")
    var member: IrInfoSubModel? = null

    @Expose
    @SerializedName("sponsor")
    var sponsor: IrInfoSubModel? = null

    @Expose
    @SerializedName("old_point")
    var old_point: IrInfoSubModel? = null

    @Expose
    @SerializedName("new_point")
    var new_point: IrInfoSubModel? = null

    @Expose
    @SerializedName("total_point")
    var total_point: IrInfoSubModel? = null

    /**
     * Reads must follow writeToParcel's order exactly; a Parcel has no field names, so swapping
     * two lines silently mixes up values.
     */
    constructor(parcel: Parcel) : this() {
        member = parcel.readParcelable(IrInfoSubModel::class.java.classLoader)
        sponsor = parcel.readParcelable(IrInfoSubModel::class.java.classLoader)
        old_point = parcel.readParcelable(IrInfoSubModel::class.java.classLoader)
        new_point = parcel.readParcelable(IrInfoSubModel::class.java.classLoader)
        total_point = parcel.readParcelable(IrInfoSubModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(member, flags)
        parcel.writeParcelable(sponsor, flags)
        parcel.writeParcelable(old_point, flags)
        parcel.writeParcelable(new_point, flags)
        parcel.writeParcelable(total_point, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static CREATOR field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<IrInfoModel> {
        override fun createFromParcel(parcel: Parcel): IrInfoModel {
            return IrInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<IrInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
