// Stand-in for Chatkit (not served): the message list, newest message at the bottom, asking its
// adapter for more when scrolled to the oldest.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {
    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <MESSAGE extends com.stfalcon.chatkit.commons.models.IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        clearOnScrollListeners();
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Unlike Chatkit, this has no look-ahead and no loading guard, so it asks again on
                // every upward scroll while the oldest item shows.
                if (dy < 0 && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) adapter.onLoadMore();
            }
        });
        super.setAdapter(adapter);
    }
}
