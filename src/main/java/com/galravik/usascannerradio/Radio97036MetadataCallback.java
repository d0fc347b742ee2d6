/*
 * Receives stream statistics, removes dialog 3 and clears the info task, builds the title and a
 * multi-line statistics block, blanks artist, album and year, resets the saved scroll offset and
 * opens dialog 2 with showingTrackInfo set.
 */
package com.galravik.usascannerradio;

/**
 * StreamInfoListener callback for when stream info is obtained for a stream.
 */
final class Radio97036MetadataCallback implements StreamInfoListener
{
    final Radio97036 radio;

    final AudioItem item;

    Radio97036MetadataCallback(Radio97036 radio97036, AudioItem audioitem)
    {
        radio = radio97036;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        Radio97036.clearInfoTask(radio);
        // A null result, or the shared empty instance compared by reference, leaves the title as
        // the item's and the statistics text empty.
        if(streaminfo != null && streaminfo != StreamInfo.empty())
        {
            // The platform line separator joins all lines; two in a row leave a blank line between
            // station title and song title.
            String s = System.getProperty("line.separator");
            // Example: item title A and song title B give A, an empty line, then B; an empty song
            // title keeps just A.
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            int i;
            // Any non-zero status selects the online string; only 0 selects offline.
            if(streaminfo.getStatus() != 0)
                i = R.string.metadata_status_online;
            else
                i = R.string.metadata_status_offline;
            // Five lines result: status, current and unique listeners, peak listeners, max
            // listeners and bitrate, each formatted from a string resource with the numbers as
            // arguments.
            radio.trackInfoShoutcast = stringbuilder.append(radio.getString(i)).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97036.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97036.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
