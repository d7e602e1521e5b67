/*
 * Keeps a list of pending actions that is rebuilt from a JSON file when the manager is
 * constructed, grows from server responses, and is saved back to that file after each addition or
 * finish. start() walks the list and runs each action at once (begin trigger) or schedules it
 * (delay triggers with a set delay), skipping any that are already executing or scheduled. Actions
 * report back through the action-delegate callbacks. The manager then drops finished actions,
 * reschedules repeating ones, saves, and passes the result to its own weakly held delegate.
 */
package com.garlano.agcrossselling2.action;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Gson;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.agcrossselling2.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class AGCrossSelling2ActionManagerImp implements AGCrossSelling2ActionDelegate, AGCrossSelling2ActionManager {
    /**
     * Held weakly so the manager does not keep its listener alive. The finish callbacks call get()
     * on it directly, so setDelegate must run before any action can finish.
     */
    private transient WeakReference<AGCrossSelling2ActionManagerDelegate> delegate;
    /**
     * Pending actions in arrival order; this exact list is what gets written to the actions file.
     */
    private List<AGCrossSelling2Action> unfinishedActions = new ArrayList<>();

    public AGCrossSelling2ActionManagerDelegate getDelegate(){
    	return delegate.get();
	}

	public void setDelegate(AGCrossSelling2ActionManagerDelegate _delegate){
		delegate = new WeakReference<>(_delegate);
	}

	/**
	 * Loading here means restored actions are already in the list before start(), but none of them
	 * runs until start() is called.
	 */
	public AGCrossSelling2ActionManagerImp() {
        loadUnfinishedActions();
    }

    @Override
    public List<AGCrossSelling2Action> getUnfinishedActions() {
        // Returns the live list rather than a copy, so callers see and can change the manager's
        // state.
        return unfinishedActions;
    }

    @Override
    public void start() {
        executeOrScheduleActions();
    }

    private void executeOrScheduleActions() {
        for(AGCrossSelling2Action action : unfinishedActions)
            executeOrScheduleAction(action);
    }

    @Override
    public void parseActionsFromServerResponse(AbstractMap<String, Object> serverResponse) {
        // Responses without the ATTR_IAM entry are ignored.
        if(serverResponse.containsKey(AGCrossSelling2Keys.ATTR_IAM)) {
            // The entry must be a map; any other type makes this cast throw ClassCastException.
            AGCrossSelling2Action action = createActionFromSettings((AbstractMap<String,Object>)serverResponse.get(AGCrossSelling2Keys.ATTR_IAM));

            if (action != null) {
                // Duplicates are detected with List.contains, which relies on the action's equals.
                boolean actionDoesntExistAlready = actionDoesntExistAlready(action);
                if (actionDoesntExistAlready) {
                    unfinishedActions.add(action);
                    // The file already includes the new action by the time it runs.
                    savePendingActions();
                    // This always returns true, so a new action is run or scheduled at once
                    // instead of waiting for the next start().
                    if (shouldExecuteActionsImmediatelyAfterServerResponse())
                        executeOrScheduleAction(action);
                }
            }
        }
    }

    private AGCrossSelling2Action createActionFromSettings(AbstractMap<String, Object> actionSettings) {
        return AGCrossSelling2ActionFactory.ActionFromSettingsAndWithDelegate(actionSettings, this);
    }

    private void executeOrScheduleAction(AGCrossSelling2Action action) {
        // Prevents a second dialog or timer for an action that is already running or waiting, for
        // example when start() is called twice.
        if(!isActionCurrentlyBeingExecutedOrScheduled(action)) {
            // Begin triggers run now and delay triggers are scheduled. End and invalid triggers
            // get neither and simply stay in the list.
            if (shouldActionBeExecutedNow(action))
                executeActionNow(action);
            else if (shouldActionBeExecutedAtALaterTime(action))
                executeActionAfterDelay(action, action.getTriggerDelay());
        }
    }

    private void executeActionAfterDelay(AGCrossSelling2Action action, Long triggerDelay) {
        action.executeAfterDelay(triggerDelay);
    }

    private boolean shouldActionBeExecutedAtALaterTime(AGCrossSelling2Action action) {
        // A trigger delay of -1 keeps a delay action from being scheduled, so it stays pending
        // without running.
        return (action.getTriggerType() == AGCrossSelling2ActionTriggerType.AGCrossSelling2TriggerTypeDelay || action.getTriggerType() == AGCrossSelling2ActionTriggerType.AGCrossSelling2TriggerTypeDelayAndRepeat)
            && action.getTriggerDelay() != -1L;
    }

    private void executeActionNow(AGCrossSelling2Action action) {
        action.execute();
    }

    private boolean shouldActionBeExecutedNow(AGCrossSelling2Action action) {
        return action.getTriggerType() == AGCrossSelling2ActionTriggerType.AGCrossSelling2TriggerTypeBegin;
    }

    private boolean isActionCurrentlyBeingExecutedOrScheduled(AGCrossSelling2Action action) {
        return action.isExecuting() || action.isScheduled();
    }

    private boolean shouldExecuteActionsImmediatelyAfterServerResponse() {
        return true;
    }

    private void savePendingActions() {
        // Each action supplies its own settings map, so the file has the same shape that
        // createActionFromSettings reads back.
        List<AbstractMap<String, Object>> unfinishedActionsSettings = new ArrayList<>();
        for(AGCrossSelling2Action unfinishedAction : unfinishedActions)
            unfinishedActionsSettings.add(unfinishedAction.getSerializableState());

        // The whole list is rewritten on every save; an empty list is written as an empty JSON
        // array.
        String unfinishedActionsAsString = AGCrossSelling2Gson.getSingleton().toJson(unfinishedActionsSettings);
        FileUtils.saveStringToFileWithName(unfinishedActionsAsString, AGCrossSelling2Utils.AGCS2_ACTIONS_FILENAME);
    }

    private void loadUnfinishedActions() {
        String unfinishedActionsAsString = FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_ACTIONS_FILENAME);
        // When the load returns null, the list stays empty.
        if(unfinishedActionsAsString != null) {
            // The cast assumes the stored JSON is an array of objects.
            List<AbstractMap<String, Object>> actionsSavedSettings = (List<AbstractMap<String,Object>>)AGCrossSelling2Gson.getSingleton().fromJson(unfinishedActionsAsString, List.class);
            if(actionsSavedSettings != null) {
                for (AbstractMap<String, Object> actionSavedSettings : actionsSavedSettings) {
                    AGCrossSelling2Action action = createActionFromSettings(actionSavedSettings);
                    // Saved settings that the factory cannot turn into an action are dropped.
                    if(action != null)
                        unfinishedActions.add(action);
                }
            }
        }
    }

    private boolean actionDoesntExistAlready(AGCrossSelling2Action action) {
        return !unfinishedActions.contains(action);
    }

    @Override
    public void actionfinishedWithButtonIdentifier(AGCrossSelling2Action action, String buttonIdentifier) {
        // A non-repeating action is removed after its first finish. A delay-and-repeat action
        // stays until timesExecuted exceeds the repeat count.
        boolean shouldRemoveActionAfterFinished = shouldRemoveActionAfterFinished(action);
        if(shouldRemoveActionAfterFinished)
            unfinishedActions.remove(action);
        else {
            boolean actionShouldBeRepeated = shouldActionBeRepeated(action);
            // A repeating action that is still under its limit is scheduled again.
            if (actionShouldBeRepeated)
                executeActionAfterRepeatDelay(action);
        }

        // Saved whether the action was removed or kept, so the file matches the in-memory list.
        savePendingActions();
        // The type is sent as its enum ordinal; for example, a system action sends 1.
        delegate.get().actionDidFinishWithTypeandIdentifierwithButton((long)action.getType().ordinal(), action.getIdentifier(), buttonIdentifier);
    }

    private void executeActionAfterRepeatDelay(AGCrossSelling2Action action) {
        Long actionRepeatDelay = action.getTriggerRepeatDelay();
        // A repeat delay of zero or less starts no timer. The action stays in the list and is
        // picked up again only by a later start().
        if(actionRepeatDelay > 0)
            executeActionAfterDelay(action, actionRepeatDelay);
    }

    private boolean shouldActionBeRepeated(AGCrossSelling2Action action) {
        return action.getTriggerType() == AGCrossSelling2ActionTriggerType.AGCrossSelling2TriggerTypeDelayAndRepeat;
    }

    private boolean shouldRemoveActionAfterFinished(AGCrossSelling2Action action) {
        boolean isActionDelayAndRepeat = action.getTriggerType() == AGCrossSelling2ActionTriggerType.AGCrossSelling2TriggerTypeDelayAndRepeat;
        // Example: with a repeat count of 2, the action is kept after finishes where timesExecuted
        // is 1 or 2 and removed when it reaches 3.
        return !isActionDelayAndRepeat
            || action.getTimesExecuted() > action.getTriggerRepeatN();
    }

    @Override
    public void actionfinishedAndDelayedWithButtonIdentifier(AGCrossSelling2Action action, String buttonIdentifier) {
        // A delayed finish leaves the action in the list; only its saved state, such as the
        // reminder flag, is refreshed.
        savePendingActions();
        delegate.get().actionDidFinishWithTypeandIdentifierwithButton((long) action.getType().ordinal(), action.getIdentifier(), buttonIdentifier);
    }

    /**
     * Only the file is deleted. The in-memory list keeps its actions, so the next save writes them
     * back.
     */
    public void reset() {
        FileUtils.deleteFileWithName(AGCrossSelling2Utils.AGCS2_ACTIONS_FILENAME);
    }
}
