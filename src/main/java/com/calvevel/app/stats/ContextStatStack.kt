/*
 * A stack of page-name strings that checks membership by StatsPage name. peekIsOneOf throws
 * EmptyStackException when the stack is empty.
 */
package com.calvevel.app.stats

import java.util.Stack

class ContextStatStack : Stack<String>() {
    fun containsOneOf(statsPages: Array<StatsPage>): Boolean {
        return statsPages.any {
            this.contains(it.name)
        }
    }

    fun peekIsOneOf(statsPages: Array<StatsPage>): Boolean {
        val top = peek()
        return statsPages.any {
            it.name == top
        }
    }
}
