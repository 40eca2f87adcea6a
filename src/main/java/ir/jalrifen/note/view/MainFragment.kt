/*
 * Runs the app's home screen: a keyword chatbot that answers typed questions, a practice check
 * that queues status and countdown messages when the view is created, and buttons that open other
 * screens. onViewCreated first calls compareTime, which reads and updates "MyPrefs" and posts
 * messages. It then binds the input field and submit button and attaches keyword watchers to the
 * input. A submit goes through generateResponse and findResponse, which try qaMap by substring and
 * then the fixed reply list by shared words, and post the chosen reply on handler. isAnswering
 * blocks new submits while a reply is pending.
 */
package ir.jalrifen.note.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import ir.jalrifen.note.R
import ir.jalrifen.note.adapter.Utility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Posts its chat, timer and progress messages on its three main-looper handlers, which the
 * course button clears before it navigates and onDestroyView clears on every way out.
 */
class MainFragment : Fragment() {

    /**
     * Set on submit until the reply is typed, or until the view goes and cuts the reply short.
     */
    internal var isAnswering = false
    /**
     * Bound in onViewCreated; reading it before then throws UninitializedPropertyAccessException,
     * and it still points at the old view after onDestroyView.
     */
    internal lateinit var submitButton: Button // تعریف متغیر اینجا
    internal lateinit var userInputEditText: EditText
    /**
     * handler carries the countdown message and chat replies, and handler2 carries the delayed
     * practice-status messages. All three are on the main looper, so every posted runnable runs on
     * the UI thread in post order. Each runnable is built with this fragment, so the queues must
     * be cleared before the view goes.
     */
    val handler = Handler(Looper.getMainLooper())
    val handler2 = Handler(Looper.getMainLooper())
    val handler3 = Handler(Looper.getMainLooper())

    /**
     * mapOf keeps declaration order, so when several keys match, findResponseInQaMap takes the
     * earliest one listed. Matching tests whether a key contains the typed text, so a key with a
     * trailing space still matches input typed without it.
     */
    private val qaMap = mapOf(
        "خیر " to "پس بهتره وقتت رو تلف نکنی و تمرینت رو انجام بدی",
        "فدات" to "قربانت",
        " " to "لطفا سوالت رو بپرس، خوشحال میشم بتونم کمکت کنم",
        "چه سوالی " to "سوال در خصوص این برنامه و نحوه استفاده از قسمت های مختلف آن",
        "آره " to "لطفا سوالت رو بپرس، خوشحال میشم بتونم کمک کنم",
        "خوبی " to "به خوبی شما، چه کمکی میتونم بکنم",
        "ممنون " to "خواهش میکنم",
        "چرا " to "اگه جواب سوالت رو درست نمیدم، از کلمات دیگه ای برای سوال استفاده کن",
        "اسمت چیه" to "اسم من آی تال هست که آی مخفف الکترونیک و تال هم نام قدیمی کمانچه است",
        "چطوری " to  "شما تمرین کنی حال من خوب است",
        "چه خبر "  to "بی خیال خبر، تمرینت رو انجام بده!",
        "چطور تمرین کنم "  to  "اول به قسمت انجام تمرینات برو و از درس تمرین اول شروع کن. بعد از انجام تمرین، سازت رو بردار و همان تمرین را روی ساز اجرا کن",
        "بله " to "بفرمایید",
        "بله " to "بفرمایید",
        "اره " to  "بفرمایید",
        "اسم تو " to "اسم من آی تال هست که آی مخفف الکترونیک و تال هم نام قدیمی کمانچه است",
        "سوال" to "بفرمایید، البته هنوز آموزش من برای پاسخگویی به سوالات کامل نشده است",
        "چی میگی " to  "خودت چی میگی",
        "میخوام" to "من هنوز قادر به پاسخگویی کامل نیستم، در آپدیت بعدی جوابت رو میدم",
        "نت آهنگ" to "به بخش انجام تمرینات برو و تا تمرین درس سوم رو انجام بده، نت آهنگ ها از درس سوم به بعد قابل مشاهده است",
        
        "نه " to "وقتت رو تلف نکن و تمرینت رو انجام بده، فرصت زندگی بسیار کوتاهه",
        "خوبم " to "خدا رو شکر. پس وقتت رو تلف نکن و تمرینت رو انجام بده",
        "نصیحت توصیه "  to  "اگه نوازنده مبتدی هستی، متن آهنگ ها رو همزمان با نواختن ساز بخون، با این کار ضعف های نوازندگیت کمتر دیده میشود",
    )



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment using the provided inflater
        return inflater.inflate(R.layout.activity_main0, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the views below are bound. This is fine because compareTime only posts
        // runnables, and they cannot run until onViewCreated returns to the looper.
        compareTime()

        // لینک کردن EditText و Button به متغیر
        userInputEditText = view.findViewById(R.id.userInputEditText)
        submitButton = view.findViewById(R.id.submitButton)



        // تنظیم Listener برای دکمه "انجام شد"
        userInputEditText.setOnEditorActionListener{ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE){
                // Sends the keyboard's Done action through the same click path, so the isAnswering
                // guard also covers it. Returning true consumes the action; other action ids
                // return false and get default handling.
                submitButton.performClick()
                true
            }
            else {
                false
            }
        }


