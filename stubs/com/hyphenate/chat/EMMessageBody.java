/* Stand-in for the IM cloud SDK (com.hyphenate): what a message carries. */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
