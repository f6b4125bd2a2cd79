/*
 * One method that hands an implementer a mutable string-keyed object map.
 */
package com.fendezo.app;

import java.util.HashMap;

public interface IGTAppCfg 
{
	public void getPlatFormData(HashMap<String, Object> cfgobj);
}