        // تنظیم رویداد کلیک برای دکمه ارسال
        submitButton.setOnClickListener {
            // A second tap while a reply is pending does nothing. The flag is cleared by
            // onDestroyView, or by whatever finishes the reply.
            if (!isAnswering) {
                val userQuestion = userInputEditText.text.toString()
                // generateResponse only posts the reply, and this click handler already runs on
                // the main thread. The reply runnable therefore starts after the button is
                // disabled and isAnswering is set below.
                generateResponse(userQuestion)
                val randomTextView = requireView().findViewById<TextView>(R.id.randomTextView)
                // Clears the previous reply area before the new reply is shown.
                randomTextView.text = ""

                submitButton.isEnabled = false
                isAnswering = true
            }
        }



        // All four watchers are called on every edit of the input, in the order added here. Each
        // one is given a keyword phrase and this fragment.
        userInputEditText.addTextChangedListener(KeywordWarningWatcher("بای", "خداحافظ", "خسته شدم", "برو", this))
        userInputEditText.addTextChangedListener(SavedMessagesWatcher("ارزیابی من", this))
        userInputEditText.addTextChangedListener(DaysRemainingWatcher("پیشرفت من", this))
        userInputEditText.addTextChangedListener(MainFragmentKeywordWatcher("راهنما", this))

        // دریافت مراجع به دکمه‌ها
        val courseButton = requireView().findViewById<Button>(R.id.button_2)
        val recordButton = requireView().findViewById<Button>(R.id.button_3)
        val tuneButton = requireView().findViewById<Button>(R.id.button_4)
        val rhythmButton = requireView().findViewById<Button>(R.id.button_5)
        val instButton = requireView().findViewById<Button>(R.id.button_6)

        // تنظیم شنوندگان کلیک برای هر دکمه
        courseButton.setOnClickListener {
            // متوقف کردن پیام‌ها
            handler.removeCallbacksAndMessages(null) // جهت ریست کردن تایمرهای قبلی
            // Along with the line above, this drops pending delayed messages, whose runnables hold
            // this fragment, before leaving.
            handler2.removeCallbacksAndMessages(null)
            // Only the course button clears the queues itself before navigating. The other buttons
            // rely on onDestroyView to do this once the view is torn down.
            handler3.removeCallbacksAndMessages(null)
            // ایجاد دستور رفتن به فرگمنت مربوطه
            val navController = Navigation.findNavController(view)
            val action = R.id.action_mainFragment_to_coursesFragment // اکشن مربوطه
            navController.navigate(action)
        }

        recordButton.setOnClickListener {
            val navController = Navigation.findNavController(view)
            // navigate(int) accepts a destination id as well as an action id, so these buttons go
            // straight to the recorder, tuner, rhythm-box and instrument destinations.
            val action = R.id.activity_recorder // اکشن مربوطه
            navController.navigate(action)
        }

        tuneButton.setOnClickListener {
            val navController = Navigation.findNavController(view)
            val action = R.id.activity_tuner // اکشن مربوطه
            navController.navigate(action)
        }

