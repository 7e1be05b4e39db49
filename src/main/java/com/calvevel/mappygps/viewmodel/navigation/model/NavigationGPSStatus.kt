package com.calvevel.mappygps.viewmodel.navigation.model

/**
 * errorMessage stays null for Default, Success and CancelRoute; only Error.Request can set one.
 */
sealed class NavigationGPSStatus(
    val typeRequest: TypeRequest,
    val errorMessage: String? = null
) {
    /**
     * Explicit the type of GPS status request currently done
     */
    enum class TypeRequest {
        /**
         * Default always uses NONE and NoUserLocation always START; Success, Request and
         * CancelRoute accept any value here.
         */
        NONE, START, REFRESH, OFFROUTE
    }

    /**
     * The default navigation GPS status, with no request type
     */
    object Default : NavigationGPSStatus(TypeRequest.NONE)

    /**
     * The success of any request is always equivalent
     */
    class Success(typeRequest: TypeRequest) : NavigationGPSStatus(typeRequest)

    /**
     * A general class for all errors fired in GPS status response
     */
    sealed class Error(
        typeRequest: TypeRequest,
        errorMessage: String? = null
    ) : NavigationGPSStatus(typeRequest, errorMessage) {

        /**
         * Error raised when a request fails, with an optional message
         */
        class Request(
            typeRequest: TypeRequest,
            errorMessage: String? = null
        ) : Error(typeRequest, errorMessage)

        /**
         * Error raised when the route is cancelled
         */
        class CancelRoute(typeRequest: TypeRequest) : Error(typeRequest)

        /**
         * Error raised when navigation is requested and location is not known
         */
        object NoUserLocation : Error(TypeRequest.START)
    }
}
