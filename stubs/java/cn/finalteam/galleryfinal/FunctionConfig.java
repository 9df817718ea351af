// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal): global feature flags,
// set through the letter-named builder methods the app calls.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    final boolean[] flags;

    private FunctionConfig(Builder builder) {
        flags = builder.flags.clone();
    }

    public static class Builder {
        private final boolean[] flags = new boolean[6];

        public Builder b(boolean on) {
            flags[0] = on;
            return this;
        }

        public Builder c(boolean on) {
            flags[1] = on;
            return this;
        }

        public Builder d(boolean on) {
            flags[2] = on;
            return this;
        }

        public Builder e(boolean on) {
            flags[3] = on;
            return this;
        }

        public Builder f(boolean on) {
            flags[4] = on;
            return this;
        }

        public Builder k(boolean on) {
            flags[5] = on;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
