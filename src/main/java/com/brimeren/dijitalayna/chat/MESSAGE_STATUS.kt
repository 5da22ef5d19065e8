/*
 * Delivery states of an outgoing message, each shown differently by the view holder.
 */
package com.brimeren.dijitalayna.chat

enum class MESSAGE_STATUS {
    READED,
    SENT,
    SENDING,
    NOTSENT
}
