/*
 * Turns one block of a place's web-service JSON into an Android model that can be parcelled and
 * serialized: three enums say what kind of block it is and how to show it, and one nullable
 * payload field holds its content. The BlockJson constructor picks the enums from the JSON type
 * and aspect, then fills the payload field that matches the chosen TYPE. Companion factories build
 * blocks directly with fixed enums, and the parcel path writes the enums as ordinals followed by
 * every payload field in one fixed order. Equality looks only at the enums, while the hash also
 * mixes in the active payload and is cached. The top-level extensions map JSON lists into payload
 * lists.
 */
@file:JvmName("CalvevelBlockKt")

package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable
import androidx.annotation.VisibleForTesting

data class CalvevelBlock(val type: TYPE, val contextType: CONTEXT_TYPE, val styleType: STYLE_TYPE) : Serializable, Parcelable {

    // region CONSTANTS
    enum class TYPE {
        /**
         * TYPE decides which payload field is filled and which one hashCode and toString read. The
         * BlockJson constructor never produces HORIZONTAL_RULE; a HorizontalRule JSON block falls
         * to UNKNOWN there.
         */
        HORIZONTAL_RULE,
        IMAGE,
        IMAGE_LIST,
        KEY_VALUES,
        LINK,
        PRICE_LIST,
        CONTENT_WIDGET,
        PANORAMIC,
        OFFERS,
        RATING,
        SERVICES,
        TEXT,
        TEXT_LIST,
        TITLE,
        PUBLIC_TRANSPORT,
        /**
         * UNKNOWN has no payload: hashCode mixes in 0 for it, and toString prints a fixed marker.
         */
        UNKNOWN
    }

    /**
     * CONTEXT_TYPE is taken straight from the JSON type, so it can differ from TYPE. A MeterMax
     * rating keeps RATING here while TYPE becomes TEXT or LINK, and a Table keeps TABLE while TYPE
     * is UNKNOWN.
     */
    enum class CONTEXT_TYPE {
        CONTENT_WIDGET,
        PANORAMIC,
        RATING,
        LINK,
        IMAGE,
        IMAGE_LIST,
        TEXT,
        TEXT_LIST,
        TITLE,
        SERVICE_LIST,
        KEY_VALUE,
        HORIZONTAL_RULE,
        TABLE,
        OFFERS,
        PRICE_LIST,
        PUBLIC_TRANSPORT,
        UNKNOWN
    }
    // endregion

    // region fields
    @Deprecated("we will be remove 2020/04")
    var calvevelBlockHorizontalRule: CalvevelHorizontalRuleBlock? = null
        /**
         * None of the BlockJson branches or factories assigns this field; only the parcel
         * constructor sets it.
         */
        private set

    /**
     * The setters are private, so only the constructors and the companion factories fill these
     * fields. The BlockJson constructor and each factory fill at most one of them.
     */
    var calvevelBlockImage: CalvevelBlockImage? = null
        private set
    var calvevelBlockImageList: CalvevelBlockImageList? = null
        private set
    /**
     * The list fields stay null until assigned, but after unparcelling they are always non-null
     * ArrayLists, which may be empty.
     */
    var calvevelBlockKeyValueList: List<CalvevelBlockKeyValue>? = null
        private set
    var calvevelBlockLink: CalvevelBlockLink? = null
        private set
    var calvevelBlockPriceList: List<CalvevelBlockPrice>? = null
        private set
    var calvevelBlockOfferList: List<CalvevelBlockOffer>? = null
        private set
    var calvevelBlockRating: CalvevelBlockRating? = null
        private set
    var calvevelBlockServiceList: CalvevelBlockServiceList? = null
        private set
    var calvevelBlockText: CalvevelBlockText? = null
        private set
    var calvevelBlockTextList: List<CalvevelBlockText>? = null
        private set
    var calvevelBlockTitle: CalvevelBlockTitle? = null
        private set
    /**
     * This is the payload for TYPE.PANORAMIC; both the BlockJson constructor and the outdoor
     * factory store it here.
     */
    var calvevelBlockOutdoor: CalvevelBlockOutdoor? = null
        private set
    var calvevelBlockContentWidget: CalvevelBlockContentWidget? = null
        private set

