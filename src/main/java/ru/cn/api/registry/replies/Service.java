/*
 * Describes a registry service entry parsed by Gson and works out which of its advertised API
 * versions this client can use. getLocation checks each advertised major version against a static
 * table of supported ranges per service type, keeps the highest match and caches it in
 * selectedVersion, so the first successful call fixes the answer for the object's lifetime. equals
 * and hashCode both build on getLocation and the contractor id, so comparing or hashing a service
 * also triggers that selection.
 */
package ru.cn.api.registry.replies;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class Service {

    /**
     * Inclusive major-version ranges supported per type; types absent here, such as films or
     * peers, make getLocation return null.
     */
    private static final Map<Type, Range> supportedApiVersions = new HashMap<>();

    static {
        supportedApiVersions.put(Type.iptv, new Range(1, 2));
        supportedApiVersions.put(Type.tv_guide, new Range(2));
        supportedApiVersions.put(Type.auth, new Range(2));
        supportedApiVersions.put(Type.user_data, new Range(1));
        supportedApiVersions.put(Type.media_locator, new Range(1));
        supportedApiVersions.put(Type.catalogue, new Range(1));
        supportedApiVersions.put(Type.tracking, new Range(2));
        supportedApiVersions.put(Type.money_miner, new Range(1));
        supportedApiVersions.put(Type.appconfig, new Range(1));
        supportedApiVersions.put(Type.promo_block, new Range(1));
        supportedApiVersions.put(Type.promocode, new Range(1));
    }

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public Type serviceType;

    @SerializedName("apiVersions")
    public List<APIVersion> versions;

    @SerializedName("contractor")
    private Contractor contractor;

    /**
     * Filled lazily by getLocation and returned directly on later calls.
     */
    private APIVersion selectedVersion;

    public enum Type {
        films,
        iptv,
        peers,
        tv_guide,
        notification,
        tracking,
        auth,
        user_data,
        media_locator,
        catalogue,
        money_miner,
        appconfig,
        promo_block,
        promocode
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof Service) {
            Service service = (Service) obj;

            String otherServiceHost = service.getLocation();
            String thisServiceHost = getLocation();

            long otherContractorId = service.getContractorId();
            long thisContractorId = getContractorId();

            // Two services match on type, resolved location and contractor id; a null location
            // never matches, so a service with no supported version is equal only to itself.
            if (service.serviceType.equals(serviceType) &&
                    thisServiceHost != null && thisServiceHost.equals(otherServiceHost) &&
                    otherContractorId == thisContractorId) {
                return true;
            }
        }

        return false;
    }

    public long getContractorId() {
        // A missing contractor counts as id 0, which equals and hashCode treat the same as an
        // explicit 0.
        return contractor != null ? contractor.contractorId : 0;
    }

    public String getLocation() {
        if (selectedVersion != null) {
            return selectedVersion.location;
        }

        Range range = supportedApiVersions.get(serviceType);
        if (range == null) {
            return null;
        }

        // Example: an iptv entry advertising majors 1, 2 and 3 against range 1..2 selects major 2;
        // with only major 3 nothing matches, null is returned and the next call scans again.
        for (APIVersion apiVersion : versions) {
            if (range.isInRange(apiVersion.majorVersion)) {
                if (selectedVersion == null) {
                    selectedVersion = apiVersion;
                } else {
                    if (apiVersion.majorVersion > selectedVersion.majorVersion) {
                        selectedVersion = apiVersion;
                    }
                }
            }
        }

        return selectedVersion != null ?
                selectedVersion.location :
                null;
    }

    @Override
    public int hashCode() {
        // Mixes the same three values equals compares, so equal services hash alike.
        int hashCode = serviceType.hashCode() * 31;

        String location = getLocation();
        if (location != null) {
            hashCode += location.hashCode();
            hashCode *= 31;
        }

        if (contractor != null) {
            hashCode += contractor.contractorId;
        }

        return hashCode;
    }

    /**
     * Closed interval of major versions; the one-argument constructor accepts exactly one version.
     */
    private static final class Range {
        public final int lower;
        public final int upper;

        public Range(int v1, int v2) {
            lower = v1;
            upper = v2;
        }

        public Range(int only) {
            this(only, only);
        }

        public boolean isInRange(int value) {
            return value >= lower && value <= upper;
        }
    }
}
