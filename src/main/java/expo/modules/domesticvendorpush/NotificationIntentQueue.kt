/*
 * Holds up to 64 recent notification payloads in arrival order and drops those older than 30
 * seconds. offer appends a copy unless the payload is empty or equal to one already pending,
 * evicting the oldest entry when full. consume removes and returns the oldest live entry. Both
 * methods are synchronized and purge expired entries first. The clock is injectable.
 */
package expo.modules.domesticvendorpush

import kotlin.collections.ArrayDeque

private const val MAX_RECENT_NOTIFICATION = 64
private const val RECENT_NOTIFICATION_TTL_MS = 30_000L

internal class NotificationIntentQueue(
  private val now: () -> Long = System::currentTimeMillis,
) {
  private val pending = ArrayDeque<Entry>()

  @Synchronized
  fun offer(data: Map<String, Any?>) {
    val currentTime = now()
    discardExpired(currentTime)

    if (data.isEmpty() || pending.any { it.data == data }) {
      return
    }

    if (pending.size >= MAX_RECENT_NOTIFICATION) {
      pending.removeFirst()
    }
    // toMap stores a copy, so later changes to the caller's map do not alter the queued entry.
    pending.addLast(Entry(data.toMap(), currentTime))
  }

  @Synchronized
  fun consume(): Map<String, Any?> {
    discardExpired(now())

    return pending.removeFirstOrNull()?.data ?: emptyMap()
  }

  private fun discardExpired(timestamp: Long) {
    // Only the head is checked. An entry received at 1000 ms is discarded once the time passes
    // 31000 ms. An empty deque gives 0, which ends the loop.
    while ((pending.firstOrNull()?.receivedAt?.let { timestamp - it } ?: 0L) > RECENT_NOTIFICATION_TTL_MS) {
      pending.removeFirst()
    }
  }

  private data class Entry(
    val data: Map<String, Any?>,
    val receivedAt: Long,
  )
}