    var calvevelBlockPublicTransport: CalvevelBlockPublicTransport? = null
        private set
    // endregion

    //region Default Method
    override fun equals(other: Any?): Boolean = if (this === other) {
        true
    } else {
        // Only the three enums are compared, so two TEXT/TEXT/NORMAL blocks with different text
        // are equal. This replaces the data-class equals, which would compare the same three
        // values.
        other is CalvevelBlock && this.type == other.type && this.contextType == other.contextType && this.styleType == other.styleType
    }

    /**
     * The hash is computed on the first call and then cached. It folds the enums with the factor
     * 31, then adds the hash of the payload chosen by type. For enum hashes a, b, c and payload
     * hash d, the result is ((a*31+b)*31+c)*31+d; d is 0 when that payload is null or the type has
     * no branch. Enum hashes are identity-based, so the value differs between processes.
     */
    private val hashCodeDelegate = lazy {
        ((this.type.hashCode() * 31 + this.contextType.hashCode()) * 31 + this.styleType.hashCode()) * 31 +
                when (this.type) {
                    TYPE.HORIZONTAL_RULE -> this.calvevelBlockHorizontalRule
                    TYPE.IMAGE -> this.calvevelBlockImage
                    TYPE.IMAGE_LIST -> this.calvevelBlockImageList
                    TYPE.KEY_VALUES -> this.calvevelBlockKeyValueList
                    TYPE.LINK -> this.calvevelBlockLink
                    TYPE.PRICE_LIST -> this.calvevelBlockPriceList
                    TYPE.OFFERS -> this.calvevelBlockOfferList
                    TYPE.RATING -> this.calvevelBlockRating
                    TYPE.SERVICES -> this.calvevelBlockServiceList
                    TYPE.TEXT -> this.calvevelBlockText
                    TYPE.TEXT_LIST -> this.calvevelBlockTextList
                    TYPE.TITLE -> this.calvevelBlockTitle
                    TYPE.CONTENT_WIDGET -> this.calvevelBlockContentWidget
                    TYPE.PANORAMIC -> this.calvevelBlockOutdoor
                    TYPE.PUBLIC_TRANSPORT -> this.calvevelBlockPublicTransport
                    else -> null
                }.hashCode()
    }

    /**
     * Each call returns the cached value, so changes to fields made after the first call are not
     * reflected.
     */
    override fun hashCode(): Int = this.hashCodeDelegate.value

    override fun toString(): String {
        // Any.toString gives the class name, an @ and the hex of hashCode(). Because hashCode is
        // overridden, this step forces the lazy hash.
        val builder = StringBuilder(super.toString())
        // The when covers every TYPE constant, so exactly one suffix is appended.
        when (this.type) {
            TYPE.HORIZONTAL_RULE -> builder.append(" with calvevelBlockHorizontalRule=").append(this.calvevelBlockHorizontalRule)
            TYPE.IMAGE -> builder.append(" with calvevelBlockImage=").append(this.calvevelBlockImage)
            TYPE.IMAGE_LIST -> builder.append(" with calvevelBlockImageList=").append(this.calvevelBlockImageList)
            TYPE.KEY_VALUES -> builder.append(" with calvevelBlockKeyValueList=").append(this.calvevelBlockKeyValueList)
            TYPE.LINK -> builder.append(" with calvevelBlockLink=").append(this.calvevelBlockLink)
            TYPE.PRICE_LIST -> builder.append(" with calvevelBlockPriceList=").append(this.calvevelBlockPriceList)
            TYPE.OFFERS -> builder.append(" with calvevelBlockOfferList=").append(this.calvevelBlockOfferList)
            TYPE.RATING -> builder.append(" with calvevelBlockRating=").append(this.calvevelBlockRating)
            TYPE.SERVICES -> builder.append(" with calvevelBlockServiceList=").append(this.calvevelBlockServiceList)
            TYPE.TEXT -> builder.append(" with calvevelBlockText=").append(this.calvevelBlockText)
            TYPE.TEXT_LIST -> builder.append(" with calvevelBlockTextList=").append(this.calvevelBlockTextList)
            TYPE.TITLE -> builder.append(" with calvevelBlocTitle=").append(this.calvevelBlockTitle)
            TYPE.CONTENT_WIDGET -> builder.append(" with calvevelBlockContentWidget=").append(this.calvevelBlockContentWidget)
            TYPE.PANORAMIC -> builder.append(" with calvevelBlockPanoramic=").append(this.calvevelBlockOutdoor)
            TYPE.PUBLIC_TRANSPORT -> builder.append(" with calvevelBlockPublicTransport=").append(this.calvevelBlockPublicTransport)
            TYPE.UNKNOWN -> builder.append(" with UNKNOWN TYPE")
        }
        // A closing brace is appended after the suffix in every case.
        builder.append("}")
        return builder.toString()
    }
    //endregion

