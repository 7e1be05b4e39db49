/*
 * Describes one step of an asynchronous operation: in progress, a value, a failure or the end.
 */
package com.calvevel.app.useraccount.data

sealed class State<T> {
    class Progress<T> : State<T>()
    class Success<T>(val value: T) : State<T>()
    class Error<T>(val exception: Exception) : State<T>()
    class Complete<T> : State<T>()
}
