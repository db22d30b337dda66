package com.zenrinor.launcher.font;

/** A font file found by the scan: its path, its name and whether it is the launcher's font. */
public class FontInfo {
    public String path;
    public String name;
    public boolean selected;

    public FontInfo(String path, String name, boolean selected) {
        this.path = path;
        this.name = name;
        this.selected = selected;
    }
}
