/*
 * Turns a sport name given as an English string into its label from the app's string resources,
 * with a generic label for any name not listed.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;

import com.pelbevio.falijedan.R;

public class SportNames {

    public static String getSportLabel(Context context, String sport) {
        String sportLabel;

        // Matching is exact and case-sensitive, so "football" falls to the unknown label. A null
        // sport throws NullPointerException, as any switch on a null String does.
        switch (sport) {
            case "Basketball":
                sportLabel = context.getString(R.string.text_label_basketball);
                break;
            case "Cycling":
                sportLabel = context.getString(R.string.text_label_cycling);
                break;
            case "Darts":
                sportLabel = context.getString(R.string.text_label_darts);
                break;
            case "Football":
                sportLabel = context.getString(R.string.text_label_football);
                break;
            case "Golf":
                sportLabel = context.getString(R.string.text_label_golf);
                break;
            case "Handball":
                sportLabel = context.getString(R.string.text_label_handball);
                break;
            case "Rafting":
                sportLabel = context.getString(R.string.text_label_rafting);
                break;
            case "Swimming":
                sportLabel = context.getString(R.string.text_label_swimming);
                break;
            case "Tennis":
                sportLabel = context.getString(R.string.text_label_tennis);
                break;
            case "Volleyball":
                sportLabel = context.getString(R.string.text_label_volleyball);
                break;
            case "Waterpolo":
                sportLabel = context.getString(R.string.text_label_waterpolo);
                break;
            case "Go-karting":
                // The "Go-karting" key reads the text_label_carting resource, so the key and the
                // resource name differ.
                sportLabel = context.getString(R.string.text_label_carting);
                break;
            case "Paintball":
                sportLabel = context.getString(R.string.text_label_paintball);
                break;
            default:
                // Any name not listed gets the unknown label instead of an exception, so an
                // unrecognized value still shows a label.
                sportLabel = context.getString(R.string.text_label_unknown);
                break;
        }

        return sportLabel;
    }
}
