package com.calvevel.mytrips

import android.content.Context

class MyTripsContract {
    /**
     * The activity attaches in onCreate, then calls requestData, and detaches in onStop.
     */
    interface Presenter {
        /**
         * Requests the data.
         *
         * @param contextActivity the context of the activity
         * @param myTripsConfig configuration that contains activity id and authorization
         */
        fun requestData(contextActivity: Context, myTripsConfig: MyTripsConfig)

        /**
         * To attach the view activity to the presenter.
         *
         * @param view the view activity
         */
        fun onAttachView(view: View)

        /**
         * When the view detaches from the presenter
         *
         * @param view the view activity
         */
        fun onDetachView(view: View)
    }

    /**
     * It receives Loading, Error, Empty or Success states, and all but Loading carry the data
     * model.
     */
    interface View {
        /**
         * When the data is available in the view
         *
         * @param uiState the state of the UI
         */
        fun updateUIState(uiState: MyTripsUIState)
    }
}