    // region constructor
    constructor(blockJson: BlockJson, poiId: String, appId: String) : this(
            when (blockJson.type) {
                // The first when picks TYPE. Each JSON type maps to its own constant, except
                // Rating, Table and any unlisted type such as HorizontalRule.
                BlockJson.Type.Title -> TYPE.TITLE
                BlockJson.Type.Text -> TYPE.TEXT
                BlockJson.Type.TextList -> TYPE.TEXT_LIST
                BlockJson.Type.Link -> TYPE.LINK
                BlockJson.Type.KeyValue -> TYPE.KEY_VALUES
                BlockJson.Type.ServiceList -> TYPE.SERVICES
                BlockJson.Type.Image -> TYPE.IMAGE
                BlockJson.Type.ImageList -> TYPE.IMAGE_LIST
                // A Rating with the MeterMax aspect is not shown as a rating. It becomes TEXT when
                // templatizedUrl is null or empty, otherwise LINK, and every other aspect stays
                // RATING. The body below repeats these exact conditions so that the filled payload
                // matches TYPE, so both places must change together.
                BlockJson.Type.Rating -> when {
                    blockJson.aspect == BlockJson.Aspect.MeterMax -> when {
                        blockJson.templatizedUrl.isNullOrEmpty() -> TYPE.TEXT
                        else -> TYPE.LINK
                    }
                    else -> TYPE.RATING
                }
                // A Table has TYPE.UNKNOWN and gets no payload, while CONTEXT_TYPE still records
                // TABLE.
                BlockJson.Type.Table -> TYPE.UNKNOWN
                BlockJson.Type.PriceList -> TYPE.PRICE_LIST
                BlockJson.Type.Offers -> TYPE.OFFERS
                BlockJson.Type.ContentWidget -> TYPE.CONTENT_WIDGET
                BlockJson.Type.Panoramic -> TYPE.PANORAMIC
                BlockJson.Type.PublicTransport -> TYPE.PUBLIC_TRANSPORT
                else -> TYPE.UNKNOWN
            },
            when (blockJson.type) {
                // The second when picks CONTEXT_TYPE one-to-one from the JSON type, with no aspect
                // checks.
                BlockJson.Type.Title -> CONTEXT_TYPE.TITLE
                BlockJson.Type.Text -> CONTEXT_TYPE.TEXT
                BlockJson.Type.TextList -> CONTEXT_TYPE.TEXT_LIST
                BlockJson.Type.Link -> CONTEXT_TYPE.LINK
                BlockJson.Type.HorizontalRule -> CONTEXT_TYPE.HORIZONTAL_RULE
                BlockJson.Type.KeyValue -> CONTEXT_TYPE.KEY_VALUE
                BlockJson.Type.ServiceList -> CONTEXT_TYPE.SERVICE_LIST
                BlockJson.Type.Image -> CONTEXT_TYPE.IMAGE
                BlockJson.Type.ImageList -> CONTEXT_TYPE.IMAGE_LIST
                BlockJson.Type.Rating -> CONTEXT_TYPE.RATING
                BlockJson.Type.Table -> CONTEXT_TYPE.TABLE
                BlockJson.Type.PriceList -> CONTEXT_TYPE.PRICE_LIST
                BlockJson.Type.Offers -> CONTEXT_TYPE.OFFERS
                BlockJson.Type.ContentWidget -> CONTEXT_TYPE.CONTENT_WIDGET
                BlockJson.Type.Panoramic -> CONTEXT_TYPE.PANORAMIC
                BlockJson.Type.PublicTransport -> CONTEXT_TYPE.PUBLIC_TRANSPORT
                else -> CONTEXT_TYPE.UNKNOWN
            },
            when (blockJson.aspect) {
                // Only Background gives BACKGROUND; Normal, MeterMax, any other aspect or a null
                // aspect gives NORMAL.
                BlockJson.Aspect.Normal -> STYLE_TYPE.NORMAL
                BlockJson.Aspect.Background -> STYLE_TYPE.BACKGROUND
                else -> STYLE_TYPE.NORMAL
            }
    ) {
        // The body runs after the primary constructor has fixed the enums and fills the one
        // payload field that matches TYPE. Types that map to UNKNOWN, such as Table, leave every
        // payload null.
        when (blockJson.type) {
            BlockJson.Type.Title -> this.calvevelBlockTitle = CalvevelBlockTitle(blockJson)
            BlockJson.Type.Text -> this.calvevelBlockText = CalvevelBlockText(blockJson)
            BlockJson.Type.TextList -> this.calvevelBlockTextList = blockJson.toCalvevelBlockTextList()
            BlockJson.Type.Link -> this.calvevelBlockLink = CalvevelBlockLink(blockJson, appId)
            BlockJson.Type.KeyValue -> this.calvevelBlockKeyValueList = blockJson.toCalvevelBlockKeyValueList()
            BlockJson.Type.ServiceList -> this.calvevelBlockServiceList = CalvevelBlockServiceList(blockJson)
            BlockJson.Type.Image -> this.calvevelBlockImage = CalvevelBlockImage(blockJson, appId)
            BlockJson.Type.ImageList -> this.calvevelBlockImageList = CalvevelBlockImageList(blockJson, appId)
            BlockJson.Type.Rating -> when {
                blockJson.aspect == BlockJson.Aspect.MeterMax -> when {
                    // The rating JSON is rebuilt through the fromRating helpers, so the payload
                    // type matches the TEXT or LINK chosen for TYPE above.
                    blockJson.templatizedUrl.isNullOrEmpty() -> this.calvevelBlockText = CalvevelBlockText.fromRating(blockJson)
                    else -> this.calvevelBlockLink = CalvevelBlockLink.fromRating(blockJson, appId)
                }
                else -> this.calvevelBlockRating = CalvevelBlockRating(blockJson, appId)
            }
            BlockJson.Type.PriceList -> this.calvevelBlockPriceList = blockJson.toCalvevelBlockPriceList()
            BlockJson.Type.Offers -> this.calvevelBlockOfferList = blockJson.toCalvevelBlockOfferList()
            // Only the content widget takes poiId. appId goes to the link, image, image list,
            // rating and content widget payloads.
            BlockJson.Type.ContentWidget -> this.calvevelBlockContentWidget = CalvevelBlockContentWidget(blockJson, poiId, appId)
            BlockJson.Type.Panoramic -> this.calvevelBlockOutdoor = CalvevelBlockOutdoor(blockJson)
            BlockJson.Type.PublicTransport -> this.calvevelBlockPublicTransport = CalvevelBlockPublicTransport(blockJson)
            else -> Unit
        }
    }

