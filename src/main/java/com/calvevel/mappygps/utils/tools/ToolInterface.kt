package com.calvevel.mappygps.utils.tools

/**
 * ToolUI forwards its button clicks here and reads isSimulateRouteDebugTools to colour the
 * simulate button.
 */
internal interface ToolInterface {
    /**
     * Simulate route debug
     */
    fun simulateRouteDebugTools()

    /**
     * Off route debug
     */
    fun offRouteDebugTools()

    /**
     * Danger zone debug
     */
    fun dangerZoneDebugTools()

    /**
     * Faster route debug
     */
    fun onFasterRouteFoundDebugTools()

    /**
     * Change factor for simulation
     */
    fun onFactorSimulatorChange(factor: Double)

    /**
     * Whether the route simulation is ongoing
     */
    fun isSimulateRouteDebugTools() : Boolean
}
