// Stand-in for the AT Internet tracker (com.atinternet.tracker), not served by the registries here: told when a configuration is applied.
package com.atinternet.tracker;

public interface SetConfigCallback {
    void setConfigEnd();
}
