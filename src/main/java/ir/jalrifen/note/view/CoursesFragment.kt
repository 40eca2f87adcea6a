/*
 * Shows the course grid, a progress bar of passed courses and, on the first launch only, a dialog
 * for choosing the starting course. onCreateView inflates the layout. onViewCreated then reads a
 * preference flag, opens the dialog if the flag is unset, and stores the NavController. onResume
 * rebuilds the list and progress bar from the app database each time. The `!!` on navController in
 * getDataandImplementRv relies on onViewCreated running before onResume.
 */
package ir.jalrifen.note.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.basi.percentageprogressbar.PercentageProgressBar

import ir.jalrifen.note.App
import ir.jalrifen.note.R
import ir.jalrifen.note.adapter.CoursesAdapter

class CoursesFragment : Fragment() {

    private var percentageTextView: TextView? = null
    private var viewModel: ViewModelCount?=null
    /**
     * Key in the "MyPrefs" preferences that marks the start-course dialog as already dismissed
     * once.
     */
    private val sharedPrefKey = "dialog_shown"
    private var dialogShown = false
    var navController: NavController? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(this).get(ViewModelCount::class.java)

        return inflater.inflate(R.layout.fragment_courses, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes the grid and progress bar pick up database changes made
        // on other screens, such as after returning from practice.
        getDataandImplementRv()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
          val sharedPreferences = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // Defaults to false when the key is absent, so a fresh install shows the dialog.
        dialogShown = sharedPreferences.getBoolean(sharedPrefKey, false)

        if (!dialogShown) {
            showAlertDialog()
        }
        navController = Navigation.findNavController(view)
        val practiceBtn = requireView().findViewById<AppCompatImageView>(R.id.practice_icon)
        practiceBtn.setOnClickListener {
            navController!!.navigate(R.id.action_coursesFragment_to_practiceFragment)
        }

    }

    private fun showAlertDialog() {
        val courses = arrayOf(
            "درس اول", "درس دوم", "درس سوم", "درس چهارم", "درس پنجم", "درس ششم", "درس هفتم", "درس هشتم", "درس نهم", "درس دهم",
            "درس یازدهم", "درس دوازدهم", "درس سیزدهم", "درس چهاردهم", "درس پانزدهم", "درس شانزدهم", "درس هفدهم", "درس هجدهم", "درس نوزدهم", "درس بیستم",
            "درس اول کتاب دوم", "درس دوم کتاب دوم", "درس سوم کتاب دوم", "درس چهارم کتاب دوم", "درس پنجم کتاب دوم", "درس ششم کتاب دوم", "درس هفتم کتاب دوم", "درس هشتم کتاب دوم", "درس نهم کتاب دوم", "درس دهم کتاب دوم",
            "درس یازدهم کتاب دوم", "درس دوازدهم کتاب دوم", "درس سیزدهم کتاب دوم", "درس چهاردهم کتاب دوم", "درس پانزدهم کتاب دوم", "درس شانزدهم کتاب دوم", "درس هفدهم کتاب دوم", "درس هجدهم کتاب دوم", "درس نوزدهم کتاب دوم", "درس بیستم کتاب دوم"
        )

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("انتخاب کنید که از چه درسی میخواهید تمرینات را شروع کنید:")

        // `which` is the zero-based position of the tapped label, so the third label (which = 2)
        // maps to id 5.
        builder.setItems(courses) { _, which ->
            val selectedCourseId = courses[which]
            // the n-th listed course is stored under the id 2n - 1
            val i = (which + 1) * 2 - 1
            // blockingGet waits for the query on the calling thread; the lookup takes the id as a
            // string while updateCourse takes it as a Long.
            val course = App.appDB?.provideCartDao()?.getCourseInfo(i.toString())?.blockingGet()
           // Only a course whose status is 0 is set to 1 and opened. A missing course (null) or
           // any other status just lets the dialog close without navigating.
           if (course?.status==0) {
               App.appDB?.provideCartDao()?.updateCourse(i.toLong(),1)
               val bundle = bundleOf(
                   "selectedCourseId" to selectedCourseId
               )
               navController?.navigate(R.id.action_coursesFragment_to_practiceFragment, bundle)
           }

        }
        // The flag is saved on every dismissal, whether by selection or by cancelling, so the
        // dialog is never shown again.
        builder.setOnDismissListener {
            val sharedPreferences = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean(sharedPrefKey, true)
            editor.apply()

        }

        val dialog = builder.create()
        dialog.show()
    }
    /**
     * Reads all course rows and the passed-course count synchronously. It sets the percentage bar
     * from the count, then binds the rows to a two-column grid.
     */
    fun getDataandImplementRv() {
        val list = App.appDB?.provideCartDao()?.getCarts()?.blockingGet()
        val count = App.appDB?.provideCartDao()?.getPassCourse()
        val x = count?.toDouble()
        if (x != null) {
            // Integer truncation applies, so a count of 20 gives 20 / 80 * 100 = 25 and a count of
            // 3 gives 3.75, shown as 3.
            requireView().findViewById<PercentageProgressBar>(R.id.progress_bar_percentage).setProgress((x/80*100).toInt())
        }
        // When the list is null or empty, only a toast appears and the RecyclerView keeps whatever
        // adapter it had before.
        if (list == null || list.isEmpty()) {

            Toast.makeText(
                requireContext(),
                "اروری پیش آمده است ",
                Toast.LENGTH_SHORT
            )
                .show()
        } else {
            // A new adapter is built on every resume from a fresh ArrayList copy of the rows, and
            // it gets the controller so taps can navigate.
            val adapter = CoursesAdapter(ArrayList(list), requireContext(), navController!!)
            val rv = requireView().findViewById<RecyclerView>(R.id.rv_courses)
            val gl = GridLayoutManager(requireContext(), 2)
            rv.adapter = adapter
            rv.layoutManager = gl

        }
    }
}
