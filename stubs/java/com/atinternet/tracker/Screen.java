// Stand-in for the AT Internet tracker (com.atinternet.tracker): a screen view hit.
package com.atinternet.tracker;

public class Screen {
    private final Tracker tracker;
    private final String name;
    private String chapter1;
    private Integer level2;

    Screen(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    public Screen setChapter1(String chapter) {
        chapter1 = chapter;
        return this;
    }

    public Screen setLevel2(int level) {
        level2 = level;
        return this;
    }

    /** The page is the chapter, followed by the name when there is one. */
    public void sendView() {
        String page = name == null ? chapter1 : chapter1 == null ? name : chapter1 + "::" + name;
        tracker.dispatch(Tracker.hit("type", "screen", "p", page, "s2", level2 == null ? null : level2.toString()));
    }
}
