/* Stand-in for the IM cloud SDK (com.hyphenate): an image message body (a local picture file). */
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {
    private final String localUrl;

    public EMImageMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public String toString() {
        return "image:" + localUrl;
    }
}
