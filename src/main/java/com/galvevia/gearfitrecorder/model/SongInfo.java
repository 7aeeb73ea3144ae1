/*
 * A mutable record of one recording: its absolute path, title, list position and duration in
 * milliseconds. Each field is set one at a time and read back unchanged through its getter.
 * Nothing checks a value, and an unset field stays null or zero.
 */
package com.galvevia.gearfitrecorder.model;

/**
 * One recording of the GearFitRecorder folder, as GearFitRecorderService.listAllFiles fills it.
 */
public class SongInfo {
    private String mArtist;
    private String mData;
    private String mTitle;
    private int mPosition;
    /** In milliseconds. */
    private long mDuration;

    public void setArtist(String artist) {
        mArtist = artist;
    }

    /** The file's absolute path. */
    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
