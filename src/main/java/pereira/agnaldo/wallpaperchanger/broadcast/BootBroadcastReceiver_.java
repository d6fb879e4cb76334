/*
 * Final subclass of BootBroadcastReceiver that adds no members, so it handles broadcasts exactly
 * as its parent does.
 */
package pereira.agnaldo.wallpaperchanger.broadcast;

public final class BootBroadcastReceiver_
    extends BootBroadcastReceiver
{
}
