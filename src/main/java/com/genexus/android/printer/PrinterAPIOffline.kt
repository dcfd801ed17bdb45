/*
 * Exposes one lazily built Printer through static accessors for its name, dpi and width, and
 * through calls that list devices, print a file and cut paper. Each call pairs its printer action
 * with a fallback that logs the method name, then hands both to executeRequestingPermission. That
 * helper asks for the printer's permissions on the current activity and returns whichever result
 * applies.
 */
package com.genexus.android.printer

import com.genexus.GXSimpleCollection
import com.genexus.android.WithPermission.Builder
import com.genexus.android.core.activities.ActivityHelper
import com.genexus.android.core.base.services.Services
import com.genexus.android.core.base.utils.ResultRunnable
import java.util.Vector

object PrinterAPIOffline {

    /**
     * Built on first use from the application context; every accessor and operation shares this
     * instance.
     */
    private val printer by lazy {
        Printer(Services.Application.appContext)
    }

    @JvmStatic
    fun getPrinterName(): String {
        // A null name is reported as an empty string.
        return printer.name ?: ""
    }

    @JvmStatic
    fun setPrinterName(printerName: String?) {
        printer.name = printerName
    }

    @JvmStatic
    fun getDpi(): Int {
        return printer.dpi
    }

    @JvmStatic
    fun setDpi(dpi: Short?) {
        // A null dpi resets the value to 203.
        printer.dpi = dpi?.toInt() ?: 203
    }

    @JvmStatic
    fun getWidth(): Int {
        return printer.width
    }

    @JvmStatic
    fun setWidth(width: Short?) {
        // A null width resets the value to 48.
        printer.width = width?.toInt() ?: 48
    }

    @JvmStatic
    fun getDevices(): Vector<String> {
        val successCode: ResultRunnable<Vector<String>> =
            ResultRunnable { getVector(printer.devices) }
        val failureCode: ResultRunnable<Vector<String>> = ResultRunnable {
            log("GetDevices")
            // Denied permissions yield an empty collection, not null.
            getVector(emptyArray())
        }
        return executeRequestingPermission(successCode, failureCode)
    }

    private fun getVector(devices: Array<String>): Vector<String> {
        // Devices are copied in array order into a GXSimpleCollection, which is returned as the
        // Vector.
        val vector = GXSimpleCollection<String>()
        for (s in devices) {
            vector.add(s)
        }
        return vector
    }

    @JvmStatic
    @JvmOverloads
    fun print(path: String?, rotation: Byte? = Printer.getDefaultRotation().toByte()) {
        val successCode: ResultRunnable<Unit> =
            ResultRunnable { printer.print(path, Printer.getRotationEnum("$rotation")) }
        val failureCode: ResultRunnable<Unit> = ResultRunnable { log("Print") }
        executeRequestingPermission(successCode, failureCode)
    }

    @JvmStatic
    fun cutPaper() {
        val successCode: ResultRunnable<Unit> = ResultRunnable { printer.cutPaper() }
        val failureCode: ResultRunnable<Unit> = ResultRunnable { log("CutPaper") }
        executeRequestingPermission(successCode, failureCode)
    }

    private fun log(method: String) {
        Services.Log.error("Printer.$method method not run because necessary permissions were not granted")
    }

    // Requests the printer permissions, blocking until granted or denied, then runs the matching code
    private fun <T> executeRequestingPermission(
        successCode: ResultRunnable<T>,
        failureCode: ResultRunnable<T>
    ): T {
        val builder = Builder(ActivityHelper.getCurrentActivity())
        builder.request(*Printer.getPermissions())
        builder.setBlockThread(true)
        builder.attachToActivityController()
        builder.onSuccess(successCode)
        builder.onFailure(failureCode)

        // Because the thread is blocked, run() can hand the matching runnable's value straight
        // back to the caller.
        return builder.build().run()
    }
}
