/*
 * A small SQL helper layer over SQLiteDatabase: column types are joined into DDL text, and select,
 * update and delete take a where text with {name} placeholders that bindArgs turns into ? marks
 * plus a list of values in text order. Select and update return builders: whereArgs and orderBy
 * only store state, and nothing reaches the database until exec runs, so every whereArgs or
 * orderBy call must come before exec. Insert and update values become ContentValues through
 * toContentValues.
 */
package com.norrifen.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.norrifen.anko.db.utils.AnkoException

/**
 * The part of the Anko SQLite API that the database managers call. The database is opened on the
 * first use and kept open; SQLiteOpenHelper hands the same instance to every thread.
 */
abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(ctx, name, factory, version) {
    /**
     * writableDatabase opens or creates the database on its first call, running the helper's
     * create or upgrade callbacks, and then f runs with it as receiver.
     */
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

class SqlType(val sql: String) {
    /**
     * Example: INTEGER + PRIMARY_KEY gives SqlType("INTEGER PRIMARY KEY").
     */
    operator fun plus(modifier: SqlType) = SqlType("$sql ${modifier.sql}")
}

val TEXT = SqlType("TEXT")
val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val NOT_NULL = SqlType("NOT NULL")

enum class SqlOrderDirection { ASC, DESC }

/**
 * Example: createTable("t", true, "id" to INTEGER + PRIMARY_KEY) runs CREATE TABLE IF NOT EXISTS
 * `t`(`id` INTEGER PRIMARY KEY); several columns are joined with ", ".
 */
fun SQLiteDatabase.createTable(name: String, ifNotExists: Boolean, vararg columns: Pair<String, SqlType>) =
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}`$name`(" +
            columns.joinToString { "`${it.first}` ${it.second.sql}" } + ")")

/** Each {name} becomes a ? parameter; its value is added to [bound] in the order of the text. */
private fun bindArgs(where: String, args: Array<out Pair<String, Any>>, bound: MutableList<String>): String {
    // If a name is given twice, toMap keeps the last value.
    val values = args.toMap()
    // The pattern needs at least one non-brace char, so "{}" is left in the text. Example: "a =
    // {x} AND b = {y}" with y to 2 and x to 1 gives "a = ? AND b = ?" and bound ["1", "2"].
    return Regex("\\{([^{}]+)\\}").replace(where) {
        // A placeholder without a value throws AnkoException; every value is bound as its toString
        // text.
        bound += (values[it.groupValues[1]] ?: throw AnkoException("No value for ${it.value}")).toString()
        "?"
    }
}

private fun Array<out Pair<String, Any?>>.toContentValues() = ContentValues().also { cv ->
    forEach { (key, value) ->
        when (value) {
            // A null value stores SQL NULL, Int and Long stay numbers, and anything else is stored
            // as its toString text.
            null -> cv.putNull(key)
            is Int -> cv.put(key, value)
            is Long -> cv.put(key, value)
            else -> cv.put(key, value.toString())
        }
    }
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val table: String, private val columns: Array<out String>) {
    private var where: String? = null
    private val args = ArrayList<String>()
    private var order: String? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>) = apply { where = bindArgs(select, args, this.args) }

    /**
     * Example: orderBy("date", SqlOrderDirection.DESC) stores "`date` DESC".
     */
    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC) = apply { order = "`$value` $direction" }

    /**
     * use closes the cursor once f returns, so f must read everything it needs inside; with no
     * whereArgs call, where stays null and every row is read.
     */
    fun <T> exec(f: Cursor.() -> T): T =
        db.query(table, columns, where, args.toTypedArray(), null, null, order).use(f)
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val table: String, private val values: Array<out Pair<String, Any?>>) {
    private var where: String? = null
    private val args = ArrayList<String>()

    fun whereArgs(select: String, vararg args: Pair<String, Any>) = apply { where = bindArgs(select, args, this.args) }

    /**
     * Returns the count of rows changed; without whereArgs the null where touches every row.
     */
    fun exec(): Int = db.update(table, values.toContentValues(), where, args.toTypedArray())
}

fun SQLiteDatabase.select(table: String, vararg columns: String) = SelectQueryBuilder(this, table, columns)

fun SQLiteDatabase.update(table: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, table, values)

/**
 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
 */
fun SQLiteDatabase.insert(table: String, vararg values: Pair<String, Any?>): Long = insert(table, null, values.toContentValues())

fun SQLiteDatabase.delete(table: String, where: String, vararg args: Pair<String, Any>): Int {
    // Arguments are evaluated left to right, so bindArgs fills bound before toTypedArray copies
    // it.
    val bound = ArrayList<String>()
    return delete(table, bindArgs(where, args, bound), bound.toTypedArray())
}
