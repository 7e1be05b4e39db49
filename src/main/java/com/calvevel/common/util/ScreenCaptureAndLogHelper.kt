/*
 * Takes one screenshot of the device screen through MediaProjection and writes a matching log text
 * file, each into a GPS or app folder under the app's external files directory. captureScreen
 * stores a timestamp title in dateFormat and launches the system consent screen with a request
 * code for the type. The caller passes the result to onActivityResult, which gets the projection,
 * ensures the folder and streams a virtual display into an ImageReader. ScreenshotSaver writes the
 * first frame as a PNG and stops the projection, and ProjectionStopCallback then releases the
 * display and reader. dumpLog writes logs on a background thread under the same title, so both
 * file names share one timestamp.
 */
package com.calvevel.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import com.calvevel.common.model.FileTools
import com.calvevel.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays

class ScreenCaptureAndLogHelper private constructor(context: Context) {

    companion object {

        @VisibleForTesting
        const val GPS_FOLDER_NAME = "/gps_screenshots/"
        private const val APP_FOLDER_NAME = "/app_screenshots/"

        /**
         * Singleton made by the first getInstance call, so that call's context fixes screen size
         * and folder paths for all later users.
         */
        private var instance: ScreenCaptureAndLogHelper? = null
        /**
         * onActivityResult uses these codes both to recognise its own results and to pick the
         * folder: 109 selects the GPS folder and 209 the app folder.
         */
        private const val REQUEST_CODE_GPS = 109
        private const val REQUEST_CODE_APP = 209

        /**
         * captureScreen and dumpLog treat TYPE_GPS as GPS and any other value as app.
         * removeFolderDirectory does the reverse: only TYPE_APP cleans the app folder, and any
         * other value cleans the GPS folder.
         */
        const val TYPE_GPS = 2
        const val TYPE_APP = 1

        private const val LOG_FILE_EXTENSION = ".log.json"

        // to intercept only one of the images when the screen is captured
        private var capturedImageCount = 0

        private const val VIRTUAL_DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY or DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC

        /**
         * Returns true when the directory already exists or mkdirs creates it; a null path or a
         * failed mkdirs logs a warning and returns false.
         */
        private fun ensureDirectory(path: String?): Boolean =
            if (path == null) {
                Logger.w("failed to create file directory, getExternalFilesDir is null.")
                false
            } else {
                val dir = File(path)
                if (dir.exists()) {
                    true
                } else {
                    val ok = dir.mkdirs()
                    if (!ok) {
                        Logger.w("failed to create `$path` directory.")
                    }
                    ok
                }
            }

        @JvmStatic
        fun getInstance(context: Context): ScreenCaptureAndLogHelper {
            return instance ?: ScreenCaptureAndLogHelper(context).also { instance = it }
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class ScreenshotType

    interface LogsFileCreationListener {

        fun onLogsFileCreated(file: File)

        fun onLogsFileNotCreated()
    }

    interface ScreenCaptureReceiver {

        fun onReceived(screenshotPath: String, logsPath: String)
    }

    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var imageReader: ImageReader? = null
    /**
     * Timestamp title shared by screenshot and log names; set when a capture is requested and
     * reused by dumpLog, so a log dumped after a capture carries that capture's title.
     */
    private var dateFormat: String? = null
    private val screenDensity: Int
    private val screenWidth: Int
    private val screenHeight: Int
    private val gpsFolderPath: String
    private val appFolderPath: String
    /**
     * Main-looper handler on which image, display and stop callbacks run and listener
     * notifications are delivered.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    init {
        // Screen size and density are read once here, so later rotation or display changes don't
        // affect capture size.
        val size = Point()

        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).apply {
            this.defaultDisplay.getSize(size)
        }

        screenDensity = context.resources.displayMetrics.densityDpi
        screenWidth = size.x
        screenHeight = size.y

        // The folder names start and end with a slash, so file names are appended directly, e.g.
        // gps folder path + "screen_" + title + ".png".
        val baseDirectoryPath = context.getExternalFilesDir(null)?.absolutePath ?: ""
        gpsFolderPath = baseDirectoryPath + GPS_FOLDER_NAME
        appFolderPath = baseDirectoryPath + APP_FOLDER_NAME
    }

    private fun startCapture(
        mediaProjection: MediaProjection,
        directory: String,
        receiver: ScreenCaptureReceiver?
    ) {
        val projection: MediaProjection = mediaProjection
        // RGBA_8888 frames have the same byte order that an ARGB_8888 bitmap copies from a buffer;
        // up to 2 images can be held at once.
        val imageReader = ImageReader.newInstance(
            screenWidth, screenHeight, PixelFormat.RGBA_8888, 2
        ).apply {
            setOnImageAvailableListener(ScreenshotSaver(directory, receiver), handler)
        }

        // The virtual display matches the reader's size and renders into its surface; it is kept
        // in a field so the stop callback can release it.
        virtualDisplay = projection.createVirtualDisplay(
            "screen", imageReader.width, imageReader.height, screenDensity,
            VIRTUAL_DISPLAY_FLAGS, imageReader.surface, null, handler
        )
        this.imageReader = imageReader
    }

    /**
     * Only starts the consent flow; capture begins after the result reaches onActivityResult. The
     * title is fixed now, so the file name reflects request time.
     */
    fun captureScreen(activity: Activity, type: Int) {
        dateFormat = System.currentTimeMillis().formatAsTitle()

        (activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
            .apply {
                activity.startActivityForResult(
                    this.createScreenCaptureIntent(),
                    if (type == TYPE_GPS) REQUEST_CODE_GPS else REQUEST_CODE_APP
                )
            }
    }

    /**
     * Same as the Activity variant, but the consent result is delivered to the fragment's
     * onActivityResult.
     */
    fun captureScreen(context: Context, fragment: Fragment, type: Int) {
        dateFormat = System.currentTimeMillis().formatAsTitle()

        (context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
            .apply {
                fragment.startActivityForResult(
                    this.createScreenCaptureIntent(),
                    if (type == TYPE_GPS) REQUEST_CODE_GPS else REQUEST_CODE_APP
                )
            }
    }

    @JvmOverloads
    fun onActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        callback: ScreenCaptureReceiver? = null
    ): Boolean {
        // Returns false for other request codes so the caller can handle them itself; resultCode
        // is not checked here.
        if ((requestCode != REQUEST_CODE_GPS && requestCode != REQUEST_CODE_APP) || data == null) {
            return false
        }

        // getMediaProjection returns null when the user declined, which ends the flow with false.
        val projection = (context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
            .getMediaProjection(resultCode, data)
        if (projection == null) {
            mediaProjection = null
            return false
        }

        val folderPath = if (requestCode == REQUEST_CODE_GPS) gpsFolderPath else appFolderPath
        if (!ensureDirectory(folderPath)) {
            return false
        }

        // Stored so stopProjection and the stop callback can reach the active projection.
        mediaProjection = projection
        // Registered before capture starts, so stopping the projection always triggers the teardown
        // in ProjectionStopCallback.
        projection.registerCallback(ProjectionStopCallback(), handler)
        startCapture(projection, folderPath, callback)

        return true
    }

    /**
     * Posted to the main handler; stop() leads to ProjectionStopCallback.onStop, which does the
     * teardown, and the count reset allows the next capture.
     */
    private fun stopProjection() {
        handler.post {
            mediaProjection?.let {
                it.stop()
                capturedImageCount = 0
            }
        }
    }

    fun removeFolderDirectory(type: Int) {
        FileTools.cleanFolder(if (type == TYPE_APP) appFolderPath else gpsFolderPath)
    }

    fun dumpLog(type: Int, logs: String?, listener: LogsFileCreationListener? = null) {
        // Reuses the title from the last capture request, or creates and stores one if none
        // exists.
        val title = dateFormat ?: System.currentTimeMillis().formatAsTitle().also { dateFormat = it }
        dumpLog(type, title, logs, listener)
    }

    @JvmOverloads
    fun dumpLog(
        type: Int,
        title: String = dateFormat ?: System.currentTimeMillis().formatAsTitle().also { dateFormat = it },
        logs: String?,
        listener: LogsFileCreationListener? = null
    ) {
        val directory = if (type == TYPE_GPS) gpsFolderPath else appFolderPath
        // Null or empty logs, or a folder that can't be made, report failure at once on the
        // caller's thread; otherwise the write runs on AsyncTask's background executor.
        if (ensureDirectory(directory) && !logs.isNullOrEmpty()) {
            AsyncTask.execute(LogWriter(directory, title, logs, listener))
        } else {
            listener?.onLogsFileNotCreated()
        }
    }

    private inner class ProjectionStopCallback : MediaProjection.Callback() {

        override fun onStop() {
            Logger.i("ScreenCapture : stopping projection.")
            // Teardown is posted to the main handler, where image and stop callbacks also run.
            handler.post {
                capturedImageCount = 0

                virtualDisplay?.release()
                imageReader?.setOnImageAvailableListener(null, null)
                imageReader?.close()
                mediaProjection?.unregisterCallback(this@ProjectionStopCallback)
            }
        }
    }

    private inner class ScreenshotSaver(
        val directory: String,
        val receiver: ScreenCaptureReceiver?
    ) : ImageReader.OnImageAvailableListener {

        override fun onImageAvailable(reader: ImageReader) {
            var image: Image? = null
            var bitmap: Bitmap? = null

            // Only the first frame per capture is saved; frames arriving before the projection
            // stops are ignored.
            if (capturedImageCount > 0) return

            val path = "${directory}screen_$dateFormat.png"
            try {
                image = reader.acquireLatestImage()
                if (image != null) {
                    val planes = image.planes
                    val buffer = planes.first().buffer
                    val pixelStride = planes.first().pixelStride
                    val rowStride = planes.first().rowStride
                    // Rows may be padded. For example, width 1080, pixelStride 4 and rowStride
                    // 4352 give padding 4352 − 4320 = 32 bytes, so the bitmap is 1080 + 32/4 =
                    // 1088 pixels wide and the buffer copy fits; the extra 8 columns stay in the
                    // PNG.
                    val rowPadding = rowStride - (pixelStride * screenWidth)

                    // create bitmap
                    bitmap = Bitmap.createBitmap(
                        screenWidth + rowPadding / pixelStride,
                        screenHeight,
                        Bitmap.Config.ARGB_8888
                    ).apply {
                        copyPixelsFromBuffer(buffer)
                    }

                    // write bitmap to the screenshot file
                    try {
                        FileOutputStream(path).use { out ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        }
                        // Incremented only after a successful write, which blocks later frames
                        // until stopProjection resets the count.
                        capturedImageCount++
                        Logger.i("captured image: $path")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        bitmap.recycle()
                    }
                }
            } catch (avoid: Exception) {
                avoid.printStackTrace()
            } finally {
                bitmap?.recycle()
                image?.close()
                // Runs whether or not saving worked, so each capture request makes exactly one
                // frame attempt.
                stopProjection()
            }

            // Called even when no image was acquired or the write failed. The log path uses the
            // same title, but that file exists only if dumpLog wrote it.
            receiver?.onReceived(path, "${directory}logs_$dateFormat$LOG_FILE_EXTENSION")
        }
    }

    private inner class LogWriter(
        private val directory: String,
        private val title: String,
        private val logs: String,
        private val listener: LogsFileCreationListener?
    ) : Runnable {

        override fun run() {
            var fos: FileOutputStream? = null
            try {
                // Same naming as the log path passed to ScreenCaptureReceiver; an existing file is
                // truncated and overwritten.
                val logFile = File("${directory}logs_$title$LOG_FILE_EXTENSION")
                if (logFile.exists().not()) {
                    logFile.createNewFile()
                }
                fos = FileOutputStream(logFile)
                fos.write(logs.toByteArray())

                listener?.let {
                    // Success is posted to the main thread, because run executes on a background
                    // thread.
                    handler.post { it.onLogsFileCreated(logFile) }
                }
            } catch (ex: IOException) {
                // Only IOException is caught here; the stack trace is logged and the listener is
                // told on the main thread.
                Logger.e("Could not save logs when the user ask for screenshot." + Arrays.toString(ex.stackTrace))
                listener?.let {
                    handler.post { it.onLogsFileNotCreated() }
                }
            } finally {
                try {
                    fos?.close()
                } catch (ex: IOException) {
                    Logger.e("Could not close outputStream." + Arrays.toString(ex.stackTrace))
                }
            }
        }
    }
}
