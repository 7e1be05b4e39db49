package com.calvevel.app.util

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import java.util.regex.Pattern

/**
 * Format text with <b></b> tags
 */
object BoldFormatter {

    // constants
    private const val OPEN_TAG = "<b>"
    private const val CLOSE_TAG = "<\\/b>"
    private const val OPEN_TAG_LENGTH = 3
    /**
     * Length of "</b>" as the pattern matches it.
     */
    private const val CLOSE_TAG_LENGTH = 4
    /**
     * The match is non-greedy, so each <b> pairs with the nearest closing tag. "." stops at line
     * breaks, so a pair split across lines is left untouched.
     */
    private val BOLD_PATTERN = Pattern.compile("<b>(.*?)<\\/b>")

    /**
     * BoldRange
     */
    private class BoldRange {
        internal var text: CharSequence? = null
        internal var start: Int = 0
        internal var end: Int = 0
    }

    /**
     * Find Bold spans
     */
    private fun findBoldSpans(text: SpannableString, boldRanges: MutableList<BoldRange>) {
        val matcher = BOLD_PATTERN.matcher(text)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            // Create range
            val newRange = BoldRange()
            newRange.text = text.subSequence(start, end)
            newRange.start = start
            newRange.end = end

            // Insert at head so that ranges are handled from last to first
            boldRanges.add(0, newRange)
        }
    }

    /**
     * Style the parts of text within bold tags and remove the tags
     *
     * @return text
     */
    @JvmStatic
    @JvmOverloads
    fun getBoldText(text: String, boldColor: Int? = null): SpannableString {
        var result = SpannableString(text)
        // An empty text is returned unstyled.
        if (!TextUtils.isEmpty(text)) {
            // Find text with bold span
            val boldRanges = ArrayList<BoldRange>()
            findBoldSpans(result, boldRanges)

            // Styling text
            for (boldRange in boldRanges) {
                result.setSpan(FiraMediumSpan(), boldRange.start, boldRange.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                // optional color
                boldColor?.let { color ->
                    result.setSpan(ForegroundColorSpan(color), boldRange.start, boldRange.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                // Remove tags
                val builder = SpannableStringBuilder(result)
                // The close tag goes before the open tag, because removing the open tag first
                // would move the end by three. The span covers the tags and shrinks with them. For
                // example, "a <b>x</b>" spans 2..10 and becomes "a x" spanning 2..3.
                builder.replace(boldRange.end - CLOSE_TAG_LENGTH, boldRange.end, "")
                        .replace(boldRange.start, boldRange.start + OPEN_TAG_LENGTH, "")

                result = SpannableString.valueOf(builder)
            }
        }
        return result
    }
}
