/*
 * Pairs an int array and a float array; equality compares array references.
 */
package com.rallavex.imap

data class IGradient(val intArray: IntArray, val floatArray: FloatArray)