    /**
     * The three enums are read back by ordinal as indexes into values(), in the same order
     * writeToParcel writes them. Reordering or removing constants changes which constant an
     * ordinal names.
     */
    private constructor(parcel: Parcel) : this(TYPE.values()[parcel.readInt()], CONTEXT_TYPE.values()[parcel.readInt()], STYLE_TYPE.values()[parcel.readInt()]) {
        // Every field is read in exactly the order writeToParcel writes it, whether or not it is
        // set. Adding, removing or moving a field on one side without the other shifts every later
        // read.
        this.calvevelBlockHorizontalRule = parcel.readParcelable(CalvevelHorizontalRuleBlock::class.java.classLoader)
        this.calvevelBlockImage = parcel.readParcelable(CalvevelBlockImage::class.java.classLoader)
        this.calvevelBlockImageList = parcel.readParcelable(CalvevelBlockImageList::class.java.classLoader)
        // The list is read into a fresh ArrayList through the element CREATOR, so the field comes
        // back non-null even when the written list was null.
        this.calvevelBlockKeyValueList = ArrayList<CalvevelBlockKeyValue>().apply { parcel.readTypedList(this, CalvevelBlockKeyValue.CREATOR) }
        this.calvevelBlockLink = parcel.readParcelable(CalvevelBlockLink::class.java.classLoader)
        this.calvevelBlockPriceList = ArrayList<CalvevelBlockPrice>().apply { parcel.readTypedList(this, CalvevelBlockPrice.CREATOR) }
        this.calvevelBlockOfferList = ArrayList<CalvevelBlockOffer>().apply { parcel.readTypedList(this, CalvevelBlockOffer.CREATOR) }
        this.calvevelBlockRating = parcel.readParcelable(CalvevelBlockRating::class.java.classLoader)
        this.calvevelBlockServiceList = parcel.readParcelable(CalvevelBlockServiceList::class.java.classLoader)
        this.calvevelBlockText = parcel.readParcelable(CalvevelBlockText::class.java.classLoader)
        this.calvevelBlockTextList = ArrayList<CalvevelBlockText>().apply { parcel.readTypedList(this, CalvevelBlockText.CREATOR) }
        this.calvevelBlockTitle = parcel.readParcelable(CalvevelBlockTitle::class.java.classLoader)
        this.calvevelBlockOutdoor = parcel.readParcelable(CalvevelBlockOutdoor::class.java.classLoader)
        this.calvevelBlockContentWidget = parcel.readParcelable(CalvevelBlockContentWidget::class.java.classLoader)
        this.calvevelBlockPublicTransport = parcel.readParcelable(CalvevelBlockPublicTransport::class.java.classLoader)
    }
    // endregion

