/*
 * Tests whether a character is the '#' placeholder symbol.
 */
package com.eldevan.brandmarket.common.extension

fun Char.isPlaceHolder(): Boolean {
    return this == '#'
}
