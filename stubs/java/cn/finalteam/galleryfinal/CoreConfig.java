// Stand-in for GalleryFinal's CoreConfig (cn.finalteam.galleryfinal): context, image loader,
// theme and function options given to GalleryFinal.init. Builder's a(boolean) keeps its flag.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    final Context context;
    final e imageLoader;
    final ThemeConfig themeConfig;
    final FunctionConfig functionConfig;
    final boolean flag;

    private CoreConfig(Builder builder) {
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        functionConfig = builder.functionConfig;
        flag = builder.flag;
    }

    public static class Builder {
        private final Context context;
        private final e imageLoader;
        private final ThemeConfig themeConfig;
        private FunctionConfig functionConfig;
        private boolean flag;

        public Builder(Context context, e imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public Builder a(boolean flag) {
            this.flag = flag;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
