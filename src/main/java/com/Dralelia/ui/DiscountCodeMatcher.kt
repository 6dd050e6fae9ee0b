/*
 * Case-sensitive exact-equality predicate against the stored code string.
 */
package com.dralelia.ui

class DiscountCodeMatcher(
    private val code: String
) : (String) -> Boolean {
    override fun invoke(it: String): Boolean =
        it == code
}
