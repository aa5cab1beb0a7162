/*
 * Holds one data field's description id, size bounds and value type.
 */
package com.norrifen.norme101.model

class DataMeta(
    val descriptionId: Int,
    val minSize: Int,
    val maxSize: Int,
    val type: DataType
)
