/*
 * Callback that turns one regex match into its replacement text.
 */
package net.dallefen.stringutils;

import java.util.regex.MatchResult;

public interface MatchReplacer {

  public String replace(MatchResult result);
}