        rhythmButton.setOnClickListener {
            val navController = Navigation.findNavController(view)
            val action = R.id.activity_rhytmbox // اکشن مربوطه
            navController.navigate(action)
        }

        instButton.setOnClickListener {
            val navController = Navigation.findNavController(view)
            val action = R.id.activity_Instrument // اکشن مربوطه
            navController.navigate(action)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending message on all three queues so no runnable touches this fragment's
        // views after they are gone.
        handler.removeCallbacksAndMessages(null)
        handler2.removeCallbacksAndMessages(null)
        handler3.removeCallbacksAndMessages(null)
        // Resets the flag because a reply cut short would otherwise leave submits blocked when the
        // view is recreated from the back stack.
        isAnswering = false
    }

    //////Timer /////
    private fun compareTime() {
        // Reads and writes the same "MyPrefs" store as addMessageToSharedPreferences, under the
        // keys dayday, daysRemaining, currentDate, diffInDays and savedMessages.
        val sharedPreferences =
            requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val dayday = sharedPreferences.getInt("dayday", 0)
        // With no stored value the countdown starts at 7 × 40 = 280 days.
        var daysRemaining = sharedPreferences.getFloat("daysRemaining", 7.0f * 40)
        var diffInHours = sharedPreferences.getLong("currentTime", 0)
        // پیام موفقیت
        val successMessage =
            "آفرین!! پیشرفتت خوبه. اگه همینطوری ادامه بدی، خیلی زود به سطح حرفه ای میرسی."
        val longMessage1 =
            "الان حدود یک روزه تمرین مورد تاییدی نداشتی. لطفا یک تمرین مورد تایید انجام بده یا ضبط کن."


        // These three runnables are not posted directly. The branch chosen below posts one of them
        // on handler2 after a delay, and it then posts the display runnable for its message.
        val successRunnable = Runnable {
            handler2.post(SuccessDisplayRunnable(successMessage, this))
        }
        val singleDayRunnable = Runnable {
            handler2.post(SingleDayDisplayRunnable(longMessage1, this))
        }
        // diffInDays is read when this runs, four seconds after posting, so the text shows the
        // value stored just before the post.
        val multiDayRunnable = Runnable {
            // مقدار diffInDays هنگام اجرا خوانده می‌شود
            val longMessage =
                "الان بیشتر از ${sharedPreferences.getLong("diffInDays", 1)} روزه تمرین مورد تاییدی رو انجام ندادی. اینطوری فقط وقتت رو تلف میکنی و نتیجه ای نمیگیری. \n بهتره برای تمرین موسیقی زمان ثابتی رو مشخص کنی تا پیشرفت سریع تری داشته باشی."
            handler2.post(MultiDayDisplayRunnable(longMessage, this))
        }

        // dayday == 0 compares the stored currentDate with now. Any other dayday value stores now
        // as the new currentDate and resets dayday to 0, so the next visit makes the comparison.
        // If no date has been saved yet, or it fails to parse, no status message is queued.
        if (dayday == 0) {
            val currentTime = System.currentTimeMillis()
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = currentTime
            val savedDateTimeString = sharedPreferences.getString("currentDate", null)

            if (savedDateTimeString != null) {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                // The same pattern and locale are used when the date is written below, so a stored
                // value parses back to the same wall-clock time.
                val savedDate = dateFormat.parse(savedDateTimeString)

                if (savedDate != null) {
                    val currentDate = calendar.time
                    // Whole days, truncated. For example, 47 hours apart gives 1, and a date 30
                    // hours in the future gives −1, which matches none of the three branches and
                    // queues nothing.
                    val diffInDays = daysBetween(savedDate, currentDate)

                    // ذخیره diffInDays در SharedPreferences
                    val editor = sharedPreferences.edit()
                    // Stored before the branches so that multiDayRunnable, and the saved message
                    // for two or more days, read this value.
                    editor.putLong("diffInDays", diffInDays)
                    editor.apply()

                    // The three ranges 0, 1 and 2+ do not overlap, so at most one status message
                    // is posted and one entry saved per visit.
                    if (diffInDays in 0..0) {
                        handler2.postDelayed(successRunnable, 4000) // ارسال پیام موفقیت
                        addMessageToSharedPreferences("+ آفرین!! پیشرفتت خوبه")
                    }
                    if (diffInDays in 1..1) {
                        handler2.postDelayed(singleDayRunnable, 4000)
                        addMessageToSharedPreferences("- خوب نیست. یک روز بدون تمرین")
                    }
                    if (diffInDays >= 2) {
                        handler2.postDelayed(multiDayRunnable, 4000)
                        addMessageToSharedPreferences(
                            "- خوب نیست." + sharedPreferences.getLong(
                                "diffInDays",
                                1
                            ) + " روز بدون تمرین"
                        )
                    }
                }
            }
        }
        // تنظیم مجدد currentDate فقط در این قسمت شرطی معکوس
        if (dayday != 0) {
            val currentTime = System.currentTimeMillis()
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = currentTime
            val currentDate =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.time)
            val editor = sharedPreferences.edit()
            editor.putString("currentDate", currentDate)
            // This first apply writes currentDate. The editor then goes on to take the dayday and
            // daysRemaining changes.
            editor.apply()

            // ادامه تنظیمات برای dayday
            editor.putInt("dayday", 0)
            // Each visit with nonzero dayday takes a quarter day off the countdown. The message
            // below still uses the value read at the top, before this subtraction.
            editor.putFloat("daysRemaining", daysRemaining - 0.25f)
            // This second apply writes dayday and daysRemaining. currentDate, already written, is
            // committed again.
            editor.apply()
        }

