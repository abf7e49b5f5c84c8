/* Stand-in for the AJX3 JavaScript engine's page life-cycle hook for views: a view that implements it
   is told when the page that shows it resumes, stops and is destroyed. */
package com.autonavi.minimap.ajx3;

public interface IPageLifeCircleView {
    void onPageResume();

    void onPageStop();

    void onPageDestroy();
}
