/*
 * Packs a byte array into a one-entry zip archive in memory, and unpacks an archive by joining the
 * bytes of all its entries in order. Each method catches IOException, so it returns whatever bytes
 * were written before the failure.
 */
package com.calvevel.lib.sdkbundle

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object FileTools {
    private const val TAG = "FileTools"
    private const val BUFFER_SIZE = 2048
    /**
     * Entry boundaries are lost: entries of 3 and 5 bytes come back as one 8-byte array.
     */
    fun unZipIt(bytes: ByteArray): ByteArray {
        val myInputStream = ByteArrayInputStream(bytes)
        val myOutputStream = ByteArrayOutputStream()
        val zis = ZipInputStream(myInputStream)
        val buffer = ByteArray(BUFFER_SIZE)
        var len: Int
        try {
            while ((zis.nextEntry) != null) {
                // Reads at most 2048 bytes per call; -1 means the current entry has ended.
                len = zis.read(buffer, 0, buffer.size)
                while (len != -1) {
                    myOutputStream.write(buffer, 0, len)
                    len = zis.read(buffer, 0, buffer.size)
                }
                zis.closeEntry()
            }
        } catch (e: IOException) {
            e.message
        } finally {
            try {
                zis.closeEntry()
                zis.close()
            } catch (e: IOException) {
                e.message
            }
        }
        return myOutputStream.toByteArray()
    }

    fun zipIt(bytes: ByteArray): ByteArray {
        val myOutputStream = ByteArrayOutputStream()
        val zos = ZipOutputStream(myOutputStream)
        // unZipIt ignores entry names, so this fixed name has no effect on the round trip.
        val ze = ZipEntry("cache")
        ze.size = bytes.size.toLong()
        try {
            zos.putNextEntry(ze)
            zos.write(bytes)
        } catch (e: IOException) {
            e.message
        } finally {
            try {
                zos.closeEntry()
                // Closing finishes the archive, so the bytes must be read only after this step.
                zos.close()
            } catch (e: IOException) {
                e.message
            }
        }
        return myOutputStream.toByteArray()
    }
}
