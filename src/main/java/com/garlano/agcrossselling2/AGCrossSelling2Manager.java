/*
 * Drives the ping exchange between the app and the cross-selling server. start picks one ping type
 * from saved state: initial, update or session. Each ping combines user settings, developer
 * settings, optional extra attributes, app id, store id and device time. The state filters the
 * result, and it is handed to the server bridge with this object as delegate. A failed response
 * resends the last ping type once. A successful one updates the state, lets the action manager
 * parse actions and, once server attributes exist, may register for a push token, whose arrival
 * sends a token ping; finished actions come back as tracking pings.
 */
package com.garlano.agcrossselling2;

import com.garlano.agcrossselling2.action.AGCrossSelling2ActionManager;
import com.garlano.agcrossselling2.action.AGCrossSelling2ActionManagerDelegate;
import com.garlano.agcrossselling2.depedencylookup.AGCrossSelling2DependencyRegistry;
import com.garlano.agcrossselling2.developerinfo.AGCrossSelling2DeveloperInfo;
import com.garlano.agcrossselling2.gcm.AGCrossSelling2GCMManager;
import com.garlano.agcrossselling2.ping.AGCrossSelling2PingImp;
import com.garlano.agcrossselling2.ping.AGCrossSelling2PingType;
import com.garlano.agcrossselling2.server.AGCrossSelling2ServerBridge;
import com.garlano.agcrossselling2.server.AGCrossSelling2ServerBridgeDelegate;
import com.garlano.agcrossselling2.state.AGCrossSelling2State;
import com.garlano.agcrossselling2.userinfo.AGCrossSelling2UserInfo;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;

import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;

