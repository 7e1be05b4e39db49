package com.calvevel.map;

import android.util.DisplayMetrics;

import com.calvevel.resource.proto.TileRequestProtos.TileRequest;

import java.util.BitSet;

/**
 * Enumeration of all type that exists in the {@link TileRequest.Template}.<br/>
 * Each type is represents by a {@link BitSet}, where bit and its value represent a type:<br/>
 * <ul>
 * <li>base map, exactly one of:</li>
 * <li> + standard (bit: 1)</li>
 * <li> + hybrid (bit: 2)</li>
 * <li> + photo (bit: 4)</li>
 * <li>overlays:</li>
 * <li> + traffic: if set to 1 (bit: 8), traffic overlay is enabled</li>
 * <li> + transport: if set to 1 (bit: 16), transport overlay is enabled</li>
 * </ul>
 * 
 * @see {@link #get(BitSet)}
 */
public enum MapViewMode {

    /**
     * Binary literals are read with the rightmost digit as bit 0. For example, "00000001001" is 9,
     * which sets bits 0 and 3 (standard plus traffic). No constant has both bits 3 and 4, so
     * traffic and transport never combine. Constants must keep their order because MapSerializer
     * persists ordinals.
     */
    STANDARD(
            bitSetFromLong(Long.parseLong("00000000001", 2)),
            TileRequest.Template.STANDARD,
            TileRequest.Template.STANDARD_HD),
    HYBRID(
            bitSetFromLong(Long.parseLong("00000000010", 2)),
            TileRequest.Template.HYBRID,
            TileRequest.Template.HYBRID_HD),
    PHOTO(
            bitSetFromLong(Long.parseLong("00000000100", 2)),
            TileRequest.Template.PHOTO,
            TileRequest.Template.PHOTO_HD),
    TRAFFIC_STANDARD(
            bitSetFromLong(Long.parseLong("00000001001", 2)),
            TileRequest.Template.STANDARD_TRAFFIC,
            TileRequest.Template.STANDARD_TRAFFIC_HD),
    TRAFFIC_HYBRID(
            bitSetFromLong(Long.parseLong("00000001010", 2)),
            TileRequest.Template.HYBRID_TRAFFIC,
            TileRequest.Template.HYBRID_TRAFFIC_HD),
    TRAFFIC_PHOTO(
            bitSetFromLong(Long.parseLong("00000001100", 2)),
            TileRequest.Template.PHOTO_TRAFFIC,
            TileRequest.Template.PHOTO_TRAFFIC_HD),
    TRANSPORT_STANDARD(
            bitSetFromLong(Long.parseLong("00000010001", 2)),
            TileRequest.Template.STANDARD_TRANSPORT,
            TileRequest.Template.STANDARD_TRANSPORT_HD),
    TRANSPORT_HYBRID(
            bitSetFromLong(Long.parseLong("00000010010", 2)),
            TileRequest.Template.HYBRID_TRANSPORT,
            TileRequest.Template.HYBRID_TRANSPORT_HD),
    TRANSPORT_PHOTO(
            bitSetFromLong(Long.parseLong("00000010100", 2)),
            TileRequest.Template.PHOTO_TRANSPORT,
            TileRequest.Template.PHOTO_TRANSPORT_HD);

    /**
     * This is shared by the constant and must not be mutated. Callers work on a clone.
     */
    private BitSet mFlag;

    private TileRequest.Template mTemplate;
    private TileRequest.Template mTemplateHD;

    /**
     * Compute type of a view mode standard, given a target view mode. Overlays are kept.
     * 
     * @param viewMode the view mode to compute standard mode for
     * @return a standard view mode, if exists
     */
    public static MapViewMode getStandard(MapViewMode viewMode) {
        // The clone keeps the shared constant flag unchanged. For example, TRAFFIC_PHOTO {2, 3}
        // becomes {0, 3}, which is TRAFFIC_STANDARD.
        BitSet bitSet = (BitSet) viewMode.mFlag.clone();
        // The end index is exclusive, so only bits 0 to 2 are cleared and the overlay bits are
        // kept.
        bitSet.set(0, 3, false); // set all standard/hybrid/photo bits to 0
        bitSet.set(0, true); // raise standard bit
        return MapViewMode.get(bitSet);
    }

    /**
     * Compute type of a view mode hybrid, given a target view mode. Overlays are kept.
     * 
     * @param viewMode the view mode to compute hybrid mode for
     * @return a hybrid view mode, if exists
     */
    public static MapViewMode getHybrid(MapViewMode viewMode) {
        BitSet bitSet = (BitSet) viewMode.mFlag.clone();
        bitSet.set(0, 3, false); // set all standard/hybrid/photo bits to 0
        bitSet.set(1, true); // raise hybrid bit
        return MapViewMode.get(bitSet);
    }

