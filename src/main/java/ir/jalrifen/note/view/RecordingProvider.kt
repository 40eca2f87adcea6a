/*
 * Declares a read-only property giving the latest recorded file's path as a String.
 */
package ir.jalrifen.note.view

interface RecordingProvider {
    val latestRecordedFilePath: String
}
