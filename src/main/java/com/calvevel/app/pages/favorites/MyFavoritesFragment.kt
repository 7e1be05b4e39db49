/*
 * Shows the user's favorites in a list and routes user actions on it. The adapter reports taps,
 * edits and remove requests back to this fragment, which sends a click stat and then hands the
 * work to either MyFavoritesPresenter or the page listener. The presenter answers through the view
 * callbacks here, which show toasts, toggle the progress dialog and tell the adapter to drop or
 * refresh a row. The full list is loaded from the activity-scoped AuthViewModel favorites
 * LiveData. onContentViewCreated must run before any callback touches the lateinit fields.
 */
package com.calvevel.app.pages.favorites

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.account.model.Favorite
import com.calvevel.app.R
import com.calvevel.app.common.BaseGreenScreenFragment
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.UserFavoriteHelper
import com.calvevel.app.view.helpers.ProgressDialogHelper
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.utils.ConnectivityUtil
import com.calvevel.utils.CalvevelToast
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * Class used to present list of favorites.
 * It also contains 2 others fonctions : navigation to home or work.
 *
 */
class MyFavoritesFragment : BaseGreenScreenFragment<MyFavoritesFragmentListener>(MyFavoritesFragmentListener::class.java),
        MyFavoritesView,
        MyFavoritesAdapter.Listener {
    // UI
    private lateinit var favoritesList: RecyclerView

    // Presenter
    private lateinit var presenter: MyFavoritesPresenter

    // Adapter
    private lateinit var favoritesAdapter: MyFavoritesAdapter

    /**
     * Nullable and only built in onContentViewCreated, so show and hide calls made before that do
     * nothing.
     */
    private var progressDialog: ProgressDialogHelper? = null
    private lateinit var authViewModel: AuthViewModel

    override fun getContentViewLayoutId(): Int = R.layout.fragment_my_favorites

    override fun getCalvevelMenuLayoutResId(): Int {
        return R.layout.calvevel_menu_add
    }

    override fun getTitle(): String {
        return getString(R.string.my_favorites_title)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so this fragment gets the same AuthViewModel instance as
        // anything else that obtains it from that activity. It must be assigned before the
        // presenter and the observer below use it.
        authViewModel = ViewModelProvider(requireActivity()).get(AuthViewModel::class.java)
        presenter = MyFavoritesPresenter(this, UserFavoriteHelper, authViewModel)

        // Initialize the UI
        favoritesList = view.findViewById(R.id.my_favorites_list)
        val context = favoritesList.context
        favoritesAdapter = MyFavoritesAdapter(context, this)
        favoritesList.adapter = favoritesAdapter
        favoritesList.layoutManager = LinearLayoutManager(favoritesList.context)
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallBack(favoritesAdapter, true, false, MyFavoritesAdapter.HOME_WORK_ITEMS_COUNT)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(favoritesList)
        progressDialog = ProgressDialogHelper.Builder()
            .cancellableOnTouchOutside(false)
            .build(this.context)

        // Started last because the observer writes into favoritesAdapter, which has to exist by
        // then.
        observeFavorites()
    }

    override fun onFavoriteError() {
        val context = favoritesList.context
        // The two failures get different messages: with a network the request itself is blamed,
        // and without one the missing connection is.
        if (ConnectivityUtil.isConnected(context)) {
            CalvevelToast.makeText(context, R.string.error_request_location_by_query, Toast.LENGTH_LONG).show()
        } else {
            CalvevelToast.makeText(context, R.string.error_no_network_enabled, Toast.LENGTH_LONG).show()
        }
    }

    override fun onUpdateFavoriteError() {
        // Nothing to do for the time being
    }

    override fun onUpdateFavoriteSuccess() {
        // Nothing to do for the time being
    }

    override fun onRemoveFavoriteSuccess(position: Int, favorite: Favorite) {
        val context = favoritesList.context
        val label = favorite.label
        // Null or empty labels fall back to the generic text instead of formatting a blank into
        // the message; a label such as Gym yields the message formatted with Gym.
        val message = if (!label.isNullOrEmpty()) {
            context.getString(R.string.remove_favorite_success_message, favorite.label)
        } else {
            context.getString(R.string.remove_favorite_success_message_default)
        }
        CalvevelToast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // The row is dropped only once the presenter reports success, so a failed request leaves
        // the list as it was.
        favoritesAdapter.removeOtherFavorite(favorite)
    }

    override fun onRemoveFavoriteError(position: Int) {
        val context = favoritesList.context
        CalvevelToast.makeText(context, R.string.remove_favorite_error_message, Toast.LENGTH_SHORT).show()
        // Asks the adapter to update the row at this position again, the same step taken when the
        // user declines the remove dialog.
        favoritesAdapter.updateFavoriteAtPosition(position)
    }

    override fun showProgressDialog() {
        progressDialog?.show()
    }

    override fun hideProgressDialog() {
        // Guarded by isShowing, so a hide without a matching show, or a repeated hide, never calls
        // dismiss on a dialog that is not displayed.
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onEditFavoriteRequested(favorite: Favorite?, type: CalvevelFavoriteType) {
        sendFavoriteTypeStat(type)
        // Only the address string is passed on, and a null favorite sends a null address.
        mListener?.onEditFavoriteRequested(favorite?.address, type)
    }

    override fun onHomeOrWorkFavoriteSelected(favorite: Favorite?, type: CalvevelFavoriteType) {
        // An empty home or work slot has no favorite yet, so the tap becomes an add request
        // through the presenter and no open stat is sent. A filled slot is sent with a stat to the
        // presenter's search.
        if (favorite == null) {
            presenter.onAddFavoriteRequested(type)
        } else {
            sendFavoriteTypeStat(type)
            val context: Context = favoritesList.context
            presenter.searchFavorite(context, favorite, type)
        }
    }

    override fun onFavoriteSelected(location: CalvevelLocation, type: CalvevelFavoriteType) {
        listener?.onFavoriteSelected(location, type)
    }

    override fun onAddFavoriteRequested(type: CalvevelFavoriteType) {
        sendFavoriteTypeStat(type)
        mListener?.onAddFavoriteRequested(type)
    }

    override fun onRemoveOtherFavoriteRequested(favorite: Favorite, position: Int) {
        StatsBuilder().sendClickStat(R.id.click_remove_my_favorites)
        val context = favoritesList.context
        // Nothing is removed until the user confirms. Declining asks the adapter to update the row
        // at that position again.
        CalvevelDialog.CalvevelDialogBuilder(context)
            .message(R.string.remove_favorite_dialog_message)
            .positiveButtonWithOk()
            .negativeButton(R.string.no)
            .onClickListener(object : CalvevelDialog.DialogYesNoListener {
                override fun onPositiveButtonClick() {
                    removeFavorite(favorite, position)
                }

                override fun onNegativeButtonClick() {
                    favoritesAdapter.updateFavoriteAtPosition(position)
                }
            })
            .build()
            .show()
    }

    override fun onOtherFavoriteSelected(favorite: Favorite) {
        // Other favorites are always tagged with the other label here, while home and work go
        // through sendFavoriteTypeStat.
        StatsBuilder().setFavoriteClickLabelOther().sendClickStat(R.id.click_open_favorite_my_favorites)
        presenter.onOtherFavoriteSelected(favorite)
    }

    private fun removeFavorite(favorite: Favorite, position: Int) {
        presenter.onRemoveFavorite(favorite, position)
    }

    override fun onCalvevelMenuItemClick(view: View) {
        // Only the add button in the header is handled, and it always opens the add flow for the
        // OTHER type. Any other view id is ignored.
        if (view.id == R.id.green_screen_header_add) {
            StatsBuilder().sendClickStat(R.id.favorite_add)
            mListener?.onAddFavoriteRequested(CalvevelFavoriteType.OTHER)
        }
    }

    override fun onResume() {
        super.onResume()
        StatsBuilder().sendDisplayStat(R.id.page_my_favorites)
    }

    // Observes the user's favorites and refreshes the list with them
    private fun observeFavorites() {
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed. A null
        // value is shown as an empty list.
        authViewModel.favorites.observe(viewLifecycleOwner) { favorites: List<Favorite>? ->
            favoritesAdapter.updateFavorites(favorites ?: ArrayList())
        }
    }

    /**
     * Every branch sends the same click id and only the label differs: HOME gets the home label,
     * WORK the work label, and any other type the other label.
     */
    private fun sendFavoriteTypeStat(type: CalvevelFavoriteType) {
        val statsBuilder = StatsBuilder()
        when (type) {
            CalvevelFavoriteType.HOME -> {
                statsBuilder.setFavoriteClickLabelHome()
            }
            CalvevelFavoriteType.WORK -> {
                statsBuilder.setFavoriteClickLabelWork()
            }
            else -> statsBuilder.setFavoriteClickLabelOther()
        }
        statsBuilder.sendClickStat(R.id.click_open_favorite_my_favorites)
    }

    companion object {
        const val TAG = "MyFavoritesFragment"

        /**
         * Attaches an empty Bundle as the fragment's arguments.
         */
        fun newInstance(): MyFavoritesFragment {
            val args = Bundle()
            val fragment = MyFavoritesFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
