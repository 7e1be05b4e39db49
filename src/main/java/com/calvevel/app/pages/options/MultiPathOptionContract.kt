/*
 * Declares the link between the options screen and its presenter. The view attaches and detaches
 * itself, asks the presenter to save options or show account tips, and gets back loading, success
 * or error callbacks. It also supplies the lifecycle owner used to observe requests.
 */
package com.calvevel.app.pages.options

import androidx.lifecycle.LifecycleOwner
import com.calvevel.account.model.Preferences
import com.calvevel.app.useraccount.AuthViewModel

interface MultiPathOptionContract {
    interface Presenter {
        // LIFECYCLE
        fun attachView(view: View)
        fun detachView(view: View)

        // ACTIONS
        fun saveData(
            uiState: MultiPathOptionsUIState,
            getUpdatedUserPref: () -> Preferences,
            authViewModel: AuthViewModel,
            lifecycleOwner: LifecycleOwner
        )
        fun requestShowAccountTips()
        fun disconnectUser(callback: () -> Unit)
    }

    interface View {
        // USER ACCOUNT
        fun showSuccess(optionsHasUpdated: Boolean, transportModeOptionsHasUpdated: Boolean)

        fun showError(isAccountError: Boolean)

        fun showLoading()

        fun showAccountTips()

        fun lifeCycleOwner(): LifecycleOwner
    }
}
