/*
 * Owns the SQLite schema for scanned documents: one table keyed by the Base64 document content,
 * with type, dates, state and two boolean flags stored as integers. The companion holds the table
 * and column names that DocBDDManager builds its queries from, and supplies one shared instance.
 */
package com.norrifen.documents.model.docbdd

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.norrifen.anko.db.INTEGER
import com.norrifen.anko.db.ManagedSQLiteOpenHelper
import com.norrifen.anko.db.NOT_NULL
import com.norrifen.anko.db.PRIMARY_KEY
import com.norrifen.anko.db.TEXT
import com.norrifen.anko.db.createTable
import com.norrifen.singleton.SingletonHolder1

class DocBDDHelper(context: Context) :
    ManagedSQLiteOpenHelper(context, DocBDDHelper.DB_NAME, null, DocBDDHelper.DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.createTable(
            DocBDDHelper.TB_TITLES,
            true,
            DocBDDHelper.FIELD_CONTENT to TEXT + PRIMARY_KEY,
            DocBDDHelper.FIELD_TYPE to TEXT + NOT_NULL,
            DocBDDHelper.FIELD_SCAN_DATE to INTEGER + NOT_NULL,
            DocBDDHelper.FIELD_EMIT_DATE to INTEGER + NOT_NULL,
            DocBDDHelper.FIELD_STATE to INTEGER + NOT_NULL,
            DocBDDHelper.FIELD_IS_TEST to INTEGER + NOT_NULL,
            DocBDDHelper.FIELD_IS_REVOKED to INTEGER + NOT_NULL
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only an upgrade from version 1 is handled; version 1 tables lack the revoked column,
        // which version 2 adds.
        when(oldVersion){
            1->{
                db.execSQL("ALTER TABLE ${DocBDDHelper.TB_TITLES} ADD ${DocBDDHelper.FIELD_IS_REVOKED} INTEGER;")
                // Existing rows get 0 so they read back as not revoked.
                db.execSQL("UPDATE ${DocBDDHelper.TB_TITLES} SET ${DocBDDHelper.FIELD_IS_REVOKED} = 0;")
            }
        }
    }

    /**
     * getInstance(context) comes from SingletonHolder1 applied to the constructor reference.
     */
    companion object : SingletonHolder1<DocBDDHelper, Context>(::DocBDDHelper) {
        private const val DB_VERSION = 2
        private const val DB_NAME = "2ddoc.db"

        const val TB_TITLES = "doc2d"
        //Fields
        const val FIELD_CONTENT = "content"

        const val FIELD_TYPE = "type"
        const val FIELD_SCAN_DATE = "scan_date"
        const val FIELD_EMIT_DATE = "emit_date"
        const val FIELD_STATE = "state"
        const val FIELD_IS_TEST = "isTest"
        const val FIELD_IS_REVOKED = "isRevoked"
    }
}
