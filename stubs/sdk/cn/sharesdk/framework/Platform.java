// Stand-in for ShareSDK (cn.sharesdk.*): not the real SDK; see cn/sharesdk/onekeyshare/OnekeyShare.java.
package cn.sharesdk.framework;

/** A place to share to, known by its name ("SinaWeibo", "QQ"). */
public class Platform {

    /** The action code reported to PlatformActionListener for a share. */
    public static final int SHARE = 9;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What is shared; the app's customize callback may change the title and text per platform. */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
