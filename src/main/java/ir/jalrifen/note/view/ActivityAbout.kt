package ir.jalrifen.note.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.jalrifen.note.R

class ActivityAbout : AppCompatActivity(){
	override fun onCreate(savedInstanceState: Bundle?) {
		// Only inflates the layout; nothing here reads the saved bundle.
		super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_about)
	}
}
