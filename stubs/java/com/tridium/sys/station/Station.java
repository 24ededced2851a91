// Stand-in for the station framework's class com.tridium.sys.station.Station.
package com.tridium.sys.station;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

/**
 * Starts, stops and saves the station.
 */
public final class Station
{
  private Station() { }

  /**
   * Told before and after each save of the station.
   */
  public interface SaveListener
  {
    void stationSave() throws Exception;

    void stationSaveOk() throws Exception;

    void stationSaveFail(String cause) throws Exception;
  }

  public static void addSaveListener(SaveListener listener) { LISTENERS.add(listener); }

  /**
   * Start the station with its home folder: its components start (services register),
   * then the whole tree is told that the station has started.
   */
  public static void start(BStation station, File home) throws Exception
  {
    home.mkdirs();
    Sys.setStation(station, home);
    station.start();
    Sys.setStationStarted(true);
    station.fireStationStarted();
  }

  public static void stop()
  {
    BStation station = Sys.getStation();
    if (station != null) station.stop();
    Sys.setStation(null, null);
  }

  /**
   * Save the station: the listeners are told before, and after with the outcome.
   */
  public static void save() throws Exception
  {
    try
    {
      for (SaveListener l : LISTENERS) l.stationSave();
    }
    catch (Exception e)
    {
      for (SaveListener l : LISTENERS) l.stationSaveFail(String.valueOf(e));
      throw e;
    }
    for (SaveListener l : LISTENERS) l.stationSaveOk();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final List<SaveListener> LISTENERS = new CopyOnWriteArrayList<>();
}
