// Stand-in for Chatkit (not served): the message list's adapter. Newest first (items[0] shows at the
// bottom), a date header after each day's messages, the holders of its HoldersConfig, selection by long
// press, and the members that DefaultMessagesActivity reaches (items, Wrapper, isSelectionModeEnabled, ...).
package com.stfalcon.chatkit.messages;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int DATE = 0, INCOMING_TEXT = 1, OUTCOMING_TEXT = 2, INCOMING_IMAGE = 3, OUTCOMING_IMAGE = 4;

    public static boolean isSelectionModeEnabled;

    public List<Wrapper<?>> items = new ArrayList<>();
    public int selectedItemsCount;
    public SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListenersArray = new SparseArray<>();

    private final String senderId;
    private final HoldersConfig holders;
    private final ImageLoader imageLoader;
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private DateFormatter.Formatter dateHeadersFormatter;
    private OnMessageViewClickListener<MESSAGE> onMessageViewClickListener;

    public MessagesListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public class Wrapper<DATA> {
        public DATA item;
        public boolean isSelected;

        public Wrapper(DATA item) {
            this.item = item;
        }
    }

    public static class HoldersConfig {
        Class<? extends MessageHolders.BaseMessageViewHolder> outcomingText, outcomingImage, incomingText;
        int outcomingTextLayout, outcomingImageLayout, incomingTextLayout;

        public void setOutcomingTextConfig(Class<? extends MessageHolders.BaseMessageViewHolder> holder, int layout) {
            outcomingText = holder;
            outcomingTextLayout = layout;
        }

        public void setOutcomingImageHolder(Class<? extends MessageHolders.BaseMessageViewHolder> holder, int layout) {
            outcomingImage = holder;
            outcomingImageLayout = layout;
        }

        public void setIncomingTextHolder(Class<? extends MessageHolders.BaseMessageViewHolder> holder, int layout) {
            incomingText = holder;
            incomingTextLayout = layout;
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public OnLoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public DateFormatter.Formatter getDateHeadersFormatter() {
        return dateHeadersFormatter;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    public OnMessageViewClickListener<MESSAGE> getOnMessageViewClickListener() {
        return onMessageViewClickListener;
    }

    public void setOnMessageViewClickListener(OnMessageViewClickListener<MESSAGE> listener) {
        this.onMessageViewClickListener = listener;
    }

    /** Adds the newest message, with a date header when it starts a new day. */
    public void addToStart(MESSAGE message, boolean scroll) {
        boolean newDay = items.isEmpty() || !(items.get(0).item instanceof IMessage)
                || !DateFormatter.isSameDay(((IMessage) items.get(0).item).getCreatedAt(), message.getCreatedAt());
        if (newDay) items.add(0, new Wrapper<>(message.getCreatedAt()));
        items.add(0, new Wrapper<>(message));
        notifyItemRangeInserted(0, newDay ? 2 : 1);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> selected = new ArrayList<>();
        for (Wrapper<?> wrapper : items) {
            if (wrapper.isSelected && wrapper.item instanceof IMessage) selected.add((MESSAGE) wrapper.item);
        }
        return selected;
    }

    public void notifySelectionChanged() {
        if (selectionListener != null) selectionListener.onSelectionChanged(selectedItemsCount);
    }

    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    void onLoadMore() {
        if (loadMoreListener != null) loadMoreListener.onLoadMore(items.size() / 20, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position).item;
        if (!(item instanceof IMessage)) return DATE;
        IMessage message = (IMessage) item;
        boolean image = message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null;
        boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        return outgoing ? (image ? OUTCOMING_IMAGE : OUTCOMING_TEXT) : (image ? INCOMING_IMAGE : INCOMING_TEXT);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chatkit inflates a date header layout. This stub builds a centered TextView with 16
        // pixels, not dp, of vertical padding.
        if (viewType == DATE) {
            TextView header = new TextView(parent.getContext());
            header.setId(R.id.messageText);
            header.setPadding(0, 16, 0, 16);
            header.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) { };
        }
        // Chatkit inflates its configured incoming image layout for this case. This stub builds
        // the view in code instead: a 200dp square image above a time text, with no avatar or
        // bubble, bound by the outgoing image holder.
        if (viewType == INCOMING_IMAGE) {
            LinearLayout view = new LinearLayout(parent.getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(parent.getContext());
            image.setId(R.id.image);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, parent.getResources().getDisplayMetrics());
            view.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView time = new TextView(parent.getContext());
            time.setId(R.id.messageTime);
            view.addView(time);
            return holder(MessageHolders.OutcomingImageMessageViewHolder.class, view);
        }
        Class<? extends MessageHolders.BaseMessageViewHolder> type = viewType == INCOMING_TEXT ? holders.incomingText
                : viewType == OUTCOMING_TEXT ? holders.outcomingText : holders.outcomingImage;
        int layout = viewType == INCOMING_TEXT ? holders.incomingTextLayout
                : viewType == OUTCOMING_TEXT ? holders.outcomingTextLayout : holders.outcomingImageLayout;
        return holder(type, LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    private MessageHolders.BaseMessageViewHolder<?> holder(Class<? extends MessageHolders.BaseMessageViewHolder> type, View view) {
        try {
            MessageHolders.BaseMessageViewHolder<?> holder = type.getConstructor(View.class).newInstance(view);
            holder.imageLoader = imageLoader;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Wrapper<?> wrapper = items.get(position);
        if (!(wrapper.item instanceof IMessage)) {
            Date date = (Date) wrapper.item;
            ((TextView) holder.itemView).setText(dateHeadersFormatter != null ? dateHeadersFormatter.format(date)
                    : DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR));
            return;
        }
        MESSAGE message = (MESSAGE) wrapper.item;
        ((MessageHolders.BaseMessageViewHolder<MESSAGE>) holder).onBind(message);
        holder.itemView.setSelected(wrapper.isSelected);
        holder.itemView.setOnLongClickListener(view -> {
            // With no selection listener, this stub leaves the long press unhandled. Chatkit
            // consumes it and passes the message to its long-click listeners.
            if (selectionListener == null) return false;
            isSelectionModeEnabled = true;
            toggle(wrapper, holder);
            return true;
        });
        holder.itemView.setOnClickListener(view -> {
            if (isSelectionModeEnabled) toggle(wrapper, holder);
            else if (onMessageViewClickListener != null) onMessageViewClickListener.onMessageViewClick(view, message);
        });
        for (int i = 0; i < viewClickListenersArray.size(); i++) {
            OnMessageViewClickListener<MESSAGE> listener = viewClickListenersArray.valueAt(i);
            View target = holder.itemView.findViewById(viewClickListenersArray.keyAt(i));
            if (target != null) target.setOnClickListener(view -> listener.onMessageViewClick(view, message));
        }
    }

    private void toggle(Wrapper<?> wrapper, RecyclerView.ViewHolder holder) {
        wrapper.isSelected = !wrapper.isSelected;
        selectedItemsCount += wrapper.isSelected ? 1 : -1;
        if (selectedItemsCount == 0) isSelectionModeEnabled = false;
        holder.itemView.setSelected(wrapper.isSelected);
        notifySelectionChanged();
    }
}
