/*
 * Wall-clock stopwatch: start creates one that records the current time, reset restarts it, and
 * the elapsed methods return the difference in milliseconds or a converted unit. Finer units are
 * only scaled milliseconds: 1234 ms reads as 1234000 micros. Coarser units truncate: the same span
 * reads 0 minutes and 1 second. The print methods write the readings and a title to standard
 * output.
 */
package com.meldavo.widget;

import java.util.concurrent.TimeUnit;

public class TimeWatch {
	  /**
	   * Wall-clock start time in milliseconds, set on creation and by reset.
	   */
	  long starts;

	  public static TimeWatch start() {
	    return new TimeWatch();
	  }

	  private TimeWatch() {
	    reset();
	  }

	  public TimeWatch reset() {
	    starts = System.currentTimeMillis();
	    // Returns itself so a restart can be chained with a reading.
	    return this;
	  }

	  public long elapsedTimeInMillis() {
	    long ends = System.currentTimeMillis();
	    return  ends - starts;
	  }
	  
	  public long elapsedTime(TimeUnit desiredUnit) {
		  return desiredUnit.convert(elapsedTimeInMillis(), TimeUnit.MILLISECONDS);
	  }
	  
	  public void printTime(String title) {
		  // Each line reads the clock separately, so the printed values can come from slightly
		  // different instants.
		  long passedTimeInMin = elapsedTime(TimeUnit.MINUTES);
		  long passedTimeInSeconds = elapsedTime(TimeUnit.SECONDS);
		  long passedTimeInMs = elapsedTimeInMillis();
		  long passedTimeInMicro= elapsedTime(TimeUnit.MICROSECONDS);
		  long passedTimeInNano = elapsedTime(TimeUnit.NANOSECONDS);
		  
		  System.out.println("\n\n Estimated Time in MIN: " + passedTimeInMin);
		  System.out.println("\n\n Estimated Time in SEC: " + passedTimeInSeconds);
		  System.out.println("\n\n Estimated Time in MS : " + passedTimeInMs);
		  System.out.println("\n\n Estimated Time in MICRO: " + passedTimeInMicro);
		  System.out.println("\n\n Estimated Time in NANO: " + passedTimeInNano);
		  System.out.println("\n\n " + title);
	  }
	  
	  public void printMillis(String title) {
		  long passedTimeInMs = elapsedTimeInMillis();
		  
		  System.out.println("\n\n Estimated Time in MS : " + passedTimeInMs);
		  System.out.println("\n\n " + title);
	  }
	}
