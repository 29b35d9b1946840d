/*
 * Declares a deprecated settings contract keyed by string. Values are read through typed getters,
 * typed list getters and variants that take a default, and are written, removed or tested for
 * presence by key. Several methods return further Settings objects (copy, scoped, child, section,
 * merge), and getBacking exposes a Storage.
 */
package app.ui;

import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public interface Settings {
  void putValue(String key, Object val);

  Settings copy();

  boolean isSet(String key);

  Object getObject(String key);

  int getInt(String key);

  boolean getBoolean(String key, boolean defaultValue);

  List<Float> getFloatList(String key);

  boolean remove(String key);

  Object getObjectOrDefault(String key, Object defaultValue);

  List<Map<?, ?>> getMapList(String key);

  double getDouble(String key);

  long getLong(String key, long defaultValue);

  double getDoubleOrDefault(String key, double defaultValue);

  long getLongValue(String key);

  List<Byte> getByteList(String key);

  boolean isNull(String key);

  String getName();

  boolean isPresent(String key);

  List<Double> getDoubleList(String key);

  boolean delete(String key);

  String getString(String key);

  /**
   * isSet, isPresent, exists and hasEntry share one signature, and the interface states no rule
   * that separates them, so any difference comes from the implementing class.
   */
  boolean hasEntry(String key);

  String getStringOrDefault(String key, String defaultValue);

  boolean isReadOnly(String key);

  List<?> getListOrDefault(String key, List<?> defaultValue);

  boolean isChanged(String key);

  void set(String key, Object newValue);

  Settings scoped();

  int getIntOrDefault(String key, int defaultValue);

  Map<String, Object> getAllValues(boolean merge);

  List<?> getList(String key);

  Storage getBacking();

  boolean exists(String key);

  List<Long> getLongList(String key);

  Settings child(String subScope);

  String getSource();

  List<Character> getCharList(String key);

  Settings section(String key);

  boolean isArray(String key);

  Set<String> getKeys(boolean deep);

  List<Short> getShortList(String key);

  List<String> getStringList(String key);

  List<Boolean> getBooleanList(String key);

  /**
   * Takes a raw Map and returns a Settings, and the contract does not say whether that is this
   * object or a new one.
   */
  Settings merge(String key, Map<?, ?> map);

  List<Integer> getIntList(String key);
}
