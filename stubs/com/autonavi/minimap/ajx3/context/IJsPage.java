/* Stand-in for the AJX3 JavaScript engine's page interface: the native page that hosts a script
   context (the app's AJX page implements it). */
package com.autonavi.minimap.ajx3.context;

public interface IJsPage {
}
