package com.jallafen.android.common.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

public class FastDateTimeZoneProvider implements Provider {

  public static final Set<String> AVAILABLE_IDS = new HashSet<String>();

  static {
    // Store the available IDs
    AVAILABLE_IDS.addAll(Arrays.asList(TimeZone.getAvailableIDs()));
  }

  @Override
  public DateTimeZone getZone(String id) {
    // Falls back to UTC for a null id.
    DateTimeZone zone = DateTimeZone.UTC;
    if(id != null) {
      final TimeZone tz = TimeZone.getTimeZone(id);
      if(tz != null) {
        // A zone with daylight saving asks TimeZone for the offset at each instant, so DST
        // transitions are followed. Any other zone has one fixed offset; an unknown id yields GMT
        // from TimeZone, which gives offset 0.
        zone = DateTimeZone.forOffsetMillis(tz.getRawOffset());
        if(tz.useDaylightTime()) {
          zone = new DateTimeZone(id) {
            public String getNameKey(long instant) { return null; }
            public int getOffset(long instant) { return tz.getOffset(instant); }
            public int getStandardOffset(long instant) { return tz.getRawOffset(); }
            public boolean isFixed() { return false; }
            public long nextTransition(long instant) { return instant; }
            public long previousTransition(long instant) { return instant; }
            public boolean equals(Object other) { return other instanceof DateTimeZone && getID().equals(((DateTimeZone) other).getID()); }
          };
        }
      }
    }
    return zone;
  }

  @Override
  public Set getAvailableIDs() {
    return AVAILABLE_IDS;
  }

}
