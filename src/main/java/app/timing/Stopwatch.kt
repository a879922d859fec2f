/*
 * Measures total time across repeated start/stop intervals by adding each finished interval to a
 * running sum, reading time from an injectable clock.
 */
package app.timing

class Stopwatch(val elapsedRealTime: () -> Long = ::elapsedRealtimeClock): Timer {
  private var accumulated = 0L
  private var startTime = 0L
  private var running = false

  override fun start() {
    // A second start() while running is ignored, so the current interval keeps its start time.
    if (!running) {
      running = true
      startTime = elapsedRealTime()
    }
  }

  override fun stop() {
    if (running) {
      running = false
      // running is already false, so elapsed() returns only accumulated: 500 plus (1300 − 1000)
      // gives 800.
      accumulated = elapsed() + (elapsedRealTime() - startTime)
    }
  }

  override fun elapsed() = if (running) accumulated + (elapsedRealTime() - startTime) else accumulated
}
