package com.daldetor.libawbase;

/**
 * A part of the app that the activity registers in onSetupPlugins and initializes after its
 * creation.
 */
public interface IPlugin {
    void initialize();

    void setId(String id);
}
