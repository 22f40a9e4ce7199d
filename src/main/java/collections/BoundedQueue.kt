package collections

/**
 * A queue of recent items, sized for queueSize of them.
 */
class BoundedQueue<T>(queueSize: Int) : java.util.ArrayDeque<T>(queueSize)
