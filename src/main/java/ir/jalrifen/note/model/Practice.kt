package ir.jalrifen.note.model

/**
 * Only id has a default; every other field must be supplied.
 */
data class Practice(
    var id: Long = 0,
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