    // region Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enums are written first as ordinals, which the parcel constructor consumes as its
        // primary-constructor arguments.
        dest.writeInt(this.type.ordinal)
        dest.writeInt(this.contextType.ordinal)
        dest.writeInt(this.styleType.ordinal)
        // Null payloads are written too, which keeps the positions fixed for the reader. Lists go
        // through writeTypedList and single objects through writeParcelable with flags 0.
        dest.writeParcelable(this.calvevelBlockHorizontalRule, 0)
        dest.writeParcelable(this.calvevelBlockImage, 0)
        dest.writeParcelable(this.calvevelBlockImageList, 0)
        dest.writeTypedList(this.calvevelBlockKeyValueList)
        dest.writeParcelable(this.calvevelBlockLink, 0)
        dest.writeTypedList(this.calvevelBlockPriceList)
        dest.writeTypedList(this.calvevelBlockOfferList)
        dest.writeParcelable(this.calvevelBlockRating, 0)
        dest.writeParcelable(this.calvevelBlockServiceList, 0)
        dest.writeParcelable(this.calvevelBlockText, 0)
        dest.writeTypedList(this.calvevelBlockTextList)
        dest.writeParcelable(this.calvevelBlockTitle, 0)
        dest.writeParcelable(this.calvevelBlockOutdoor, 0)
        dest.writeParcelable(this.calvevelBlockContentWidget, 0)
        dest.writeParcelable(this.calvevelBlockPublicTransport, 0)
    }

    /**
     * No content flags are reported.
     */
    override fun describeContents(): Int = 0
    // endregion

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up to rebuild blocks; it
         * delegates to the private parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelBlock> = object : Parcelable.Creator<CalvevelBlock> {
            override fun createFromParcel(source: Parcel): CalvevelBlock = CalvevelBlock(source)

            // newArray returns an array of nulls of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<CalvevelBlock?> = arrayOfNulls(size)
        }

        /**
         * This factory builds a LINK block with CONTEXT_TYPE.TEXT, not LINK, and the link aspect
         * defaults to LINK. The apply block runs inside the companion, which can use the private
         * setter.
         */
        fun createCalvevelBlockWithCalvevelLinkBlock(label: String, url: String, aspect: CalvevelBlockLink.ASPECT = CalvevelBlockLink.ASPECT.LINK) = CalvevelBlock(TYPE.LINK, CONTEXT_TYPE.TEXT, STYLE_TYPE.NORMAL)
                .apply {
                    this.calvevelBlockLink = CalvevelBlockLink(label, url, aspect)
                }

        /**
         * This factory builds a PANORAMIC block whose payload is made from the panorama id and
         * coordinate.
         */
        fun createCalvevelBlockWithCalvevelOutdoorBlock(panoId: String, coordinate: LatLng) = CalvevelBlock(TYPE.PANORAMIC, CONTEXT_TYPE.PANORAMIC, STYLE_TYPE.NORMAL)
                .apply { this.calvevelBlockOutdoor = CalvevelBlockOutdoor(panoId, coordinate) }

        /**
         * This factory builds a TEXT block whose text aspect defaults to TEXT.
         */
        fun createCalvevelBlockWithCalvevelTextBlock(text: String, aspect: CalvevelBlockText.ASPECT = CalvevelBlockText.ASPECT.TEXT) = CalvevelBlock(TYPE.TEXT, CONTEXT_TYPE.TEXT, STYLE_TYPE.NORMAL)
                .apply {
                    this.calvevelBlockText = CalvevelBlockText(text, aspect)
                }

        /**
         * This factory builds a TITLE block with CONTEXT_TYPE.TEXT and a PART_TITLE aspect,
         * passing null as the third title argument.
         */
        fun createCalvevelBlockWithCalvevelTitleBlock(title: String) = CalvevelBlock(TYPE.TITLE, CONTEXT_TYPE.TEXT, STYLE_TYPE.NORMAL)
                .apply {
                    this.calvevelBlockTitle = CalvevelBlockTitle(title, CalvevelBlockTitle.ASPECT.PART_TITLE, null)
                }
    }
}

