package net.dallefen.stringutils;

import java.util.Map;
import java.util.regex.MatchResult;

public class MapReplacer implements MatchReplacer {

  private Map<String, String> map;

  public MapReplacer(Map<String, String> map) {
    this.map = map;
  }

  @Override
  public String replace(MatchResult result) {
    // Looks up the whole match as the key. A missing key gives null.
    return map.get(result.group());
  }
}
