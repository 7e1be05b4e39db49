package com.calvevel.app.pages.home.footer.live.autopromo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * provides promotional items
 */
class AutoPromoAdapter(
        fragmentManager: FragmentManager,
        private val items: ArrayList<AutoPromoItem>
) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * flag indicating whether a team item has been added
     */
    var isAddedTeam = false

    /**
     * Appends to the same list passed to the constructor, so the caller's list grows as well;
     * isAddedTeam lets the caller tell whether this happened.
     */
    fun addTeamItem() {
        isAddedTeam = true

        items.add(AutoPromoItem(
                "¯\\_(ツ)_/¯",
                "L’application Calvevel est développée par une équipe de passionnés. ♥ ♥ ♥ ♥",
                "team.gif"
        ))

        // Without this the pager keeps the old count and never shows the new last page.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * A new fragment is built on each call; the item travels in its arguments.
     */
    override fun getItem(position: Int): Fragment {
        return AutoPromoFragment.newInstance(getItemAt(position))
    }

    /**
     * given a valid position, returns the [AutoPromoItem] at that position.
     */
    fun getItemAt(position: Int): AutoPromoItem {
        return items[position]
    }
}
