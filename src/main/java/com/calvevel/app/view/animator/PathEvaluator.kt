/*
 * Interpolates a position between two PathPoints for Android's animation framework; the end
 * point's operation picks the segment shape, while the start point only supplies its coordinates.
 */
package com.calvevel.app.view.animator

class PathEvaluator : android.animation.TypeEvaluator<PathPoint> {

    override fun evaluate(fraction: Float, startValue: PathPoint, endValue: PathPoint): PathPoint {
        val x: Float
        val y: Float
        if (endValue.mOperation == PathPoint.CURVE) {
            // Cubic Bezier curve between the start point and the end point
            val oneMinusT = 1 - fraction
            // At fraction 0 the weights reduce to the start point and at 1 to the end point, so
            // the two control points only bend the path in between.
            x = oneMinusT * oneMinusT * oneMinusT * startValue.mX +
                    3 * oneMinusT * oneMinusT * fraction * endValue.mControl0X +
                    3 * oneMinusT * fraction * fraction * endValue.mControl1X +
                    fraction * fraction * fraction * endValue.mX

            y = oneMinusT * oneMinusT * oneMinusT * startValue.mY +
                    3 * oneMinusT * oneMinusT * fraction * endValue.mControl0Y +
                    3 * oneMinusT * fraction * fraction * endValue.mControl1Y +
                    fraction * fraction * fraction * endValue.mY
        } else if (endValue.mOperation == PathPoint.LINE) {
            // Straight interpolation: from (0,0) to (10,4) at fraction 0.5 this gives (5,2).
            x = startValue.mX + (endValue.mX -
                            startValue.mX) * fraction
            y = startValue.mY + (endValue.mY - startValue.mY) * fraction
        }else{
            // A MOVE end point is reached at once, whatever the fraction.
            x = endValue.mX
            y = endValue.mY
        }
        return PathPoint.moveTo(x, y)
    }

}
