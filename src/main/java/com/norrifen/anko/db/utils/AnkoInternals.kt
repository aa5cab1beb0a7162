/*
 * Declares an empty singleton object that has no members.
 */
package com.norrifen.anko.db.utils

object AnkoInternals {

}
