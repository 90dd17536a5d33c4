package com.daldetor.libawbase;

import android.app.Application;

/**
 * The application class that the game's own application extends.
 */
public class ApplicationBase extends Application {
}
