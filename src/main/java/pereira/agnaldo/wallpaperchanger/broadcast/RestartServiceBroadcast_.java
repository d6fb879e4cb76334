/*
 * Final subclass of RestartServiceBroadcast that adds no members, so it handles broadcasts exactly
 * as its parent does.
 */
package pereira.agnaldo.wallpaperchanger.broadcast;

public final class RestartServiceBroadcast_
    extends RestartServiceBroadcast
{
}
