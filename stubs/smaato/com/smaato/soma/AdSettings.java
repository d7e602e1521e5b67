/*
 * Stand-in for the Smaato SOMA ad SDK's ad settings, which no registry serves (an ad service).
 */
package com.smaato.soma;

public class AdSettings {
	private long mAdspaceId = 0;
	private long mPublisherId = 0;

	public long getAdspaceId() {
		return mAdspaceId;
	}

	public void setAdspaceId(long adspaceId) {
		mAdspaceId = adspaceId;
	}

	public long getPublisherId() {
		return mPublisherId;
	}

	public void setPublisherId(long publisherId) {
		mPublisherId = publisherId;
	}
}
