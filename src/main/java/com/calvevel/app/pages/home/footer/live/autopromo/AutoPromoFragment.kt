/*
 * Shows one promo item's title, message and image inside a pager page. newInstance puts the item
 * into the fragment arguments, onCreate hands it to the presenter, and onCreateView binds the
 * three widgets. onViewCreated then asks the presenter to push the item back through setTitle,
 * setMessage and setImage. That order is required because the widgets are lateinit and only exist
 * once onCreateView has run.
 */
package com.calvevel.app.pages.home.footer.live.autopromo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.calvevel.app.R

class AutoPromoFragment : Fragment(), AutoPromoView {

    companion object {
        /**
         * Tag of this fragment
         */
        private const val TAG = "AutoPromoFragment"

        /**
         * Key for [getArguments]
         */
        private const val ARGUMENT_ITEM = "AutoPromoFragment.Item"

        /**
         * Constructs a new [AutoPromoFragment] with [item] as information.
         */
        fun newInstance(item: AutoPromoItem): Fragment {
            val fragment = AutoPromoFragment()
            val arguments = Bundle()
            // The item is kept as a Parcelable in the arguments because the framework keeps
            // arguments when it recreates the fragment, so onCreate can read it again.
            arguments.putParcelable(ARGUMENT_ITEM, item)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Listener obtained from the parent fragment or the activity
     */
    private var listener: AutoPromoFragmentListener? = null

    /**
     * Widget for displaying the promo image
     */
    private lateinit var image: ImageView

    /**
     * Widget for displaying the promo title
     */
    private lateinit var title: TextView

    /**
     * Widget for displaying the promo message
     */
    private lateinit var message: TextView

    /**
     * Presenter used for displaying the [AutoPromoItem]
     */
    private val presenter = AutoPromoPresenter(this)

    @DrawableRes
    private fun getDrawableId(context: Context, name: String): Int {
        // getIdentifier returns 0 when no drawable with this name exists in the app package.
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    /**
     * The host must implement AutoPromoFragmentListener. If neither the parent fragment nor the
     * activity does, the cast throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // obtain the event listener
        listener = parentFragment as?  AutoPromoFragmentListener ?:
                activity as AutoPromoFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! throw if the fragment was not built through newInstance, because then there are
        // no arguments or no item.
        presenter.autoPromoItem = arguments!!.getParcelable<AutoPromoItem>(ARGUMENT_ITEM)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_auto_promo, container, false)
        image = view.findViewById(R.id.auto_promo_image)
        title = view.findViewById(R.id.auto_promo_title)
        message = view.findViewById(R.id.auto_promo_message)
        return view
    }

    override fun onDetach() {
        // The listener is cleared so the fragment does not keep a reference to a host it is no
        // longer attached to.
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView has assigned image, title and message. Calling it earlier
        // would throw UninitializedPropertyAccessException.
        presenter.onViewReady()
    }

    override fun setImage(image: String) {
        when {
            // The presenter strips only ".png", so "team.gif" arrives unchanged, becomes "team"
            // here and is played through Glide as an animated gif. "foo.png" arrives as "foo" and
            // goes to the else branch.
            image.endsWith(".gif") -> {
                val imageName = image.removeSuffix(".gif")
                Glide.with(this.image).asGif().load(getDrawableId(this.image.context, imageName)).into(this.image)
            }
            else -> {
                this.image.setImageResource(getDrawableId(this.image.context, image))
            }
        }
    }

    override fun setMessage(message: String) {
        this.message.text = message
    }

    override fun setTitle(title: String) {
        this.title.text = title
    }
}
