/*
 * Keeps a mutable course name, initially empty, in a ViewModel so it survives configuration
 * changes.
 */
package ir.jalrifen.note.view

import androidx.lifecycle.ViewModel

class ViewModelCount: ViewModel()  {
    var coursename = ""
}
