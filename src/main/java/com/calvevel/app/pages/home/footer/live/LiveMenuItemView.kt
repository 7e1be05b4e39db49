/*
 * Shows a live card for one favorite place. bind attaches the injected presenter and passes it the
 * type and position; the presenter then pushes LiveMenuState objects to updateView. updateView
 * shows one of four layout groups (already there, add address, address with travel time and
 * frieze, error), or only the progress bar while loading, and picks the click handler for that
 * state. Listener receives the click callbacks, and also each state's homeLiveTimeState on every
 * update. The top-level functions map a CalvevelFavoriteType to a title, drawable, label or icon
 * resource. HOME and WORK get fixed resources, and other types fall back to the address or to a
 * generic one.
 */
package com.calvevel.app.pages.home.footer.live

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.calvevel.app.R
import com.calvevel.app.common.view.FriezeContainer
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil
import com.calvevel.calvevel_common_ui.views.CalvevelProgressBar
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import android.graphics.drawable.Drawable
import com.calvevel.app.useraccount.data.CalvevelFavoriteType.HOME
import com.calvevel.app.useraccount.data.CalvevelFavoriteType.HOME_PAGE
import com.calvevel.app.useraccount.data.CalvevelFavoriteType.WORK

@AndroidEntryPoint
class LiveMenuItemView (context: Context) :
    Hilt_LiveMenuItemView(context), LiveMenuItemContract.View {

    @Inject
    lateinit var presenter: LiveMenuItemContract.Presenter

    /**
     * Implemented by the host. Each method receives the state that was current when the card was
     * clicked, or the live time of each new state.
     */
    interface Listener {
        fun onAskLocationClicked()
        fun onAddAddressClicked(state : LiveMenuState)
        fun onAddressClicked(state : LiveMenuState)
        fun updateHomeLiveTime(homeLiveTimeState: HomeLiveTimeState)
    }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the layout is
     * inflated here before the findViewById initializers below, which would otherwise find no
     * children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_menu_live, this, true)

        // Clicks are ignored until updateView has stored a state, and also while clickAction is
        // null (loading, and errors other than a missing position).
        setOnClickListener {
            currentState?.let { state ->
                clickAction?.invoke(state)
            }
        }
    }

    val timeText : TextView = findViewById(R.id.live_menu_time)
    val timeUnitText : TextView = findViewById(R.id.live_menu_time_unit)
    val timeIcon : ImageView = findViewById(R.id.live_menu_time_icon)
    val frieze : FriezeContainer = findViewById(R.id.live_menu_frieze)
    val actionText :  TextView = findViewById(R.id.live_menu_action)
    val refreshProgress : CalvevelProgressBar = findViewById(R.id.live_menu_refresh)
    val liveAddressGroup: Group = findViewById(R.id.group_live_address)
    val addAddressGroup : Group = findViewById(R.id.group_add_address)
    val alreadyHereGroup : Group = findViewById(R.id.group_already_here)
    val errorGroup : Group = findViewById(R.id.group_error)

    val alreadyImage : ImageView = findViewById(R.id.live_menu_already_imageview)
    val alreadyToAddressText : TextView = findViewById(R.id.live_menu_already_to_address)
    val alreadyGoToAddressText : TextView = findViewById(R.id.live_menu_already_go_to_address)

    val addAddressText : TextView = findViewById(R.id.live_menu_add_address)
    val addressText : TextView = findViewById(R.id.live_menu_action)
    val errorActionText  : TextView = findViewById(R.id.error_live_menu_action)

    var listener : Listener? = null
    var currentState : LiveMenuState? = null
    /**
     * Callback to the action to be performed when the view is clicked
     */
    var clickAction: ((LiveMenuState) -> Unit)? = null

    private fun hideProgress() {
        refreshProgress.visibility = View.GONE
    }

    private fun showLoading() {
        refreshProgress.visibility = View.VISIBLE
        alreadyHereGroup.visibility = View.GONE
        liveAddressGroup.visibility = View.GONE
        addAddressGroup.visibility = View.GONE
        errorGroup.visibility = View.GONE
    }

    /**
     * Takes the state only to match the clickAction signature. It is used only for errors caused
     * by a missing position.
     */
    private fun askLocation(state: LiveMenuState) {
        listener?.onAskLocationClicked()
    }
    /**
     * Binds the view with a [CalvevelFavoriteType].
     */
    fun bind(type : CalvevelFavoriteType, latlng: LatLng?) {
        presenter.attachView(this)
        presenter.onBind(type, latlng)
    }

    /**
     * Detaches the presenter here so it stops pushing states to a view that is off screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detachView(this)
    }

    override fun updateView(state: LiveMenuState) {
        // The listener gets every state's live time, including loading and error states, before
        // anything is shown.
        listener?.updateHomeLiveTime(state.homeLiveTimeState)

        // Stored before the branch below, so a click always acts on the latest state.
        currentState = state
        when (state) {
            is AlreadyThereState -> {
                clickAction = ::addressClicked
                showAlreadyThere(state)
            }
            is AddAddressState -> {
                clickAction = ::addAddressClicked
                showAddAddress(state)
            }
            is AddressState -> {
                clickAction = ::addressClicked
                showAddress(state)
            }
            is LoadingState -> {
                clickAction = null
                showLoading()
            }
            is ErrorState -> {
                // Of all errors, only a missing position stays clickable, and the click asks for
                // location. Other errors leave the card inert.
                if (state.homeLiveTimeState is NoPositionHomeLiveTime) {
                    clickAction = ::askLocation
                } else {
                    clickAction = null
                }
                showError(state)
            }
        }
    }

    private fun showAlreadyThere(state: AlreadyThereState) {
        hideProgress()

        errorGroup.visibility = View.GONE
        liveAddressGroup.visibility = View.GONE
        addAddressGroup.visibility = View.GONE
        alreadyHereGroup.visibility = View.VISIBLE

        // The drawable and the title both come from the state's type. For HOME the address is
        // ignored and the fixed home title is shown.
        alreadyImage.setImageDrawable(getFavoriteDrawable(state.type, context))
        alreadyGoToAddressText.text = getFavoriteTitle(state.type, context, state.address)
    }

    private fun bindFrieze(state: AddressState) {
        // Uses the state's transport mode icon when there is one. Otherwise it uses the default
        // transport mode's icon, which must be non-null or the !! throws.
        val transportMode = state.transportMode
                ?.icon?.let { VectorMappingUtil.getGenericIcon(context, it) }
                ?: VectorMappingUtil.getGenericIcon(context, TransportModeStoreJson.defaultTransportMode.icon!!)
        frieze.setStartFlag(transportMode)

        // For types other than HOME, WORK and HOME_PAGE this is 0.
        val flagDrawable = getFavoriteIconRes(state.type)
        frieze.setEndFlag(flagDrawable)

        frieze.setFriezeModel(state.friezeModel)
    }

    private fun showAddAddress(state: AddAddressState) {
        hideProgress()

        errorGroup.visibility = View.GONE
        alreadyHereGroup.visibility = View.GONE
        liveAddressGroup.visibility = View.GONE
        addAddressGroup.visibility = View.VISIBLE

        addAddressText.text = getAddAddressLabel(state.type, context)
    }

    private fun addAddressClicked(state: LiveMenuState) {
        listener?.onAddAddressClicked(state)
    }

    private fun addressClicked(state: LiveMenuState) {
        listener?.onAddressClicked(state)
    }

    private fun showAddress(state: AddressState) {
        hideProgress()

        errorGroup.visibility = View.GONE
        alreadyHereGroup.visibility = View.GONE
        liveAddressGroup.visibility = View.VISIBLE
        addAddressGroup.visibility = View.GONE

        // The value and its unit are formatted separately into two text views, so the unit can be
        // styled on its own.
        timeText.text = state.time.getTime(context)
        timeUnitText.text = state.time.getUnit(context)

        addressText.text = getFavoriteTitle(state.type, addressText.context, state.address)
        // Recolored on every bind, because the error state uses a grey for its own text.
        addressText.setTextColor(ContextCompat.getColor(addressText.context, R.color.cui_blue))

        bindFrieze(state)
    }

    private fun showError(state: ErrorState) {
        hideProgress()

        alreadyHereGroup.visibility = View.GONE
        liveAddressGroup.visibility = View.GONE
        addAddressGroup.visibility = View.GONE
        errorGroup.visibility = View.VISIBLE

        // Passes a null address, so for types other than HOME and WORK the error shows the generic
        // favorite title and never the address.
        errorActionText.text = getFavoriteTitle(state.type, errorActionText.context, null)
        errorActionText.setTextColor(ContextCompat.getColor(errorActionText.context, R.color.cui_grey_4))
    }

    /** Marks the string resources of a travel time's parts, its value and its unit. */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TimeParts
}

