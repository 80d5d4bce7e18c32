package unnamed;

import android.content.Context;

import com.evdelia.webaxn.ui.ImageViewHolder;

/** An image widget whose action picks a picture for it. */
public class ImagePickWidget extends ImageViewHolder {
    public ImagePickWidget(Context context, WidgetModel model) {
        super(context, model);
    }
}
