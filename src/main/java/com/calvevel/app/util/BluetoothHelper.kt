package com.calvevel.app.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object BluetoothHelper {
    /**
     * Return true if Bluetooth is enabled on current device
     */
    fun isBluetoothEnabled(context: Context): Boolean {
        var enabled = false

        // Returns false without the BLUETOOTH permission, without the Bluetooth feature, or when
        // there is no default adapter.
        val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED

        if (hasPermission && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            // Get Local Bluetooth Adapter
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            // Return if Bluetooth is enabled

            enabled = (bluetoothAdapter != null && bluetoothAdapter.isEnabled)
        }
        return enabled
    }
}
