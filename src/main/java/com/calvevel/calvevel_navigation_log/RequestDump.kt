/*
 * Holds one logged HTTP request: its URL, method and start time, with response, status and
 * response time kept as mutable fields to fill in later. Copies come from clone or the copy
 * constructor, and an instance can travel through a Parcel or Java serialization.
 */
package com.calvevel.calvevel_navigation_log

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class RequestDump : Parcelable, Serializable, Cloneable {

    val url: String?

    val httpMethod: String?

    val timestamp: Long

    var response: String? = null

    var responseStatus = 0f

    var responseTimestamp: Long = 0

    constructor(url: String?, timestamp: Long, httpMethod: String?) {
        this.url = url
        this.timestamp = timestamp
        this.httpMethod = httpMethod
    }

    /**
     * Copies only url, timestamp and httpMethod, so the copy's response starts at null and its
     * status and response time at 0.
     */
    constructor(other: RequestDump) {
        url = other.url
        timestamp = other.timestamp
        httpMethod = other.httpMethod
    }

    private constructor(`in`: Parcel) {
        url = `in`.readString()
        timestamp = `in`.readLong()
        httpMethod = `in`.readString()
    }

    override fun clone(): RequestDump {
        return RequestDump(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the Parcel constructor, which reads url, then timestamp, then
     * httpMethod; the response fields are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeLong(timestamp)
        dest.writeString(httpMethod)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestDump> = object : Parcelable.Creator<RequestDump> {
            override fun createFromParcel(source: Parcel): RequestDump {
                return RequestDump(
                        source
                )
            }

            override fun newArray(size: Int): Array<RequestDump?> {
                return arrayOfNulls(size)
            }
        }
    }
}
