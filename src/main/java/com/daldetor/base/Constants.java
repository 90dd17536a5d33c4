package com.daldetor.base;

/**
 * The game's settings at the channel. Fill in the values of the game's channel account.
 */
public class Constants {
    public static final int GAME_ID = 1000001;
    public static final String API_KEY = "replace-with-the-channel-api-key";
}
