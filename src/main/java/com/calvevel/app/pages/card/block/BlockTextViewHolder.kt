/*
 * Shows one text entry in a single TextView, styled by its aspect. Quotes appear in small grey
 * italics, plain text has a price or rating fragment emphasised, bulleted text goes through a
 * string resource, and anything else is shown as it is. Emphasis comes from buildHighlightedText,
 * which applies a medium font, a grey colour and a 1.1 size to the matched fragment. After the
 * text is set, the style type decides the background. The original background and paddings are
 * captured at construction, so a holder bound again can restore them.
 */
package com.calvevel.app.pages.card.block

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.calvevel.app.R
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockText
import com.calvevel.webservices.resource.model.block.STYLE_TYPE
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

import java.util.regex.Pattern

class BlockTextViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) :
    BlockViewHolder(layoutInflater, R.layout.block_text, parent) {

    private val textView: TextView = itemView.findViewById(R.id.block_text)
    private val defaultBackground: Drawable = textView.background
    private val paddingLeft = textView.paddingLeft
    private val paddingTop: Int = textView.paddingTop
    /**
     * True while applyBackgroundStyle is in effect, so the revert runs only after a styled bind
     * and not on every plain one.
     */
    private var backgroundApplied: Boolean = false

    companion object {
        /**
         * Captures the score before a count in parentheses: in "4,5/5 (12 avis)" group 1 is
         * "4,5/5".
         */
        private val RATING_PATTERN = Pattern.compile("([0-9\\.\\/,]*) \\([0-9]* avis\\)")
        private const val LARGE_TEXT_SCALE = 1.1f
        private const val SMALL_TEXT_SCALE = 0.85f
    }

    private fun buildHighlightedText(context: Context, text: String, highlightText: String?): Spannable {
        val styledText = SpannableString(text)
        // Precondition: highlightText is non-null and occurs in text. Only its first occurrence is
        // styled.
        val start = text.indexOf(highlightText!!)
        val end = start + highlightText.length
        // Exclusive-inclusive lets the font and colour spans grow over characters inserted right
        // after the fragment, while the size span below does not.
        styledText.setSpan(FiraMediumSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        styledText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.cui_grey_2)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        styledText.setSpan(RelativeSizeSpan(LARGE_TEXT_SCALE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return styledText
    }

    private fun applyPriceText(text: String) {
        val context = textView.context
        // Built on each call because the prefix comes from a string resource. Group 1 is
        // everything after that prefix up to and including the last € on the line.
        val findPriceFromPrefix = Pattern.compile(
            context.getString(R.string.block_price_from) + "((?:.*)€)"
        )
        val matcher = findPriceFromPrefix.matcher(text)
        if (matcher.find()) {
            val highlightedText = matcher.group(1)
            textView.text = buildHighlightedText(context, text, highlightedText)
        } else {
            // Tried only when no price matched, so price emphasis wins over rating emphasis.
            val ratingMatcher = RATING_PATTERN.matcher(text)
            val matchedText: CharSequence
            if (ratingMatcher.find()) {
                val highlightedText = ratingMatcher.group(1)
                matchedText = buildHighlightedText(context, text, highlightedText)
            } else {
                matchedText = text
            }

            textView.text = matchedText
        }

        // LinkMovementMethod makes clickable spans in the shown text respond to taps; it is set
        // whether or not a fragment matched.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun applyQuoteText(quoteText: String) {
        val spannableString = SpannableString(quoteText)
        // All three spans cover the whole string, with an inclusive start.
        spannableString.setSpan(StyleSpan(Typeface.ITALIC), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(RelativeSizeSpan(SMALL_TEXT_SCALE), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.cui_grey_2)),
            0, spannableString.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        textView.text = spannableString
    }

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?,
                      rubricId: String?, appId: String?, block: CalvevelBlock?) {
        val text = block?.calvevelBlockText
        bind(text, block?.styleType)
    }

    fun bind(text: CalvevelBlockText?, styleType: STYLE_TYPE?) {
        // A null entry falls through to the else branch and sets the text to null. QUOTE and TEXT
        // both require non-null text.
        when (text?.aspect) {
            CalvevelBlockText.ASPECT.QUOTE -> {
                applyQuoteText(text?.text!!)
            }

            CalvevelBlockText.ASPECT.TEXT -> {
                applyPriceText(text?.text!!)
            }

            CalvevelBlockText.ASPECT.BULLETED -> {
                textView.text = textView.context.getString(R.string.block_text_bullet, text?.text)
            }

            else -> {
                textView.text = text?.text
            }
        }

        // Evaluated on every bind after the text is set, since a holder bound again may switch
        // between style types.
        if (STYLE_TYPE.BACKGROUND == styleType) {
            BlockViewHolder.Companion.applyBackgroundStyle(textView)
            backgroundApplied = true
        } else if (backgroundApplied) {
            // Restores the background and the left and top padding captured at construction.
            BlockViewHolder.Companion.revertBackgroundStyle(textView, defaultBackground, paddingLeft, paddingTop)
            backgroundApplied = false
        }
    }
}
