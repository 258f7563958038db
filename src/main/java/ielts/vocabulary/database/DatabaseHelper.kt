/*
 * Provides a writable SQLite handle to vocabulary.db. The first time the app-private database file
 * is missing, it seeds that file from the bundled asset of the same name.
 */
package ielts.vocabulary.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import java.io.FileOutputStream

class DatabaseHelper(mContext: Context) {

    var mContext: Context = mContext

    val DB_NAME: String = "vocabulary.db"

    fun openDatabase(): SQLiteDatabase {
        val dbFile = mContext.getDatabasePath(DB_NAME)
        if (!dbFile.exists()) {
            // FileOutputStream cannot create missing directories, so the databases folder is made
            // before the copy.
            dbFile.parentFile?.mkdirs()

            // Copy the bundled database from assets on first use
            mContext.assets.open(DB_NAME).use { input ->
                FileOutputStream(dbFile).buffered().use { output ->
                    input.copyTo(output, 10240)
                }
            }
        }
        return SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READWRITE)
    }
}