/**
 * Converts a [BlockJson] to a [List] of [CalvevelBlockKeyValue]
 */
@VisibleForTesting
fun BlockJson.toCalvevelBlockKeyValueList(): List<CalvevelBlockKeyValue> =
        keyValue?.let { blockKeyValueJsonList ->
            blockKeyValueJsonList.map { blockKeyValueJson ->
                CalvevelBlockKeyValue(blockKeyValueJson)
            }
        } ?: emptyList()

/**
 * Converts a [BlockJson] to a [List] of [CalvevelBlockOffer]
 */
@VisibleForTesting
fun BlockJson.toCalvevelBlockOfferList(): List<CalvevelBlockOffer> =
        offers?.run {
            // Each offer maps to one CalvevelBlockOffer in the same order; a null offers field
            // gives an empty list, never null.
            map { offerJson ->
                CalvevelBlockOffer(offerJson)
            }
        } ?: emptyList()

/**
 * Converts a [BlockJson] to a [List] of [CalvevelBlockPrice]
 */
@VisibleForTesting
fun BlockJson.toCalvevelBlockPriceList(): List<CalvevelBlockPrice> =
        sections?.run {
            // Each section becomes one price entry, so the price list has one entry per section
            // and keeps their order; null sections give an empty list.
            map { sectionJson ->
                CalvevelBlockPrice(sectionJson)
            }
        } ?: emptyList()

/**
 * Converts a [BlockJson] to a [List] of [CalvevelBlockText]
 */
@VisibleForTesting
fun BlockJson.toCalvevelBlockTextList(): List<CalvevelBlockText> =
        list?.run {
            // Reads the same list field that CalvevelBlockImageList maps to images. A null list
            // yields an empty list.
            map { textJson ->
                CalvevelBlockText(textJson)
            }
        } ?: emptyList()
