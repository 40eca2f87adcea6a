/*
 * Defines the Room row type for the "cart" table, one record per course holding its note, media
 * references and progress fields.
 */
package ir.jalrifen.note.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cart")
data class Course(
    @PrimaryKey var id: Long = 0,
    var title: String = "",
    var description: String = "",
    var noteImage: Int = 0,
    var correctNote: String = "",
    var status: Int = 0,
    var time: Int = 0,
    var glossUrl: String? = "",
    var image_music: Int? = 0,
    var musicUrl: String? = "",
    var musicAllUrl: String? = ""
)
