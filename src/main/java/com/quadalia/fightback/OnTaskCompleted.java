package com.quadalia.fightback;

/**
 * Called by the async tasks when their request ends. response is null when the request failed;
 * requestId is the id the task was created with.
 */
public interface OnTaskCompleted {

	void handleResponse(Object response, int requestId);
}