        // تقسیم روزهای باقی‌مانده
        val remainingDays = daysRemaining % 365
        // 30-day months inside one year. For example, 280 gives 280 % 365 = 280, months = 9 and
        // days = 280 % 30 = 10; 279.75 gives 9 months and 9 days because toInt truncates.
        val months = (remainingDays / 30).toInt()
        val days = (remainingDays % 30).toInt()

        val monthDayMessage = "$months ماه و $days روز مانده تا دوره مقدماتی رو تمام کنی"

        // ایجاد runnable
        val timeMessageRunnable = CompareTimeRunnable(monthDayMessage, this, handler)
        // Posted without delay, so the countdown appears before the status message that handler2
        // delivers four seconds later.
        handler.post(timeMessageRunnable)
    }


    // تابعی برای اضافه کردن پیام جدید به SharedPreferences
    private fun addMessageToSharedPreferences(message: String) {
        val sharedPreferences =
            requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // The stored history is one string, read in full, extended and written back on each call.
        // Concurrent writers to savedMessages could overwrite each other's entries.
        val editor = sharedPreferences.edit()
        // دریافت لیست پیام‌های موجود
        val currentMessages = sharedPreferences.getString("savedMessages", "")?.split("\n")?.toMutableList()
            ?: mutableListOf()
        // افزودن تاریخ شمسی به پیام جدید
        val currentShamsidate = Utility.getCurrentShamsidate()
        // Each entry takes two lines, the date and then the message. Splitting the stored string
        // on "\n" gives lines, not whole entries, and joining them back leaves the text unchanged
        // apart from the new entry.
        val newMessage = "$currentShamsidate\n$message"

        currentMessages.add(newMessage)

        // ذخیره لیست جدید
        editor.putString("savedMessages", currentMessages.joinToString("\n"))
        editor.apply()
    }

    private fun daysBetween(startDate: Date, endDate: Date): Long {
        val diffInMillis = endDate.time - startDate.time
        // TimeUnit conversion truncates toward zero, so partial days are dropped in both
        // directions.
        return TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS)
    }

    ///// Response /////

    private fun generateResponse(userQuestion: String) {
        // Candidates for the shared-word match, checked in this order. A candidate wins only by
        // sharing more distinct words with the question than any earlier one.
        val historicalTexts = listOf( //لیست پاسخ ها
            "با نوشتن کلمه 'ارزیابی من'، میتوانید لیستی از نتایج فعالیت موسیقی خودت رو ببینی",
            "با تایپ کلمه 'پیشرفت من'، میتوانید لیستی از پیام هایی که من به شما دادم رو ببینید",
            "برای سطح مقدماتی، روزی 10 تا 15 دقیقه تمرین کافیه",
            "اگر جواب من اشتباهه، سوال رو به شکل دیگه ای بنویسید شاید بتونم پاسخ بهتری بدم",
            "اگر پاسخ من اشتباهه، سوال رو به شکل دیگه ای بنویسید شاید بتونم پاسخ بهتری بدم",
            "برای خرید و یا دانلود کتاب ، روی علامت سه نقطه در بالا کلیک کنید و از منوی باز شده آخرین گزینه رو انتخاب کنید.",
            "با تایپ عبارت 'پیشرفت من' میتونی ببینی چقدر دیگه دوره آموزشت تمام میشه",
            "برای مشاهده مدرس یا استاد یا آموزشگاهی که کتاب آی تال رو در شهر شما تدریس میکنه، روی سه نقطه در بالای برنامه کلیک کن و گزینه 'مدرس های کتاب آی تال' رو انتخاب کن",
            "کتاب آی تال یک کتاب کامل و جامع برای یادگیری کمانچه و ویلن هست که با زبان ساده و روان ، دوره آموزش کوتاه و همچنین استفاده از فناوری و تکنولوژی روز ، تونسته توجه اساتید و هنرجوهای زیادی رو به خودش جلب کنه.",
            "آدرس سایت برای دانلود فایل پی دی اف کتاب: www.books.example",
            "شماره کارت: <CARD_NUMBER>",
            "شماره حساب: <ACCOUNT_NUMBER>",
            "ایتال یا آیتال غلطه، لطفا واژه درست آی تال رو تایپ کنید",
            "این برنامه فقط برای دانلود آهنگهای خارج از کتاب و مشاهده توضیحات درسها نیاز به اینترنت داره و برای سایر قسمت ها نیازی به اینترنت نیست.",
            "این نرم افزار با صرف سال ها وقت و هزینه ی شخصی آقای فرهاد امینی طراحی و ساخته شده و به جهت اینکه تمامی افراد جامعه بتونند ازش بهره ببرند، به صورت رایگان منتشر شده، برای همین کسی که قصد حمایت مالی از توسعه دهنده این برنامه رو داره میتونه یا از طریق خرید کتاب و یا از طریق واریز مستقیم وجه به حساب، در توسعه و بهبود برنامه سهیم باشه.",
            "یادآوری تمرین موسیقی: زندگی پرمشغله ی امروزه باعث شده تا گاهی هنرجویان تمرین روزانه ی خودشون رو فراموش کنند و فعال سازی ساعت هشدار میتونه یک گزینه برای افراد پرمشغله باشه.",
            "ریتم باکس: این قسمت حاوی مجموعه ای از ریتم های مختلف متناسب با کتاب آی تاله که هنرجو پس از تسلط به نواختن یک آهنگ میتونه ازش برای همراهی با ساز خودش استفاده کنه.",
            "تمرین مداوم و اصولی، تنها راه یادگیری موسیقیه",
            "ساز مجازی: در مواقعی که هنرجو به ساز خودش برای انجام تمرینات دسترسی نداره میتونه موقتا از این قسمت برای انجام تمرین استفاده کنه.",
            "تیونر: از تیونر میشه برای کوک کردن ساز استفاده کرد، بدین صورت که با کلیک بر روی هر آیکن، صدای یکی از سیم های ساز پخش میشه و هنرجو با سفت و یا شل کردن سیم ها و همزمان کشیدن آرشه بر روی سیم ها سعی در همصدا کردن سیم مربوطه با ویس پخش شده میکنه. هرچند که در نسخه جدید من، قابلیت کوک کردن با استفاده از فرکانس هم اضافه شده ولی روش اول باعث تقویت گوش موسیقیایی شما میشه.",
            "سازنده و برنامه نویس اصلی من آقای فرهاد امینی، مدرس، برنامه نویس و کارشناس موسیقیه",
            "سلام",
            "ممنون، شما خوب هستید؟",
            "برای بهبود نوازندگی فقط باید تمرین اصولی و منظم داشته باشی و بجز این راه دیگه ای وجود نداره",
            "انجام تمرینات کتاب: این قسمت برای آنالیز مهارت نت خوانی استفاده میشه و هنرجو باید در این بخش نت تمرینات کتاب آموزشی آی تال رو با استفاده از کلیدهایی که در قسمت پایین صفحه مشخص شده، روزی دو بار با موفقیت بنوازه و در صورتی که هفت بار به شکل صحیح این کار رو انجام بده، قفل تمرین بعدی براش باز میشه. سوابق تمرینات برای بررسی توسط مدرس در حافظه ی برنامه ذخیره میشه و مدرس درصورتی درس جدید رو به هنرجو میده که هنرجو قفل تمرین درس جدید رو باز کرده باشه.",
            "ضبط آهنگ کتاب: این قسمت برای آنالیز مهارت اجرایی هنرجو استفاده میشه و پس از اجرای هر تمرین در بخش قبلی، هنرجو با استفاده از این قسمت باید روزی دو بار صدای نواختن آهنگ درس موردنظر به وسیله ی ساز خودش رو ضبط کنه تا در جلسه ی بعدی کلاس، توسط مدرس بررسی بشه. البته مدرس در سمت مربوط به خود، باید آهنگ نمونه رو ضبط کرده باشه و اگه هنرجو اجرای خوبی نداشته باشه، من حذفش میکنم تا دوباره اجرای بهتری ضبط کنه.",
            "در خصوص نحوه کاربرد برنامه ، توضیح و اینکه چطور و یا چگونه از اپلیکیشن استفاده کنید ، کافیه عبارت روی هر آیکن رو تایپ کنید تا توضیحاتی در خصوص کاربرد اون به شما بدم",
            "من فعلا میتونم در خصوص این برنامه و نحوه استفاده از این نرم افزار توضیحاتی رو بدم. در آپدیت بعدی به طور کامل پاسخگوی سوالات شما هستم",
            "یکی از معایب آموزش موسیقی از روی کتاب، وابسته شدن هنرجوها به نت و اجرای قطعات از روی کتاب موسیقی هستیش که این به نوبه ی خود باعث کمرنگ شدن بخش حسی موسیقی شده و یکی از دلایلی که امروزه شاهد نوازندگی هایی فاقد روح و احساس موسیقیایی هستیم، همین موضوعه؛ از طرفی هم آموزش به سبک سینه به سینه یا گوشی هم دارای معایب خودش بوده و بسیاری از هنرجویانی که با این روش آموزش دیدند فاقد درک درستی از چگونگی اجرای قطعات هستند و تنها به صورت طوطی وار چند قطعه رو به تقلید از مدرس خودشون یاد گرفتند و میشه گفت که سواد موسیقیایی چندانی ندارند.\nدر مهر ماه سال ۱۳۹۷ شیوه ی جدیدی از آموزش موسیقی توسط کتاب آی تال ارائه شد که در آن هیچکدام از ویژگی های منفی دو روش یاد شده خبری نیست. در این روش هنرجو ابتدا قطعات رو از روی فایل پی دی اف این کتاب حفظ میکنه و بعد با تمام تمرکز به تمرین با ساز خودش می پردازه، این روش باعث شده هنرجو علاوه بر یادگیری زبان موسیقی، به دلیل تمرکز بیشتر بر روی ساز و قطع وابستگی به کتاب، بسیار سریع تر از قبل در نوازندگی پیشرفت کنه، برای همین نیازی به نسخه چاپ شده کتاب نیست.\nدر کتاب آی تال، تمرینات به قدری کوتاه و کاربردی شده که هنرجویان به راحتی میتونند اونها رو حفظ کرده و تمام تمرکز خودشون رو بر روی نوازندگی  بذارند، این ویژگی منحصربه فرد به همراه لینک فایل های صوتی و آهنگ های کمکی ویژه ی هر درس باعث شده که پس از گذشت چند سال از انتشار کتاب آی تال، این کتاب همچنان رتبه ی اول پرفروش ترین کتاب موسیقی رو به خودش اختصاص بده.",
            "آموزش کمانچه و ویلن چقدر طول میکشه؟\n\nمتدهای قدیمی مثل کتاب هنرستان استاد خالقی، ل ویلن، سوزوکی و … حدودا هر دوره آنها شامل پنج یا شش جلد کتاب و هر جلد به طور متوسط ۷۰ الی ۹۰ درس هستیش و به طور متوسط اگه یک هنرجوی معمولی هفته ای یک درس از کتاب های گفته شده رو کار کنه و روزانه حداقل ۲ ساعت تمرین داشته باشه میتونه دوره ی آموزشی از مبتدی تا حرفه ای رو حدود ۵ الی ۶ ساله تموم کنه که این مدت هم بسته به میزان تلاش و تمرین هنرجو قابل تغییره؛ البته ناامید نشید! چون این مدت برای کتاب های قدیمی بود و از سال ۹۷ که متد آموزشی جدید “آی تال”وارد دنیای موسیقی شد طول دوره ی آموزشی بسیار کمتر از قبل شد.\nکتاب آی تال پنج جلده و هر جلدش شامل تنها ۲۰ درسه و به طور متوسط اگه یک هنرجوی معمولی هفته ای یک درس از کتاب رو کار کنه و روزانه ۱۵ دقیقه تمرین داشته باشه، میتونه دوره ی آموزشی از مبتدی تا حرفه ای رو حدود ۲ ساله تموم کنه که باز هم این مدت بسته به میزان تلاش و تمرین هنرجو قابل تغییره.\nدر حال حاضر کتاب “ آی تال ” سریع ترین و علمی ترین روش رو برای یادگیری کمانچه و ویلن به کار برده به طوری که بیشتر هنرجوها پس از عدم نتیجه گیری با کتاب های آموزش موسیقی قبلی، با این روش آموزششون رو ادامه میدن.",
            "ببخشید ، اگه منظور شما رو درست متوجه نمیشم به خاطر اینه که من هنوز آماده پاسخ به سوال ها نیستم و در نسخه بعدی این قابلیت رو پیدا میکنم",
            "کوک دو سل دو سل بهترین کوک برای یادگیریه، برای این کوک کافیه به بخش تیونر برید و راهنمای کوک کردن رو مطالعه کنید."

            // می‌توانید داده‌های تاریخی خود را اینجا اضافه کنید
        )
        val bestResponse = findResponse(userQuestion, historicalTexts)
        // Only the chosen text is handed on; GenerateResponseRunnable, running on handler, does
        // the display.
        handler.post(GenerateResponseRunnable(bestResponse, this))
    }


    private fun findResponse(userQuestion: String, historicalTexts: List<String>): String {

        // بررسی وجود پاسخ در qaMap (کاملاً منطبق)
        val bestResponseInQaMap = findResponseInQaMap(userQuestion)
        if (bestResponseInQaMap != null) {
            // A substring match in qaMap always wins over the word-overlap search, however many
            // words a historical text shares.
            return bestResponseInQaMap
        }

        // بررسی وجود پاسخ در historicalTexts (کلمات مشابه)
        var bestMatch = "عذرخواهی می‌کنم، من هنوز برای پاسخ کامل به سوالات آماده نیستم و این توانایی در آپدیت بعدی برای من مهیا می‌شود."
        var maxSimilarity = 0
        for (text in historicalTexts) {
            val similarity = calculateCommonWordSimilarity(userQuestion, text)
            // Strictly greater, so ties keep the earlier text. For example, if the first and third
            // texts each share two words and none shares more, the first is returned.
            if (similarity > maxSimilarity) {
                bestMatch = text
                maxSimilarity = similarity
            }
        }
        return bestMatch
    }

    private fun findResponseInQaMap(userQuestion: String): String? {
        // The test is that the key contains the typed text, not the reverse. A fragment such as
        // the first word of a key matches that key, but a longer sentence that merely includes a
        // key does not.
        val matchingQuestions = qaMap.keys.filter { question ->
            question.contains(userQuestion)
        }

        return if (matchingQuestions.isNotEmpty()) {
            // Takes the earliest-declared matching key, following mapOf's iteration order.
            qaMap[matchingQuestions.first()]
        } else null
    }

    private fun calculateCommonWordSimilarity(userQuestion: String, text: String): Int {
        // Splits on single spaces only, so a word with punctuation attached counts as a different
        // word. Converting to sets counts each repeated word once. For example, question words {a,
        // b, b} against text words {b, c} gives 1.
        val questionWords = userQuestion.split(" ").toSet()
        val textWords = text.split(" ").toSet()
        return questionWords.intersect(textWords).size
    }
}
