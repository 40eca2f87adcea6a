package ir.jalrifen.note.view

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Renders key presses in the 8-character form of Course.correctNote: a 6-character note label
 * followed by a 2-character duration code, and scores a played text against the correct one.
 */
object NoteParser {

    /**
     * Duration codes with their length in beats. One beat is 1000 ms.
     */
    private val durationCodes = listOf(
        "./" to 0.5,
        ".1" to 1.0,
        "1/" to 1.5,
        ".2" to 2.0,
        ".3" to 3.0,
        ".4" to 4.0
    )

    /**
     * The hold time gets the nearest code; a tie goes to the shorter one. For example 1400 ms
     * gives "1/" and 2600 ms gives ".3".
     */
    fun noteParser(note: Note): String {
        val beats = note.duration / 1000.0
        val code = durationCodes.minBy { abs(it.second - beats) }.first
        return note.noteName + code
    }

    /**
     * Both texts are cut into 8-character blocks. The result is the rounded share, 0 to 100, of
     * correct's blocks that played has at the same index; an empty correct gives 0.
     */
    fun checkSimilaritybase8charachter(played: String, correct: String): Int {
        val playedBlocks = played.chunked(8)
        val correctBlocks = correct.chunked(8)
        if (correctBlocks.isEmpty()) return 0
        val matches = correctBlocks.indices.count { playedBlocks.getOrNull(it) == correctBlocks[it] }
        return (matches * 100.0 / correctBlocks.size).roundToInt()
    }
}
