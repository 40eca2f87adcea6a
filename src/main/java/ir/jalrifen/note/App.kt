/*
 * Application subclass that installs MultiDex and keeps the database from AppDatabase.createDB in
 * a companion field.
 */
package ir.jalrifen.note

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import ir.jalrifen.note.adapter.AppDatabase

class App : MultiDexApplication() {
    companion object {
        var appDB: AppDatabase? = null
    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        appDB = AppDatabase.createDB(this)
    }
}
