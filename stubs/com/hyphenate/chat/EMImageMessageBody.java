/* Stand-in for the IM cloud SDK (com.hyphenate): an image message body; the stand-in cloud carries none. */
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {
}
