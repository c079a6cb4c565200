/*
 * Holds one page of messages parsed by Gson, with its count and next and previous values. It is
 * Parcelable so the page can be passed between Android components. Each Msg element is written and
 * rebuilt through Msg's own parcel methods.
 */
package com.eldevan.brandmarket.modules.dao.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MsgListResponse() : Parcelable {
    @SerializedName("count")
    @Expose
    var count: String? = null

    @SerializedName("next")
    @Expose
    var next: String? = null

    @SerializedName("previous")
    @Expose
    var previous: String? = null

    @SerializedName("results")
    @Expose
    var  msgList  : MutableList<Msg>? = null


    // Only the message list is carried through the parcel
    constructor(parcel: Parcel) : this() {
        // After a round trip, count, next and previous are back at null. Msg's CREATOR rebuilds
        // each element in the list.
        msgList = parcel.createTypedArrayList(Msg)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each element is written through Msg.writeToParcel, so this must stay paired with
        // createTypedArrayList(Msg) above.
        parcel.writeTypedList(msgList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MsgListResponse> {
        override fun createFromParcel(parcel: Parcel): MsgListResponse {
            return MsgListResponse(parcel)
        }

        override fun newArray(size: Int): Array<MsgListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
