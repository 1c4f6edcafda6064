/*
 * Decides, for each incoming value l, whether to report it or keep returning the stored one. The
 * decision weighs the time since the last call, validity, provider, the result of f(), building
 * id, distance and accuracy. One lazily created instance keeps the state across calls: the last
 * reported value, when it was last replaced, when a poor-accuracy candidate was first seen, and
 * when chooseLocation last ran.
 */
package unnamed;

import android.text.TextUtils;

public final class LocationFilter {
    public static LocationFilter instance = null;
    public com.amap.api.col._2sl.mx lastLocation = null;
    public long lastSwitchTime = 0;
    /**
     * Zero means no poor-accuracy replacement is pending; otherwise it holds the time the pending
     * replacement was first seen.
     */
    public long switch_Candidate_Time = 0L;
    public long lastCallTime = 0;

    public static synchronized LocationFilter getInstance() {
        if (instance == null) {
            instance = new LocationFilter();
        }
        return instance;
    }

    public final com.amap.api.col._2sl.mx chooseLocation(com.amap.api.col._2sl.mx l) {
        long now = LocationUtils.currentTime();
        long durSinceLastCall = now - lastCallTime;
        com.amap.api.col._2sl.mx a;
        boolean disBiggerThanhalfOldAccuracy;
        // If more than 30 seconds have passed since the previous call, the new value is accepted
        // as is. The first call always takes this path because lastCallTime starts at 0.
        if (durSinceLastCall > 30000) {

            lastLocation = l;
            lastCallTime = LocationUtils.currentTime();
            return lastLocation;
        } else {
            lastCallTime = LocationUtils.currentTime();
        }

        // If either the stored value or the new one fails LocationChecks.isValid, the new value
        // replaces the stored one outright.
        if (!LocationChecks.isValid(lastLocation)
                || !LocationChecks.isValid(l)) {
            lastSwitchTime = LocationUtils.currentTime();
            lastLocation = l;
            return lastLocation;
        } else {
            // With the same timestamp and accuracy under 300, the new value is returned without
            // being stored, so lastLocation and lastSwitchTime keep their values.
            if (l.getTime() == lastLocation.getTime() && l.getAccuracy() < 300) {
                a = l;
            } else {
                // A "gps" provider (case ignored), a different f() result, or a non-empty building
                // id that differs from the stored one each makes the new value replace the stored
                // one at once.
                if (l.getProvider().equalsIgnoreCase("gps")) {
                    lastSwitchTime = LocationUtils.currentTime();
                    lastLocation = l;
                    return l;
                }
                if (l.f() != lastLocation.f()) {
                    lastSwitchTime = LocationUtils.currentTime();
                    lastLocation = l;
                    return l;
                }
                if (!l.getBuildingId().equals(lastLocation.getBuildingId()) && !TextUtils.isEmpty(l.getBuildingId())) {
                    lastSwitchTime = LocationUtils.currentTime();
                    lastLocation = l;
                    return l;
                }
                double[] dis = new double[4];
                dis[0] = l.getLatitude();
                dis[1] = l.getLongitude();
                dis[2] = lastLocation.getLatitude();
                dis[3] = lastLocation.getLongitude();
                float disBetNewAndOld = LocationUtils.calculateDistance(dis);
                float accuracyOld = lastLocation.getAccuracy();
                float accuracynewLoc = l.getAccuracy();
                float accuracyDiff = accuracynewLoc - accuracyOld;
                long now2 = LocationUtils.currentTime();
                long durSinceSwitched2 = now2 - lastSwitchTime;
                // Accuracy under 101 counts as good and over 299 as poor. Example of the candidate
                // timer: a poor value first seen at t=0 keeps the old value on calls at 10 s and
                // 25 s, and a call at 31 s switches. The calls have to stay under 30 s apart, or
                // the first check accepts the value anyway.
                if ((accuracyOld < 101 && accuracynewLoc > 299) || (accuracyOld > 299 && accuracynewLoc > 299)) {
                    // a poor new fix only replaces the old one once it has persisted for over 30 seconds
                    if (switch_Candidate_Time == 0L) {
                        switch_Candidate_Time = now2;
                    } else if (now2 - switch_Candidate_Time > 30000) {
                        lastSwitchTime = now2;
                        lastLocation = l;
                        switch_Candidate_Time = 0L;
                        return l;
                    }
                    a = lastLocation;
                } else if (accuracynewLoc < 101 && accuracyOld > 299) {
                    a = l;
                    lastSwitchTime = now2;
                    lastLocation = l;
                    switch_Candidate_Time = 0L;
                    return a;
                } else {
                    // Only a new accuracy of 299 or better cancels a pending candidate. A new
                    // value above 299 can reach this branch when the old accuracy is between 101
                    // and 299, and then the timer keeps running.
                    if (accuracynewLoc <= 299) {
                        switch_Candidate_Time = 0L;
                    }

                    // A short move (distance over 0.1 and under 10) with new accuracy above 5
                    // switches only if the new accuracy is more than 300 better and at most half
                    // the old one. Example: old 450, new 120 gives a diff of -330 and a ratio of
                    // 3.75, so it switches. Old 250, new 120 gives -130, so the old value is kept.
                    if (disBetNewAndOld < 10.0F && disBetNewAndOld > 0.1 && accuracynewLoc > 5) {

                        if (accuracyDiff < -300) {
                            disBiggerThanhalfOldAccuracy = accuracyOld / accuracynewLoc >= 2;
                            if (disBiggerThanhalfOldAccuracy) {
                                lastSwitchTime = now2;
                                lastLocation = l;
                                return l;
                            } else {
                                a = lastLocation;
                            }
                        } else {
                            a = lastLocation;
                        }
                    } else if (accuracyDiff < 300) {
                        lastSwitchTime = LocationUtils.currentTime();
                        lastLocation = l;
                        return l;
                    } else {
                        if (!(durSinceSwitched2 < 30000L)) {
                            lastSwitchTime = LocationUtils.currentTime();
                            lastLocation = l;
                            return l;
                        } else {
                            a = lastLocation;
                        }
                    }
                }
            }
        }
        // The paths that reach here return a without updating lastLocation or lastSwitchTime.
        return a;
    }
}
