package com.brinotia.bitpush.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.provider.CalendarContract
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ScrollView
import com.blankj.utilcode.util.SPUtils
import com.brinotia.bitpush.R
import com.brinotia.bitpush.vo.Home
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Server times are Unix seconds.
 */
object Utils {

    /**
     * The layout must hold a Toolbar with the id toolbar; its Up arrow finishes the activity.
     */
    fun setUpToolbar(activity: AppCompatActivity, title: String) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.title = title
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { activity.finish() }
    }

    fun getDateString(pattern: String, time: Long): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time * 1000))
    }

    fun getDateString1(pattern: String, time: Long): String {
        return getDateString(pattern, time)
    }

    /**
     * "yyyy-MM-dd HH:mm" becomes "yyyy年MM月dd日 HH:mm"; other text is returned as it is.
     */
    fun getMyDate(s: String?): String {
        if (s == null) return ""
        return try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(s)
            SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(date)
        } catch (e: ParseException) {
            s
        }
    }

    fun isPasswordValid(password: String): Boolean {
        return password.length in 6..20
    }

    fun getJson(fileName: String, context: Context?): String {
        return context!!.assets.open(fileName).bufferedReader().use { it.readText() }
    }

    /**
     * Trims the ids and drops blanks and repeats, keeping the first occurrence of each.
     */
    fun getCoinsStr(ids: List<String>): String {
        return ids.map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString(",")
    }

    fun getCoinsStrRemove(ids: List<String>, id: String): String {
        return getCoinsStr(ids.filter { it.trim() != id })
    }

    fun toCopy(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * Draws the whole content of the scroll view, not only its visible part, on white.
     */
    fun shotScrollView(scrollView: ScrollView): Bitmap {
        var height = 0
        for (i in 0 until scrollView.childCount) {
            height += scrollView.getChildAt(i).height
        }
        val bitmap = Bitmap.createBitmap(scrollView.width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        scrollView.draw(canvas)
        return bitmap
    }

    /**
     * Opens the calendar app's new-event screen for the article and marks it as added in the
     * "calendarids" store that HomeBottomViewHolder reads.
     */
    fun openCalendar(home: Home?, context: Context, activity: Activity, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) {
        if (home == null) return
        val begin = home.time * 1000
        activity.startActivity(Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + 60 * 60 * 1000)
                .putExtra(CalendarContract.Events.TITLE, home.title)
                .putExtra(CalendarContract.Events.DESCRIPTION, home.content))
        SPUtils.getInstance("calendarids").put("" + home.id, true)
        adapter?.notifyDataSetChanged()
    }
}
