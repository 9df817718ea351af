// Stand-in for GalleryFinal's image loader plug-in interface (cn.finalteam.galleryfinal, name
// `e` as the app calls it): a(...) shows a local picture in a GFImageView, a() clears the cache.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface e {
    void a(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void a();
}
