/*
 * Robolectric test that pairs a shadow printer named P1 and checks that listing devices stays
 * empty until Printer's permissions are granted. It then prints a file rotated left, cuts the
 * paper and compares all bytes written to the shadow socket.
 */
package com.genexus.android.printer

import android.app.Activity
import android.bluetooth.BluetoothManager
import com.genexus.android.core.activities.ActivityHelper
import com.genexus.android.core.base.services.Services
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PrinterAPIOfflineTest {

    @Test
    fun printsOnThePairedPrinterOnceGranted() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        ActivityHelper.activity = activity
        Services.Application.appContext = activity
        val adapter = activity.getSystemService(BluetoothManager::class.java).adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("P1")
        shadowOf(adapter).setBondedDevices(setOf(device))

        assertEquals(listOf<String>(), PrinterAPIOffline.getDevices())
        shadowOf(activity).grantPermissions(*Printer.getPermissions())
        assertEquals(listOf("P1"), PrinterAPIOffline.getDevices())

        val file = File.createTempFile("receipt", ".txt").apply { writeText("Hi") }
        PrinterAPIOffline.setPrinterName("P1")
        // Rotation 3 is LEFT, so both rotation flags are 1.
        PrinterAPIOffline.print(file.path, 3)
        PrinterAPIOffline.cutPaper()

        // Left: both turns; 48 mm at 203 dpi = 383 dots.
        val sent = byteArrayOf(0x1B, 0x56, 1, 0x1B, 0x7B, 1, 0x1D, 0x57, 0x7F, 1) + "Hi".toByteArray() + byteArrayOf(0x1D, 0x56, 1)
        // Relies on the shadow device returning the socket Printer wrote to, whatever UUID is
        // passed.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(null)).outputStreamSink
        // Both sends arrive on one stream in call order, so the cut follows the file bytes.
        assertEquals(sent.toList(), sink.readNBytes(sink.available()).toList())
    }
}
