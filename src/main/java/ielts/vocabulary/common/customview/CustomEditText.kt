/*
 * Edit field that replaces its typeface with a bundled font picked from android:textStyle in its
 * XML. Created from code, it requests the regular font. Created from XML, it reads the style and
 * leaves the default typeface if the font fails to load.
 */
package ielts.vocabulary.common.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText : AppCompatEditText {
    val ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android"

    constructor(context: Context) : super(context) {
        this.typeface = FontLoader.getTypeface(context, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTextStyle(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyTextStyle(context, attrs)
    }

    private fun applyTextStyle(context: Context, attrs: AttributeSet) {
        // For example, textStyle="italic" stores 2 and selects the italic file, while bold|italic
        // stores 3 and falls through to the regular font.
        val textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", 0)
        val typeface = FontLoader.getTypeface(context, textStyle)
        typeface?.let { this.typeface = it }
    }
}
