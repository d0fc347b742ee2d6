/*
 * Plays playlist items one at a time in an Android MediaPlayer, driven by start intents (play,
 * pause, stop, next, previous) and by bound callers that hand over the playlist. Each load
 * releases the old player, builds a new one and prepares it asynchronously. onPrepared starts it
 * only while the state is still Preparing, and onCompletion advances the playlist and then loads
 * the next item or stops. Every state change goes through setState, which mirrors it into the
 * playlist and broadcasts it. Audio focus is requested on each start and abandoned on each
 * release, and commands do nothing until setPlaylist has been called.
 */
package com.galravik.usascannerradio;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the items of the playlist the station screens hand over, one MediaPlayer per item, and
 * reports its state to them by broadcasts to this package (category DEFAULT). Screens bind it with
 * the START action and send commands with startService and the action getters.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * These action strings are private; screens get them from the get...Action methods, so the
     * intents they send match these values exactly.
     */
    private static final String ACTION_PLAY = "com.galravik.usascannerradio.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.galravik.usascannerradio.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.galravik.usascannerradio.audio.action.STOP";
    private static final String ACTION_NEXT = "com.galravik.usascannerradio.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.galravik.usascannerradio.audio.action.PREVIOUS";

    /**
     * EXTRA_PLAYER_TYPE is read from both bind and start intents and is sent back in every state
     * broadcast.
     */
    private static final String EXTRA_TRACK_INDEX = "com.galravik.usascannerradio.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.galravik.usascannerradio.extra.PLAYER_TYPE";
    private static final String EXTRA_STATE = "com.galravik.usascannerradio.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.galravik.usascannerradio.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.galravik.usascannerradio.extra.ERROR_MESSAGE";

    private static final String BROADCAST_STATE_CHANGED = "com.galravik.usascannerradio.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.galravik.usascannerradio.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.galravik.usascannerradio.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.galravik.usascannerradio.broadcast.ERROR";

    private final ServiceBinder binder = new ServiceBinder(this);
    private Playlist playlist;
    /**
     * Copied from the playlist only in updatePlaylist, so a later shuffle change on the playlist
     * is not seen here until that is called again.
     */
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /**
     * Changed only through setState, which keeps the playlist and the broadcast listeners in step
     * with it.
     */
    private PlayerState state = PlayerState.Stopped;
    private MediaPlayer player;
    // The item loaded into the player; kept after STOP, cleared by releasePlayer.
    private AudioItem currentItem;
    /**
     * True between onPrepared and the next releaseMediaPlayer; start, pause and getCurrentPosition
     * are only called on the player while it is set.
     */
    private boolean prepared;
    // True from creation and after releasePlayer until an item is loaded.
    private boolean idle = true;
    // Set when a transient audio focus loss paused playback; focus regained then resumes it.
    private boolean autoResume;
    /**
     * Kept until an intent carries EXTRA_PLAYER_TYPE, then sent back with each state broadcast.
     */
    private int playerType = 3;

    @Override
    public IBinder onBind(Intent intent) {
        // A bind intent without the extra leaves the previous player type unchanged.
        this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so nothing changes.
        if (intent == null)
            return START_NOT_STICKY;
        String action = intent.getAction();
        this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
        if (ACTION_PLAY.equals(action)) {
            // PLAY without a track index replays the playlist's current index; with no playlist,
            // the -1 is ignored because play returns early.
            int current = this.playlist != null ? this.playlist.getCurrentIndex() : -1;
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, current));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (this.playlist != null) {
                // Next and previous move the playlist's index first; playOrStop then loads that
                // item, or stops if no valid index is left.
                this.playlist.moveToNext(AdvanceReason.MANUAL);
                playOrStop();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (this.playlist != null) {
                this.playlist.moveToPrevious();
                playOrStop();
            }
        }
        // Not sticky, so the system does not recreate the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseMediaPlayer();
        super.onDestroy();
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    /**
     * Commits the playlist handed over: its modes and current index rule the next advance. The item
     * loaded plays on.
     */
    public void updatePlaylist() {
        // With no playlist, shuffleMode keeps its last value.
        if (this.playlist != null)
            this.shuffleMode = this.playlist.getShuffleMode();
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** Releases the player of the current item; the service is idle again. */
    public void releasePlayer() {
        releaseMediaPlayer();
        this.currentItem = null;
        this.idle = true;
        setState(PlayerState.Stopped);
    }

    // The playlist advances by its own repeat mode.
    public void setRepeatMode(RepeatMode repeatMode) {
        if (this.playlist != null)
            this.playlist.setRepeatMode(repeatMode);
    }

    public ShuffleMode getShuffleMode() {
        return this.shuffleMode;
    }

    public PlayerState getState() {
        return this.state;
    }

    /** Position in the current item in ms, -1 while none is known. */
    public int getPosition() {
        // Gives -1 both when there is no player and while it is still preparing; pause clamps this
        // to 0 for its broadcast.
        return (this.player != null) && this.prepared ? this.player.getCurrentPosition() : -1;
    }

    public String getNowPlayingText() {
        // Falls back to an empty string when there is no item or the item has no title; the
        // broadcasts and the error message both use this text.
        return (this.currentItem != null) && (this.currentItem.getTitle() != null) ? this.currentItem.getTitle() : "";
    }

    public AudioItem getCurrentItem() {
        return this.currentItem;
    }

    public boolean hasCurrentTrack() {
        return this.currentItem != null;
    }

    public boolean isIdle() {
        return this.idle;
    }

    public boolean isStopped() {
        return this.state == PlayerState.Stopped;
    }

    public boolean isPlaying() {
        return (this.state == PlayerState.Playing) || (this.state == PlayerState.Preparing);
    }

    public boolean isPaused() {
        return this.state == PlayerState.Paused;
    }

    public boolean isStreaming() {
        AudioItem item = this.currentItem;
        // Asset items never count as streaming; any other item counts if its source is live or its
        // URI starts with "http", which also matches "https".
        return (item != null) && !item.isAsset() && (item.getSource().isLiveStream() || item.getUri().startsWith("http"));
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    // Plays item index; the paused current item resumes, the playing one goes on.
    private void play(int index) {
        // An unknown index or a missing playlist is ignored silently, with no broadcast.
        if ((this.playlist == null) || !this.playlist.isValidIndex(index))
            return;
        // If the same item is already loaded and not stopped, only the index moves: a paused item
        // resumes, while a Preparing or Playing one goes on untouched. After stop the player is
        // null, so the item loads again.
        if ((this.player != null) && (this.state != PlayerState.Stopped)
                && AudioItem.isSame(this.playlist.getItem(index), this.currentItem)) {
            this.playlist.setCurrentIndex(index);
            if (this.state == PlayerState.Paused)
                resume();
            return;
        }
        load(index);
    }

    // Loads item index (valid: the callers check it) into a new player; onPrepared starts it.
    private void load(int index) {
        // Releasing first clears prepared, so the new player is not taken as prepared before its
        // own onPrepared.
        releaseMediaPlayer();
        this.playlist.setCurrentIndex(index);
        AudioItem item = this.playlist.getItem(index);
        this.currentItem = item;
        this.idle = false;
        // The track and text broadcasts go out before the Preparing state, so listeners see the
        // new title first.
        sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        setState(PlayerState.Preparing);
        this.player = new MediaPlayer();
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // Asset items are opened under the playlist's folder: folder "a" with URI "b.mp3"
                // opens "a/b.mp3".
                AssetFileDescriptor afd = getAssets().openFd(this.playlist.getFolder() + "/" + item.getUri());
                try {
                    this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                this.player.setDataSource(item.getUri());
            }
            // This returns at once; onPrepared or onError follows later.
            this.player.prepareAsync();
        } catch (Exception e) {
            // Any failure here, such as a missing asset or a bad URI, is reported through fail,
            // which stops playback.
            fail();
        }
    }

    private void resume() {
        if (!this.prepared) {
            // Paused while preparing: onPrepared starts it.
            setState(PlayerState.Preparing);
            return;
        }
        // Focus is requested before every start; the result is not checked, so playback starts
        // even if focus is refused.
        requestAudioFocus();
        this.player.start();
        setState(PlayerState.Playing);
    }

    private void pause() {
        // Only a Playing or Preparing item can pause, so a repeated pause does nothing.
        if (!isPlaying())
            return;
        // A preparing player is not paused directly; setting the state to Paused is enough to make
        // onPrepared skip its start.
        if (this.prepared)
            this.player.pause();
        setState(PlayerState.Paused);
        sendBroadcast(newBroadcast(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, Math.max(getPosition(), 0)));
    }

    private void stop() {
        // currentItem and idle are kept, so hasCurrentTrack stays true after a stop.
        releaseMediaPlayer();
        setState(PlayerState.Stopped);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.prepared = true;
        // If the item was paused or stopped while preparing, it stays prepared but silent until
        // resume starts it.
        if (this.state == PlayerState.Preparing)
            resume();
    }

    // A finished item is followed as the playlist's repeat mode says: the same item (ONE_TRACK),
    // the next one, and past the last the first (ALL_TRACKS) or none (OFF).
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Without a playlist there is nothing to advance to.
        if (this.playlist == null) {
            stop();
            return;
        }
        this.playlist.moveToNext(null);
        playOrStop();
    }

    // Loads the playlist's current item anew, or stops when the playlist has none.
    private void playOrStop() {
        if (this.playlist.isValidIndex(this.playlist.getCurrentIndex()))
            load(this.playlist.getCurrentIndex());
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        fail();
        return true;
    }

    // Reports that the current item cannot be played and stops.
    private void fail() {
        releaseMediaPlayer();
        // The title is still available here because fail releases only the player, not
        // currentItem.
        sendBroadcast(newBroadcast(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_service_error, getNowPlayingText())));
        setState(PlayerState.Stopped);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Playback resumes only if a transient loss paused it; the flag is then cleared, so a
            // later gain does not undo a pause the user made.
            if (this.autoResume && isPaused())
                resume();
            this.autoResume = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // The playing state is read before pause changes it.
            this.autoResume = isPlaying();
            pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            this.autoResume = false;
            // After a permanent loss, focus coming back does not resume playback.
            pause();
        }
    }

    private void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // If the audio manager is unavailable, playback goes on without focus.
        if (am != null)
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void releaseMediaPlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        this.prepared = false;
        // Focus is abandoned on every release, even if it was never requested.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (am != null)
            am.abandonAudioFocus(this);
    }

    private void setState(PlayerState state) {
        this.state = state;
        if (this.playlist != null)
            this.playlist.setPlayerState(state);
        sendBroadcast(newBroadcast(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, this.playerType));
    }

    private Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to this app's receivers, and CATEGORY_DEFAULT lets filters
        // that declare that category match.
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
