/*
 * Pairs a POI type with an on/off flag and orders the pairs by type ordinal, with the inactive
 * entry first when the types match.
 */
package com.calvevel.map.model;

public class ActiveBackgroundPOI implements Comparable {
        public final TypeBackgroundPOI type;
        public final boolean active;

        public ActiveBackgroundPOI(TypeBackgroundPOI type, boolean active) {
            this.type = type;
            this.active = active;
        }

        public boolean getActive() {
            return active;
        }

        public TypeBackgroundPOI getType() {
            return type;
        }

        @Override
        public int compareTo(Object o) {
            // Other kinds of objects compare as equal. For ordinals 0 and 1, (0, active) sorts
            // before (1, inactive).
            if (!(o instanceof ActiveBackgroundPOI)) {
                return 0;
            }

            // same type: the active entry sorts after the inactive one
            if (type == ((ActiveBackgroundPOI) o).type && active != ((ActiveBackgroundPOI) o).active) {
                return active ? 1 : -1;
            }
            // otherwise, sort by type order
            return Integer.compare(type.ordinal(), ((ActiveBackgroundPOI) o).type.ordinal());
        }
    }
