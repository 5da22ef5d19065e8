/*
 * A single-method callback interface whose implementers receive OnLoad() with no arguments.
 */
package com.brimeren.dijitalayna.story.utils

interface OnStoriesLoadListener {
    fun OnLoad()
}
