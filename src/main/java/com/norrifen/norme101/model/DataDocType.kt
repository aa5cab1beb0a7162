/*
 * Describes a document type: its mandatory and optional data codes, the issuing-date requirement
 * and its validator.
 */
package com.norrifen.norme101.model

class DataDocType(
    val descriptionId: Int,
    val mandatory: Array<String>,
    val optional: Array<String>,
    val mandatoryIssuingDate: Boolean = true,
    val validator: (doc: Doc101Bean, docType: DataDocType) -> Unit = DocValidators::defaultValidator
)
