package ielts.vocabulary.database

import android.content.Context
import android.media.MediaPlayer

// Plays one asset clip at a time (clips must be stored uncompressed, e.g. .wav).
class AudioPlayer(private val context: Context?) {
    private var player: MediaPlayer? = null

    fun initPlayer() {
        player = MediaPlayer()
    }

    // A released player is replaced, so a screen that comes back after onStop can still play.
    fun setSource(assetPath: String) {
        val mediaPlayer = player ?: MediaPlayer().also { player = it }
        // reset() returns the player to idle, so setDataSource is accepted even when an earlier
        // clip is still prepared.
        mediaPlayer.reset()
        context!!.assets.openFd(assetPath).use {
            mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length)
        }
        mediaPlayer.prepare()
    }

    fun play() {
        player?.start()
    }

    fun stop() {
        player?.let { if (it.isPlaying) it.stop() }
    }

    fun release() {
        player?.release()
        // With the field cleared, play and stop do nothing until setSource builds a new player.
        player = null
    }
}
