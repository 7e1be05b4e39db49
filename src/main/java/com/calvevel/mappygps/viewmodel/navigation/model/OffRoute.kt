package com.calvevel.mappygps.viewmodel.navigation.model

/**
 * Event of the user leaving the route; it carries nothing.
 */
class OffRoute
