/*
 * Defines the Room database over the Course and Practice tables, and createDB builds it in the
 * file "cart", recreating the tables when the schema version changes and allowing queries on the
 * main thread.
 */
package ir.jalrifen.note.adapter

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ir.jalrifen.note.model.Course
import ir.jalrifen.note.model.Practice

@Database(
    entities = [Course::class,Practice::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun provideCartDao(): CartDao


    companion object {

        fun createDB(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, "cart").fallbackToDestructiveMigration()
                .allowMainThreadQueries().build()
        }


    }
}
