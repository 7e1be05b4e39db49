/*
 * Describes the panoramics near a descriptor. panos holds the entries, and reachable_panos holds
 * indexes into that list. getReachablePanos prunes panos in place down to the indexed entries, so
 * after that call getPanos also returns only the reachable ones.
 */
package com.calvevel.panoramic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.ListIterator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PanoramicContext {
    public List<ReachablePanoramic> panos;
    /**
     * Positions within panos as parsed, not ids; they are only meaningful before any pruning.
     */
    public int[] reachable_panos;

    /**
     * Clear unreachable panoramics from panos without removing reachable ones
     */
    private void clearUnreachablePanos() {
        // Walks from the end so that a removal never shifts the positions still to be checked.
        // With four entries and reachable indexes {0, 2}, entry 3 and then entry 1 are removed.
        ListIterator<ReachablePanoramic> it = panos.listIterator(panos.size());
        int lastIndex = panos.size() -1;
        while(it.hasPrevious()) {
            it.previous();
            if(!isReachablePano(lastIndex)) {
                it.remove();
            }
            lastIndex--;
        }
    }

    /**
     * Linear scan, so a repeated index in reachable_panos is harmless.
     */
    private boolean isReachablePano(int index) {
        for(int reachablePano : reachable_panos) {
            if(index == reachablePano) {
                return true;
            }
        }
        return false;
    }

    @JsonProperty("panos")
    public List<ReachablePanoramic> getPanos() {
        return panos;
    }

    @JsonIgnore
    public List<ReachablePanoramic> getReachablePanos() {
        // Pruning runs only when the sizes differ, so equal sizes are treated as already pruned
        // and the list is returned untouched.
        if(panos.size() != reachable_panos.length) {
            clearUnreachablePanos();
        }
        return panos;
    }

    @JsonProperty("reachable_panos")
    public int[] getReachable_panos() {
        return reachable_panos;
    }
}
