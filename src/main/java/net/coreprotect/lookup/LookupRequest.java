package net.coreprotect.lookup;

import java.util.Set;

import net.coreprotect.platform.PlatformLocation;

/**
 * What a lookup asks for. Every value is read by FabricLookupExecutor's queries:
 * <ul>
 * <li>world: only rows of this world; null means every world.</li>
 * <li>center and radius: rows whose x and z lie within radius blocks of the center; a radius
 * below 0 or a null center means no radius.</li>
 * <li>timeSeconds: only rows at most this old, counted back from referenceMillis; 0 means any
 * age.</li>
 * <li>referenceMillis: the lookup's "now"; rows logged after it are left out, so later pages do not
 * shift while new rows arrive. 0 means the time of the query.</li>
 * <li>users and excludeUsers: actor names (any case); an empty set does not filter.</li>
 * <li>includeTypes and excludeTypes: type ids or "#group" names, expanded by FabricBlockGroups;
 * bare names get the minecraft namespace.</li>
 * <li>actions with actionFilter: when actionFilter is true only the stored actions in the set match
 * (an empty set then matches nothing).</li>
 * <li>areas with areaFilter: when areaFilter is true only rows inside one of the boxes match (no
 * boxes then matches nothing).</li>
 * <li>page and perPage: the page of results, counted from 1, and its size.</li>
 * </ul>
 */
public record LookupRequest(
    String world,
    PlatformLocation center,
    int radius,
    long timeSeconds,
    long referenceMillis,
    Set<String> users,
    Set<String> excludeUsers,
    Set<String> includeTypes,
    Set<String> excludeTypes,
    Set<String> actions,
    boolean actionFilter,
    Set<Area> areas,
    boolean areaFilter,
    int page,
    int perPage
) {

    /** A box of blocks, bounds inclusive; a null world matches every world. */
    public record Area(String world, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
    }

    public LookupRequest {
        users = users == null ? Set.of() : users;
        excludeUsers = excludeUsers == null ? Set.of() : excludeUsers;
        includeTypes = includeTypes == null ? Set.of() : includeTypes;
        excludeTypes = excludeTypes == null ? Set.of() : excludeTypes;
        actions = actions == null ? Set.of() : actions;
        areas = areas == null ? Set.of() : areas;
        page = Math.max(1, page);
        perPage = Math.max(1, perPage);
    }

    /** The same lookup at another page. */
    public LookupRequest withPage(int newPage) {
        return new LookupRequest(world, center, radius, timeSeconds, referenceMillis, users, excludeUsers, includeTypes,
            excludeTypes, actions, actionFilter, areas, areaFilter, newPage, perPage);
    }
}
