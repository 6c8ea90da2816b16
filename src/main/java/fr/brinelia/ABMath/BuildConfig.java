package fr.brinelia.ABMath;

import fr.brinelia.ABMath.model.Platform;

/**
 * Build settings, written by hand: this build is for Google Play.
 */
public final class BuildConfig {
    public static final Platform platform = Platform.google;
}
