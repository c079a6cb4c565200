/*
 * Enum of request codes; it holds one value, FIND_DATA_SOURCES.
 */
package com.eldevan.brandmarket.fit

enum class FitActionLocationRequestCode {
    FIND_DATA_SOURCES,
}
