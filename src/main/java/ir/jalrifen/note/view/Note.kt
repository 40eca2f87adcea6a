/*
 * Pairs a note's name with its duration in an immutable value type.
 */
package ir.jalrifen.note.view

data class Note(val noteName: String, val duration: Long)
