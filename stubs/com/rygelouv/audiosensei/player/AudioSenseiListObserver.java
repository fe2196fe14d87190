/*
 * Stand-in for the AudioSensei player library's list observer (not on Maven Central): keeps the
 * players of a list and stops them all when the screen whose lifecycle it watches stops.
 */
package com.rygelouv.audiosensei.player;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class AudioSenseiListObserver implements DefaultLifecycleObserver {

    private static final AudioSenseiListObserver INSTANCE = new AudioSenseiListObserver();

    private final List<AudioSenseiPlayerView> players = new ArrayList<>();

    public static AudioSenseiListObserver getInstance() {
        return INSTANCE;
    }

    public void registerLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    void add(AudioSenseiPlayerView player) {
        if (!players.contains(player)) players.add(player);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        for (AudioSenseiPlayerView player : players) player.stop();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        for (AudioSenseiPlayerView player : players) player.stop();
        players.clear();
        owner.getLifecycle().removeObserver(this);
    }
}
