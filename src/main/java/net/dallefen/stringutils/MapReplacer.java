package net.dallefen.stringutils;

import java.util.Map;
import java.util.regex.MatchResult;

public class MapReplacer implements MatchReplacer {

  private Map map;

  public MapReplacer(Map map) {
    this.map = map;
  }

  @Override
  public String replace(MatchResult result) {
    // Looks up the whole match as the key. Values must be Strings, and a missing key gives null.
    return (String) map.get(result.group());
  }
}
