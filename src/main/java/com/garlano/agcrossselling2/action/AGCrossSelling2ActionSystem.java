/*
 * Builds a dialog-style action from a settings map: it reads the message and the reminder flag,
 * turns the button map into an ordered list, and looks up the dialog displayer in the dependency
 * registry. execute() shows the title, the message and the button texts, and the displayer reports
 * the chosen index, which maps to the same position in the list. A reminder button marks the
 * action as delayed and reminded, so a later rebuild from saved state leaves the reminder out. Any
 * other button opens its URL if one is set, finishes the action and notifies the action delegate.
 */
package com.garlano.agcrossselling2.action;

import com.garlano.agcrossselling2.depedencylookup.AGCrossSelling2DependencyRegistry;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AGCrossSelling2ActionSystem extends AGCrossSelling2Action implements AGCrossSelling2DialogDisplayer.AGCrossSelling2DialogDisplayerDelegate {
    protected String message;
    protected List<AGCrossSelling2ActionSystemButton> buttons;
    /**
     * Written out by getSerializableState, so once the reminder is used, the saved settings
     * rebuild the action without its reminder button.
     */
    protected boolean alreadyRemindedLater = false;
    /**
     * Static and overwritten by every constructor, so all system actions share whichever displayer
     * was fetched last.
     */
    public static AGCrossSelling2DialogDisplayer dialogDisplayer;

	public String getMessage() {
		return message;
	}

	public AGCrossSelling2ActionSystem(AbstractMap<String, Object> settings, AGCrossSelling2ActionDelegate delegate) {
        super(settings);
        this.delegate = delegate;

        type = AGCrossSelling2ActionType.AGCrossSelling2ActionTypeSystem;

        message = (String)settings.get(AGCrossSelling2Keys.ATTR_IAM_SYSTEM_MESSAGE);
        // Accepts a Boolean or a String; the value counts as true only if its text is "true" in
        // any letter case.
        if(settings.get(AGCrossSelling2Keys.ATTR_IAM_ALREADY_REMIND_LATER) != null) {
            String string = settings.get(AGCrossSelling2Keys.ATTR_IAM_ALREADY_REMIND_LATER).toString();
            alreadyRemindedLater = Boolean.parseBoolean(string);
        }

        // Read from this.settings as set by the superclass; the loop below dereferences it, so the
        // button map must be present.
        AbstractMap<String, Object> givenButtons = (AbstractMap<String, Object>) this.settings.get(AGCrossSelling2Keys.ATTR_IAM_SYSTEM_BUTTONS);
        buttons = new ArrayList<>();
		AGCrossSelling2ActionSystemButton remindMeLaterButton = null;
		AGCrossSelling2ActionSystemButton noThanksButton = null;

        // If the map holds two reminder or two dismiss buttons, the one iterated last wins.
        Iterator it = givenButtons.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String,Object> pairs = (Map.Entry<String,Object>)it.next();
            String buttonIdentifier = pairs.getKey();
            AbstractMap<String, Object> buttonSettings = (AbstractMap<String,Object>)pairs.getValue();
            AGCrossSelling2ActionSystemButton agCrossSelling2ActionSystemButton = new AGCrossSelling2ActionSystemButton(buttonIdentifier, buttonSettings);

            // keep reminder and dismiss buttons apart from the rest
			if(agCrossSelling2ActionSystemButton.type == AGCrossSelling2ActionSystemButton.AGCrossSelling2ActionSystemButtonType.AGCrossSelling2ActionSystemButtonTypeReminder && alreadyRemindedLater)
				; // don't include reminder if it's already been used and shouldn't be used again
			else if(agCrossSelling2ActionSystemButton.type == AGCrossSelling2ActionSystemButton.AGCrossSelling2ActionSystemButtonType.AGCrossSelling2ActionSystemButtonTypeReminder)
				remindMeLaterButton = agCrossSelling2ActionSystemButton;
			else if(agCrossSelling2ActionSystemButton.type == AGCrossSelling2ActionSystemButton.AGCrossSelling2ActionSystemButtonType.AGCrossSelling2ActionSystemButtonTypeDismiss)
				noThanksButton = agCrossSelling2ActionSystemButton;
			else
				buttons.add(agCrossSelling2ActionSystemButton);
        }

        // sort buttons according to enum type
        Collections.sort(buttons, new Comparator<AGCrossSelling2ActionSystemButton>() {
            @Override
            public int compare(AGCrossSelling2ActionSystemButton lhs, AGCrossSelling2ActionSystemButton rhs) {
                // Compares by enum declaration order, not by numeric value: Rate, Action, then
                // Answer1 through Answer5.
                return lhs.type.compareTo(rhs.type);
            }
        });

        // add remindMeLater and noThanks buttons at the end, if they exist
		if(remindMeLaterButton != null)
			buttons.add(remindMeLaterButton);
		if(noThanksButton != null)
			buttons.add(noThanksButton);

        // Fetched at construction, so the displayer must be registered before any system action is
        // created, including actions restored from the file.
        dialogDisplayer = (AGCrossSelling2DialogDisplayer)AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_DIALOG_DISPLAYER);
    }

    public static AGCrossSelling2ActionSystem systemActionWithSettingsAndDelegate(AbstractMap<String, Object> settings, AGCrossSelling2ActionDelegate delegate) {
        return new AGCrossSelling2ActionSystem(settings, delegate);
    }

    @Override
    public void execute() {
        super.execute();
        // This check runs only when assertions are enabled.
        assert dialogDisplayer != null;
        // Without a title or a message, no dialog appears and no finish callback fires.
        if( title != null && message != null) {
            List<String> messages = new ArrayList<>();
            for (AGCrossSelling2ActionSystemButton button : buttons)
                messages.add(button.text);
            dialogDisplayer.displayDialog(title, message, messages, this);
        }
    }

    @Override
    public void optionWasChosenWithIndex(int index) {
        // The index must match the list order, because the button texts were passed to the dialog
        // in that same order.
        AGCrossSelling2ActionSystemButton buttonClicked = getButtonWithIndex(index);

        // treat button type
        if(buttonClicked.type == AGCrossSelling2ActionSystemButton.AGCrossSelling2ActionSystemButtonType.AGCrossSelling2ActionSystemButtonTypeReminder) {
            // The reminder flag is set before the delegate is notified, and the delegate then
            // saves, so the flag reaches the file.
            finishedExecutingByDelaying();
            delegate.actionfinishedAndDelayedWithButtonIdentifier(this, buttonClicked.identifier);
        }
        else {
            // Any URL is opened before the action is marked finished and reported.
            processButtonUrlIfPresent(buttonClicked);

            // The action's own state is updated before the manager, which saves it, is told.
            finishedExecuting();
            delegate.actionfinishedWithButtonIdentifier(this, buttonClicked.identifier);
        }
    }

    @Override
    public void noOptionWasChosen() {

    }

    private void processButtonUrlIfPresent(AGCrossSelling2ActionSystemButton buttonClicked) {
        if(buttonClicked.actionURL != null) {
            // Looked up from the registry on each click rather than cached.
            AGCrossSelling2URLProcessor urlProcessor = (AGCrossSelling2URLProcessor)AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_URL_PROCESSOR);
            urlProcessor.openURL(buttonClicked.actionURL);
        }
    }

    @Override
    protected void finishedExecutingByDelaying() {
        super.finishedExecutingByDelaying();
        alreadyRemindedLater = true;
    }

    private AGCrossSelling2ActionSystemButton getButtonWithIndex(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        return buttons.get(index);
    }

    @Override
    public AbstractMap<String, Object> getSerializableState() {
        // Adds to the base class's map so that the reminder flag round-trips through the
        // constructor.
        AbstractMap<String, Object> serializableState = super.getSerializableState();
        serializableState.put(AGCrossSelling2Keys.ATTR_IAM_ALREADY_REMIND_LATER, alreadyRemindedLater);
        return serializableState;
    }

    public List<AGCrossSelling2ActionSystemButton> getButtons() {
        return buttons;
    }
}
