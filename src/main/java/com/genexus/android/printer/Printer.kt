/*
 * Sends ESC/POS bytes to a paired Bluetooth printer: print prepends rotation and width commands to
 * a file's bytes, cutPaper sends a cut, and send finds the bonded device by name and reuses one
 * RFCOMM socket while it stays connected to that device.
 */
package com.genexus.android.printer

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Build
import com.genexus.android.core.base.services.Services
import java.io.File
import java.util.UUID

class Printer(context: Context) {

    private val adapter = context.getSystemService(BluetoothManager::class.java).adapter
    private var socket: BluetoothSocket? = null

    var name: String? = null
    var dpi = 203
    var width = 48 // mm

    val devices get() = adapter.bondedDevices.map { it.name }.toTypedArray()

    /**
     * ordinal % 2 sets the 90° turn and ordinal / 2 sets the flip, so LEFT (3) sets both.
     */
    enum class Rotation { NONE, RIGHT, UPSIDE_DOWN, LEFT } // clockwise

    fun print(path: String?, rotation: Rotation) {
        // 48 mm at 203 dpi is 9744 / 25.4 = 383.6, truncated to 383 and sent low byte first.
        val dots = (width * dpi / 25.4).toInt()
        // ESC/POS: turn 90°, upside down, print area width.
        send(byteArrayOf(
            0x1B, 0x56, (rotation.ordinal % 2).toByte(),
            0x1B, 0x7B, (rotation.ordinal / 2).toByte(),
            0x1D, 0x57, dots.toByte(), (dots shr 8).toByte()
        ) + File(path!!).readBytes())
    }

    fun cutPaper() = send(byteArrayOf(0x1D, 0x56, 1))

    private fun send(bytes: ByteArray) {
        val device = adapter.bondedDevices.find { it.name == name }
            ?: return Services.Log.error("Printer $name is not paired")
        // A null, disconnected or other-device socket is replaced by a newly connected one.
        if (socket?.run { isConnected && remoteDevice == device } != true) {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT).apply { connect() }
        }
        socket!!.outputStream.write(bytes)
    }

    companion object {
        private val SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        fun getDefaultRotation() = 0

        /**
         * Matches the ordinal as text: "3" gives LEFT, and anything else, such as "LEFT", gives
         * NONE.
         */
        fun getRotationEnum(rotation: String) = Rotation.entries.find { "${it.ordinal}" == rotation } ?: Rotation.NONE

        fun getPermissions() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_CONNECT) else arrayOf()
    }
}
