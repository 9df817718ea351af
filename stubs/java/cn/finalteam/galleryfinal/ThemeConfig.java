// Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal): the picker's colours and
// back icon, set through the letter-named builder methods the app calls.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    final int[] colors;
    final int iconBack;

    private ThemeConfig(Builder builder) {
        colors = builder.colors.clone();
        iconBack = builder.iconBack;
    }

    public static class Builder {
        private final int[] colors = new int[6];
        private int iconBack;

        public Builder a(int color) {
            colors[0] = color;
            return this;
        }

        public Builder b(int color) {
            colors[1] = color;
            return this;
        }

        public Builder d(int color) {
            colors[2] = color;
            return this;
        }

        public Builder e(int color) {
            colors[3] = color;
            return this;
        }

        public Builder g(int color) {
            colors[4] = color;
            return this;
        }

        public Builder h(int color) {
            colors[5] = color;
            return this;
        }

        public Builder i(int drawableRes) {
            iconBack = drawableRes;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
