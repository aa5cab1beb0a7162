/*
 * Helpers for reading and writing XML in which each value sits in its own element, using a pull
 * parser and a serializer. The read helpers check the parser's current event and tag name, and on
 * a mismatch they throw XmlPullParserException with the row and column. readText and readLong
 * expect the parser on the start tag and leave it on the matching end tag, and skip consumes a
 * whole subtree.
 */
package com.norrifen.common.marshaller

import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlSerializer

/* ===== Conventional Functions for Marshalling ===== */

@Throws(XmlPullParserException::class)
fun XmlPullParser.requireStart(tag: String?) {
    // A null tag accepts any element name, so only the event type is checked.
    if (XmlPullParser.START_TAG != eventType || tag != null && tag != name) throw XmlPullParserException(
        "A Start tag '$tag' is expected (Row $lineNumber, Column $columnNumber)"
    )
}

@Throws(XmlPullParserException::class)
fun XmlPullParser.requireEnd(tag: String?) {
    if (XmlPullParser.END_TAG != eventType || tag != null && tag != name) throw XmlPullParserException(
        "An End tag '$tag' is expected (Row $lineNumber, Column $columnNumber)"
    )
}

@Throws(IOException::class, XmlPullParserException::class)
fun XmlPullParser.readText(tag: String): String {
    requireStart(tag)
    val text: String
    // For <id>abc</id> this returns "abc", and nextTag moves on to </id>. For <id/> the next event
    // is already END_TAG, so the result is "".
    if (XmlPullParser.TEXT == next()) {
        text = this.text
        nextTag()
    } else
        text = ""
    requireEnd(tag)
    return text
}

@Throws(IOException::class, XmlPullParserException::class)
fun XmlPullParser.readLong(tag: String) = readText(tag).toLongOrNull() ?: 0L

@Throws(IOException::class, XmlPullParserException::class)
fun XmlPullParser.skip() {
    if (eventType != XmlPullParser.START_TAG) throw XmlPullParserException(
        "A Start tag is expected (Row $lineNumber, Column $columnNumber)"
    )
    // For <a><b/></a> the depth goes 1, 2, 1, 0, so the loop stops on </a>.
    var depth = 1
    while (depth != 0) {
        when (next()) {
            XmlPullParser.START_TAG -> ++depth
            XmlPullParser.END_TAG -> --depth
        }
    }
}

@Throws(IOException::class)
fun XmlSerializer.writeSimpleTagValue(tag: String, value: Any) {
    startTag(null, tag)
    text(value.toString())
    endTag(null, tag)
}
