/*
 * Maps named status outcomes to integer codes, with zero meaning OK.
 */
package com.eldevan.brandmarket.appendix

object ErrorStatusCode {
    var OK = 0
    var duplicateUser = 1000
    var SEARCH_NOT_FOUND = 5001
}
