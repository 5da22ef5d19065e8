/*
 * Drives notifications and messaging through the UI against the SchoolServer. The tests read a
 * notification, open a conversation and reply, attach an image or a document, and copy or delete
 * selected messages. Results are checked on screen and also through ApiRequests calls or the
 * server's stored data, so each step is seen to reach the server. Views inside chatkit's
 * MessageInput and the dialogs are reached by child position. The picker activities are built by
 * hand, because Robolectric only records the intents that start them.
 */
package com.brimeren.dijitalayna

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.esafirm.imagepicker.features.ImagePickerActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File
import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.chat.DefaultMessagesActivity
import com.brimeren.dijitalayna.chat.MESSAGE_STATUS
import com.brimeren.dijitalayna.chat.Message
import com.brimeren.dijitalayna.fragments.BildirimFragment
import com.brimeren.dijitalayna.fragments.MessageFragment
import com.brimeren.dijitalayna.fragments.OgrenciOgretmenFragment
import com.stfalcon.chatkit.dialogs.DialogsList
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import android.text.Spanned
import android.text.style.ClickableSpan
import com.quavatra.techlib.TestServer
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import schoolserver.SchoolServer

@RunWith(RobolectricTestRunner::class)
class ChatTest : AppTestSupport() {
    /**
     * Waits until container_body holds the given fragment class and that fragment's list has rows.
     * A different screen, or one still loading, keeps the wait going.
     */
    private fun MainActivity.list(fragment: Class<*>, id: Int) =
        await { supportFragmentManager.findFragmentById(R.id.container_body)?.takeIf { fragment.isInstance(it) }?.view?.findViewById<RecyclerView>(id)?.takeIf { it.childCount > 0 } }

    /**
     * Reads the texts of the Message items in the adapter, newest first, and waits until there is
     * at least one.
     */
    private fun DefaultMessagesActivity.texts() = await {
        (findViewById<MessagesList>(R.id.messagesList).adapter as? MessagesListAdapter<*>)?.items?.mapNotNull { (it.item as? Message)?.text }?.takeIf { it.isNotEmpty() }
    }

    /**
     * The children of MessageInput are taken as the attachment button, the text field and the send
     * button, at positions 0, 1 and 2.
     */
    private fun DefaultMessagesActivity.send(text: String) {
        val input = findViewById<MessageInput>(R.id.msgInput)
        (input.getChildAt(1) as EditText).setText(text)
        (input.getChildAt(2) as Button).performClick()
    }

    @Test
    fun aNotificationShowsItsTextAndIsMarkedRead() {
        val main = login("11111111110")
        // The badge count arrives from the server after login, so it is waited for. The seed data
        // has two unread notifications for this user.
        await { main.bildirimLastBadgeCount == 2 }
        shadowOf(main).clickMenuItem(R.id.menu_notification)
        val rows = main.list(BildirimFragment::class.java, R.id.rcv_bildirim)
        assertEquals(2, rows.childCount)

        // Opening the first row shows its text and lowers the badge by one.
        rows.getChildAt(0).performClick()
        assertEquals("Veli toplantısı cuma 17:00'de yapılacaktır.", dialogText())
        await { main.bildirimLastBadgeCount == 1 }
        var unread: Int? = null
        // The unread count is asked of the server directly, which shows the read mark was stored
        // and not only shown.
        ApiRequests.okunmayanBildirimSayisi(main) { unread = it }
        assertEquals(1, await { unread })
    }

