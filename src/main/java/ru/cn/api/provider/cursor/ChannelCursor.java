/*
 * Builds and reads an in-memory table of channel rows with sixteen columns, one row per channel.
 * The Channel-based addRow collapses a channel, its optional info and its current telecast into
 * flat values. It then calls the primitive addRow, which lays the values out in columnNames order
 * and hands the array to the underlying matrix cursor. Getters read the current row through column
 * indexes looked up once in the constructor. They turn 0/1 ints back into booleans and the
 * comma-joined rubric ids back into a long array.
 */
package ru.cn.api.provider.cursor;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.provider.Channel;
import ru.cn.api.tv.replies.ChannelInfo;
import ru.cn.api.tv.replies.Telecast;

public class ChannelCursor extends MatrixCursorEx {
    /**
     * The column order here fixes the position of every value in the array built by the primitive
     * addRow, so both lists must change together.
     */
    private static String[] columnNames = {"_id", "cn_id", "title", "image", "number", "has_schedule", "favourite", "recordable", "is_denied", "territory_id", "current_telecast_id", "is_porno", "is_intersections", "contractor_id", "allow_purchase", "rubrics"};

    private final int cn_idIndex;
    private final int titleIndex;
    private final int imageIndex;
    private final int numberIndex;
    private final int has_scheduleIndex;
    private final int favouriteIndex;
    private final int recordableIndex;
    private final int is_deniedIndex;
    private final int territoryIdIndex;
    private final int currentTelecastId_Index;
    private final int is_pornoIndex;
    private final int is_intersectionsIndex;
    private final int contractorId_Index;
    private final int allowPurchase_Index;
    private final int rubrics_Index;

    public ChannelCursor() {
        super(columnNames);

        // Indexes are resolved once here so the getters skip name lookups; a name missing from
        // columnNames would give -1.
        cn_idIndex = getColumnIndex("cn_id");
        titleIndex = getColumnIndex("title");
        imageIndex = getColumnIndex("image");
        numberIndex = getColumnIndex("number");
        has_scheduleIndex = getColumnIndex("has_schedule");
        favouriteIndex = getColumnIndex("favourite");
        recordableIndex = getColumnIndex("recordable");
        is_deniedIndex = getColumnIndex("is_denied");
        territoryIdIndex = getColumnIndex("territory_id");
        currentTelecastId_Index = getColumnIndex("current_telecast_id");
        is_pornoIndex = getColumnIndex("is_porno");
        is_intersectionsIndex = getColumnIndex("is_intersections");
        contractorId_Index = getColumnIndex("contractor_id");
        allowPurchase_Index = getColumnIndex("allow_purchase");
        rubrics_Index = getColumnIndex("rubrics");
    }

    public void addRow(
            long cn_id, String title, String image,
            int number, int has_schedule, int favourite, int recordable, int is_denied,
            long territory_id, long current_telecast_id, int is_porno, int intersections,
            long contractor_id, boolean allowPurchase, String rubrics) {

        // The channel id fills both _id and cn_id, and allowPurchase is stored as 1 or 0 so
        // allowPurchase() can compare it with zero; the array must hold exactly one value per
        // column.
        addRow(new Object[]{
                cn_id, cn_id, title, image, number,
                has_schedule, favourite, recordable, is_denied,
                territory_id, current_telecast_id, is_porno, intersections,
                contractor_id, allowPurchase ? 1 : 0, rubrics
        });
    }

    /**
     * A null channel adds nothing. Contractor, territory and access are read from the first
     * location only, so the channel must have at least one location.
     */
    public void addRow(Channel channel, ChannelInfo info, Telecast current, boolean favourite, boolean allowPurchase) {
        if (channel == null) return;

        long contractorId = channel.locations.get(0).contractorId;
        String title = channel.title;
        String image = null;
        long currentTelecastId = -1;
        long territoryId = channel.locations.get(0).territoryId;
        int hasSchedule = 0;

        String rubricsString = null;

        int isPorno = 0;
        int isIntersection = 0;

        // Only channels with a positive id take the info title, logo, schedule flag and rubrics,
        // the current telecast and the porno/intersection flags. Otherwise the title comes from
        // the channel, the image stays null, the telecast id stays -1 and those flags stay 0.
        if (channel.channelId > 0) {
            if (info != null) {
                title = info.title;
                hasSchedule = info.hasSchedule;
                image = info.logo;

                // Rubric ids are joined with commas, e.g. ids 3 and 7 become "3,7"; a null or
                // empty rubric list leaves the column null.
                if (info.rubrics != null && !info.rubrics.isEmpty()) {
                    rubricsString = Stream.of(info.rubrics).map(rubric -> {
                        return String.valueOf(rubric.id);
                    }).collect(Collectors.joining(","));
                }
            }

            if (current != null) {
                currentTelecastId = current.id;
            }

            isPorno = channel.isPornoChannel ? 1 : 0;
            isIntersection = channel.isIntersectionChannel ? 1 : 0;
        }

        int recordable = 0;

        // The channel counts as recordable if any of its locations has records; the loop stops at
        // the first such location.
        for (MediaLocation location : channel.locations) {
            if (location.hasRecords) {
                recordable = 1;
                break;
            }
        }

        boolean isDenied = channel.locations.get(0).access == MediaLocation.Access.denied;

        addRow(
                channel.channelId, title, image, channel.number, hasSchedule, favourite ? 1 : 0, recordable, isDenied ? 1 : 0,
                territoryId, currentTelecastId, isPorno, isIntersection,
                contractorId, allowPurchase, rubricsString
        );
    }

    public boolean allowPurchase() {
        return getInt(allowPurchase_Index) != 0;
    }

    public long getChannelId() {
        return getLong(cn_idIndex);
    }

    public long getContractorId() {
        return getLong(contractorId_Index);
    }

    public long getCurrentTelecastId() {
        return getLong(currentTelecastId_Index);
    }

    public int getFavourite() {
        return getInt(favouriteIndex);
    }

    public int getHasSchedule() {
        return getInt(has_scheduleIndex);
    }

    public String getImage() {
        return getString(imageIndex);
    }

    public boolean getIsDenied() {
        return getInt(is_deniedIndex) != 0;
    }

    public int getIsIntersections() {
        return getInt(is_intersectionsIndex);
    }

    public int getIsPorno() {
        return getInt(is_pornoIndex);
    }

    public int getNumber() {
        return getInt(numberIndex);
    }

    public int getRecordable() {
        return getInt(recordableIndex);
    }

    /**
     * Reverses the join made in addRow: "3,7" gives {3, 7} and a null column gives an empty array;
     * a non-numeric part would make Long.valueOf throw NumberFormatException.
     */
    public long[] getRubrics() {
        String s = getString(rubrics_Index);
        return s == null ? new long[0] : Stream.of(s.split(",")).mapToLong(Long::valueOf).toArray();
    }

    public long getTerritoryId() {
        return getLong(territoryIdIndex);
    }

    public String getTitle() {
        return getString(titleIndex);
    }
}
