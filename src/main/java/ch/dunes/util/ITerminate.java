/*
 * Single-method interface for objects that can be told to terminate.
 */
package ch.dunes.util;

public interface ITerminate {

    public void terminate();

}
