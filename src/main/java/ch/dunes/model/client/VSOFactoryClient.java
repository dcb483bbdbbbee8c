/*
 * Opens a JNDI naming context on a JBoss JNP server and closes it again, sending the given token's
 * user name as principal and the token object itself as credentials. connect must succeed before
 * disconnect has anything to close.
 */
package ch.dunes.model.client;

import ch.dunes.util.InternalUserToken;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class VSOFactoryClient
{

    // PRIVATE ATTRIBUTES

    private boolean discovery = false;

    /**
     * Null until connect succeeds, and null again after disconnect; a second connect replaces it
     * without closing the one it held.
     */
    private Context context = null;

    // CONSTRUCTORS

    // discovery: whether the server may be looked for on the network
    // when it does not answer at the given url
    public VSOFactoryClient(boolean discovery)
    {
	this.discovery = discovery;
    }

    // connects to the JBoss server at url (host:port of its naming service)
    public void connect(String url,
			InternalUserToken token)
	throws NamingException
    {
	Hashtable env = new Hashtable();
	env.put(Context.INITIAL_CONTEXT_FACTORY,
		"org.jnp.interfaces.NamingContextFactory");
	env.put(Context.PROVIDER_URL, "jnp://" + url);
	env.put(Context.SECURITY_PRINCIPAL, token.getUsername());
	env.put(Context.SECURITY_CREDENTIALS, token);
	// Negated because the property turns discovery off: a client built with true sends "false",
	// and one built with false sends "true".
	env.put("jnp.disableDiscovery", String.valueOf(!discovery));

	context = new InitialContext(env);
	// the naming context is lazy: ask the server once
	context.list("");
    }

    public void disconnect()
	throws NamingException
    {
	// Calling disconnect twice, or before any connect, does nothing.
	if (context != null) {
	    context.close();
	    context = null;
	}
    }

}
