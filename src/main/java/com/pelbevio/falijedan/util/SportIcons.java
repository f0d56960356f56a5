/*
 * Maps a sport name and a size flag to a drawable resource id for that sport's icon. The single
 * static method matches the name against a fixed set of exact strings and picks the big variant
 * when size is 1 and the small one otherwise. Any name not in the set gets the custom icon pair,
 * so the result is never null for a non-null name.
 */
package com.pelbevio.falijedan.util;

import com.pelbevio.falijedan.R;

public class SportIcons {

    /**
     * Returns int (that resembles R.drawable id) for specific sport by sport name
     *
     * @param sportName - Name of sport
     * @param size - 1 for the big icon, anything else for the small one
     * @return int - R.drawable.sport_id
     */
    public static Integer getSportDrawable(String sportName, int size) {
        Integer drawable;

        // Matching on a String is exact and case-sensitive, so "cycling" or " Cycling" fall to the
        // default branch; a null sportName throws NullPointerException here, because switch on a
        // String calls hashCode on it.
        switch (sportName) {
            case "Cycling":
                // Only the value 1 selects the big icon; 0, 2 or any negative size all give the
                // small one, and every case below follows this same rule.
                if (size == 1)
                    drawable = R.drawable.cycling_big;
                else
                    drawable = R.drawable.cycling_small;
                break;
            case "Rafting":
                if (size == 1)
                    drawable = R.drawable.rafting_big;
                else
                    drawable = R.drawable.rafting_small;
                break;
            case "Basketball":
                if (size == 1)
                    drawable = R.drawable.basket_big;
                else
                    drawable = R.drawable.basket_small;
                break;
            case "Tennis":
                if (size == 1)
                    drawable = R.drawable.tennis_big;
                else
                    drawable = R.drawable.tennis_small;
                break;
            case "Darts":
                if (size == 1)
                    drawable = R.drawable.darts_big;
                else
                    drawable = R.drawable.darts_small;
                break;
            case "Football":
                if (size == 1)
                    drawable = R.drawable.football_big;
                else
                    drawable = R.drawable.football_small;
                break;
            case "Golf":
                if (size == 1)
                    drawable = R.drawable.golf_big;
                else
                    drawable = R.drawable.golf_small;
                break;
            case "Handball":
                if (size == 1)
                    drawable = R.drawable.handball_big;
                else
                    drawable = R.drawable.handball_small;
                break;
            case "Swimming":
                if (size == 1)
                    drawable = R.drawable.swimming_big;
                else
                    drawable = R.drawable.swimming_small;
                break;
            case "Volleyball":
                if (size == 1)
                    drawable = R.drawable.volleyball_big;
                else
                    drawable = R.drawable.volleyball_small;
                break;
            case "Waterpolo":
                if (size == 1)
                    drawable = R.drawable.waterpolo_big;
                else
                    drawable = R.drawable.waterpolo_small;
                break;
            // The key string and the resource name differ here: "Go-karting" maps to the carting
            // drawables.
            case "Go-karting":
                if (size == 1)
                    drawable = R.drawable.carting_big;
                else
                    drawable = R.drawable.carting_small;
                break;
            case "Paintball":
                if (size == 1)
                    drawable = R.drawable.paintball_big;
                else
                    drawable = R.drawable.paintball_small;
                break;
            // Every unrecognized name, including a differently capitalized known sport, gets the
            // custom icon instead of an error.
            default:
                if (size == 1)
                    drawable = R.drawable.custom_big;
                else
                    drawable = R.drawable.custom_small;
                break;
        }

        // Always one of the ids assigned above, since every branch, default included, assigns
        // drawable before the break.
        return drawable;
    }
}
