/*
 * Holds a member record decoded by Gson: eleven plain strings, two position objects, point data,
 * left/right data and a travel list. writeToParcel writes the strings first, then the four nested
 * objects, then the travel list. The parcel constructor reads them back in exactly that sequence,
 * so any change on one side needs the same change at the same place on the other. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.eldevan.brandmarket.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class MemberModel() : Parcelable {
    @Expose
    @SerializedName("exp_date")
    var exp_date: String? = null
    @Expose
    @SerializedName("mcode")
    var mcode: String? = null
    @Expose
    @SerializedName("name_t")
    var name_t: String? = null
    @Expose
    @SerializedName("reg_date")
    var reg_date: String? = null
    @Expose
    @SerializedName("status_doc")
    var status_doc: String? = null
    @Expose
    @SerializedName("mobile")
    var mobile: String? = null
    @Expose
    @SerializedName("profile_img")
    var profile_img: String? = null
    @Expose
    @SerializedName("sp_code")
    var sp_code: String? = null
    @Expose
    @SerializedName("sp_name")
    var sp_name: String? = null
    @Expose
    @SerializedName("upa_code")
    var upa_code: String? = null
    @Expose
    @SerializedName("upa_name")
    var upa_name: String? = null
    /**
     * pos_cur and pos_cur2 share one type and sit next to each other in the parcel, so swapping
     * their reads or writes would exchange them without any error.
     */
    @Expose
    @SerializedName("pos_cur")
    var pos_cur: PosCurModel? = null
    @Expose
    @SerializedName("pos_cur2")
    var pos_cur2: PosCurModel? = null
    @Expose
    @SerializedName("point_info")
    var point_info: PointInfoModel? = null
    @Expose
    @SerializedName("lr_info")
    var lr_info: LrInfoModel? = null
    /**
     * Stays null when the JSON has no travel_info key. writeTypedList stores a null list as length
     * -1, and createTypedArrayList turns that back into null.
     */
    @Expose
    @SerializedName("travel_info")
    var travel_info: List<TravelInfoModel>? = null

    /**
     * readString returns null for any string that was written as null, so missing JSON values stay
     * null after unparceling.
     */
    constructor(parcel: Parcel) : this() {
        exp_date = parcel.readString()
        mcode = parcel.readString()
        name_t = parcel.readString()
        reg_date = parcel.readString()
        status_doc = parcel.readString()
        mobile = parcel.readString()
        profile_img = parcel.readString()
        sp_code = parcel.readString()
        sp_name = parcel.readString()
        upa_code = parcel.readString()
        upa_name = parcel.readString()
        pos_cur = parcel.readParcelable(PosCurModel::class.java.classLoader)
        pos_cur2 = parcel.readParcelable(PosCurModel::class.java.classLoader)
        point_info = parcel.readParcelable(PointInfoModel::class.java.classLoader)
        lr_info = parcel.readParcelable(LrInfoModel::class.java.classLoader)
        // TravelInfoModel's companion CREATOR is passed in as the Parcelable.Creator that builds
        // each list element.
        travel_info = parcel.createTypedArrayList(TravelInfoModel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(exp_date)
        parcel.writeString(mcode)
        parcel.writeString(name_t)
        parcel.writeString(reg_date)
        parcel.writeString(status_doc)
        parcel.writeString(mobile)
        parcel.writeString(profile_img)
        parcel.writeString(sp_code)
        parcel.writeString(sp_name)
        parcel.writeString(upa_code)
        parcel.writeString(upa_name)
        // Each nested object is written with its class name first, which is why the matching reads
        // pass a class loader.
        parcel.writeParcelable(pos_cur, flags)
        parcel.writeParcelable(pos_cur2, flags)
        parcel.writeParcelable(point_info, flags)
        parcel.writeParcelable(lr_info, flags)
        parcel.writeTypedList(travel_info)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MemberModel> {
        override fun createFromParcel(parcel: Parcel): MemberModel {
            return MemberModel(parcel)
        }

        override fun newArray(size: Int): Array<MemberModel?> {
            return arrayOfNulls(size)
        }
    }
}
