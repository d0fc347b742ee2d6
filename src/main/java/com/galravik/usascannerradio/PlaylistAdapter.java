package com.galravik.usascannerradio;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List adapter over a {@link Playlist}: each row is the caller's layout with the title in
 * android.R.id.text1 and the description in android.R.id.text2 (each where the row has it);
 * the current track's row is selected and its title bold.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(item.getTitle());
            title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        if (description != null) {
            description.setText(item.getDescription());
        }
        row.setSelected(current);
        return row;
    }
}
