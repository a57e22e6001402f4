// Stand-in for the RongCloud chat SDK (io.rong.*): not the real SDK; see io/rong/imlib/RongIMClient.java.
package io.rong.imlib.model;

import android.net.Uri;

/** A chat group's id, name and picture, as the app hands them to the chat cache. */
public class Group {
    private final String id;
    private final String name;
    private final Uri portraitUri;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
