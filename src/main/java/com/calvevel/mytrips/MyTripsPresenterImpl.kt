/*
 * Drives the trips screen: requestData shows a loading state, then checks requirements and fetches
 * trips on the io context, and posts the resulting UI state back on the main context. Every
 * coroutine runs as a child of one shared job, so detaching the view can cancel work that is still
 * pending. A view has to be attached before requestData runs, because states are only delivered
 * through the nullable view field and are dropped while it is null.
 */
package com.calvevel.mytrips

import android.content.Context
import com.calvevel.mytrips.data.Error
import com.calvevel.mytrips.data.MyTripsNetworkModel
import com.calvevel.mytrips.data.MyTripsRepository
import com.calvevel.mytrips.data.Success
import com.calvevel.mytrips.data.toModel
import com.calvevel.mytrips.provider.CoroutineContextProvider
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTripsPresenterImpl @Inject constructor(
    private val coroutineContextProvider: CoroutineContextProvider,
    private val repository: MyTripsRepository,
    private val requirementManager: RequirementManager
) : MyTripsContract.Presenter, CoroutineScope {

    private var view: MyTripsContract.View? = null

    private val job: CompletableJob = Job()
    /**
     * This is rebuilt on each read as the io context plus the shared job, so every launch becomes
     * a child that cancelChildren can stop.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineContextProvider.io + job

    override fun onAttachView(view: MyTripsContract.View) {
        this.view = view
    }

    override fun onDetachView(view: MyTripsContract.View) {
        // The identity check keeps a late detach of an old view from clearing or cancelling work
        // for a newer attached view.
        if (this.view === view) {
            this.view = null
            // Cancelling the job's children stops any pending request so no state reaches the detached view.
            job.cancelChildren()
        }
    }

    override fun requestData(contextActivity: Context, myTripsConfig: MyTripsConfig) {

        // The loading state is set at once on the caller's thread, before the coroutine is
        // started.
        this.view?.updateUIState(LoadingUIState)

        launch(coroutineContext) {
            if (requirementManager.areRequirementsMet(contextActivity, myTripsConfig)) {
                val result = repository.getMyTrips(myTripsConfig.activityId)

                withContext(coroutineContextProvider.main) {
                    when (result) {
                        is Success -> {
                            // An empty result still passes its data along, wrapped in EmptyUIState
                            // instead of SuccessUIState.
                            if (result.data.isEmpty)
                                view?.updateUIState(EmptyUIState(result.data))
                            else
                                view?.updateUIState(SuccessUIState(result.data))
                        }
                        is Error -> {
                            view?.updateUIState(ErrorUIState(result.data, result.errorMessage))
                        }
                    }
                }

            } else {
                // Only the first missing requirement is shown, and first() throws if the list is
                // empty even though areRequirementsMet returned false.
                val missingRequirement =
                    requirementManager.missingRequirements(contextActivity, myTripsConfig).first()

                withContext(coroutineContextProvider.main) {
                    view?.run {
                        // The error state carries an empty model, the requirement's explanation
                        // text and a true flag, which sets it apart from repository errors.
                        updateUIState(
                            ErrorUIState(
                                MyTripsNetworkModel.buildEmpty().toModel(),
                                contextActivity.getString(missingRequirement.explanationId),
                                true
                            )
                        )
                    }
                }
            }

        }
    }
}
