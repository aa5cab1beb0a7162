/*
 * Plain record of one stored document row, plus two in-memory view flags that are never persisted.
 */
package com.norrifen.documents.model.docbdd

class BddDocBean(
    val contentBase64: String,
    val type: String,
    val scanDate: Long,
    val signDate: Long,
    val state: Int,
    val isTest: Boolean,
    val isRevoked:Boolean,
    var viewOpen: Boolean = false,
    var toReload: Boolean = false
    )
