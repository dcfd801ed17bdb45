// Stands in for the app runtime.
package com.genexus.android.core.base.utils

fun interface ResultRunnable<T> {
    fun run(): T
}
