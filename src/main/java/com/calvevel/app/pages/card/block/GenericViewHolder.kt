package com.calvevel.app.pages.card.block

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Row that shows a view built elsewhere, such as the card's header and footer. */
class GenericViewHolder(view: View) : RecyclerView.ViewHolder(view)
