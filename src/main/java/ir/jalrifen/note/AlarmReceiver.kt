/*
 * Runs when the alarm from Alarm fires. It posts a high-priority notification on the channel that
 * Alarm creates, and tapping it opens MainPage. It also plays a bundled sound and shows a toast.
 */
package ir.jalrifen.note

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ir.jalrifen.note.view.MainPage

class AlarmReceiver :BroadcastReceiver (){
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("onReceive", "calleddddddddddddddddddddddddddddd")
        val mainPageIntent = Intent(context,MainPage::class.java)
        // NEW_TASK is required to start an activity from a receiver's non-activity context.
        // CLEAR_TASK makes MainPage the root of a fresh task.
        mainPageIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(context,0,mainPageIntent,0);
        val builder = NotificationCompat.Builder(context!!,"Vezhan")
        builder.setSmallIcon(R.drawable.app_logo)
        builder.setContentTitle("یادآوری")
        builder.setContentText("تمرین موسیقی فراموش نشه!!")
        builder.setAutoCancel(false)
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setContentIntent(pendingIntent)
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // A fixed id of 123 means each new alarm replaces the previous notification.
        notificationManagerCompat.notify(123, builder.build())
        val mediaPlayer = MediaPlayer.create(context, R.raw.zz)
        // The player is released once playback ends, because onReceive returns right after start.
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
        Toast.makeText(context, "یادآوری تمرین موسیقی" ,Toast.LENGTH_LONG).show()

    }
}
