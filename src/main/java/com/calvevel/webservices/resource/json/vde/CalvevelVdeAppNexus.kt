/*
 * Reads an ad-server JSON response that holds a status and a list of ads, and turns it into a
 * CalvevelVde. toCalvevelVde takes the first ad's HTML content and uses two patterns on it: one
 * pulls a JSON object out of an inline script, and the other pulls out a tracking URL. It parses
 * the object into VdeJson through the shared object mapper, then stores the URL on it. Parceling
 * writes the status and then the ads list, and the private constructor reads them back in that
 * order.
 */
package com.calvevel.webservices.resource.json.vde

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.model.dao.CalvevelVde
import java.io.IOException
import java.io.Serializable
import java.util.regex.Pattern

@JsonIgnoreProperties(ignoreUnknown = true)
data class CalvevelVdeAppNexus(
    @JsonProperty("status") val status: String?,
    @JsonProperty("ads") val ads: List<Ad>?
) : Parcelable, Serializable {

    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        ArrayList<Ad>().apply { parcel.readTypedList(this, Ad.CREATOR) }
    )

    /**
     * Only the first ad's content is used. No ad, no content, or a failed match on either pattern
     * gives CalvevelVde.empty(). Invalid JSON inside the script throws instead.
     */
    @Throws(IOException::class)
    fun toCalvevelVde(): CalvevelVde =
        ads?.firstOrNull()?.content?.let { content ->
            val infoMatcher = CONTENT_PATTERN.matcher(content)
            val urlMatcher = TRACKING_URL_PATTERN.matcher(content)
            if (infoMatcher.find() && urlMatcher.find()) {
                // Group 1 is greedy. It runs from the first brace after try{ to the last closing
                // brace before document.write, so any nested objects come with it.
                val infoJsonString = infoMatcher.group(1)
                val infoJsonObject = calvevelObjectMapper().readValue(infoJsonString, VdeJson::class.java).apply {
                    vdeDisplayUrl = urlMatcher.group()
                }
                CalvevelVde(infoJsonObject)
            } else {
                null
            }
        } ?: CalvevelVde.empty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeTypedList(ads)
    }

    override fun describeContents(): Int = 0

    companion object {
        private val CONTENT_PATTERN: Pattern = Pattern.compile("<script type=\"text\\/javascript\">try\\{(\\{.+\\}),?document\\.write")
        /**
         * The match stops before the next double quote, so a URL inside an HTML attribute is taken
         * without its closing quote.
         */
        private val TRACKING_URL_PATTERN: Pattern = Pattern.compile("https?://[^\"]+\\.adnxs\\.com/it?[^\"]+")

        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelVdeAppNexus> = object : Parcelable.Creator<CalvevelVdeAppNexus> {
            override fun createFromParcel(parcel: Parcel): CalvevelVdeAppNexus = CalvevelVdeAppNexus(parcel)

            override fun newArray(size: Int): Array<CalvevelVdeAppNexus?> = arrayOfNulls(size)
        }
    }
}
