/*
 * Holds an operation's outcome, either non-null data or the exception raised.
 */
package com.ixrevan.common.data.network

sealed class Result<out T : Any> {
    data class Success<out T : Any>(val data: T): Result<T>()
    data class Error(val exception: Exception): Result<Nothing>()
}
