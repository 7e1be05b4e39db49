// Stand-in for the voice helper of the modified Mapbox Navigation UI (not served): speaks announcements through
// Android's TextToSpeech on the navigation audio stream, holding those said before the engine is ready.
package com.mapbox.navigation.ui.voice

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech

class TextToSpeechHelper(context: Context) {

    private val pending = mutableListOf<Pair<String, Int>>()
    private var ready = false
    private val audioStream = getAudioStream(context, context.getSystemService(AudioManager::class.java))

    private val textToSpeech: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        synchronized(pending) {
            ready = status == TextToSpeech.SUCCESS
            if (ready) pending.forEach { (text, queueMode) -> speak(text, queueMode) }
            pending.clear()
        }
    }

    /** Speaks [text]; [queueMode] is TextToSpeech.QUEUE_FLUSH (cuts what is being said) or QUEUE_ADD. */
    fun say(text: String?, queueMode: Int) {
        if (text.isNullOrBlank()) return
        synchronized(pending) {
            if (ready) speak(text, queueMode) else pending.add(text to queueMode)
        }
    }

    fun interruptAndFlush() {
        synchronized(pending) { pending.clear() }
        textToSpeech.stop()
    }

    fun release() {
        interruptAndFlush()
        textToSpeech.shutdown()
    }

    private fun speak(text: String, queueMode: Int) {
        textToSpeech.speak(text, queueMode, Bundle().apply { putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, audioStream) }, text)
    }

    companion object {
        /** The stream announcements are spoken on, the one the volume keys change during guidance. */
        @JvmStatic
        fun getAudioStream(context: Context, audioManager: AudioManager?): Int = AudioManager.STREAM_MUSIC
    }
}
