/*
 * Declares two calls for stepping back or forward between page views.
 */
package com.brimeren.dijitalayna.story.screen

interface PageViewOperator {
    fun backPageView()
    fun nextPageView()
}
