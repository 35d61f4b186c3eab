package com.renvaza.api;

/**
 * The app's GL processing of camera frames before they are encoded (beauty filters...).
 */
public interface IGLVideoPreProcessHandler {
}
