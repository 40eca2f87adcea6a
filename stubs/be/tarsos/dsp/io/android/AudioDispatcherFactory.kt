// Small stand-in for TarsosDSP's Android I/O part (be.tarsos.dsp.io.android), which no reachable
// registry serves: it feeds the microphone into the served TarsosDSP core's AudioDispatcher.
package be.tarsos.dsp.io.android

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

import be.tarsos.dsp.AudioDispatcher
import be.tarsos.dsp.io.TarsosDSPAudioFormat
import be.tarsos.dsp.io.TarsosDSPAudioInputStream

object AudioDispatcherFactory {

    /**
     * Records 16-bit mono PCM from the microphone at sampleRate and dispatches it in blocks of
     * audioBufferSize samples overlapping by bufferOverlap. The caller must hold RECORD_AUDIO.
     * AudioDispatcher.stop() closes the stream, which stops and releases the recorder.
     */
    fun fromDefaultMicrophone(sampleRate: Int, audioBufferSize: Int, bufferOverlap: Int): AudioDispatcher {
        val minBufferSize = AudioRecord.getMinBufferSize(
            sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        // Two bytes per 16-bit sample.
        val bufferSizeInBytes = maxOf(audioBufferSize * 2, minBufferSize)
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes
        )
        audioRecord.startRecording()

        val stream = object : TarsosDSPAudioInputStream {
            private val audioFormat = TarsosDSPAudioFormat(sampleRate.toFloat(), 16, 1, true, false)

            // AudioRecord reports failures as negative codes; the dispatcher takes -1 as the end.
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                val bytesRead = audioRecord.read(b, off, len)
                return if (bytesRead < 0) -1 else bytesRead
            }

            // Skipping reads the bytes and drops them.
            override fun skip(n: Long): Long {
                val bytesRead = audioRecord.read(ByteArray(n.toInt()), 0, n.toInt())
                return maxOf(bytesRead, 0).toLong()
            }

            override fun close() {
                audioRecord.stop()
                audioRecord.release()
            }

            override fun getFormat(): TarsosDSPAudioFormat = audioFormat

            // A live stream has no known length.
            override fun getFrameLength(): Long = -1
        }
        return AudioDispatcher(stream, audioBufferSize, bufferOverlap)
    }
}
