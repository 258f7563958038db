// Stands in for the retired kotlin-android-extensions accessors of activity_test.xml.
package kotlinx.android.synthetic.main.activity_test

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.customview.CustomTextView

/**
 * Each read here calls findViewById again, whereas the kotlin-android-extensions accessors cached
 * found views per activity, so repeated reads here cost a fresh lookup.
 */
val Activity.rvQuestion: RecyclerView get() = findViewById(R.id.rvQuestion)
val Activity.tvQuestion: CustomTextView get() = findViewById(R.id.tvQuestion)
val Activity.tvOption0: CustomTextView get() = findViewById(R.id.tvOption0)
val Activity.tvOption1: CustomTextView get() = findViewById(R.id.tvOption1)
val Activity.tvOption2: CustomTextView get() = findViewById(R.id.tvOption2)
val Activity.tvOption3: CustomTextView get() = findViewById(R.id.tvOption3)
val Activity.btnCheck: CustomTextView get() = findViewById(R.id.btnCheck)
val Activity.tvScores: CustomTextView get() = findViewById(R.id.tvScores)
val Activity.tvExplain: CustomTextView get() = findViewById(R.id.tvExplain)
val Activity.tvFeedback: CustomTextView get() = findViewById(R.id.tvFeedback)
val Activity.option0: LinearLayout get() = findViewById(R.id.option0)
val Activity.option1: LinearLayout get() = findViewById(R.id.option1)
val Activity.option2: LinearLayout get() = findViewById(R.id.option2)
val Activity.option3: LinearLayout get() = findViewById(R.id.option3)
val Activity.scrollView: ScrollView get() = findViewById(R.id.scrollView)
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.adView: AdView get() = findViewById(R.id.adView)
