/*
 * Process-wide font cache over the app's assets: getTypeface turns a style number into a file
 * name, and loadTypeface returns the cached typeface or reads it once from the fonts folder. A
 * failed read returns null and is not stored, so the next call tries again.
 */
package ielts.vocabulary.common.customview

import android.content.Context
import android.graphics.Typeface

object FontLoader {
    // Loaded typefaces by asset file name, so each font is read only once
    private val typefaceCache: MutableMap<String, Typeface> = HashMap<String, Typeface>()
    /**
     * Only 1 and 2 have their own files; any other style number gets the regular font.
     */
    private fun fileNameForStyle(style: Int) = when (style) {
        1 -> "Lato-Bold.ttf"
        2 -> "Lato-Italic.ttf"
        else -> "Lato.ttf"
    }

    private fun loadTypeface(ctx: Context, fileName: String): Typeface? {
        var tf = typefaceCache[fileName]
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(ctx.assets, "fonts/$fileName")
            } catch (e: Exception) {
                // Returns before the cache write, so a missing or broken font file is never
                // cached.
                return null
            }
            typefaceCache[fileName] = tf
        }
        return tf
    }

    fun getTypeface(ctx: Context, style: Int): Typeface? {
        return loadTypeface(ctx, fileNameForStyle(style))
    }
}
