/*
 * Holds the settings and run state shared by every in-app action: the constructor reads the
 * identifier, title and trigger values from the settings map, and subclasses fill in the type and
 * delegate. A run starts with execute(), either directly or through executeAfterDelay(), and ends
 * with one of the finishedExecuting methods, which clear the executing flag. Equality and hashing
 * use only the identifier and type, so actions can be matched across parses whatever their run
 * counters.
 */
package com.garlano.agcrossselling2.action;

import com.garlano.agcrossselling2.AGCrossSelling2;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.GSONUtils;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * Base class in the Action system
 *
 */
public class AGCrossSelling2Action {

    protected AGCrossSelling2ActionType type;
    protected Long identifier;
    protected String title;
    protected AGCrossSelling2ActionTriggerType trigger;
    protected Long triggerDelay;
    protected Long triggerRepeatDelay;
    protected Long triggerRepeatN;
    protected Long timesExecuted;

    /**
     * Raw settings map the fields are read from; getSerializableState copies it.
     */
    protected AbstractMap<String, Object> settings;
    protected boolean executing;
    protected boolean scheduled;
    /**
     * Transient, so serialization of the action skips the delegate.
     */
    protected transient AGCrossSelling2ActionDelegate delegate;

    public AbstractMap<String, Object> getSettings() {
       return settings;
    }
    public String getTitle() {
        return title;
    }

    public AGCrossSelling2Action(AbstractMap<String, Object> settings){
        this.settings = settings;

        this.identifier =        GSONUtils.getLongFromMap(settings, AGCrossSelling2Keys.ATTR_IAM_ID);
        this.title =             (String)                settings.get(AGCrossSelling2Keys.ATTR_IAM_TITLE);
        this.trigger =           GSONUtils.getEnumFromMap(settings, AGCrossSelling2Keys.ATTR_IAM_TRIGGER_TYPE, AGCrossSelling2ActionTriggerType.class);
        this.triggerDelay =      GSONUtils.getLongFromMap(settings, AGCrossSelling2Keys.ATTR_IAM_TRIGGER_DELAY);
        this.triggerRepeatDelay =GSONUtils.getLongFromMap(settings, AGCrossSelling2Keys.ATTR_IAM_TRIGGER_REPEAT_DELAY);
        this.triggerRepeatN =    GSONUtils.getLongFromMap(settings, AGCrossSelling2Keys.ATTR_IAM_TRIGGER_REPEAT_N);

        // Counting starts at zero for each new object; only finishedExecuting increments it.
        timesExecuted = 0l;
    }

    public Long getIdentifier() {
       return identifier;
    }

    public AGCrossSelling2ActionType getType() { return type; }
    public Long getTriggerDelay() { return triggerDelay; }
    public boolean isExecuting() { return executing; }
    public boolean isScheduled() { return scheduled; }
    public AGCrossSelling2ActionTriggerType getTriggerType(){ return trigger; }

    /**
     * Subclasses call this first so the flags flip before they do any work.
     */
    public void execute(){
        executing = true;
        scheduled = false;
    }
    
    /**
     * The delay is in seconds and is converted to milliseconds, for example 5 becomes 5000; a null
     * delay fails when it is unboxed. scheduled stays true until the posted execute() clears it.
     */
    public void executeAfterDelay(final Long triggerDelay) {
        scheduled = true;
        AGCrossSelling2.postSafeRunnableAfterDelayInAGCS2Queue(new Runnable() {
		            @Override
		            public void run() {
		                execute();
		            }
		        }, triggerDelay * 1000L); // Delay in Milliseconds
    }

    public  Long getTimesExecuted(){
        return timesExecuted;
    }
    public  Long getTriggerRepeatN(){
        return triggerRepeatN;
    }
    public  Long getTriggerRepeatDelay(){
        return triggerRepeatDelay;
    }

    /**
     * Ends a completed run and counts it toward timesExecuted.
     */
    protected void finishedExecuting(){
        executing = false;
        timesExecuted++;
    }

    /**
     * Ends the run without counting it, so a delayed action does not use up one of its repeats.
     */
    protected void finishedExecutingByDelaying(){
        executing = false;
    }

    /**
     * Uses the same two fields as equals, so equal actions always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                        + ((identifier == null) ? 0 : identifier.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AGCrossSelling2Action other = (AGCrossSelling2Action) obj;
        if (identifier == null) {
            if (other.identifier != null)
                return false;
        } else if (!identifier.equals(other.identifier))
            return false;
        if (type != other.type)
            return false;
        return true;
    }

    /**
     * Adding or removing keys in the returned HashMap leaves the action's own settings map
     * unchanged.
     */
    public AbstractMap<String, Object> getSerializableState() {
        HashMap<String, Object> serializableSettings = new HashMap<String, Object>(settings);

        return serializableSettings;
    }
}
