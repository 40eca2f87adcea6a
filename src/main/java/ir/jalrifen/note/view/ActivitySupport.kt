/*
 * Shows support details with two copy buttons and a link button. Each copy button reads its paired
 * TextView, puts that text on the system clipboard as plain text and confirms with a short toast.
 * The link button opens a fixed web page in whichever app handles ACTION_VIEW for that URI.
 */
package ir.jalrifen.note.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ir.jalrifen.note.R

class ActivitySupport: AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
      setContentView(R.layout.support)
      
      val textView = findViewById<TextView>(R.id.textViewS1)
      val copyButton = findViewById<Button>(R.id.copyButtonS1)
      val textViewS2 = findViewById<TextView>(R.id.textViewS2)
      val copyButtonS2 = findViewById<Button>(R.id.copyButtonS2)
      
      copyButton.setOnClickListener {
      // The text is read at click time, so the copy reflects what the TextView shows at that
      // moment.
      val textAccount = textView.text.toString()
      val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      clipboard.setPrimaryClip(ClipData.newPlainText("متن کپی شده",textAccount))
      Toast.makeText(this,"شماره حساب با موفقیت کپی شد",Toast.LENGTH_SHORT).show()
        }
      
      // Follows the same steps as the first button but reads the second TextView and shows a
      // different toast.
      copyButtonS2.setOnClickListener {
      val textAccount = textViewS2.text.toString()
      val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      clipboard.setPrimaryClip(ClipData.newPlainText("متن کپی شده",textAccount))
      Toast.makeText(this,"شماره کارت با موفقیت کپی شد",Toast.LENGTH_SHORT).show()
        }
      
      val siteAsoa = findViewById<Button>(R.id.siteAsoaS)
      siteAsoa.setOnClickListener {
      // The page opens in an external app chosen by the system, and this activity stays on the
      // back stack.
      val intent = Intent(Intent.ACTION_VIEW,Uri.parse("https://store.example/product/sample-book/#comment-3175"))
      startActivity(intent)
      }

	}
}
