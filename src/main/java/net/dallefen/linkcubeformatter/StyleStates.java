/*
 * Pairs the paragraph and character StyleState of one story or cell frame; every call returns the
 * same two objects.
 */
package net.dallefen.linkcubeformatter;

public class StyleStates {
    private final StyleState pStyleState;
    private final StyleState cStyleState;

    public StyleStates() {
        pStyleState = new StyleState();
        cStyleState = new StyleState();
    }

    public StyleState getParagraphStyleState() {
        return pStyleState;
    }

    public StyleState getCharacterStyleState() {
        return cStyleState;
    }
}
