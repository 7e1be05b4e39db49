/*
 * Holds a mention text for a list row tied to a parent id. Equality and hashing use only the text
 * and the parent id.
 */
package com.calvevel.app.pages.multipath.wrapper

data class MultiPathMentionInfoWrapper(
    val mentionInfo: String,
    val clickable: Boolean,
    private val parentId: Int,
    val displayTopSeparator: Boolean = false
) : MultiPathObjectWrapper() {

    override val itemType: ItemType get() = ItemType.MENTION_INFO

    /**
     * Starts from the base type ordinal, so the hash ignores clickable and displayTopSeparator
     * just as equals does, and the derived id follows text and parent.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + parentId
        result = 31 * result + mentionInfo.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiPathMentionInfoWrapper) return false

        if (mentionInfo != other.mentionInfo) return false
        if (parentId != other.parentId) return false

        return true
    }

    override fun toString(): String {
        return "MultiPathMentionInfoWrapper{mention=$mentionInfo}"
    }
}
