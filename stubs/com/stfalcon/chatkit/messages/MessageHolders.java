// Stand-in for Chatkit (not served): the view holders that show a message in its own layout
// (ids bubble, messageText, messageTime, messageUserAvatar, image, imageOverlay).
package com.stfalcon.chatkit.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

public class MessageHolders {
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(MESSAGE message) {
            TextView text = itemView.findViewById(R.id.messageText);
            if (text != null) text.setText(message.getText());
            TextView time = itemView.findViewById(R.id.messageTime);
            if (time != null) time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            ImageView avatar = itemView.findViewById(R.id.messageUserAvatar);
            // Chatkit hides the avatar view when the user has no avatar url. This stub never
            // changes its visibility and passes the url on even when it is null or empty.
            if (avatar != null && imageLoader != null && message.getUser() != null) {
                imageLoader.loadImage(avatar, message.getUser().getAvatar(), null);
            }
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            ImageView image = itemView.findViewById(R.id.image);
            if (image != null && imageLoader != null) imageLoader.loadImage(image, message.getImageUrl(), null);
        }
    }
}
