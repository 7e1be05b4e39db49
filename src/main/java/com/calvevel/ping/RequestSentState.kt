/*
 * Ping progress per product name; initialize only sends when the state is NO_SENT.
 */
package com.calvevel.ping

enum class RequestSentState {
    NO_SENT,
    IS_SENDING,
    SENT,
}
