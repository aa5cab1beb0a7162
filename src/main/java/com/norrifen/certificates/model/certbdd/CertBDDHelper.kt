/*
 * Defines the SQLite schema for cert.db, with an authorities table and a certificates table, and
 * hands out one shared helper through the companion's getInstance. onCreate builds the version 2
 * schema directly, while onUpgrade brings version 1 files up to it.
 */
package com.norrifen.certificates.model.certbdd

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.norrifen.anko.db.INTEGER
import com.norrifen.anko.db.ManagedSQLiteOpenHelper
import com.norrifen.anko.db.NOT_NULL
import com.norrifen.anko.db.PRIMARY_KEY
import com.norrifen.anko.db.TEXT
import com.norrifen.anko.db.createTable
import com.norrifen.singleton.SingletonHolder1

/**
 * Raising the version number past 2 needs a matching branch in onUpgrade, since only oldVersion 1
 * is handled there.
 */
class CertBDDHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "cert.db", null, 2) {

    companion object : SingletonHolder1<CertBDDHelper, Context>(::CertBDDHelper)

    override fun onCreate(db: SQLiteDatabase) {
        db.createTable("authorities", true,
            "code" to TEXT + PRIMARY_KEY,
            "name" to TEXT + NOT_NULL)

        db.createTable("certificates", true,
            "code" to TEXT + PRIMARY_KEY,
            "description" to TEXT + NOT_NULL,
            "digest" to TEXT + NOT_NULL,
            "algorithm" to TEXT + NOT_NULL,
            "validFrom" to INTEGER,
            "validTo" to INTEGER,
            "revoke" to INTEGER,
            "curve" to TEXT,
            "VxPubKey" to TEXT,
            "VyPubKey" to TEXT)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 2 added the "revoke" column
        if (oldVersion == 1)
        {
            // Rows carried over from version 1 are set to revoke 0, whereas a fresh onCreate
            // leaves revoke null on insert unless a value is given.
            db.execSQL("ALTER TABLE certificates ADD revoke INTEGER;")
            db.execSQL("UPDATE certificates SET revoke = 0;")
        }
    }
}

/**
 * Passing applicationContext keeps the shared helper from holding an Activity or another
 * short-lived context.
 */
fun Context.getCertDatabase(): CertBDDHelper =
    CertBDDHelper.getInstance(applicationContext)
