package com.rallavex.pawfit.mvp.model.jsonbean

import android.text.TextUtils

import java.util.regex.Pattern

/**
 * Credit card types, along with regex to validate numbers and lengths.
 */
class CardType(val regex: String, minCardLength: Int, maxCardLength: Int, securityCodeLength: Int, relaxedPrefixPattern: String? = null) {

    companion object{

        @JvmStatic
        fun detect(cardNumber: String?): CardType? {
            // Null, empty or non-digit input gives null, so spaces or dashes must be removed
            // first.
            if (cardNumber.isNullOrEmpty()) {
                return null
            }
            if (!TextUtils.isDigitsOnly(cardNumber)) {
                return null
            }

            // The first matching type wins. Patterns only test the prefix, because \d* accepts any
            // remaining length.
            for (cardType in allTypes) {
                if (cardType.pattern.matcher(cardNumber).matches()) {
                    return cardType
                }
            }
            return null
        }

        @JvmStatic
        fun isValid(cardNumber: String?): Boolean {
            val cardType = CardType.detect(cardNumber)
            // An undetected type gives false; otherwise that type's length, pattern and Luhn rules
            // decide.
            return cardType?.validate(cardNumber) ?: false
        }

        /**
         * Checks the input string against the Luhn algorithm.
         */
        @JvmStatic
        fun passesLuhn(cardNumber: String): Boolean {
            var sum = 0
            var digit: Int
            var addend: Int
            var timesTwo = false

            // Reversing puts the check digit at index 0, so every second digit from the right is
            // doubled.
            val reversed = StringBuffer(cardNumber).reverse().toString()
            val len = reversed.length
            for (i in 0 until len) {
                val c = reversed[i]
                if (!Character.isDigit(c)) {
                    // Unlike detect and validate, which return false or null, this throws on a
                    // non-digit.
                    throw IllegalArgumentException(String.format("Not a digit: '%s'", c))
                }
                digit = Character.digit(c, 10)
                // A doubled digit contributes the sum of its digits: for 7, 14 % 10 + 7 / 5 = 4 +
                // 1 = 5.
                addend = if (timesTwo) digit * 2 % 10 + digit / 5 else digit

                sum += addend
                timesTwo = !timesTwo
            }
            return sum % 10 == 0
        }
        @JvmStatic
        val visa = CardType("^4\\d*", 16, 16, 3)

        @JvmStatic
        val mastercard = CardType("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[0-1]|2720)\\d*", 16, 16, 3)

        @JvmStatic
        val amex = CardType("^3[47]\\d*", 15, 15, 4)

        /**
         * All known card types. Visa, MasterCard and Amex.
         */
        val allTypes: List<CardType> =  listOf(visa, mastercard, amex)
    }
    /**
     * The regex pattern that defines a card type.
     */
    val pattern by lazy { Pattern.compile(regex) }
    /**
     * The Relaxed pattern that relaxes the card type validation rules, if non-null.
     */
    val mRelaxedPrefixPattern by lazy { relaxedPrefixPattern?.let { Pattern.compile(it) } }
    /**
     * The minimum valid length of a card type.
     */
    val minCardLength = minCardLength

    /**
     * The maximum valid length of a card type.
     */
    val maxCardLength = maxCardLength
    /**
     * Validates a complete card number. Checks that the card is the correct length for the card type,
     * that the pattern matches, or the "relaxed prefix pattern" matches if it's non-null, and that ithe checksum on the number is valid.
     */
    fun validate(cardNumber: String?): Boolean {
        if (cardNumber.isNullOrEmpty()) {
            return false
        }
        if (!TextUtils.isDigitsOnly(cardNumber)) {
            return false
        }

        val length = cardNumber.length
        // Both bounds are inclusive: Visa and Mastercard need exactly 16 digits, Amex 15.
        if (length < minCardLength || length > maxCardLength) {
            return false
        }

        // When the main pattern fails, a relaxed pattern, if set, can still accept the number.
        if (!pattern.matcher(cardNumber).matches()) {
            // Check if it matches the "relaxed prefix" pattern instead
            val relaxedPattern = mRelaxedPrefixPattern
            if (relaxedPattern != null) {
                val matcher = relaxedPattern.matcher(cardNumber)
                if (matcher != null && !matcher.matches()) {
                    return false
                }
            }
        }

        return passesLuhn(cardNumber)
    }
}
