package com.amap.api.col.driver;

import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

/** What a track upload of a one-passenger order carries besides the route: its stops and points. */
public class OrderExtra {
    private Poi startPoi;
    private Poi endPoi;
    private List<StepItem> steps = new ArrayList<>();

    public Poi getStartPoi() { return startPoi; }
    public void setStartPoi(Poi poi) { startPoi = poi; }
    public Poi getEndPoi() { return endPoi; }
    public void setEndPoi(Poi poi) { endPoi = poi; }
    public List<StepItem> getStepItems() { return steps; }

    public void setSteps(List<StepItem> steps) {
        // Null becomes an empty list, so steps is never null and isValid can call isEmpty.
        this.steps = steps != null ? steps : new ArrayList<StepItem>();
    }

    /** Worth sending: it has stops or a point. */
    public boolean isValid() {
        // A step list alone is enough, even when both points are null.
        return !steps.isEmpty() || startPoi != null || endPoi != null;
    }
}
