/*
 * Collects path segments in order: each of moveTo, lineTo and curveTo appends one PathPoint, and
 * points returns that same list as a Collection for animating along it.
 */
package com.calvevel.app.view.animator

class AnimatorPath  {
    @JvmField
    var pathPoints: ArrayList<PathPoint> = ArrayList()

    val points: Collection<PathPoint>
        get() = pathPoints


    fun curveTo(c0X: Float, c0Y: Float, c1X: Float, c1Y: Float, x: Float, y: Float) {
        pathPoints.add(
            PathPoint.curveTo(
                c0X, c0Y, c1X, c1Y, x, y
            )
        )
    }

    fun lineTo(x: Float, y: Float) {
        pathPoints.add(PathPoint.lineTo(x, y))
    }

    fun moveTo(x: Float, y: Float) {
        pathPoints.add(PathPoint.moveTo(x, y))
    }

}
