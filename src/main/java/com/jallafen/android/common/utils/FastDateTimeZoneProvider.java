package com.jallafen.android.common.utils;

import java.util.Arrays;
import java.util.Date;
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
      TimeZone tz = TimeZone.getTimeZone(id);
      if(tz != null) {
        // Returns a fixed offset for the current moment, so later DST transitions are not
        // followed. An unknown id yields GMT from TimeZone, which gives offset 0.
        int offset = tz.getRawOffset();
        if(tz.inDaylightTime(new Date())) {
          offset += tz.getDSTSavings();
        }
        zone = DateTimeZone.forOffsetMillis(offset);
      }
    }
    return zone;
  }

  @Override
  public Set getAvailableIDs() {
    return AVAILABLE_IDS;
  }

}
