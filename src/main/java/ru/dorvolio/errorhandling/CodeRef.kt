/*
 * Captures up to ten caller stack frames at construction as text for logs, skipping the
 * constructor's own frame plus dropStackElementCount more.
 */
package ru.dorvolio.errorhandling

class CodeRef(dropStackElementCount: Int) {
    private val text = Exception()
        .stackTrace
        .drop(dropStackElementCount + 1)
        //1 is always dropped because it's CodeRef constructor
        .take(10)
        .joinToString(
            separator = "\n",
            prefix = "---Source code reference:\n",
            postfix = "\n---end"
        )

    override fun toString(): String = text

    companion object
}