    /**
     * Compute type of a view mode photo, given a target view mode. Overlays are kept.
     * 
     * @param viewMode the view mode to compute photo mode for
     * @return a photo view mode, if exists
     */
    public static MapViewMode getPhoto(MapViewMode viewMode) {
        BitSet bitSet = (BitSet) viewMode.mFlag.clone();
        bitSet.set(0, 3, false); // set all standard/hybrid/photo bits to 0
        bitSet.set(2, true); // raise photo bit
        return MapViewMode.get(bitSet);
    }

    /**
     * Compute type of view mode with traffic. Transport is disabled.
     * 
     * @param isTrafficEnabled whether the traffic overlay is enabled
     */
    public static MapViewMode getTraffic(MapViewMode viewMode, boolean isTrafficEnabled) {
        BitSet bitSet = (BitSet) viewMode.mFlag.clone();
        // Bits 3 and 4 are both cleared, so turning traffic on drops transport. Passing false
        // returns the plain base mode. For example, TRANSPORT_HYBRID {1, 4} with true gives {1,
        // 3}, which is TRAFFIC_HYBRID.
        bitSet.set(3, 5, false);
        bitSet.set(3, isTrafficEnabled);
        return MapViewMode.get(bitSet);
    }

    /**
     * Compute type of a view mode transport, given a target view mode. Traffic is disabled.
     * 
     * @param viewMode the view mode to compute transport mode for
     * @return a transport view mode, if exists
     */
    public static MapViewMode getTransport(MapViewMode viewMode, boolean isTransportEnabled) {
        BitSet bitSet = (BitSet) viewMode.mFlag.clone();
        // Traffic is cleared together with transport, because no constant sets both.
        bitSet.set(3, 5, false); // set all between traffic and transport bits to 0
        bitSet.set(4, isTransportEnabled); // raises transport bits
        return MapViewMode.get(bitSet);
    }

    MapViewMode(BitSet flag, TileRequest.Template template, TileRequest.Template templateHD) {
        mFlag = flag;
        mTemplate = template;
        mTemplateHD = templateHD;
    }

    /**
     * Determine tile template to request for this view mode according to requested density
     */
    public TileRequest.Template getTemplate(int density) {
        // DENSITY_HIGH is 240 dpi. Screens at that density or above get the HD template.
        if (density >= DisplayMetrics.DENSITY_HIGH ) return mTemplateHD;
        else return mTemplate;
    }

    /**
     * Query whether standard
     */
    public boolean isStandard() {
        return mFlag.get(0);
    }

    /**
     * Query whether hybrid
     */
    public boolean isHybrid() {
        return mFlag.get(1);
    }

    /**
     * Query whether photo
     */
    public boolean isPhoto() {
        return mFlag.get(2);
    }

    /**
     * Query whether traffic is enabled
     */
    public boolean isTraffic() {
        return mFlag.get(3);
    }

    /**
     * Query whether transport is enabled
     */
    public boolean isTransport() {
        return mFlag.get(4);
    }

    /**
     * Convert a long into a {@link BitSet} object
     */
    private static BitSet bitSetFromLong(long bits) {
        BitSet bitset = new BitSet();
        // The unsigned shift lets a negative value reach 0 and end the loop. Input 0 gives an
        // empty set. For example, 12 sets bits 2 and 3.
        for (int pos = 0; bits != 0; pos++, bits >>>= 1) {
            if (bits % 2 != 0) {
                bitset.set(pos, true);
            }
        }
        return bitset;
    }

    /**
     * Get a {@link MapViewMode} given a bitset, or null if none matches<br/>
     * <br/>
     * Bit set mapping is as following:<br/>
     * <ul>
     * <li>base map, exactly one of:</li>
     * <li> + standard (bit: 1)</li>
     * <li> + hybrid (bit: 2)</li>
     * <li> + photo (bit: 4)</li>
     * <li>overlays:</li>
     * <li> + traffic: if set to 1 (bit: 8), traffic overlay is enabled</li>
     * <li> + transport: if set to 1 (bit: 16), transport overlay is enabled</li>
     * </ul>
     */
    private static MapViewMode get(BitSet bitSet) {
        for (MapViewMode mode : MapViewMode.values()) {
            // BitSet.toString lists set bits in ascending order, so equal strings mean equal bit
            // sets. This returns null for combinations without a constant, such as no base bit or
            // two base bits.
            if (bitSet.toString().equals(mode.mFlag.toString())) {
                return mode;
            }
        }
        return null;
    }

}
