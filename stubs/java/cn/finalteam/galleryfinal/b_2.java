// Stand-in for GalleryFinal's per-call FunctionConfig (cn.finalteam.galleryfinal.b_2 as the app
// calls it), built by b_2.a_2: a(int) the most pictures to pick, a(ArrayList) the paths picked
// before, b(boolean) an option flag, a() builds.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    final boolean flag;
    final int maxSize;
    final List<String> selected;

    private b_2(a_2 builder) {
        flag = builder.flag;
        maxSize = builder.maxSize;
        selected = builder.selected;
    }

    public static class a_2 {
        private boolean flag;
        private int maxSize = 9;
        private List<String> selected = new ArrayList<String>();

        public a_2 b(boolean flag) {
            this.flag = flag;
            return this;
        }

        public a_2 a(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public a_2 a(ArrayList<String> selected) {
            this.selected = new ArrayList<String>(selected);
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
