/*
 * Holds string keys for registration-related values; REGISTRATION_ID is mutable, unlike the other
 * two.
 */
package com.belvozo.sahibpunjabiradio.Notifications;

public class QuickstartPreferences {

	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static String REGISTRATION_ID = "registrationid";
}
