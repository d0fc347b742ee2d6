/*
 * Completes a track-info lookup for one audio item on the Radio97032 screen. It removes dialog 3
 * and calls clearInfoTask. It then sets the trackTitle, trackShoutcast, trackArtist, trackAlbum,
 * trackYear and trackDescription fields, raises showingTrackInfo, calls clearTrackInfoItem and
 * shows dialog 2. Without usable status, only the item title is shown with empty status text.
 */
package com.galravik.usascannerradio;

final class StreamInfoCallback97032
    implements StreamInfoListener
{
    final AudioItem item;
    final Radio97032 radio;

    StreamInfoCallback97032(Radio97032 radio97032, AudioItem audioitem)
    {
        super();
        radio = radio97032;
        item = audioitem;
    }

    public final void onStreamInfo(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        Radio97032.clearInfoTask(radio);
        // The shared empty() instance is detected by identity, not by its field values.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // An empty song title leaves the item title alone; otherwise two line separators put
            // the song on its own line after a blank one.
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackTitle = item.getTitle();
            String s1;
            // Status 0 means offline; every other value is shown as online.
            if(streaminfo.getStatus() != 0)
                s1 = radio.getString(R.string.metadata_status_online);
            else
                s1 = radio.getString(R.string.metadata_status_offline);
            // Built from five lines: status, current listeners with unique listeners, peak, max
            // and bitrate, each passed as format arguments to its string resource.
            radio.trackShoutcast = (new StringBuilder()).append(s1).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();
        Radio97032.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97032.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
