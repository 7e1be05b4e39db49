/*
 * Renders a key-value block as rows inflated into one vertical container. Only entries that have a
 * key get a row. A row's value shows icons plus joined text when the entry has values, and
 * otherwise its plain text. The container's tag remembers the last bound block, so rebinding an
 * equal block skips the rebuild. Any other block clears the container and inflates fresh rows, so
 * no row keeps content from a previous block.
 */
package com.calvevel.app.pages.card.block

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.util.CalvevelBitmapDownloader
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockKeyValue
import com.calvevel.webservices.resource.model.block.CalvevelBlockKeyValue.CalvevelKeyIconValue
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

internal class BlockKeyValueViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_key_value, parent) {

    private val inflater: LayoutInflater = layoutInflater
    private val container: LinearLayout = itemView.findViewById(R.id.block_key_value)

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?,
                      rubricId: String?, appId: String?, block: CalvevelBlock?) {

        // Equality uses the block's equals. A null block on a fresh holder also returns here,
        // because the tag starts out null.
        if (container.tag == block)
            return
        // The tag is stored before the null check, so a block without key-value content still
        // counts as bound and leaves the container empty.
        container.tag = block
        container.removeAllViews()

        val blockKeyValues: List<CalvevelBlockKeyValue>? = block?.calvevelBlockKeyValueList
        blockKeyValues ?: return
        for (blockKV in blockKeyValues) {
            if (blockKV.hasKey()) {
                // Text view
                val item = inflater.inflate(R.layout.block_key_value_item, container,
                        false) as LinearLayout
                val keyView = item.findViewById<TextView>(R.id.text_key)
                keyView.text = blockKV.key

                // Value view
                val values = blockKV.values
                // Non-empty icon values take priority. When they are absent, the row falls back to
                // the entry's text if it has any. Otherwise the value view keeps its layout
                // default.
                if (values != null && !values.isEmpty()) {
                    bindIconValues(item, values)
                } else if (blockKV.hasText()) {
                    bindTextValue(item, blockKV.text)
                }

                container.addView(item)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun bindIconValues(item: LinearLayout, values: List<CalvevelKeyIconValue>) {
        val images = item.findViewById<LinearLayout>(R.id.images)
        val text = ArrayList<String>()

        for (value in values) {
            if (value.hasIconUrl()) {
                val imageView = inflater.inflate(R.layout.block_key_value_image, images, false) as ImageView
                CalvevelBitmapDownloader.with(imageView.context).load(Uri.parse(value.iconUrl)).into(imageView)
                images.addView(imageView)
            } else {
                text.add(value.text ?: continue)
            }
        }
        bindTextValue(item, text.joinToString(", "))
    }

    private fun bindTextValue(item: LinearLayout, text: String?) {
        val valueView = item.findViewById<TextView>(R.id.text_value)
        valueView.text = text
    }

}
