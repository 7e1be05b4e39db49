/*
 * Provides file helpers: deleting a folder's direct contents or a single file, and zipping either
 * a byte array into a one-entry in-memory archive or a folder's files into a zip file on disk.
 * Errors during zipping are logged rather than thrown.
 */
package com.calvevel.common.model

import com.calvevel.utils.Logger

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileTools {

    /**
     *  Remove the files of the folder
     */
    fun cleanFolder(folderPathName:String){
        val folder = File(folderPathName)
        if(folder.exists()){
            val files = folder.listFiles()
            files?.let {
                // Only direct children are deleted; a non-empty subdirectory survives because
                // File.delete fails on it, and failures are not reported.
                for (file in it) {
                    file.delete()
                }
            }
        }
    }

    /**
     *  Remove a file
     */
    fun delFile(filePathName:String){
        val f = File(filePathName)
        // Directories are ignored.
        if(f.exists() && f.isFile)
            f.delete()
    }

    fun zipIt(bytes : ByteArray): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val zipOutputStream = ZipOutputStream(byteArrayOutputStream)
        val zipEntry = ZipEntry("cache")
        zipEntry.size = bytes.size.toLong()
        var output: ByteArray
        try {
            zipOutputStream.putNextEntry(zipEntry)
            zipOutputStream.write(bytes)
        } catch (e: IOException) {
            Logger.e(e)
        } finally {
            try {
                zipOutputStream.closeEntry()
                zipOutputStream.close()
            } catch (e: IOException) {
                Logger.e(e)
            }

            // The bytes are read only after close, so the archive ends with its central directory
            // and forms a complete zip.
            output = byteArrayOutputStream.toByteArray()
        }
        return output
    }
    /**
     * Zips files of a specific folder into a zip file. Returns false if the folder is missing or empty,
     * true otherwise (I/O errors while zipping are only logged)
     */
    fun zipIt(folderPathName:String , zipFilePathName :String):Boolean {
        val sourceFolder = File(folderPathName)
        if(!sourceFolder.exists() || !sourceFolder.isDirectory) return false

        // Only names are listed, so the entries are flat and each one is named after its file.
        val files = sourceFolder.list()

        // if there is no files stops the process
        if(files == null || files.isEmpty()) return false

        // The output is created only after the checks pass, so an existing zip file is not
        // truncated when the folder is missing or empty.
        val out = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFilePathName)))

        try {
            files.forEach { name ->
                val fi = FileInputStream(File(sourceFolder, name))
                BufferedInputStream(fi).use { origin ->
                    val entry = ZipEntry(name)
                    out.putNextEntry(entry)
                    // An IOException here, such as from opening a subdirectory as a file, ends the
                    // loop and skips the remaining files.
                    origin.copyTo(out)
                }
            }
        } catch (e: IOException) {
            Logger.e(e)
        } finally {
            try {
                out.closeEntry()
                out.close()
            } catch (e: IOException) {
                Logger.e(e)
            }
        }
        return true
    }



}
