// Stands for the views of layout lib_fragment_fileloader that the Kotlin Android Extensions plugin
// generated; it has no compiler plugin here, so the accessors are written out.
package kotlinx.android.synthetic.main.lib_fragment_fileloader

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dallalix.widget.R
import com.dallalix.widget.fileloader.view.CircularProgressView

val Fragment.fake_status_bar: View get() = view!!.findViewById<View>(R.id.fake_status_bar)
val Fragment.iv_back: View get() = view!!.findViewById<View>(R.id.iv_back)
val Fragment.iv_file_type: ImageView get() = view!!.findViewById<ImageView>(R.id.iv_file_type)
val Fragment.tv_file_name: TextView get() = view!!.findViewById<TextView>(R.id.tv_file_name)
val Fragment.tv_file_size: TextView get() = view!!.findViewById<TextView>(R.id.tv_file_size)
val Fragment.tv_downloading: View get() = view!!.findViewById<View>(R.id.tv_downloading)
val Fragment.progress: CircularProgressView get() = view!!.findViewById<CircularProgressView>(R.id.progress)
val Fragment.tv_cancle: View get() = view!!.findViewById<View>(R.id.tv_cancle)
val Fragment.tv_start: TextView get() = view!!.findViewById<TextView>(R.id.tv_start)
