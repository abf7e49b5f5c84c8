/* Stand-in for the IM cloud SDK (com.hyphenate): told when the client connects or loses its link. */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
