/*
 * Parses one tagged string and checks the plain text, the style ranges and the hyperlink
 * annotation it yields.
 */
package de.zalrarix.compose.taggedtext

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Test

class TaggedTextTest {
    @Test
    fun nestedStylesLineBreaksAndHyperlinks() {
        val text = """
            <b>bold <i>both</i></b><br>
            see <url>https://example.org</url>
        """.parseTaggedText()
        // The raw string's indentation and line ends do not show; only the br tag gives the
        // newline at index 9.
        assertEquals("bold both\nsee https://example.org", text.text)
        // Bold covers "bold both" from 0 to 9 and italic "both" from 5 to 9; after "see " at 10,
        // the 19-character URL spans 14 to 33.
        assertEquals(
            listOf(
                AnnotatedString.Range(SpanStyle(fontWeight = FontWeight.Bold), 0, 9),
                AnnotatedString.Range(SpanStyle(fontStyle = FontStyle.Italic), 5, 9),
                AnnotatedString.Range(SpanStyle(color = linkColor), 14, 33),
            ),
            text.spanStyles
        )
        // The url tag also adds a string annotation holding the URL, tagged with the Hyperlink
        // name.
        assertEquals(
            listOf(AnnotatedString.Range("https://example.org", 14, 33, TaggedTextAnnotationTag.Hyperlink.name)),
            text.getStringAnnotations(0, text.length)
        )
    }
}
