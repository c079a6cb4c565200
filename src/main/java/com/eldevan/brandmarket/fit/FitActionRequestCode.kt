/*
 * Enum of two request codes: SUBSCRIBE and READ_DATA.
 */
package com.eldevan.brandmarket.fit

enum class FitActionRequestCode {
    SUBSCRIBE,
    READ_DATA
}
