package de.zalrarix.compose.taggedtext

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import kotlin.math.min

/**
 * Parses the receiver string representation into an [AnnotatedString].
 *
 * Can handle nested tags.
 *
 * Supported tags are:
 *
 * * `<b>text</b>` and `<em>text</em>` - format enclosed text in bold.
 *
 * * `<strong>text</strong>` - format enclosed text in bold and red.
 *
 * * `<i>text</i>` - format enclosed text in italics.
 *
 * * `<u>text</u>` - format enclosed text underlined.
 *
 * * <tt>\<small>text</small></tt> - format enclosed text in small font (12sp).
 *
 * * <tt>\<h1>text</h1>, \<h2>text</h2>, \<h3>text</h3></tt> - format enclosed text in bold and larger font.
 *
 * * <tt>\<num>number</num></tt> - format a number using tabular numbers. Make sure numbers
 * use the same number of digits and all will be aligned.
 *
 * * <tt>\<url>text\</url></tt> colors the text and annotates it with a "Hyperlink" string annotation. You can check
 * for URL clicks by looking up the [AnnotatedString.Range] for the text position in your tap gesture
 * handlers.
 *
 * * <tt>\<error>text\</error></tt> - special style to display errors.
 *
 * * <tt>\<warning>text\</warning></tt> - special style to display warnings.
 *
 * * <tt>\<info>text\</info></tt> - special style to display user information/hints.
 *
 * This parser discards all line breaks that are not explicitly set by `<br>`. This allows you to write nicer looking multiline
 * Strings in your code. Leading indentation is removed with [trimIndent].
 *
 * @return The [AnnotatedString] with all of the passed tags converted into styled [text][AnnotatedString.Builder.append]
 */
fun String.parseTaggedText(): AnnotatedString {
    // "<br> " is replaced before "<br>" so the space left by a source line break does not begin
    // the next line, e.g. "a<br>\nb" becomes "a<br> b", then "a\nb".
    val newlineReplace = this
        .trimIndent()
        .replace("\n", " ")
        .replace("<br> ", "\n")
        .replace("<br>", "\n")
    return AnnotatedString.Builder()
        .apply {
            recurse(newlineReplace, this)
        }.toAnnotatedString()
}

/**
 * Insertion order fixes which tag firstOrNull matches first; every key here needs a branch in
 * tagToStyle.
 */
private val tags = linkedMapOf(
    "<b>" to "</b>",
    "<i>" to "</i>",
    "<u>" to "</u>",
    "<small>" to "</small>",
    "<em>" to "</em>",
    "<strong>" to "</strong>",
    "<num>" to "</num>",
    "<h1>" to "</h1>",
    "<h2>" to "</h2>",
    "<h3>" to "</h3>",
    "<url>" to "</url>",
    "<error>" to "</error>",
    "<warning>" to "</warning>",
    "<info>" to "</info>"
)

/**
 * Each call consumes one tag or one text run and recurses on the rest, so depth grows with the
 * number of tags and runs.
 */
private fun recurse(string: String, to: AnnotatedString.Builder, isUrlTag: Boolean = false) {
    val startTag = tags.keys.firstOrNull { string.startsWith(it) }
    val endTag = tags.values.firstOrNull { string.startsWith(it) }

    // End tags are tested first; pop closes the most recently pushed style.
    if (tags.values.any { string.startsWith(it) }) {
        to.pop()
        recurse(string.removeRange(0, endTag!!.length), to)
    } else if (tags.keys.any { string.startsWith(it) }) {
        to.pushStyle(tagToStyle(startTag!!))
        recurse(string.removeRange(0, startTag.length), to, startTag == "<url>")
    } else if (tags.any { (start, end) -> string.contains(start) || string.contains(end) }) {
        val firstStart = tags.keys.map { string.indexOf(it) }
            .filter { it != -1 }
            .minOrNull() ?: -1
        val firstEnd = tags.values.map { string.indexOf(it) }
            .filter { it != -1 }
            .minOrNull() ?: -1
        val first = when {
            firstStart == -1 -> firstEnd
            firstEnd == -1 -> firstStart
            else -> min(firstStart, firstEnd)
        }

        val substring = string.substring(0, first)
        // Only the text run directly after "<url>" is annotated; in "<url>x<b>y</b></url>" only
        // "x" carries the annotation.
        if (isUrlTag) {
            to.pushStringAnnotation(TaggedTextAnnotationTag.Hyperlink.name, substring)
        }
        to.append(substring)
        if (isUrlTag) {
            // close the annotation so the following end tag pops the url style
            to.pop()
        }
        recurse(string.removeRange(0, first), to)
    } else {
        // No tags remain, so the rest is appended as plain text.
        to.append(string)
    }
}

/**
 * All url tags will be colored with this.
 */
var linkColor = Color.Blue

/**
 * All error tags will be displayed with this color.
 */
var errorColor = Color(170, 0, 34)

/**
 * All warning tags will be displayed with this color.
 */
var warningColor = Color(222, 115, 33)


/**
 * All information tags (`<info>`) will be displayed with this color.
 */
var infoColor = Color(39, 78, 19)


/**
 * Colors are read when a tag is pushed, so changing linkColor and the others affects only later
 * parses.
 */
private fun tagToStyle(tag: String) =
    when (tag) {
        "<b>", "<em>" -> SpanStyle(fontWeight = FontWeight.Bold)
        "<strong>" -> SpanStyle(fontWeight = FontWeight.Bold, color = Color.Red)
        "<i>" -> SpanStyle(fontStyle = FontStyle.Italic)
        "<u>" -> SpanStyle(textDecoration = TextDecoration.Underline)
        "<h1>" -> SpanStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
        "<h2>" -> SpanStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold)
        "<h3>" -> SpanStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
        "<num>" -> SpanStyle(fontFeatureSettings = "tnum")
        "<small>" -> SpanStyle(fontSize = 12.sp)
        "<url>" -> SpanStyle(color = linkColor)
        "<warning>" -> SpanStyle(color = warningColor)
        "<error>" -> SpanStyle(color = errorColor)
        "<info>" -> SpanStyle(color = infoColor)
        else -> throw IllegalArgumentException("Tag $tag is not valid.")
    }
