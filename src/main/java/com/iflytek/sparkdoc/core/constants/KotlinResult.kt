/*
 * Holds an outcome as Success with data or Error with an exception.
 */
package com.iflytek.sparkdoc.core.constants

sealed class KotlinResult<out R> {
    data class Success<out T>(val data: T) : KotlinResult<T>()
    data class Error(val exception: Exception) : KotlinResult<Nothing>()
}
