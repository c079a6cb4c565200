/*
 * Chainable guards: each runs a block only when its receiver meets a condition, then returns that
 * receiver unchanged.
 */
package com.eldevan.brandmarket.common.extension

fun <T> T.ifNull(block: (T) -> Unit): T {
    if (this == null) {
        // The block only ever receives null here, so its argument carries no value.
        block(this)
    }
    return this
}

fun String.ifEmpty(block: () -> Unit): String {
    return this.also {
        if (this.isEmpty()) block()
    }
}

fun String.ifNotEmpty(block: () -> Unit): String {
    return this.also {
        if (this.isNotEmpty()) block()
    }
}

fun Boolean.ifTrue(block: () -> Unit): Boolean {
    if (this) {
        block()
    }
    return this
}

fun Boolean.ifFalse(block: () -> Unit): Boolean {
    if (!this) {
        block()
    }
    return this
}
