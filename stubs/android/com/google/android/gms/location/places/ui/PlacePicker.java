/*
 * Stand-in for the Google Places place picker, which no registry serves: the picker answers with
 * a result intent carrying the chosen Place.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    /** The extra of the picker's result intent that holds the chosen Place. */
    public static final String EXTRA_PLACE = "place";

    public static Place getPlace(Context context, Intent data) {
        return (Place) data.getSerializableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {

        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
