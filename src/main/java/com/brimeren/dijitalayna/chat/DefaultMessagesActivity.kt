/*
 * Runs a chat screen on top of ChatKit. It loads a conversation through ApiRequests, turns each
 * record into a Message with an image or a link chosen by media type, and shows it in a
 * MessagesListAdapter with day headers. Text typed into MessageInput is posted with mesajEkle.
 * Attachments go through a permission request, a picker chosen in onAddAttachments,
 * onActivityResult and uploadFiles, and each result is added to the start of the list. onCreate
 * must set kime, kimIcin, authorSelf and contactUser from the intent extras before the first
 * FillMesajlar call, because loading, sending and uploading all read them.
 */
package com.brimeren.dijitalayna.chat

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.request.PermissionRequest
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.utils.DateFormatter
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiConstants
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.quavatra.techlib.utils.AppUtils
import droidninja.filepicker.FilePickerActivity
import droidninja.filepicker.PickerManager
import droidninja.filepicker.models.FileType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Acts as its own listener for input, attachments, typing, selection, paging and date headers. The
 * adapter-side listeners are wired in initAdapter and the input-side ones in onCreate.
 */
class DefaultMessagesActivity : AppCompatActivity(), MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageInput.TypingListener,
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener,
        DateFormatter.Formatter {
    /**
     * Read from the "Secim" extra. The value 1 makes onCreate take the contact and the recipient
     * key from the separate VeliBilgiDialog and VeliTcNo extras instead of from the Dialog.
     */
    private var SecimTip: Int = 0
    private var kulTip: Int = 0
    /**
     * Null until onCreateOptionsMenu runs. Every menu access uses a safe call, so visibility
     * changes made before then have no effect.
     */
    private var menu: Menu? = null
    /**
     * Assigned only inside the FillMesajlar callback and replaced on every reload. Members that
     * read it (delete, copy, send, upload) depend on a first load having completed, otherwise the
     * lateinit access throws.
     */
    lateinit var messagesAdapter: MessagesListAdapter<Message>
    /**
     * Author given to messages created locally after a send or an upload.
     */
    lateinit var authorSelf: ChatPerson
    /**
     * Shown as the toolbar title; its tcNo is the first id in the NotContact sent by onSubmit.
     */
    private lateinit var contactUser: ChatPerson
    lateinit var imageLoader: ImageLoader
    private var selectionCount: Int = 0
    /**
     * Recipient key passed to mesajDetay and uploadFiles; it stays empty until onCreate fills it.
     */
    var kime = ""
    /**
     * Person whose tcNo is sent with every load, send and upload.
     */
    lateinit var kimIcin: ChatPerson

    /**
     * Asks for confirmation, then deletes only the first message in the adapter's selection, even
     * if more are selected; a message with a null id is skipped silently. On success it reloads
     * with count "20", which rebuilds the adapter and so also drops the selection.
     */
    private fun Message_Delete() {
        AppUtils.showDialog(
            this,
            "Bilgi",
            "Notu silmek istediğinize emin misiniz?",
            true, "Evet"
        ) { confirmed ->
            if (confirmed == true) {
                messagesAdapter.selectedMessages.firstOrNull()?.let { notification ->
                    if (notification.id != null) {
                        ApiRequests.mesajSil(
                            notification.id,
                            this
                        ) {
                            FillMesajlar("20")
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds one clipboard line as "author: text (date)". A message with no text prints
     * "[attachment]", a missing date prints "-", and a null user name is printed as "null" by
     * String.format. For example, author A with null text and no createdAt gives "A: [attachment]
     * (-)".
     */
    private fun formatMessageLine(message: Message): String {
        val formatString = "%s: %s (%s)"
        val authorName = message.user?.name
        val stringDate =
                if (message.createdAt != null) SimpleDateFormat(
                    "MMM d, EEE 'at' HH:mm",
                    Locale.getDefault()
                ).format(message.createdAt)
                else "-"
        val text = message.text ?: "[attachment]"

        return String.format(Locale.getDefault(), formatString, authorName, text, stringDate)
    }

    /**
     * Attaches this activity's listeners to the current messagesAdapter and binds that adapter to
     * the MessagesList. The listeners belong to the adapter object, so this must run after every
     * new adapter is built. The avatar handler is keyed by view id in viewClickListenersArray.
     */
    fun initAdapter() {
        messagesAdapter.selectionListener = this
        messagesAdapter.loadMoreListener = this
        messagesAdapter.dateHeadersFormatter = this

        messagesAdapter.onMessageViewClickListener =
                object : MessagesListAdapter.OnMessageViewClickListener<Message> {
                    override fun onMessageViewClick(view: View?, message: Message?) {
                        message?.imageUrl
                    }
                }

        //on userAvatar click
        val onUserAvatarClick =
                MessagesListAdapter.OnMessageViewClickListener<Message> { view, message ->
                }
        messagesAdapter.viewClickListenersArray.append(R.id.messageUserAvatar, onUserAvatarClick)

        val list = findViewById<MessagesList>(R.id.messagesList)
        list.setAdapter(messagesAdapter)
    }

    /**
     * Requests mCount messages for kime and kimIcin and converts each record to a Message. It then
     * replaces messagesAdapter with a new adapter filled from that list. onCreate and
     * Message_Delete pass "20", and the show-all menu item passes "0". A null response returns
     * early and leaves the current adapter and list untouched.
     */
    fun FillMesajlar(mCount: String) {
        val localMesList: ArrayList<Message> = ArrayList<Message>()

        ApiRequests.mesajDetay(kime, kimIcin.tcNo, mCount, this) {
            if (it == null) return@mesajDetay
            it.forEach {
                // Status is SENT unless the record's okundu flag is set.
                var mStatus = MESSAGE_STATUS.SENT

                if (it.mesaj.okundu)
                    mStatus = MESSAGE_STATUS.READED

                // The date and time fields are joined with one space and parsed together with the
                // dd.MM.yyyy HH:mm pattern, so both parts must follow that layout.
                val createdAt = ApplicationUtils.getDateAsValue2(
                    it.mesaj.kye_tarih + " " + it.mesaj.kye_saat,
                    "dd.MM.yyyy HH:mm"
                )
                // The first entry of kim becomes the author; an empty kim list makes first() throw
                // NoSuchElementException.
                val localMessage =
                        Message(it.mesaj_id, it.kim.first(), it.mesaj.icerik, createdAt, mStatus)

                // Attachments are addressed by appending the record's guid to URI_AWS_BASE.
                val urlMessage = ApiConstants.URI_AWS_BASE + it.mesaj.guid

                // Media types 2 and 3 are shown as images. Type 4 replaces the text with a Google
                // Docs viewer link that wraps the file URL. Any other type keeps icerik as the
                // text.
                when (it.mesaj.idMedyaTur) {
                    2 -> {
                        val image = Message.Image(urlMessage)
                        localMessage.setImage(image)
                    }
                    3 -> {
                        val image = Message.Image(urlMessage)
                        localMessage.setImage(image)
                    }
                    4 -> {
                        localMessage.setText("http://docs.google.com/gview?embedded=true&url=" + urlMessage)
                    }
                }

                // Stored for every message, including types that the when above leaves as plain
                // text.
                localMessage.idMedyaTur = it.mesaj.idMedyaTur

                localMesList.add(localMessage)
            }


            // Custom holders are registered for outgoing text, outgoing image and incoming text
            // only.
            val holdersConfig = MessagesListAdapter.HoldersConfig()
            holdersConfig.setOutcomingTextConfig(
                CustomOutComingTextMessageViewHolder::class.java,
                R.layout.item_custom_outcoming_message)
            holdersConfig.setOutcomingImageHolder(
                CustomOutComingImageMessageViewHolder::class.java,
                R.layout.item_outcoming_image_message)
            holdersConfig.setIncomingTextHolder(
                CustomInComingTextMessageViewHolder::class.java,
                R.layout.item_incoming_text_message)


            // The sender id is the signed-in user's tcKimlikNo. ChatKit treats a message as
            // outgoing when its user id matches this value.
            messagesAdapter = MessagesListAdapter(SessionManager.getCurrentUser()?.tcKimlikNo,
                    holdersConfig,
                    imageLoader)

            val holder = messagesAdapter

            // append the messages oldest-first, adding a date header after each day
            if (localMesList.isNotEmpty()) {
                // The list is reversed in place before wrapping, so the order in which the server
                // returned the records is flipped in the adapter's items.
                Collections.reverse(localMesList)


                // If the adapter already ends with a date header for the same day as the first new
                // message, that header is removed so the day is not labelled twice. The cast
                // assumes the last item is a date header.
                if (!holder.items.isEmpty()) {
                    val lastLoadedDateIndex: Int = holder.items.size - 1
                    val lastLoadedDate = holder.items[lastLoadedDateIndex].item as Date
                    if (DateFormatter.isSameDay(localMesList[0].createdAt, lastLoadedDate)) {
                        holder.items.removeAt(lastLoadedDateIndex)
                        holder.notifyItemRemoved(lastLoadedDateIndex)
                    }
                }
                val oldCount: Int = holder.items.size
                // Each message is wrapped in order, and a date header is added after it whenever
                // the next message falls on another day. One more header follows the last message.
                // For days A, A, B the items become A1, A2, header A, B1, header B.
                for (i in localMesList.indices) {
                    val message: Message = localMesList[i]
                    holder.items.add(holder.Wrapper(message))
                    if (localMesList.size > i + 1) {
                        val nextMessage: Message = localMesList[i + 1]
                        if (!DateFormatter.isSameDay(message.createdAt, nextMessage.createdAt)) {
                            holder.items.add(holder.Wrapper(message.createdAt))
                        }
                    } else {
                        holder.items.add(holder.Wrapper(message.createdAt))
                    }
                }

                // Only the appended range is announced. With an empty adapter and the five items
                // in the example above, this inserts five items starting at index 0.
                holder.notifyItemRangeInserted(oldCount, holder.items.size - oldCount)
            }

            // Listeners and the list view are attached again because the adapter object was just
            // replaced; the new adapter has nothing selected, so the menu hides delete and copy.
            initAdapter()
            // isSelectionModeEnabled is set through the class rather than the new instance, so it
            // has to be reset here and is not cleared by building a new adapter.
            MessagesListAdapter.isSelectionModeEnabled = false
            onSelectionChanged(0)
        }
    }

    /**
     * Labels date headers. The same calendar day as now gives "Bugün", the day before gives "Dün",
     * and anything else uses ChatKit's day-month-year template. Both reference dates are taken at
     * call time.
     */
    override fun format(date: Date?): String {
        Log.d("formatmethodici", date.toString())

        if (DateFormatter.isSameDay(date, Calendar.getInstance().time)) return "Bugün"
        val dateYesterday = Calendar.getInstance()
        dateYesterday.add(Calendar.DATE, -1)
        return if (DateFormatter.isSameDay(date, dateYesterday.time)) "Dün" else DateFormatter.format(
                date,
                DateFormatter.Template.STRING_DAY_MONTH_YEAR
        )
    }


    /**
     * Only RESULT_OK with non-null data is handled; a cancelled picker returns without any dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes come from onAddAttachments: 553 is the image picker, 4 the system file
        // chooser, 5 FilePickerActivity. medyaTur is sent as the upload type, 3 for media and 4 for
        // documents.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Files collected from whichever picker returned; an empty list ends the method before
            // any upload.
            val listOfFiles = ArrayList<File>()
            var medyaTur: Int? = null

            // Request 553 is handled as media. Every other request code, not only 4 and 5, takes
            // the document path with medyaTur 4.
            if (Activity.RESULT_OK == resultCode && requestCode == 553) {
                val images = data?.getParcelableArrayListExtra<Image>("selectedImages")
                // A null extra shows an error dialog. A non-null but empty list shows nothing and
                // is stopped by the empty check below.
                if (images != null) {
                    medyaTur = 3
                    for (img in images) {
                        listOfFiles.add(File(img.path))
                    }
                } else
                    AppUtils.showDialog(
                        this,
                        "Hata",
                        "Seçilen medya kullanılamamaktadır.",
                        false,
                        "Tamam"
                    )
            } else {
                medyaTur = 4
                if (requestCode == 4) {
                    // Several picks come back in clipData and a single pick in data.data. Read
                    // access is made persistable for each URI before it is copied to a File by
                    // ApplicationUtils.getFile.
                    if (data.clipData != null) {
                        val count = data.clipData!!.itemCount
                        for (i in 0 until count) {
                            val imageUri = data.clipData!!.getItemAt(i).uri
                            if (imageUri != null) {
                                contentResolver?.takePersistableUriPermission(
                                    imageUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                                listOfFiles.add(ApplicationUtils.getFile(this, imageUri))
                            }
                        }
                    } else {
                        val extraUri = data.data
                        if (extraUri != null) {
                            contentResolver?.takePersistableUriPermission(
                                extraUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )
                            listOfFiles.add(ApplicationUtils.getFile(this, extraUri))
                        }
                    }

                } else {
                    // FilePickerActivity returns URIs under SELECTED_DOCS; any URI whose real path
                    // resolves to null is skipped by continue.
                    val dosyalar = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")

                    if (dosyalar != null) {
                        for (uri in dosyalar) {
                            val realPath = ApplicationUtils.getRealPathFromUri(this, uri)
                                ?: continue
                            listOfFiles.add(File(realPath))
                        }
                    }
                }

                // The error dialog for documents is shown only here; the upload is still stopped
                // by the empty check that follows.
                if (listOfFiles.isEmpty())
                    AppUtils.showDialog(
                        this,
                        "Hata",
                        "Seçilen dosya kullanılamamaktadır.",
                        false,
                        "Tamam"
                    )
            }

            if (listOfFiles.isEmpty())

                return

            // Nothing is uploaded until the user confirms; declining returns from the dialog
            // callback and the picked files are dropped.
            AppUtils.showDialog(
                this,
                "Uyarı",
                "Dosya gönderilecektir devam etmek istiyor musunuz?",
                true,
                "Tamam"
            ) { confirmed ->
                if (!confirmed)
                    return@showDialog

                // medyaTur is sent in string form, "3" or "4".
                ApiRequests.uploadFiles(
                    listOfFiles,
                    kime,
                    kimIcin.tcNo,
                    medyaTur.toString(),
                    this@DefaultMessagesActivity
                ) {
                    // Each returned entry becomes an empty-text message by authorSelf, stamped
                    // with the current time. With type 4 the file URL becomes its text, and with
                    // type 3 it becomes its image. A null response adds nothing.
                    it?.let { it ->
                        it.forEach {
                            val msg = Message(
                                    it.id_bilginot,
                                    authorSelf,
                                    "",
                                    Calendar.getInstance().time,
                                    MESSAGE_STATUS.SENT
                            )
                            msg.idMedyaTur = it.idMedyaTur

                            when(medyaTur){
                                4-> msg.setText(ApiConstants.URI_AWS_BASE + it.guid)
                                3->{
                                    val image = Message.Image(ApiConstants.URI_AWS_BASE + it.guid)
                                    msg.setImage(image)
                                }
                                2->{
                                  val image = Message.Image(ApiConstants.URI_AWS_BASE + it.guid)
                                  msg.setImage(image)
                                }
                            }

                                // The insertion is posted with runOnUiThread, and addToStart with
                                // scroll true puts each message at the start of the list and
                                // scrolls to it.
                                runOnUiThread {
                                    messagesAdapter.addToStart(msg, true)
                                }
                        }
                    }

                }
            }
        }
    }

    /**
     * Asks for camera and storage permission first, and shows the Medya/Döküman choice only when
     * every permission is granted. The listener removes itself after the first result whether or
     * not it was granted, so each tap sends a fresh request.
     */
    override fun onAddAttachments() {
        val request = permissionsBuilder(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ).build()

        val listener = object : PermissionRequest.Listener {
            override fun onPermissionsResult(result: List<PermissionStatus>) {
                if (result.allGranted()) {
                    val dialog = MaterialDialog(
                        this@DefaultMessagesActivity
                    ).listItems(
                        items = arrayListOf("Medya", "Döküman")
                    ) { dialog, idx, text ->
                        when (idx) {
                            0 -> {
                                // Media uses the image picker with camera and video enabled; its
                                // result returns to onActivityResult as request 553.
                                ImagePicker.create(this@DefaultMessagesActivity)
                                        .showCamera(true)
                                        .includeVideo(true)
                                        .imageTitle("Seçmek için dokunun") // image selection title
                                        .start(
                                                553
                                        )
                            }
                            1 -> {

                                // From API 26 the system chooser from getFileChooserIntent is used
                                // with request 4. Older versions use FilePickerActivity with a pdf
                                // file type and request 5.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startActivityForResult(
                                            ApplicationUtils.getFileChooserIntent(true),
                                            4
                                    )

                                } else {
                                    val types = arrayOf("pdf")
                                    val normal = Bundle()

                                    PickerManager.isDocSupport = false

                                    PickerManager.fileTypes.add(
                                            FileType(
                                                    "Döküman",
                                                    types,
                                                    R.drawable.icon_file_unknown
                                            )
                                    )
                                    PickerManager.theme = R.style.LibAppTheme

                                    val act = this@DefaultMessagesActivity
                                    // document picker
                                    normal.putInt(
                                            "EXTRA_PICKER_TYPE",
                                            18
                                    )

                                    // Storage permission is checked again on API 23 and above; if
                                    // it is missing, only a toast is shown and no picker opens.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                                                    act, Manifest.permission.READ_EXTERNAL_STORAGE
                                            ) != PackageManager.PERMISSION_GRANTED
                                    ) {
                                        Toast.makeText(
                                                        act,
                                                        act.resources.getString(R.string.permission_filepicker_rationale),
                                                        Toast.LENGTH_SHORT
                                                )
                                                .show()
                                    } else {
                                        val intent = Intent(act, FilePickerActivity::class.java)
                                        intent.putExtras(normal)
                                        act.startActivityForResult(intent, 5)
                                    }

                                }
                            }
                        }
                    }
                    dialog.show()
                }
                request.removeListener(this)
            }
        }

        // The listener is added before send so that the result reaches it.
        request.addListener(listener)
        request.send()

    }

    /**
     * Finishes the activity directly instead of going through the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Builds the screen from the intent extras, wires the input view, then starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_messages)
        setSupportActionBar(findViewById(R.id.bToolbar))

        // Loads avatar and image URLs with Glide; a null or empty URL, or the marker
        // "Default-None", shows the ic_stat_name drawable instead.
        imageLoader = ImageLoader { imageView, url, payload ->
            if (!url.isNullOrEmpty() && url != "Default-None")
                Glide.with(imageView.context).load(url).into(imageView)
            else if (imageView != null)
                imageView.setImageResource(R.drawable.ic_stat_name)
        }

        // The Dialog, Authority and Secim extras are cast without checks, so a missing or mistyped
        // extra throws here.
        val dialogTemp = intent.getSerializableExtra("Dialog") as Dialog
        kulTip = intent.getSerializableExtra("Authority") as Int
        SecimTip = intent.getSerializableExtra("Secim") as Int

        // With Secim 1 the contact and the recipient key come from their own extras; for any other
        // value both come from the Dialog.
        when (SecimTip) {
            1 -> {
                val contactUser = intent.getSerializableExtra("VeliBilgiDialog") as ChatPerson
                val kimTC = intent.getSerializableExtra("VeliTcNo") as String
                authorSelf = dialogTemp.messageAuthor
                this.contactUser = contactUser
                this.kimIcin = dialogTemp.kimIcinChatUser
                this.kime = kimTC

                // The subtitle is built from kimIcin's toString.
                findViewById<Toolbar>(R.id.bToolbar).subtitle = "Öğrenci: " + this.kimIcin

            }
            else -> {
                authorSelf = dialogTemp.messageAuthor
                this.contactUser = dialogTemp.messageContact
                this.kimIcin = dialogTemp.kimIcinChatUser
                this.kime = dialogTemp.kime
            }
        }

        findViewById<Toolbar>(R.id.bToolbar).title = this.contactUser.toString()

        // This activity receives submit, typing and attachment events from the input view.
        findViewById<MessageInput>(R.id.msgInput).setInputListener(this)
        findViewById<MessageInput>(R.id.msgInput).setTypingListener(this)
        findViewById<MessageInput>(R.id.msgInput).setAttachmentsListener(this)
        menu?.findItem(R.id.action_showallmessages)?.let {
            it.isVisible = true
        }

        // The first load runs last, after kime and kimIcin are set, because FillMesajlar reads
        // both.
        FillMesajlar("20")
    }

    /**
     * Keeps the menu so other methods can toggle its items, then hides delete and copy through
     * onSelectionChanged(0).
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.chat_action_menu, menu)
        onSelectionChanged(0)
        return true
    }

    /**
     * Every branch falls through to the superclass call at the end.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {

                Message_Delete()
            }
            R.id.action_copy -> {
                val messagesAdapter = messagesAdapter
                val formatter = getMessageStringFormatter()
                val builder = StringBuilder()
                val messages = messagesAdapter.selectedMessages
                // The adapter's selected list is reversed in place before it is formatted.
                Collections.reverse(messages)

                for (i in messages) {
                    // getMessageStringFormatter always returns a formatter, so each line is built
                    // by formatMessageLine and followed by a blank line.
                    val text: String =
                            if (formatter != null) formatMessageLine(i) else i?.toString() ?: ""
                    builder.append(text).append("\n\n")
                }
                // Needs at least one selected message, because the builder is cut by two
                // characters. The copy item is visible only when the selection count is above
                // zero, and each reload of the list hides it.
                builder.replace(
                        builder.length - 2,
                        builder.length,
                        ""
                ) //remove last 2 new line symbols

                val text = builder.toString()

                val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(text, text)
                clipboardManager.setPrimaryClip(clip)

                // Unselects each selected wrapper one by one and redraws it, then resets the
                // static mode and the count before notifying the selection change.
                var i = 0

                while (i < messagesAdapter.items.size) {
                    val item = messagesAdapter.items.get(i)
                    if (item.isSelected) {
                        item.isSelected = false
                        messagesAdapter.notifyItemChanged(i)
                    }
                    i++
                }

                MessagesListAdapter.isSelectionModeEnabled = false
                messagesAdapter.selectedItemsCount = 0
                messagesAdapter.notifySelectionChanged()
            }

            R.id.homeAsUp -> onBackPressed()
            R.id.home -> onBackPressed()
            // Reloads with count "0" and hides this item. Since each reload builds a new adapter,
            // the previous list is replaced rather than extended.
            R.id.action_showallmessages -> {
                FillMesajlar("0")
                menu?.findItem(R.id.action_showallmessages)?.let {
                    it.isVisible = false
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Called with the selection count; shows delete and copy only while at least one message is
     * selected, and changes nothing before the menu exists.
     */
    override fun onSelectionChanged(count: Int) {
        this.selectionCount = count
        menu?.findItem(R.id.action_delete)?.isVisible = count > 0
        menu?.findItem(R.id.action_copy)?.isVisible = count > 0
    }

    /**
     * Typing events are only logged.
     */
    override fun onStartTyping() {
        Log.v("Typing listener", "Yazıyor..")
    }

    override fun onStopTyping() {
        Log.v("Typing listener", "Stop typing..")
    }

    /**
     * Posts the text as a Not addressed to contactUser and kimIcin, with id "-1" and the current
     * time in string form. A non-null reply is shown with the server's notID and content. A null
     * reply shows an error and adds the typed text locally with id "-404" and NOTSENT status. It
     * returns true before the request completes.
     */
    override fun onSubmit(input: CharSequence?): Boolean {
        val notContacts = ArrayList<NotContact>()

        notContacts.add(
                NotContact(
                        contactUser.tcNo,
                        kimIcin.tcNo
                )
        )

        val notAdding = Not(
                "-1",
                content = input.toString(),
                Calendar.getInstance().time.toString(),
                notContactList = notContacts
        )

        ApiRequests.mesajEkle(notAdding) {
            if (it != null) {
                val localMessage =
                        Message(
                                it.notID,
                                authorSelf,
                                it.content,
                                Calendar.getInstance().time,
                                MESSAGE_STATUS.SENT
                        )

                messagesAdapter.addToStart(localMessage, true)

            } else {
                AppUtils.showDialog(
                        this,
                        "Hata",
                        "Mesaj gönderilirken beklenmedik bir hata oluştu!",
                        false,
                        "Tamam"
                )

                val localMessage =
                        Message(
                                "-404",
                                authorSelf,
                                input.toString(),
                                Calendar.getInstance().time,
                                MESSAGE_STATUS.NOTSENT)

                messagesAdapter.addToStart(localMessage, true)
            }

        }


        return true
    }

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
    }

    /**
     * Returns a formatter that wraps formatMessageLine; the result is never null.
     */
    fun getMessageStringFormatter(): MessagesListAdapter.Formatter<Message>? {
        return MessagesListAdapter.Formatter<Message> { message ->
            formatMessageLine(message)
        }
    }

    companion object {

        private val TOTAL_MESSAGES_COUNT = 100

        private val TAG = "MessagingActivity"

        fun open(context: Context) {
            context.startActivity(Intent(context, DefaultMessagesActivity::class.java))
        }
    }
}
