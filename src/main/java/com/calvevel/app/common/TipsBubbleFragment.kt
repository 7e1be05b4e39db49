/*
 * Shows a tip bubble whose text, optional arrow and arrow position come from the arguments Bundle
 * that newInstance writes. The host must implement Listener and is told when the close button is
 * clicked. The host is the parent fragment if that implements Listener, otherwise the activity.
 * The listener is held only between onAttach and onDetach.
 */
package com.calvevel.app.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calvevel.app.R
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.view.TriangleDrawable

class TipsBubbleFragment : CalvevelBaseFragment() {
    private var listener : Listener? =null

    interface Listener : CalvevelBasePageFragmentListener {
        fun onTipCloseRequested()
    }

    companion object {

        const val TAG = "TipsBubbleFragment"

        const val LABEL_KEY = "TipsBubbleFragment.Label"
        const val SHOW_ARROW_KEY = "TipsBubbleFragment.ShowArrow"
        const val ARROW_HORIZONTAL_CENTER_KEY = "TipsBubbleFragment.ArrowHorizontalCenter"

        /**
         * Stores the three values under the keys that onCreateView reads back.
         */
        @JvmStatic
        fun newInstance(label: String,
                        showArrow: Boolean,
                        arrowHorizontalCenter: Int): TipsBubbleFragment {
            return TipsBubbleFragment().apply {
                arguments = Bundle().apply {
                    putString(LABEL_KEY, label)
                    putBoolean(SHOW_ARROW_KEY, showArrow)
                    putInt(ARROW_HORIZONTAL_CENTER_KEY, arrowHorizontalCenter)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parent = parentFragment
        // A parent fragment implementing Listener takes priority; otherwise the activity is cast,
        // which throws if it does not implement Listener.
        listener = if (parent is Listener) {
            parent
        } else {
            (activity as Listener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_tips_bubble, container, false)

        val closeButton = rootView.findViewById<View>(R.id.tips_bubble_close)
        val labelTextLayout = rootView.findViewById<TextView>(R.id.tips_bubble_label)
        val arrowLayout = rootView.findViewById<ImageView>(R.id.tips_bubble_arrow)

        closeButton.setOnClickListener(CalvevelOnClickListener {
            listener?.onTipCloseRequested()
        })

        // Arguments are required; a fragment created without newInstance throws here.
        val args = arguments!!

        labelTextLayout.text = args.getString(LABEL_KEY)

        // Without the arrow flag the arrow view is GONE and the centre value is ignored.
        if (args.getBoolean(SHOW_ARROW_KEY)) {
            val triangle = TriangleDrawable()
            triangle.color = ContextCompat.getColor(rootView.context, R.color.cui_grey_3_2)
            arrowLayout.setImageDrawable(triangle)

            // The centre and the arrow width are both in pixels, so the left margin centres the
            // arrow: centre 200 with width 40 gives leftMargin 180.
            val arrowCenterX = args.getInt(ARROW_HORIZONTAL_CENTER_KEY)
            val params = arrowLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = arrowCenterX - resources.getDimensionPixelOffset(R.dimen.tips_bubble_arrow_width) / 2
            arrowLayout.layoutParams = params
        } else {
            arrowLayout.visibility = View.GONE
        }

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, clicks on the close button are ignored because listener is null.
        listener = null
    }
}
