/*
 * Declares a start, stop and elapsed timing contract, plus a clock that reads milliseconds since
 * boot.
 */
package app.timing

import android.os.SystemClock

/** Measures time that passes between start and stop; elapsed is in the clock's milliseconds. */
interface Timer {
  fun start()
  fun stop()
  fun elapsed(): Long
}

/** Milliseconds since boot, sleep included. */
fun elapsedRealtimeClock(): Long = SystemClock.elapsedRealtime()