/**
 * For example, HOME_PAGE with address "Rue A" returns "Rue A", and with a null address it returns
 * live_home_favorite_title. HOME always returns live_home_title, whatever the address.
 */
internal fun getFavoriteTitle(
    type: CalvevelFavoriteType, context: Context, address: String?) = when (type) {
    HOME -> context.getString(R.string.live_home_title)
    WORK -> context.getString(R.string.live_work_title)
    HOME_PAGE -> address ?: context.getString(R.string.live_home_favorite_title)
    else -> address ?: context.getString(R.string.live_home_favorite_title)

}

internal fun getFavoriteDrawable(
    type: CalvevelFavoriteType, context: Context): Drawable? = when (type) {

    HOME -> ContextCompat.getDrawable(context, R.drawable.home)
    WORK -> ContextCompat.getDrawable(context, R.drawable.office)
    HOME_PAGE -> ContextCompat.getDrawable(context, R.drawable.home_flag_arrived)
    else ->  ContextCompat.getDrawable(context, R.drawable.home_flag_arrived)
}


/**
 * Same mapping shape as getFavoriteTitle, but without an address: HOME and WORK get their own
 * add-address strings, and every other type gets the generic one.
 */
internal fun getAddAddressLabel(type: CalvevelFavoriteType, context : Context): String
{
    return when (type)
        {
            HOME -> {  "${context.getString(R.string.live_add_address_home)}" }
            WORK-> {  "${context.getString(R.string.live_add_address_work)}" }
            HOME_PAGE -> {  "${context.getString(R.string.live_add_address)}" }
            else -> {  "${context.getString(R.string.live_add_address)}" }

        }
}
internal fun getFavoriteIconRes(type: CalvevelFavoriteType): Int
{
    return when (type)
        {
        //TODO add icon for unknown
        HOME -> R.drawable.home
        WORK-> R.drawable.office
        HOME_PAGE -> R.drawable.home_flag_arrived
        else -> 0

        }

}
