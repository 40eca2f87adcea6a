/*
 * Shows the course list in a RecyclerView and draws a lock icon on each course whose status is not
 * 1. Tapping an unlocked course stores its id under the key "position" through SSaveKey.save and
 * then navigates to the main activity destination. Tapping a locked course shows a long toast
 * saying the previous stage must be passed seven times.
 */
package ir.jalrifen.note.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView

import ir.jalrifen.note.R
import ir.jalrifen.note.model.Course
import ir.jalrifen.note.model.SSaveKey

class CoursesAdapter(
    val coursesList: ArrayList<Course>,
    val context: Context,
    val navController: NavController,

    ) :
    RecyclerView.Adapter<CoursesAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val orderTitle: AppCompatTextView? = itemView.findViewById(R.id.corses_title)
        val orderDes: AppCompatTextView? = itemView.findViewById(R.id.corses_des)
        /**
         * Unlike the text views, lockView is typed non-null, so the inflated layout must contain
         * lockIv.
         */
        val lockView: AppCompatImageView = itemView.findViewById(R.id.lockIv)




    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.order_item_portrait, parent, false)
        return ViewHolder(v)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both branches set the visibility because a recycled holder keeps the previous row's
        // state.
        if (coursesList[position].status == 1) {
            holder.lockView.visibility = View.GONE
        } else {
            holder.lockView.visibility = View.VISIBLE
        }
        holder.orderTitle?.text = coursesList[holder.adapterPosition].title
        holder.orderDes?.text = coursesList[holder.adapterPosition].description

        // The listener keeps the position from bind time, so the course it checks and saves is the
        // one bound at that moment.
        holder.itemView.setOnClickListener {
            if (coursesList[position].status == 1) {

                SSaveKey.save(context, "position", coursesList[position].id.toString())

                navController.navigate(R.id.action_coursesFragment_to_mainActivity)

            } else {
                Toast.makeText(
                    context,
                    "برای باز کردن قفل، باید مرحله قبلی را هفت بار با موفقیت انجام دهید",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun getItemCount(): Int {
        return coursesList.size
    }

}
