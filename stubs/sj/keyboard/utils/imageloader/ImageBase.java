// Stand-in for the emoticon keyboard library XhsEmoticonsKeyboard (package sj.keyboard, the app used a customised fork; served only by JitPack).
package sj.keyboard.utils.imageloader;

public interface ImageBase {

    /** Where an icon uri points: "drawable://name" names a drawable resource. */
    enum Scheme {
        DRAWABLE("drawable");

        private final String uriPrefix;

        Scheme(String scheme) {
            this.uriPrefix = scheme + "://";
        }

        public String toUri(String path) {
            return uriPrefix + path;
        }
    }
}
