/*
 * Defines the Room row type for the "practice" table, recording one scored attempt linked to a
 * course by the courseId value.
 */
package ir.jalrifen.note.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id left at 0, Room generates the key on insert and stores it in column practiceId; no
 * foreign key constraint ties courseId to Course.
 */
@Entity(tableName = "practice")
data class Practice(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "practiceId") var id: Long = 0,
    val notehelper: String,
    val courseId: Long,
    val score: Int,
    val status: Int,
    val createdAt: Long,
    val timeShamsi: String,
    val coursename: String,
    val coursetime: Int,
    val duringTime:String
)
