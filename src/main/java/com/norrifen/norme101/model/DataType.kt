/*
 * Enumerates the value kinds that DataMeta.type can name for a field.
 */
package com.norrifen.norme101.model

enum class DataType {
    Alpha,
    Num,
    NumInt,
    AlphaNum,
    Hexa,
    Date,
    DateInv,
    Heure,
    Bool,
    Base36,
    URL,
    Enum,
    Country,
    Pollution,
    EORI
}
