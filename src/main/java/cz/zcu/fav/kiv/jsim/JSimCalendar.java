package cz.zcu.fav.kiv.jsim;

import java.util.LinkedList;
import java.util.ListIterator;

/**
* Calendar of the scheduled processes of one simulation, ordered by time of activation.
* Processes scheduled at the same time keep the order in which they were scheduled.
*/
public class JSimCalendar {
  /** Scheduled processes with their times, the soonest first */
  private LinkedList events = new LinkedList();

  /**
  * Schedule a process behind all processes scheduled at the same or a sooner time.
  *
  * @param process process to schedule
  * @param time time of its activation
  */
  final void add(JSimProcess process, double time) {
    ListIterator it = events.listIterator();
    while (it.hasNext()) {
      // Strict comparison: an event with an equal time is passed over, so processes scheduled for
      // the same time run in the order they were added.
      if (((Event)it.next()).time > time) {
        // next() has already passed the first later event, so step back to insert before it; with
        // no later event the iterator stays at the end and the event is appended.
        it.previous();
        break;
      }
    }
    it.add(new Event(process, time));
  }

  /**
  * Return time of the soonest scheduled process.
  *
  * @return time of the soonest scheduled process OR -1 if none is scheduled
  */
  public final double getFirstProcessTime() {
    // -1 marks an empty calendar; step() reads this value but drops it when removeFirst() then
    // returns null.
    if (events.isEmpty()) {
      return -1;
    }
    return ((Event)events.getFirst()).time;
  }

  /**
  * Take the soonest scheduled process off the calendar.
  *
  * @return the soonest scheduled process OR null if none is scheduled
  */
  final JSimProcess removeFirst() {
    if (events.isEmpty()) {
      return null;
    }
    return ((Event)events.removeFirst()).process;
  }

  /** One scheduled process */
  private static final class Event {
    final JSimProcess process;
    final double time;

    Event(JSimProcess process, double time) {
      this.process = process;
      this.time = time;
    }
  }
}
