/*
 * Shows an account web page in a dialog, loading it with the view model's access token, and
 * reports the outcome to a parent fragment or to the activity. The web client's logout and delete
 * hooks first set a state field and then force a session refresh. The states that refresh emits
 * decide which callback fires, and its Complete state closes the dialog. Closing the dialog while
 * the state is still initial reports a plain account update.
 */
package com.calvevel.app.useraccount.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.calvevel.account.utils.exception.SessionExpired
import com.calvevel.account.utils.extension.loadUrl
import com.calvevel.account.webkit.AuthWebViewClient
import com.calvevel.app.R
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.State

import kotlin.jvm.JvmStatic

class AccountWebViewFragment : DialogFragment(R.layout.fragment_account_webview) {

    companion object {
        private const val ARGS_URL_KEY = "ARGS_URL"

        internal const val INITIAL_STATE = "STATE_INITIAL"
        internal const val LOGGED_OUT_STATE = "STATE_LOGGED_OUT"
        internal const val ACCOUNT_DELETED_STATE = "STATE_ACCOUNT_DELETED"

        @JvmStatic
        fun newInstance(url: String): AccountWebViewFragment {
            return AccountWebViewFragment().apply {
                arguments = Bundle().apply {
                    // putUrl is a private instance method, so it is reached through the fragment
                    // that apply is building.
                    putUrl(this, url)
                }
            }
        }
    }

    interface Callback {
        fun onAccountUpdated()
        fun onAccountDeletion()
        fun onAccountDeletionError()
        fun onLogout()
        fun onLogoutError()
    }

    var callback: Callback? = null

    private val authViewModel: AuthViewModel by activityViewModels()

    /**
     * This stays INITIAL_STATE until the page triggers a logout or a deletion. onDismiss reads it,
     * so those flows never also report onAccountUpdated.
     */
    private var state: String = INITIAL_STATE

    /*
 ***********************************************************************************************
 * onXXX
 ***********************************************************************************************
 */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Callback takes priority over the host activity. If
        // neither implements it, callback stays null and every notification is skipped.
        this.callback =
            if (parentFragment is Callback) {
                parentFragment as Callback
            } else {
                context as? Callback
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With STYLE_NORMAL, the translucent no-title theme gives the dialog a see-through window
        // with no title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (state == INITIAL_STATE) {
            callback?.onAccountUpdated()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // View :
        val webView = view.findViewById<WebView>(R.id.fragment_account_web_view)
        view.findViewById<View>(R.id.fragment_account_action_back).setOnClickListener { onBackClick() }

        // Web view initialization
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : AuthWebViewClient(authViewModel.configuration) {
            override fun onLogout(view: WebView?, url: String?) {
                state = LOGGED_OUT_STATE
                // The state is set before observing, so a dismissal during the refresh reports no
                // update. The observation is tied to viewLifecycleOwner, so it stops when the view
                // is destroyed, and each emitted State goes to handleLogout.
                authViewModel.refreshSession(true).observe(viewLifecycleOwner, Observer { handleLogout(it) })
            }

            override fun onDelete(view: WebView?, url: String?) {
                state = ACCOUNT_DELETED_STATE
                authViewModel.refreshSession(true).observe(viewLifecycleOwner, Observer {
                    handleAccountDeletion(it)
                })
            }
        }
        // Load
        arguments?.getUrl()?.let { webView.loadUrl(it, authViewModel.accessToken) }
    }

    /*
 ***********************************************************************************************
 * Listener
 ***********************************************************************************************
 */

    private fun onBackClick() {
        // Allowing state loss lets the dialog close even after the host has saved its state.
        dismissAllowingStateLoss()
    }

    /*
    ***********************************************************************************************
    * Private
    ***********************************************************************************************
    */

    private fun Bundle.getUrl(): String? = getString(ARGS_URL_KEY)

    /**
     * Stores the URL under ARGS_URL_KEY, the same key that getUrl reads in onViewCreated.
     */
    private fun putUrl(bundle: Bundle, url: String) {
        bundle.putString(ARGS_URL_KEY, url)
    }

    /*
    ***********************************************************************************************
    * Handle state
    ***********************************************************************************************
    */

    private fun handleAccountDeletion(state: State<*>) {
        // The parameter shadows the state field. A refresh that succeeds reports a deletion error.
        // Only a SessionExpired error reports onAccountDeletion, and any other error reports
        // onAccountDeletionError.
        when (state) {
            is State.Progress -> Unit
            is State.Success -> callback?.onAccountDeletionError()
            is State.Error -> {
                if (state.exception is SessionExpired) {
                    callback?.onAccountDeletion()
                } else {
                    callback?.onAccountDeletionError()
                }
            }
            is State.Complete -> dismissAllowingStateLoss()
        }
    }

    private fun handleLogout(state: State<*>) {
        // This follows the same mapping as handleAccountDeletion. Only a SessionExpired error
        // reports onLogout, any other error reports onLogoutError, and Complete closes the dialog.
        when (state) {
            is State.Progress -> Unit
            // A success is reported as a logout error
            is State.Success -> callback?.onLogoutError()
            is State.Error -> {
                if (state.exception is SessionExpired) {
                    callback?.onLogout()
                } else {
                    callback?.onLogoutError()
                }
            }
            is State.Complete -> dismissAllowingStateLoss()
        }
    }

}
