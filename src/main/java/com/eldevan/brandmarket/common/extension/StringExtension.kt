/*
 * Formats strings and doubles for display: grouped numbers, fixed-decimal coordinates, dashed
 * phone numbers and re-patterned dates.
 */
package com.eldevan.brandmarket.common.extension

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

fun String.toNumberComma(): String {
    // toDouble throws on non-numeric text.
    return DecimalFormat("###,###,###,###").format(this.toDouble())
}

fun String.toLatLngFormat(): String {
    // Always eight decimals, e.g. 13.7 becomes 13.70000000.
    return DecimalFormat("##0.00000000").format(this.toDouble())
}

fun Double.toNumberComma(autoHide: Boolean = false): String {
    val pattern = DecimalFormat("###,###,###,##0.00")
    // With autoHide, decimals are optional: 1234.0 gives 1,234, otherwise 1,234.00.
    return if (autoHide) DecimalFormat("###,###,###,###.##").format(this)
    else pattern.format(this)
}

fun String.toMobileNumberFormat(): String {
    return StringBuilder().apply {
        var i = 0
        for (char: Char in this@toMobileNumberFormat) {
            // A dash goes before the 4th and 7th characters: 0812345678 becomes 081-234-5678.
            if (i == 3 || i == 6) {
                append("-")
            }
            i++
            append(char)
        }
    }.toString()
}

@Throws(ParseException::class)
fun String.toStringTime(formatIn: String, formatOut: String): String {
    val inputFormat = SimpleDateFormat(formatIn).parse(this)
    // Parsing uses the default locale, but output text such as month names is Thai.
    return SimpleDateFormat(formatOut, Locale("th", "TH")).format(inputFormat)
}
