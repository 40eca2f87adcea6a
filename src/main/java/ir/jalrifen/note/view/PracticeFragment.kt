/*
 * This fragment lists stored practice records in a RecyclerView, or shows an empty-state label
 * when there are none. getDataandImplementRv reads every practice from App.appDB's DAO
 * synchronously and builds a new adapter. It runs from onViewCreated and again on each onResume,
 * so the list refreshes when the user returns to this screen.
 */
package ir.jalrifen.note.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.jalrifen.note.App
import ir.jalrifen.note.R
import ir.jalrifen.note.adapter.PracticeAdapter
import ir.jalrifen.note.model.Practice

class PracticeFragment : Fragment(){

    var navController: NavController? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_practice, container, false)
    }

    override fun onResume() {
        super.onResume()
        getDataandImplementRv()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)



        getDataandImplementRv()

    }

    fun getDataandImplementRv(){
        // blockingGet waits on the calling thread, the main thread here, until the query finishes.
        // If appDB or the DAO is null, the safe-call chain yields null, which the next check
        // treats as empty.
        val practice: List<Practice>?  = App.appDB?.provideCartDao()?.getAllPractice()?.blockingGet()
        if (practice.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.empty).visibility = View.VISIBLE
            // Removing the adapter clears rows left from an earlier call once the list becomes
            // empty.
            requireView().findViewById<RecyclerView>(R.id.rv_courses).adapter = null
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.empty).visibility = View.GONE
            // The list is copied into a new ArrayList, and every call makes a fresh adapter and
            // layout manager.
            val practiceAdapter = PracticeAdapter(ArrayList(practice), requireContext())
            val linearLayoutManager = LinearLayoutManager(requireContext())


            requireView().findViewById<RecyclerView>(R.id.rv_courses).adapter = practiceAdapter
            requireView().findViewById<RecyclerView>(R.id.rv_courses).layoutManager = linearLayoutManager
        }
    }
}