    @Test
    fun aReceivedMessageOpensItsConversationWhereAReplyIsSentOrShownUnsent() {
        val main = login("11111111110")
        await { main.mesajLastBadgeCount == 1 }
        shadowOf(main).clickMenuItem(R.id.menu_message)
        // Opening the conversation clears the badge for the one unread message before the chat
        // activity is built.
        main.list(MessageFragment::class.java, R.id.rcv_mesajlar).getChildAt(0).performClick()
        await { main.mesajLastBadgeCount == 0 }
        val chat = next(main, DefaultMessagesActivity::class.java)
        // The texts are newest first: the reply, then the opening message.
        assertEquals(listOf("Tabii, yarın 14:00 uygun mu?", "Merhaba hocam, Ali'nin ödevi hakkında görüşebilir miyiz?"), chat.texts())

        chat.send("Görüşmek üzere")
        assertEquals("Görüşmek üzere", await { chat.texts().first().takeIf { it == "Görüşmek üzere" } })
        var saved: Int? = null
        // Asking the server for this conversation shows that it now holds three messages,
        // including the reply just sent.
        ApiRequests.mesajDetay("44444444440", "33333333330", "0", chat) { saved = it?.size }
        assertEquals(3, await { saved })

        // With the server closed, the next send fails. It shows up as a message with id -404 at
        // the top, marked NOTSENT, together with an error dialog.
        server.close()
        chat.send("Ulaşmadı")
        val unsent = await { ((chat.findViewById<MessagesList>(R.id.messagesList).adapter as MessagesListAdapter<*>).items.first().item as Message).takeIf { it.id == "-404" } }
        assertEquals(MESSAGE_STATUS.NOTSENT, unsent.status)
        assertEquals("Mesaj gönderilirken beklenmedik bir hata oluştu!", dialogText())
    }

    @Test
    fun aPickedImageOrDocumentIsUploadedAndSentAsAMessage() {
        val app = RuntimeEnvironment.getApplication()
        // The attachment steps run with camera and storage permissions already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = login("44444444440")
        main.changeScreen("099006")
        val teachers = await { main.supportFragmentManager.findFragmentById(R.id.container_body) as? OgrenciOgretmenFragment }
        val list = await { teachers.view?.findViewById<DialogsList>(R.id.dialogsListOgretmenlerim)?.takeIf { it.childCount > 0 } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txt_personName).text.startsWith("Ayşe") }
            .findViewById<android.view.View>(R.id.dialogContainer).performClick()
        val chat = next(main, DefaultMessagesActivity::class.java)
        // Waits for the conversation's messages to load before anything is attached.
        chat.texts()

