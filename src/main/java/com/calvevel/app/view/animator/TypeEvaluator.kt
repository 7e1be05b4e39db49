/*
 * Generic contract for blending two values of T at a fraction.
 */
package com.calvevel.app.view.animator

interface TypeEvaluator<T> {
    fun evaluate(fraction: Float, startValue: T, endValue: T): T
}
