/*
 * Holds one message's title, body, display type and timestamp, as Gson maps them from JSON. It is
 * Parcelable, so Android components can pass it as four strings in a fixed order.
 */
package com.eldevan.brandmarket.modules.dao.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Msg() : Parcelable{
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("type_display")
    @Expose
    var typeDisplay: String? = null

    @SerializedName("timestamp")
    @Expose
    var timeStamp: String? = null

    /**
     * Reads fields in the same order writeToParcel writes them: title, message, typeDisplay,
     * timeStamp. Any change to one order must be made to the other.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        message = parcel.readString()
        typeDisplay = parcel.readString()
        timeStamp = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(typeDisplay)
        parcel.writeString(timeStamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the parcel framework finds it under that static field
     * name. MsgListResponse also passes it to rebuild each list element.
     */
    companion object CREATOR : Parcelable.Creator<Msg> {
        override fun createFromParcel(parcel: Parcel): Msg {
            return Msg(parcel)
        }

        override fun newArray(size: Int): Array<Msg?> {
            return arrayOfNulls(size)
        }
    }
}
