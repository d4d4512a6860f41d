package de.zalrarix.compose.taggedtext

/**
 * The known [TaggedTextAnnotation] tags.
 */
enum class TaggedTextAnnotationTag {
    /**
     * Url targets for hyperlinks
     */
    Hyperlink,
}
