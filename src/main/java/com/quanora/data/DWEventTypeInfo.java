package com.quanora.data;

import com.quanora.dw.entity.Event;
import com.quanora.dw.entity.UnitOfMeasure;

/**
 * Holds an Event with a reference to a UnitOfMeasure and a flag for merge.
 *
 */
public class DWEventTypeInfo {
    private Event event;
    private UnitOfMeasure unitOfMeasure;
    // whether or not this channel should be merged to the specified parent channel
    private boolean merge;
    /**
     * This is only meaningful when merge is true. It stays null until set, so unboxing it may
     * throw.
     */
    private Integer mergeParent;

    // unit name with degree, squared and cubed signs replaced by ASCII forms
    public String getUomDisplay() {
        String unitName = unitOfMeasure.getUnitOfMeasure();
        // replaceAll takes a regex, but these single non-special characters match literally.
        unitName = unitName.replaceAll("\u00b0", "*");
        unitName = unitName.replaceAll("\u00b2", "^2");
        unitName = unitName.replaceAll("\u00b3", "^3");
        return unitName;
    }

    /**
     * @return the event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * @return the unitOfMeasure
     */
    public UnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    /**
     * @param unitOfMeasure the unitOfMeasure to set
     */
    public void setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    /**
     * @return the merge
     */
    public boolean isMerge() {
        return merge;
    }

    /**
     * @param merge the merge to set
     */
    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    /**
     * @return the mergeParent
     */
    public Integer getMergeParent() {
        return mergeParent;
    }

    /**
     * @param mergeParent the mergeParent to set
     */
    public void setMergeParent(Integer mergeParent) {
        this.mergeParent = mergeParent;
    }

}
