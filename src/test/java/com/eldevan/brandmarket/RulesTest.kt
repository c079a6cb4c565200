/*
 * Checks text and number rules with no screen: BodyMassActivity's cleanValue and cleanNumbers on
 * recognised lines, and the formatting of toNumberComma.
 */
package com.eldevan.brandmarket

import com.eldevan.brandmarket.common.extension.toNumberComma
import com.eldevan.brandmarket.modules.bodymass.BodyMassActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest : AppTest() {

    @Test
    fun aRecognisedLineBecomesABareNumber() {
        // Letters read in place of digits map back, i and l to 1, and units or trailing words are
        // cut off.
        assertEquals("18.2", BodyMassActivity.cleanValue("i8.2%"))
        assertEquals("6900", BodyMassActivity.cleanValue("6900kj"))
        assertEquals("8", BodyMassActivity.cleanValue("8visceralfatrating"))
        assertEquals("25.1", BodyMassActivity.cleanValue("25.l"))
    }

    @Test
    fun onlyLinesWithDigitsAndWithoutDegreeOrDashAAreKept() {
        // Lines without a digit are dropped, and so are those containing "degree" or "- a".
        assertEquals(listOf("70.5kg", "35"), BodyMassActivity.cleanNumbers(arrayOf("result", "70.5kg", "degree2", "- a 3", "35")))
    }

    @Test
    fun figuresAreShownWithThousandsSeparators() {
        assertEquals("12,500", "12500".toNumberComma())
        // autoHide drops trailing zeros of the fraction; without it, 1234.5 keeps two decimals as
        // 1,234.50.
        assertEquals("1,234.5", 1234.5.toNumberComma(autoHide = true))
        assertEquals("1,234.50", 1234.5.toNumberComma())
        assertEquals("1,234,567.89", 1234567.89.toNumberComma())
    }
}
