/*
 * Handles a stream status result for one audio item on the Radio97031 screen. It removes dialog 3,
 * calls clearInfoTask, fills the track-info fields and shows dialog 2. A null or shared empty
 * result gives only the item title and blank status text. A real result adds the song title and a
 * five-line status block. Artist, album and year are always blanked, and the description comes
 * from the item.
 */
package com.galravik.usascannerradio;

final class StreamInfoCallback97031
    implements StreamInfoListener
{
    final AudioItem item;
    final Radio97031 radio;

    StreamInfoCallback97031(Radio97031 radio97031, AudioItem audioitem)
    {
        super();
        radio = radio97031;
        item = audioitem;
    }

    public final void onStreamInfo(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        Radio97031.clearInfoTask(radio);
        // empty() is matched by reference, so a separately built all-zero StreamInfo still goes to
        // the else branch.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // getSongTitle() must not be null here. For example, item "Metro" with song "Unit 5"
            // gives "Metro", a blank line, then "Unit 5".
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            String s1;
            // Any nonzero status counts as online.
            if(streaminfo.getStatus() != 0)
                s1 = radio.getString(R.string.metadata_status_online);
            else
                s1 = radio.getString(R.string.metadata_status_offline);
            // Example: status 1 with 12 current and 9 unique listeners, peak 40, max 100 and
            // bitrate 128 yields the online text, then one formatted line each for 12/9, 40, 100
            // and 128.
            radio.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97031.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97031.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
