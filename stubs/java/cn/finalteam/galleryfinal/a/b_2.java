// Stand-in for GalleryFinal's PhotoInfo (cn.finalteam.galleryfinal.a.b_2 as the app calls it):
// one picked picture; c() gives its file path.
package cn.finalteam.galleryfinal.a;

public class b_2 {
    private final String path;

    public b_2(String path) {
        this.path = path;
    }

    public String c() {
        return path;
    }
}
