// Stand-in for Chatkit (not served): the message input, a text field with an attachment button and
// a send button; the text goes to its InputListener, typing to its TypingListener.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }

    private final EditText input;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button attachment = new Button(context);
        attachment.setText("+");
        attachment.setOnClickListener(view -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        input = new EditText(context);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Chatkit reports stop after a pause in typing. This stub reports start only when
                // the whole text arrives in one change (the first letter typed into an empty
                // field: length 1, count 1), and reports stop only when the field empties.
                if (typingListener == null) return;
                if (s.length() == 0) typingListener.onStopTyping();
                else if (s.length() == count) typingListener.onStartTyping();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        Button send = new Button(context);
        send.setText("Gönder");
        send.setOnClickListener(view -> {
            if (input.length() > 0 && inputListener != null && inputListener.onSubmit(input.getText())) input.setText("");
        });
        addView(attachment);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(send);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }
}
