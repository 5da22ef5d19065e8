// Stand-in for Chatkit (not served): conversations in rows of the given layout and holder (ids
// dialogRootLayout, dialogContainer, dialogName, dialogDate, dialogLastMessage, dialogAvatar,
// dialogLastMessageUserAvatar, dialogUnreadBubble, dialogDividerContainer, dialogDivider), tapped
// through its click listener, a plain (dialog) -> Unit as the app assigns it.
package com.stfalcon.chatkit.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {
    private final List<DIALOG> items = new ArrayList<>();
    private final int itemLayoutId;
    private final Class<? extends BaseDialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private Function1<DIALOG, Unit> onDialogClickListener;

    public DialogsListAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    /**
     * The library's listener is a plain interface with onDialogClick, while this one is also a
     * Kotlin function, so setOnDialogClickListener takes either it or a lambda.
     */
    public interface OnDialogClickListener<DIALOG> extends Function1<DIALOG, Unit> {
        void onDialogClick(DIALOG dialog);

        @Override
        default Unit invoke(DIALOG dialog) {
            onDialogClick(dialog);
            return Unit.INSTANCE;
        }
    }

    public Function1<DIALOG, Unit> getOnDialogClickListener() {
        return onDialogClickListener;
    }

    public void setOnDialogClickListener(Function1<DIALOG, Unit> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void addItems(List<DIALOG> dialogs) {
        int start = items.size();
        items.addAll(dialogs);
        notifyItemRangeInserted(start, dialogs.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        holder.imageLoader = imageLoader;
        holder.onDialogClickListener = onDialogClickListener;
        holder.onBind(items.get(position));
    }

    public abstract static class BaseDialogViewHolder<DIALOG extends IDialog> extends RecyclerView.ViewHolder {
        protected ImageLoader imageLoader;
        protected Function1<DIALOG, Unit> onDialogClickListener;

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(DIALOG dialog);
    }

    public static class DialogViewHolder<DIALOG extends IDialog> extends BaseDialogViewHolder<DIALOG> {
        protected ViewGroup container;
        protected TextView tvName, tvDate, tvLastMessage, tvBubble;
        protected ImageView ivAvatar, ivLastMessageUser;
        protected View divider;

        public DialogViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.dialogContainer);
            tvName = itemView.findViewById(R.id.dialogName);
            tvDate = itemView.findViewById(R.id.dialogDate);
            tvLastMessage = itemView.findViewById(R.id.dialogLastMessage);
            tvBubble = itemView.findViewById(R.id.dialogUnreadBubble);
            ivAvatar = itemView.findViewById(R.id.dialogAvatar);
            ivLastMessageUser = itemView.findViewById(R.id.dialogLastMessageUserAvatar);
            divider = itemView.findViewById(R.id.dialogDivider);
        }

        @Override
        public void onBind(DIALOG dialog) {
            tvName.setText(dialog.getDialogName());
            IMessage last = dialog.getLastMessage();
            tvLastMessage.setText(last == null ? null : last.getText());
            tvDate.setText(last == null ? null : DateFormatter.format(last.getCreatedAt(), DateFormatter.Template.TIME));
            tvBubble.setText(String.valueOf(dialog.getUnreadCount()));
            tvBubble.setVisibility(dialog.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            // Only the dialog photo is loaded and the last sender's avatar stays as the layout has
            // it, whereas the library also loads that avatar for dialogs with more than one user.
            if (imageLoader != null) imageLoader.loadImage(ivAvatar, dialog.getDialogPhoto(), null);
            container.setOnClickListener(view -> {
                if (onDialogClickListener != null) onDialogClickListener.invoke(dialog);
            });
        }
    }
}
