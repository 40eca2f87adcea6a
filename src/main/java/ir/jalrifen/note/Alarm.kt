/*
 * Lets the user pick a reminder time, shows it and schedules a daily-style wake-up broadcast to
 * AlarmReceiver. onCreate registers the notification channel that AlarmReceiver posts to, loads
 * the preferences and shows the saved label. Confirming the time picker writes the label into the
 * TextView, builds the target Calendar, saves the label and then calls SetAlarm. SetAlarm hands an
 * exact RTC_WAKEUP alarm to AlarmManager and refreshes the label from preferences.
 */
package ir.jalrifen.note

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import java.util.Calendar

class Alarm : AppCompatActivity() {
    lateinit var text:TextView
    lateinit var buttonSetAlarm:Button
    lateinit var btnCancel_Alarm:Button;
    lateinit var calender:Calendar;
    lateinit var alarmManager:AlarmManager;
    lateinit var pendingIntent: PendingIntent
    /**
     * Stays false until onCreate has finished, so onBackPressed ignores back presses before the
     * screen is fully set up.
     */
    private  var canUserExit = false
    private lateinit var picker:MaterialTimePicker;
    var sharedpredata: SharedPreferences?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alarm)
        text=findViewById(R.id.Text_alarm);
        buttonSetAlarm = findViewById(R.id.Id_Time);
        createNotificationChannel()
        buttonSetAlarm.setOnClickListener {
            ShowTime()
        }
        // Must be assigned before showAlarmTime and the picker listener, because both dereference
        // it with !!.
        sharedpredata=getSharedPreferences("keyname", Context.MODE_PRIVATE)
        showAlarmTime()
        canUserExit = true
    }


    private fun showAlarmTime() {
        // Falls back to the built-in message when no time has been saved yet under this key.
        val str= sharedpredata!!.getString("keyname","ابتدا ساعت یادآوری را تنظیم نموده و سپس بر روی کلید برگشت کلیک نمایید")
        text.setText(str.toString())
    }
    override fun onBackPressed() {
        if(canUserExit){
            super.onBackPressed()
        }
    }
    private fun SetAlarm() {
        alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        var intent = Intent(this, AlarmReceiver::class.java)
        // The same receiver intent and request code 0 are used on every call, so this matches any
        // earlier PendingIntent. setExact with a matching PendingIntent replaces the earlier alarm
        // instead of adding a second one.
        pendingIntent = PendingIntent.getBroadcast(this,0,intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // calender is always assigned by the picker listener before this runs; the listener is the
        // only caller.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,calender.timeInMillis,pendingIntent)
        Toast.makeText(this, "یادآوری فعال شد ", Toast.LENGTH_LONG).show()
        showAlarmTime()
    }

    private fun createNotificationChannel(){
        // Notification channels exist only from API 26. The channel id must equal the one
        // AlarmReceiver's builder uses.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val importance = NotificationManager.IMPORTANCE_HIGH
            val name:CharSequence = "foxandroidReminderChannel"
            val channel = NotificationChannel("Vezhan",name,importance)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }
    private fun ShowTime() {
        // picker.hour is read in 24-hour form (0–23), even though the dialog shows a 12-hour
        // clock.
        picker = MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_12H).setHour(12).setMinute(0).setTitleText("Select Alarm time").build()
        picker.show(supportFragmentManager,"foxandroid")
        picker.addOnPositiveButtonClickListener {
            // The hour is not converted: hour 14, minute 5 shows as "14:05PM", and hour 9, minute
            // 5 as "09:05AM".
            if(picker.hour>=12){
                text.setText(
                    String.format("%02d",picker.hour) + ":" + String.format("%02d", picker.minute) + "PM"
                )
            }else if(picker.hour<12){
                text.setText(
                    String.format("%02d",picker.hour) + ":" + String.format("%02d", picker.minute) + "AM"
                )
            }
            // The alarm is set for the next time the clock shows the picked time: today, or
            // tomorrow once that time has passed. Seconds and milliseconds are cleared so it fires
            // on the minute.
            calender = Calendar.getInstance()
            calender[Calendar.HOUR_OF_DAY] = picker.hour
            calender[Calendar.MINUTE ] = picker.minute
            calender[Calendar.SECOND] = 0
            calender[Calendar.MILLISECOND] = 0
            // Example: at 15:00, picking 09:30 gives a time already past today, so it moves to
            // 09:30 tomorrow.
            if (calender.timeInMillis <= System.currentTimeMillis()) calender.add(Calendar.DAY_OF_MONTH, 1)
            // The label is saved before SetAlarm because SetAlarm re-reads it through
            // showAlarmTime. apply updates the in-memory preferences at once, so that read sees
            // the new text.
            val editor:SharedPreferences.Editor = sharedpredata!!.edit()
            editor.putString("keyname",text.text.toString())
            editor.apply()
            SetAlarm()
        }


    }

}
