// Stands in for the app runtime; the app sets its activity here.
package com.genexus.android.core.activities

import android.app.Activity

object ActivityHelper {
    lateinit var activity: Activity

    fun getCurrentActivity() = activity
}
