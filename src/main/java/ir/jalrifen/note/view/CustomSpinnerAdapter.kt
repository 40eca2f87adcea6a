package ir.jalrifen.note.view

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Adapter behind TunerKamanche's string pickers, one row per text in objects.
 */
class CustomSpinnerAdapter(context: Context, resource: Int, objects: Array<String>) :
    ArrayAdapter<String>(context, resource, objects)
