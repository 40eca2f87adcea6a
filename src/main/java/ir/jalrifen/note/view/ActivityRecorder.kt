/*
 * Fills two containers in the activity_recorder layout: RFragment goes into blank_container and
 * LFragment into blank_containerl, each placed by its own committed replace transaction.
 */
package ir.jalrifen.note.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.jalrifen.note.R

class ActivityRecorder: AppCompatActivity() {

    private lateinit var rFragment: RFragment
    private lateinit var lFragment: LFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recorder)

        rFragment = RFragment()
        lFragment = LFragment()

        // Each replace removes whatever fragment is already in that container. Since onCreate
        // builds new instances every time, a recreated activity swaps in fresh fragments.
        supportFragmentManager.beginTransaction()
            .replace(R.id.blank_container, rFragment)
            .commit()

        supportFragmentManager.beginTransaction()
            .replace(R.id.blank_containerl, lFragment)
            .commit()
    }
}
