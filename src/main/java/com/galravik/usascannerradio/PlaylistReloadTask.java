package com.galravik.usascannerradio;

/**
 * Task that reloads the playlist and refreshes the contents in the list.
 */
final class PlaylistReloadTask implements Runnable
{
    final RadioHolder holder;

    PlaylistReloadTask(RadioHolder radioholder)
    {
        holder = radioholder;
    }

    /**
     * Reloads before refreshing so the list shows the new playlist contents.
     */
    public final void run()
    {
        holder.owner.reloadPlaylist();
        holder.owner.refreshList();
    }
}
