/*
 * Tracks one style name and whether, at the last startContent call, it differed from the name
 * recorded at the call before.
 */
package net.dallefen.linkcubeformatter;

public class StyleState {
    private String preStyleName = "";
    private String styleName = "";
    private boolean changed;

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void startContent() {
        changed = !styleName.equals(preStyleName);
        preStyleName = styleName;
    }

    public boolean isChanged() {
        return changed;
    }
}
