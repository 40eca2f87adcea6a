/*
 * Room data-access methods for course rows in the cart table and practice rows in the practice
 * table, where each insert replaces any row with the same key. addPractise combines them: before
 * inserting a passing practice it counts the course's stored passes. When six are already stored,
 * it sets status 1 on the course whose id is one higher, which the course list shows as unlocked.
 */
package ir.jalrifen.note.adapter

import android.util.Log

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Maybe
import io.reactivex.Single

import ir.jalrifen.note.model.Course
import ir.jalrifen.note.model.Practice

@Dao
abstract class CartDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCourse(cart: Course): Single<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPractice(practice: Practice): Single<Long>

    @Query("SELECT * FROM cart order by id")
    abstract  fun getCarts(): Maybe<List<Course>>

    @Query("delete From cart")
    abstract fun emptyCart()

    @Query("delete From cart Where id = :id")
    abstract fun deleteCourse(id: Long)

    @Query("select * from cart where id = :courseId")
    abstract fun getCourseInfo(courseId: String): Maybe<Course>


    @Query("select * from practice where practiceId = :practiceId")
    abstract fun getPractiseInfo(practiceId: String): Maybe<Practice>

    @Query("select * from practice where courseid = :courseId")
    abstract fun getPracticeOfCourse(courseId: Long) : Maybe<List<Practice>>

    @Query("select * from practice ")
    abstract fun getAllPractice() : Maybe<List<Practice>>

    @Query("select count(*) from cart where status = 1")
    abstract fun getPassCourse() : Int

    /**
     * Returns how many practices of the course have the given status, and addPractise passes 1 to
     * count the passes.
     */
    @Query("select cast(count(courseId) as int)  from practice where  courseId = :courseId and status = :status")
    abstract fun checkPracticePass(courseId: Long, status : Int) : Int

    @Query("update cart SET status = :status  where id = :courseId")
    abstract fun updateCourse(courseId : Long,status: Int)

    // Six earlier passes plus this one unlock the next course
    fun addPractise(practice: Practice){
        Log.e("countpass",count.toString())


        if (practice.status == 1) {
            count = checkPracticePass(practice.courseId, 1)
           // Only exactly six stored passes start the unlock. For example, courseId 3 with six
           // passes sets course 4 to status 1, while a seventh or later pass skips the update.
           if (count == 6) {
               updateCourse(practice.courseId+1, 1);
               insertPractice(practice).blockingGet()
           }else{
               insertPractice(practice).blockingGet()
           }
        } else {
        insertPractice(practice).blockingGet()
        }

    }
    companion object {
        var count :Int = 0
    }


}
