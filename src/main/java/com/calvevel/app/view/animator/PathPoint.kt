/*
 * Holds one path segment end: an operation code, the target coordinates and, for curves, two
 * Bezier control points, with companion factories to build each kind.
 */
package com.calvevel.app.view.animator

class PathPoint {
    var mOperation: Int = 0
    var mX: Float = 0f
    var mY: Float = 0f
    var mControl0X:  Float = 0f
    var mControl0Y: Float
     = 0f
    var mControl1X: Float = 0f
    var mControl1Y: Float = 0f

    /**
     * Used for MOVE and LINE points; the control points stay at 0, since only curves read them.
     */
    constructor(operation: Int, x: Float, y: Float) {
        mOperation = operation
        mX = x
        mY = y
    }

    /**
     * Always yields a CURVE point, whose control points shape the segment ending here.
     */
    constructor(c0x: Float, c0y: Float, c1x: Float, c1y: Float, x: Float, y: Float) {
        mControl0X = c0x
        mControl0Y = c0y
        mControl1X = c1x
        mControl1Y = c1y
        mX = x
        mY = y
        mOperation = CURVE

    }

    companion object {
        val MOVE: Int = 0
        val LINE: Int = 1
        val CURVE: Int = 2

         fun curveTo(c0x: Float, c0y: Float, c1x: Float, c1y: Float, x: Float, y: Float): PathPoint {
            return PathPoint(c0x, c0y, c1x, c1y, x, y)
        }

         fun lineTo(x: Float, y: Float): PathPoint {
            return PathPoint(LINE, x, y)
        }

         fun moveTo(x: Float, y: Float): PathPoint {
            return PathPoint(MOVE, x, y)
        }
    }
}
