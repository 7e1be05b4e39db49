/*
 * Holds a text block's string and one of four display styles, and carries them as Serializable or
 * Parcelable. A value is built either from a BlockJson's text or, through fromRating, from its
 * label.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable

data class CalvevelBlockText(val text: String, val aspect: ASPECT) : Serializable, Parcelable {

    enum class ASPECT { HTML_TEXT, TEXT, QUOTE, BULLETED }

    /**
     * Throws NullPointerException if the block has no text. Bulleted, Quote and Html map to their
     * own styles; any other aspect, or none, maps to TEXT.
     */
    constructor(blockText: BlockJson) : this(blockText.text!!,
        when (blockText.aspect) {
            BlockJson.Aspect.Bulleted -> ASPECT.BULLETED
            BlockJson.Aspect.Quote -> ASPECT.QUOTE
            BlockJson.Aspect.Html -> ASPECT.HTML_TEXT
            else -> ASPECT.TEXT
        })

    // The aspect is written as its ordinal
    private constructor(parcel: Parcel) : this(parcel.readString()!!, ASPECT.values()[parcel.readInt()])

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeInt(aspect.ordinal)
    }

    override fun describeContents(): Int = 0

    companion object {
      /**
       * Uses the block's label instead of its text and always the TEXT style. It throws if the
       * label is null.
       */
      fun fromRating(blockJson: BlockJson) :CalvevelBlockText
      {
          return CalvevelBlockText(blockJson.label!!, ASPECT.TEXT)
      }

      @JvmField
      val CREATOR: Parcelable.Creator<CalvevelBlockText> = object : Parcelable.Creator<CalvevelBlockText> {
          override fun createFromParcel(source: Parcel): CalvevelBlockText = CalvevelBlockText(source)

          override fun newArray(size: Int): Array<CalvevelBlockText?> = arrayOfNulls(size)
      }
    }
}
