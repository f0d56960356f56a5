/*
 * Stand-in for Google Places' AutocompleteFilter (play-services-places is not served here): the
 * kind of places autocomplete may answer with. The app passes none, and the stand-in filters
 * nothing.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
