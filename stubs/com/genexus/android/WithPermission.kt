// Stands in for the app runtime; the activity's grants answer.
package com.genexus.android

import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.genexus.android.core.base.utils.ResultRunnable

class WithPermission {
    class Builder(val activity: Activity) {
        var granted = false
        lateinit var success: ResultRunnable<*>
        lateinit var failure: ResultRunnable<*>

        fun request(vararg permissions: String) {
            granted = permissions.all { activity.checkSelfPermission(it) == PERMISSION_GRANTED }
        }
        fun setBlockThread(block: Boolean) {}
        fun attachToActivityController() {}
        fun onSuccess(code: ResultRunnable<*>) { success = code }
        fun onFailure(code: ResultRunnable<*>) { failure = code }
        fun build() = this

        @Suppress("UNCHECKED_CAST")
        fun <T> run() = (if (granted) success else failure).run() as T
    }
}
