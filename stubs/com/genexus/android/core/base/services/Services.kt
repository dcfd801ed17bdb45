// Stands in for the app runtime.
package com.genexus.android.core.base.services

import android.content.Context

object Services {
    object Application { lateinit var appContext: Context }
    object Log { fun error(message: String) { android.util.Log.e("Services", message) } }
}
