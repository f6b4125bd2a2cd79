/*
 * Receives native events that GTApp routes to a module by name.
 */
package com.fendezo.app;

import java.util.HashMap;

public interface IGTModule 
{
	public void onJniEvent(Long sessionId, String eventName, HashMap<String, Object> agv);
}
