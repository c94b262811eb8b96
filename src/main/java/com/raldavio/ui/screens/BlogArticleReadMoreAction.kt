/*
 * A function object that runs the wrapped callback each time it is invoked.
 */
package com.raldavio.ui.screens

internal class BlogArticleReadMoreAction(
    private val onReadMore: () -> Unit
) : () -> Unit {
    override fun invoke() = onReadMore()
}
