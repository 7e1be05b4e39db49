// Stand-in for the AT Internet tracker (com.atinternet.tracker): a click hit of one kind.
package com.atinternet.tracker;

/**
 * Only the name and level 2 are kept here; AT Internet's Gesture also takes chapters.
 */
public class Gesture {
    private final Tracker tracker;
    private final String name;
    private Integer level2;

    Gesture(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    public Gesture setLevel2(int level) {
        level2 = level;
        return this;
    }

    private void send(String click) {
        tracker.dispatch(Tracker.hit("type", "click", "click", click, "p", name, "s2", level2 == null ? null : level2.toString()));
    }

    public void sendTouch() {
        send("A");
    }

    public void sendNavigation() {
        send("N");
    }

    public void sendDownload() {
        send("T");
    }

    public void sendExit() {
        send("S");
    }

    public void sendSearch() {
        send("IS");
    }
}
