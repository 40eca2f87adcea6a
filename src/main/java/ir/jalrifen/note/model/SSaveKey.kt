package ir.jalrifen.note.model

import android.content.Context

/**
 * Keeps small string values in the app's default preferences file. A key never saved reads as "".
 */
object SSaveKey {

    fun save(context: Context, key: String, value: String) {
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }

    fun retrieve(context: Context, key: String): String {
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString(key, "") ?: ""
    }
}
