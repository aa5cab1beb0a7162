package com.norrifen.anko.db.utils

/**
 * @param msg the detail message.
 */
class AnkoException(msg: String) : Exception(msg)
