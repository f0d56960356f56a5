/*
 * Turns the distance between a timestamp and the current time into a short localized "time ago"
 * phrase. The constructor builds two parallel lists, unit lengths in milliseconds from a year down
 * to a second and the matching label strings from resources, and the formatter walks them from the
 * largest unit down. Only the first unit that fits at least once is reported. For Serbian it puts
 * the "ago" label first and adds count-dependent suffixes to the label; for other languages it
 * appends an English-style plural "s" and puts the "ago" label after.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;

import com.pelbevio.falijedan.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RelativeTimeFormatter {
    private Context context;
    /**
     * Must stay index-aligned with unitLabels and with the case numbers in buildAgoText: index 0
     * is years, 3 days, 4 hours and 6 seconds.
     */
    private List<Long> unitMillis;
    private List<String> unitLabels;

    public RelativeTimeFormatter(Context context) {
        // A year is taken as 365 days and a month as 30 days, so 45 days reports "1 month" and 400
        // days reports "1 year".
        unitMillis = Arrays.asList(
                TimeUnit.DAYS.toMillis(365),
                TimeUnit.DAYS.toMillis(30),
                TimeUnit.DAYS.toMillis(7),
                TimeUnit.DAYS.toMillis(1),
                TimeUnit.HOURS.toMillis(1),
                TimeUnit.MINUTES.toMillis(1),
                TimeUnit.SECONDS.toMillis(1)
        );

        this.context = context;

        // Labels are read once here from the context's resources; a locale change after
        // construction does not refresh them, though the language check in buildAgoText runs on
        // every call.
        unitLabels = Arrays.asList(
                context.getString(R.string.text_label_time_year),
                context.getString(R.string.text_label_time_month),
                context.getString(R.string.text_label_time_week),
                context.getString(R.string.text_label_time_day),
                context.getString(R.string.text_label_time_hour),
                context.getString(R.string.text_label_time_minutes),
                context.getString(R.string.text_label_time_seconds)
        );
    }

    /**
     * For 90 minutes (5,400,000 ms) the year, month, week and day divisions give 0 and the hour
     * division gives 1, so the English branch produces "1" + " " + hour label + " " + ago label.
     */
    private String buildAgoText(long duration) {
        StringBuilder res = new StringBuilder();

        for (int i = 0; i < unitMillis.size(); i++) {
            // Integer division truncates, so 1 day 23 hours gives 1 at the day index and the hours
            // are dropped.
            long diff = duration / unitMillis.get(i);

            if (diff > 0) {
                // The language is read from the JVM default locale at call time, not from the
                // context's configuration.
                if (Locale.getDefault().getLanguage().equals("sr")) {
                    res.append(context.getString(R.string.text_label_time_ago) + " ");

                    // Serbian unit labels take a suffix depending on the count
                    switch (i) {
                        // Years: counts of 5 or more get "a", counts 1 to 4 get "e".
                        case 0:
                            res.append(diff + " " + unitLabels.get(i));
                            if (diff >= 5) {
                                res.append("a");
                                break;
                            } else {
                                res.append("e");
                                break;
                            }

                        // Months: 2 to 4 get "a", 5 and above get "i", and 1 keeps the bare label.
                        case 1:
                            res.append(diff + " " + unitLabels.get(i));
                            if (diff >= 2 && diff <= 4) {
                                res.append("a");
                            } else if (diff > 4) {
                                res.append("i");
                            }
                            break;
                        // Weeks never get a suffix.
                        case 2:
                            res.append(diff + " " + unitLabels.get(i));
                            break;
                        // Days: any count above 1 gets "a".
                        case 3:
                            res.append(diff + " " + unitLabels.get(i));
                            if (diff > 1) {
                                res.append("a");
                            }
                            break;
                        // Hours: 2 to 4 and 22 to 23 get "a", 5 to 20 get "i", and 1 and 21 keep
                        // the bare label; counts reach at most 23 here because 24 hours already
                        // matched the day unit.
                        case 4:
                            res.append(diff + " " + unitLabels.get(i));
                            if ((diff >= 2 && diff <= 4) || (diff >= 22 && diff <= 23)) {
                                res.append("a");
                            }

                            if (diff >= 5 && diff <= 20) {
                                res.append("i");
                            }
                            break;
                        // Minutes and seconds take no suffix in this branch.
                        default:
                            res.append(diff + " ").append(unitLabels.get(i));
                    }
                } else {
                    // Any count above 1 adds "s", so 1 gives the bare label and 3 gives label +
                    // "s".
                    res.append(diff).append(" ").append(unitLabels.get(i)).append(diff > 1 ? "s" : "");
                    res.append(" " + context.getString(R.string.text_label_time_ago));
                }
                // Leaves the loop after the first nonzero unit so only one unit is ever printed.
                break;
            }
        }

        // When every division is 0, meaning under one second, nothing was appended and the "now"
        // label is returned.
        return res.toString().isEmpty() ? context.getString(R.string.text_label_time_now) : res.toString();
    }

    public CharSequence formatTimeAgo(long timeMillis) {
        // The absolute difference is used, so a timestamp in the future is formatted the same way
        // as one equally far in the past.
        return buildAgoText(Math.abs(System.currentTimeMillis() - timeMillis));
    }
}
