package unnamed;

import android.content.Context;

import com.evdelia.webaxn.ui.ImageViewHolder;

/** An image widget whose action takes a photo for it. */
public class ImageCaptureWidget extends ImageViewHolder {
    public ImageCaptureWidget(Context context, WidgetModel model) {
        super(context, model);
    }
}
