/*
 * Serializable token whose user name is always the fixed string "internal"; it carries no other
 * state.
 */
package ch.dunes.util;

import java.io.Serializable;

// the token of the server's internal user, presented when the server
// connects to itself
public class InternalUserToken
    implements Serializable
{

    // ACCESSORS

    public String getUsername() {
	return "internal";
    }

}
