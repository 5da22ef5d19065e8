/*
 * A process-wide index that starts at 0 and is kept only in memory.
 */
package com.brimeren.dijitalayna.story

/** Which story the player shows: set by the home screen's tap, kept in step by the player's pager. */
object StoryPreference {
    var currentStoryIndex = 0
}
