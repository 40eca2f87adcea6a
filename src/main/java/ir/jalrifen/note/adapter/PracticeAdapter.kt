/*
 * Lists stored practice records in a RecyclerView, with one item_practice row per Practice. Each
 * bind fills the time, course name, course id, score and helper text fields. It then colours the
 * score, course name, time and both helper labels with the primary colour for a passing practice
 * (status 1), or red otherwise. The list is kept by reference and read on every bind, so changes
 * to it appear only after the caller notifies the adapter.
 */
package ir.jalrifen.note.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ir.jalrifen.note.R
import ir.jalrifen.note.model.Practice

class PracticeAdapter(
    val PracticesList: ArrayList<Practice>,
    val context: Context,
) :
    RecyclerView.Adapter<PracticeAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val practiceTime: AppCompatTextView = itemView.findViewById(R.id.practice_time)
        val practiceCourse: AppCompatTextView = itemView.findViewById(R.id.practice_course)
        /**
         * practiceCourse2 shows the numeric courseId, while practiceCourse shows the course name.
         */
        val practiceCourse2: AppCompatTextView = itemView.findViewById(R.id.practice_course2)
        val practice_notehelper: AppCompatTextView = itemView.findViewById(R.id.practice_notehelper)
        val practiceScore: AppCompatTextView = itemView.findViewById(R.id.practice_score)
        /**
         * notehelpertext is recoloured here but never given text, so its wording comes from the
         * layout.
         */
        val notehelpertext: AppCompatTextView = itemView.findViewById(R.id.notehelpertext)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_practice, parent, false)
        return ViewHolder(v)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.practiceTime.text = PracticesList[position].timeShamsi
        holder.practiceCourse.text = PracticesList[position].coursename
        holder.practiceCourse2.text = PracticesList[position].courseId.toString()
        holder.practiceScore.text = PracticesList[position].score.toString()
        holder.practice_notehelper.text = PracticesList[position].notehelper

        holder.practiceScore.text = PracticesList[position].score.toString()

        // Any status other than 1, including 0 or negative values, takes the red branch. Setting
        // the colour in both branches stops a recycled row from keeping the previous row's colour.
        if (PracticesList[position].status == 1) {
            holder.practiceScore.setTextColor(context.getResources().getColor(R.color.primary))
            holder.practiceCourse.setTextColor(context.getResources().getColor(R.color.primary))
            holder.practiceTime.setTextColor(context.getResources().getColor(R.color.primary))
            holder.notehelpertext.setTextColor(context.getResources().getColor(R.color.primary))
            holder.practice_notehelper.setTextColor(context.getResources().getColor(R.color.primary))


        } else {
            holder.practiceScore.setTextColor(context.getResources().getColor(R.color.red))
            holder.practiceCourse.setTextColor(context.getResources().getColor(R.color.red))
            holder.practiceTime.setTextColor(context.getResources().getColor(R.color.red))
            holder.notehelpertext.setTextColor(context.getResources().getColor(R.color.red))
            holder.practice_notehelper.setTextColor(context.getResources().getColor(R.color.red))
        }
    }


    override fun getItemCount(): Int {
        return PracticesList.size
    }

}
