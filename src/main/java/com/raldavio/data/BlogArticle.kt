/*
 * Holds one blog post's display fields; the image URL may be absent.
 */
package com.raldavio.data

data class BlogArticle(
    val title: String,
    val excerpt: String,
    val link: String,
    val pubDate: String,
    val imageUrl: String? = null
)
