/*
 * Builds comparators over MediaLocation entries, each ranking playback sources by a single
 * criterion: access, contractor, territory, time-zone distance, transport type, paid partner,
 * purchase state or contractor id 0. A negative result puts left first. Each comparator returns 0
 * whenever its criterion does not separate the two entries. Several can therefore be chained, with
 * a later one deciding only the ties an earlier one leaves. They share no state; byTimezones keeps
 * the caller's map and reads it on every comparison.
 */
package ru.cn.domain;

import com.annimon.stream.function.Function;

import java.util.Comparator;
import java.util.Map;

import ru.cn.api.iptv.replies.MediaLocation;

public class TrackPriorities {

    /**
     * Moves entries whose access is denied behind all others. Two entries that differ in access
     * but are both not denied compare equal, so this rule never ranks purchased against another
     * allowed value.
     */
    public static Comparator<MediaLocation> allowed() {
        return (left, right) -> {
            if (left.access != right.access) {
                if (left.access == MediaLocation.Access.denied) {
                    return 1;
                }

                if (right.access == MediaLocation.Access.denied) {
                    return -1;
                }
            }

            return 0;
        };
    }

    /**
     * Prefers entries from the given contractor. A pair where either id is 0 or below is left
     * alone. Example with contractorId 5: left 5 and right 9 gives -1, while left 0 and right 5
     * gives 0.
     */
    public static Comparator<MediaLocation> byContractor(long contractorId) {
        return (left, right) -> {
            if (left.contractorId == right.contractorId) {
                return 0;
            }

            if (left.contractorId <= 0 || right.contractorId <= 0) {
                return 0;
            }

            if (left.contractorId == contractorId) {
                return -1;
            }

            if (right.contractorId == contractorId) {
                return 1;
            }

            return 0;
        };
    }

    /**
     * An entry matches when its territory equals the requested one or is 0, and matching entries
     * sort first. Example with territoryId 3: left 0 and right 7 gives -1; left 3 and right 0
     * gives 0.
     */
    public static Comparator<MediaLocation> byTerritory(long territoryId) {
        return (left, right) -> {
            boolean leftOk = left.territoryId == territoryId || left.territoryId == 0;
            boolean rightOk = right.territoryId == territoryId || right.territoryId == 0;

            if (leftOk == rightOk) {
                return 0;
            }

            return leftOk ? -1 : 1;
        };
    }

    public static Comparator<MediaLocation> byTimezones(Map<Long, Long> timeZones, long defaultTerritoryId) {

        // Returns null when the map has no zone for the default territory or for the given one.
        // The comparator turns any null into 0, so an unknown zone never reorders entries.
        Function<Long, Long> timeZoneDiff = territoryId -> {
            Long defaultTimeZone = timeZones.get(defaultTerritoryId);

            if (defaultTimeZone == null) {
                return null;
            }

            Long territoryTimeZone = timeZones.get(territoryId);

            if (territoryTimeZone == null) {
                return null;
            }

            long diff = Math.abs(territoryTimeZone - defaultTimeZone);

            return diff;
        };

        return (left, right) -> {

            // Territory 0 stands for the default territory, so such an entry has distance 0
            // whenever the default zone is known. Example with map {1:3, 2:5, 4:2} and default 1:
            // left 2 gives diff 2, right 4 gives diff 1, so the result is 1 and right goes first.
            long leftTerritoryId = left.territoryId == 0 ? defaultTerritoryId : left.territoryId;
            long rightTerritoryId = right.territoryId == 0 ? defaultTerritoryId : right.territoryId;

            if (leftTerritoryId == rightTerritoryId) {
                return 0;
            }

            Long leftDiff = timeZoneDiff.apply(leftTerritoryId);
            Long rightDiff = timeZoneDiff.apply(rightTerritoryId);

            if (leftDiff == null || rightDiff == null) {
                return 0;
            }

            // These are boxed Longs, so equals compares values where == would compare references
            // for values outside the small-value cache.
            if (leftDiff.equals(rightDiff)) {
                return 0;
            }

            return leftDiff < rightDiff ? -1 : 1;
        };
    }

    /**
     * Entries of type magnet sort ahead of any other type; two entries of other, different types
     * compare equal.
     */
    public static Comparator<MediaLocation> p2pTransport() {
        return (left, right) -> {
            if (left.type != right.type) {
                if (left.type == MediaLocation.Type.magnet) {
                    return -1;
                }

                if (right.type == MediaLocation.Type.magnet) {
                    return 1;
                }
            }

            return 0;
        };
    }

    /**
     * Puts an entry from the paid partner whose access is denied ahead of the other. Left is
     * checked first, but by this point the contractor ids differ, so both sides can't match.
     */
    public static Comparator<MediaLocation> paidPartner(long paidPartnerId) {
        return (left, right) -> {
            if (left.contractorId == right.contractorId) {
                return 0;
            }

            if (left.contractorId == paidPartnerId && left.access == MediaLocation.Access.denied) {
                return -1;
            }

            if (right.contractorId == paidPartnerId && right.access == MediaLocation.Access.denied) {
                return 1;
            }

            return 0;
        };
    }

    /**
     * Purchased entries go first; two different non-purchased access values compare equal.
     */
    public static Comparator<MediaLocation> purchased() {
        return (left, right) -> {
            if (left.access == right.access) {
                return 0;
            }

            if (left.access == MediaLocation.Access.purchased) {
                return -1;
            }

            if (right.access == MediaLocation.Access.purchased) {
                return 1;
            }

            return 0;
        };
    }

    /**
     * Entries of type mcastudp sort ahead of any other type.
     */
    public static Comparator<MediaLocation> udpTransport() {
        return (left, right) -> {
            if (left.type != right.type) {
                if (left.type == MediaLocation.Type.mcastudp) {
                    return -1;
                }

                if (right.type == MediaLocation.Type.mcastudp) {
                    return 1;
                }
            }

            return 0;
        };
    }

    /**
     * An entry with contractor id 0 goes first; any two different nonzero ids compare equal.
     */
    public static Comparator<MediaLocation> userStreams() {
        return (left, right) -> {
            if (left.contractorId == right.contractorId) {
                return 0;
            }

            if (left.contractorId == 0) {
                return -1;
            }

            return right.contractorId == 0 ? 1 : 0;
        };
    }
}
