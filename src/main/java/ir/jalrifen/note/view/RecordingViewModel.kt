/*
 * A ViewModel holding a nullable file path, kept across configuration changes of its owner.
 */
package ir.jalrifen.note.view

import androidx.lifecycle.ViewModel

class RecordingViewModel: ViewModel() {
    private var filePath: String? = null
}
