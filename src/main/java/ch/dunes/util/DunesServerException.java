/*
 * Checked exception that carries only a message string, with no cause.
 */
package ch.dunes.util;

public class DunesServerException
    extends Exception
{

    // CONSTRUCTORS

    public DunesServerException(String message)
    {
	super(message);
    }

}