        fun pickAndSend(choice: Int): File {
            (chat.findViewById<MessageInput>(R.id.msgInput).getChildAt(0) as Button).performClick() // the attachment button
            // The attachment menu is a MaterialDialog with two rows, and the row clicked is the
            // index passed in as the choice.
            val media = await { ShadowDialog.getLatestDialog() as? MaterialDialog }
            (await { media.findViewById<RecyclerView>(com.afollestad.materialdialogs.R.id.md_recyclerview_content)?.takeIf { it.childCount == 2 } }).getChildAt(choice).performClick()
            // Robolectric only records the picker request. It is taken here and answered with a
            // file written into the app's files directory.
            val pick = await { shadowOf(chat).nextStartedActivityForResult }
            // the device's pickers are the host's part: they hand back a file
            val file = File(app.filesDir, if (choice == 0) "sayfa.png" else "not.pdf")
                .apply { writeBytes(if (choice == 0) SchoolServer::class.java.getResourceAsStream("media/banner-1.png")!!.readBytes() else byteArrayOf(1, 2, 3)) }
            if (choice == 0) {
                // The image picker library runs its own activity between the chat and the device
                // picker. That activity is built with the chat's intent, handed the file, and its
                // result is passed back to the chat.
                val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pick.intent).setup().get()
                shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            } else shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() // send it
            return file
        }
        for ((choice, type) in listOf(0 to "3", 1 to "4")) { // Medya: an image, Döküman: a document
            val file = pickAndSend(choice)
            // The stored message text ends with the uploaded file name, which identifies the
            // server row for this upload. Its media type must match the one paired with the
            // choice.
            val stored = await { server.data.getAsJsonArray("mesajlar").map { it.asJsonObject }.lastOrNull { it["MESAJ"].asString.endsWith(file.name) } }
            assertEquals(type, stored["ID_MEDYATUR"].asString)
            // The bubble is matched by the server's message id, so what is shown is the stored
            // message and not only a local one.
            val sent = await { ((chat.findViewById<MessagesList>(R.id.messagesList).adapter as MessagesListAdapter<*>).items.first().item as? Message)?.takeIf { it.id == stored["ID_MESAJ"].asString } }
            // The image URL, or for a document the text, ends with the stored GUID, which is how
            // the bubble points at the upload.
            assertTrue((sent.imageUrl ?: sent.text)!!.endsWith(stored["GUID"].asString)) // it opens the uploaded file
            val bubbles = chat.findViewById<MessagesList>(R.id.messagesList) // the newest at the bottom, child 0
            if (choice == 0) await { bubbles.getChildAt(0)?.findViewById<ImageView>(R.id.image)?.drawable } // fetched through the server setting
            else assertEquals("Bir döküman paylaşıldı.", await { bubbles.getChildAt(0)?.findViewById<TextView>(R.id.messageText)?.text?.toString()?.takeIf { it.isNotEmpty() } })
        }
        // a tap on the document link, with no app here that opens it, leaves the conversation as it is
        val link = chat.findViewById<MessagesList>(R.id.messagesList).getChildAt(0).findViewById<TextView>(R.id.messageText)
        // With checkActivities(true), starting an activity that nothing can handle throws, as it
        // would on a device. A crash from the tap would then fail the test in stopServer.
        shadowOf(app).checkActivities(true)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        // Switched off again so the rest of the test starts activities as before.
        shadowOf(app).checkActivities(false)

        // an upload that the server refuses with an error status is reported and sends nothing
        val shown = chat.findViewById<MessagesList>(R.id.messagesList).adapter!!.itemCount
        // The document is picked and sent while a TestServer answering 500 is open. use closes
        // that server when the block ends.
        TestServer { 500 to "dolu" }.use {
            pickAndSend(1)
            // startsWith skips older toasts, and the whole text of the matching one is then
            // compared.
            assertEquals("Bir hata oluştu: unknown", await { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Bir hata") } })
        }
        assertEquals(shown, chat.findViewById<MessagesList>(R.id.messagesList).adapter!!.itemCount)
    }

    @Test
    fun selectedMessagesAreCopiedOrDeleted() {
        val main = login("44444444440")
        // changeScreen is repeated inside the wait until the teachers' fragment is found.
        val teachers = await { main.changeScreen("099006"); main.supportFragmentManager.findFragmentById(R.id.container_body) as? OgrenciOgretmenFragment }
        val list = await { teachers.view?.findViewById<DialogsList>(R.id.dialogsListOgretmenlerim)?.takeIf { it.childCount > 0 } }
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txt_personName).text.startsWith("Ayşe") }
        row.findViewById<android.view.View>(R.id.dialogContainer).performClick()
        val chat = next(main, DefaultMessagesActivity::class.java)
        val messages = chat.findViewById<MessagesList>(R.id.messagesList)
        assertEquals("Merhaba hocam, Ali'nin ödevi hakkında görüşebilir miyiz?", chat.texts().last())

        messages.getChildAt(1).performLongClick() // the newest message is at the bottom (child 0), the parent's own above it
        // The long press selects the message, and the copy item acts on that selection.
        shadowOf(chat).clickMenuItem(R.id.action_copy)
        assertEquals(true, (chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.contains("Ali'nin ödevi"))

        messages.getChildAt(1).performLongClick()
        // Deleting asks for confirmation, and afterwards only the reply remains.
        shadowOf(chat).clickMenuItem(R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Tabii, yarın 14:00 uygun mu?"), await { chat.texts().takeIf { it.size == 1 } })
        assertFalse(chat.findViewById<androidx.appcompat.widget.Toolbar>(R.id.bToolbar).menu.findItem(R.id.action_copy).isVisible) // nothing is selected to copy
    }
}