public class AGCrossSelling2Manager implements AGCrossSelling2ServerBridgeDelegate, AGCrossSelling2ActionManagerDelegate,
												AGCrossSelling2GCMManager.AGCrossSelling2GCMManagerDelegate
{
	/**
	 * Set by the static start before start() runs; a null appId or ost is simply left out of
	 * pings.
	 */
	private Long												appId;
	private Long												ost;
	private String												GCMSenderId;
	private boolean												shouldRegisterForPushNotifications = false;
	/**
	 * Limits retries to one resend per run of failures; the next successful response clears it.
	 */
	private boolean												alreadyResentLastPing			= false;
	/**
	 * Stays INVALID until the first ping, so a failure reported before any send resends nothing.
	 */
	private AGCrossSelling2PingType								lastSentPingType				= AGCrossSelling2PingType.AGCrossSelling2PingINVALID;

	private AGCrossSelling2DeveloperInfo						developerInfo;
	private AGCrossSelling2State								state;
	private AGCrossSelling2UserInfo								userInfo;
	private AGCrossSelling2ServerBridge							serverBridge;
	private AGCrossSelling2ActionManager						actionManager;
	private AGCrossSelling2GCMManager							gcmManager;

	/**
	 * The registry is read here, so every dependency must be registered before construction; these
	 * references are not refreshed afterwards.
	 */
	public AGCrossSelling2Manager() { getDependencies(); }

	private void getDependencies()
	{
		developerInfo = (AGCrossSelling2DeveloperInfo) AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_DEP_DEVELOPER_INFO);
		userInfo = (AGCrossSelling2UserInfo) AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_DEP_USER_INFO);
		state = (AGCrossSelling2State) AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_DEP_STATE);
		serverBridge = (AGCrossSelling2ServerBridge) AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_SERVER_BRIDGE);
		actionManager = (AGCrossSelling2ActionManager) AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_ACTION_MANAGER);
		gcmManager = (AGCrossSelling2GCMManager) AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_GCM_MANAGER);
	}


	private void sendInitialPing() { sendPingWithType(AGCrossSelling2PingType.AGCrossSelling2PingInitial, null); }
	private void sendUpdatePing() { sendPingWithType(AGCrossSelling2PingType.AGCrossSelling2PingUpdate, null); }
	private void sendSessionPing() {
		sendPingWithType(AGCrossSelling2PingType.AGCrossSelling2PingSession, null);
	}
	/**
	 * The token travels as an extra attribute merged into the combined settings like any other.
	 */
	private void sendTokenPing(String token) {
		HashMap<String, Object> pingAttributes = new HashMap<>();
		pingAttributes.put(AGCrossSelling2Keys.ATTR_TOKEN, token);

		sendPingWithType(AGCrossSelling2PingType.AGCrossSelling2PingToken, pingAttributes);
	}
	private void sendTrackingPingWithAttributes(HashMap<String, Object> pingAttributes) {
		sendPingWithType(AGCrossSelling2PingType.AGCrossSelling2PingTracking, pingAttributes);
	}

	private void sendPingWithType(AGCrossSelling2PingType pingType, HashMap<String, Object> attributes) {
		AbstractMap<String, Object> userInfoHashMap		=	userInfo.getUserSettings();
		AbstractMap<String, Object> developerInfoHashMap	=	developerInfo.getDeveloperSettings();

		AbstractMap<String, Object> combinedSettings	=	AGCrossSelling2Utils.combineHashMaps(userInfoHashMap, developerInfoHashMap);

		if( attributes != null ){
			combinedSettings	=	AGCrossSelling2Utils.combineHashMaps(combinedSettings, attributes);
		}

		// Guards against combineHashMaps returning null, so the puts below always have a map to
		// write into.
		if (combinedSettings == null)
			combinedSettings = new HashMap<>();
		// Added after the merge, so app id, store id and device time overwrite any entry with the
		// same key that came from settings.
		addSDKConfigurationValuesToAttributes(combinedSettings);
		addTimeValuesToAttributes(combinedSettings);
		// The state reduces the combined map to the attributes it wants sent, and the ping is
		// built against the state's own attributes matrix.
		AbstractMap<String, Object> attributesAccordingToState	=	state.attributesFromUserSettings(combinedSettings);

		AGCrossSelling2PingImp ping	=	AGCrossSelling2PingImp.pingFromTypeWithAttributesusingAttributesMatrix(pingType, attributesAccordingToState, state.getAttributesMatrix() );
		// Only the type is remembered; a resend rebuilds the ping from current settings with no
		// extra attributes.
		lastSentPingType	= pingType;
		AGCrossSelling2Logger.log("Sending Ping " + ping.toString());
		// The delegate is set before every send so the reply reaches receivedResponseFromServer.
		serverBridge.setDelegate(this);
		serverBridge.sendPing(ping);

		// User settings are persisted after every send, including resends.
		saveCurrentUserInfo();
	}

	private void addSDKConfigurationValuesToAttributes(AbstractMap<String,Object> attributes) {
		if (appId != null) {
			attributes.put(AGCrossSelling2Keys.ATTR_IAPID, appId);
		}
		if (ost != null) {
			attributes.put(AGCrossSelling2Keys.ATTR_OST, ost);
		}
	}

	private void addTimeValuesToAttributes(AbstractMap<String, Object> attributes) {
		// Milliseconds are cut to whole seconds by long division; for example 5,999 ms gives 5.
		long lDateTime = new Date().getTime() / 1000L;
		attributes.put(AGCrossSelling2Keys.ATTR_DEV_TIME, lDateTime);

	}

	//--------------------------------------------------------------
	// Saving any change to userInfo
	//--------------------------------------------------------------

	private void saveCurrentUserInfo()
	{
		AbstractMap<String,Object> userAttributes	=	userInfo.getUserSettings();
		userInfo.saveSettings(userAttributes);
	}

	public void start()
	{
		// The action manager is started first, then exactly one ping is sent.
		actionManager.start();

		// With no server-provided attributes yet, this is first contact and an initial ping is
		// sent; otherwise an update ping goes out if user info changed, else a session ping.
		if( !areServerProvidedAttributesDefined() )
		{
			// match initial ping
			sendInitialPing();
		}
		else
		{
			if( areThereAnyChangesToUserInfo() )
			{
				// match update ping
				sendUpdatePing();
			}
			else
			{
				// session ping
				sendSessionPing();
			}
		}
	}

	private void registerForPushTokenIfNeeded() {

		// Does nothing unless the flag is set. A missing sender id logs a configuration error
		// instead of registering, and the token arrives later through newTokenReceived.
		if (shouldRegisterForPushNotifications) {
			if (GCMSenderId == null) {
				AGCrossSelling2Logger.logConfigurationError("In order to receive push notifications you need to provide a GCM Sender id");
			}
			else {
				gcmManager.registerForTokenWithDelegateAndSenderID(this, GCMSenderId);
			}
		}
	}


	private void stop(){
	}

	private boolean areServerProvidedAttributesDefined(){
		return state.areServerProvidedAttributesDefined();
	}

	private boolean areThereAnyChangesToUserInfo(){
		return userInfo.areThereAnyChangesToUserInfo();
	}

	/**
	 * Works on a copy so the caller's map is unchanged, and drops the three keys listed below.
	 */
	HashMap<String, Object> attributesWithServerProvidedRemoved(HashMap<String, Object> attributes){
		HashMap<String, Object>tmp  = new HashMap<>(attributes);

		tmp.remove(AGCrossSelling2Keys.ATTR_IDID);
		tmp.remove(AGCrossSelling2Keys.ATTR_DEV_TYPE);
		tmp.remove(AGCrossSelling2Keys.ATTR_DEV_MODEL);

		return tmp;
	}

	// SERVER Bridge delegate
	@Override
	public void receivedResponseFromServer(HashMap<String, Object> response) {
		parseServerResponse(response);
	}

	private void parseServerResponse(HashMap<String, Object> response){
		if(wasServerResponseSuccessful(response) ) {
			serverResponseWasSuccessful(response);
		}
		else {
			serverResponseWasNotSucessful(response);
		}
	}

	private void serverResponseWasNotSucessful(HashMap<String, Object>response){

		// Example: an initial ping fails, so it is resent and the flag becomes true. If the resend
		// also fails, nothing more is sent. A later success clears the flag, so the next failure
		// gets one resend again.
		if (!alreadyResentLastPing) {
			resendLastPing();
		}
	}

	private void resendLastPing() {
		// Set before sending, so a failure of the resend itself does not trigger yet another
		// resend.
		alreadyResentLastPing = true;
		if (lastSentPingType != AGCrossSelling2PingType.AGCrossSelling2PingINVALID) {
			sendPingWithType(lastSentPingType, null);
		}
	}

	private void serverResponseWasSuccessful(HashMap<String, Object>response)
	{
		alreadyResentLastPing = false;
		// The state is updated first so that the check in finishedParsingSuccessfulReponse sees
		// attributes from this very response.
		state.receivedServerResponse(response);

		actionManager.parseActionsFromServerResponse(response);

		finishedParsingSuccessfulReponse();

	}

	private void finishedParsingSuccessfulReponse()
	{
		// Push registration waits until server attributes are defined and is checked again on
		// every successful response, so it may be requested more than once.
		if( areServerProvidedAttributesDefined()) {
			registerForPushTokenIfNeeded();
		}
	}

	private boolean wasServerResponseSuccessful(HashMap<String, Object>response)
	{
		// Success means the key is present and its string form equals "true" ignoring case, so
		// both Boolean.TRUE and "TRUE" pass; a missing key counts as failure.
		return (response.get(AGCrossSelling2Keys.ATTR_RESPONSE_SUCCESS) != null) && (response.get(AGCrossSelling2Keys.ATTR_RESPONSE_SUCCESS).toString().equalsIgnoreCase("true"));
	}

	// ACTION MANAGER DELEGATE
	@Override
	public void actionDidFinishWithTypeandIdentifierwithButton(Long messageType, Number identifier, String buttonIdentifier)
	{
		// Message type, id and button identifier are stored as given, nulls included, and sent as
		// a tracking ping.
		HashMap<String, Object> trackingAttributes = new HashMap<>();
		trackingAttributes.put(AGCrossSelling2Keys.ATTR_MSG_TYPE, messageType );
		trackingAttributes.put(AGCrossSelling2Keys.ATTR_MSG_ID, identifier );
		trackingAttributes.put(AGCrossSelling2Keys.ATTR_MSG_BTN, buttonIdentifier );

		sendTrackingPingWithAttributes(trackingAttributes);
	}

	public void reset(){

	}


	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public Long getOst() {
		return ost;
	}

	public void setOst(Long ost) {
		this.ost = ost;
	}

	public String getGCMSenderId() {
		return GCMSenderId;
	}

	public void setGCMSenderId(String gCMSenderId) {
		GCMSenderId = gCMSenderId;
	}

	public boolean isShouldRegisterForPushNotifications() {
		return shouldRegisterForPushNotifications;
	}

	public void setShouldRegisterForPushNotifications(boolean shouldRegisterForPushNotifications) {
		this.shouldRegisterForPushNotifications = shouldRegisterForPushNotifications;
	}


	// GCM Manager Delegate
	@Override
	public void newTokenReceived(String gcmToken) {
		// Each token received triggers a token ping through the same pipeline as every other ping.
		AGCrossSelling2Logger.log("Received token: " + gcmToken);

		sendTokenPing(gcmToken);
	}
}
