/*
 * Holds a single UserProfile for the process; getInstance creates it on first use under a static
 * lock and returns that same object to every caller.
 */
package com.duanqu.qupai.utils;

import com.duanqu.qupai.bean.UserProfile;

/**
 * UserContext
 */

public class UserContext {

    private static Object INSTANCE_LOCK = new Object();
    
    private static UserProfile m_userProfile;

	public static UserProfile getInstance() {
		synchronized (INSTANCE_LOCK) {
			if (m_userProfile == null) {
				m_userProfile = new UserProfile();
			}
			return m_userProfile;
		}
	}
    
}
