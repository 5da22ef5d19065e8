// Stand-in for Chatkit (com.stfalcon.chatkit, not served): how the lists load avatars and images.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
