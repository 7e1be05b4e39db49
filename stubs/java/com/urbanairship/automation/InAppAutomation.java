// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: in-app automation, enabled or paused; no message comes.
package com.urbanairship.automation;

import com.urbanairship.iam.InAppMessageManager;

public class InAppAutomation {
    private static final InAppAutomation shared = new InAppAutomation();
    private final InAppMessageManager manager = new InAppMessageManager();
    private boolean enabled;
    private boolean paused;

    public static InAppAutomation shared() { return shared; }
    public void setEnabled(boolean value) { enabled = value; }
    public void setPaused(boolean value) { paused = value; }
    public boolean isPaused() { return paused; }
    public InAppMessageManager getInAppMessageManager() { return manager; }
}
