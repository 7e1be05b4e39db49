/*
 * A single-method contract that converts a FROM value into a TO value.
 */
package com.calvevel.mytrips.data

interface Mapper<FROM, TO> {
    abstract fun map(from : FROM) : TO
}
