/*
 * Runs background tasks on a shared thread pool, optionally after a delay, and runs tasks that
 * share a key one after another. Tasks with a name or key are tracked in a static queue guarded by
 * the class lock. enqueue schedules a keyed task only when no other task with that key is
 * scheduled; otherwise the task waits. When a tracked task finishes, it removes itself and
 * enqueues the first waiting task with its key. That task's delay is shortened by the time it
 * already spent waiting.
 */
package org.calsato;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunner {

  /**
   * Tracked tasks, both scheduled and waiting, in insertion order. Read and changed only under the
   * TaskRunner class lock.
   */
  private static final List<Task> queue = new ArrayList<Task>();
  /**
   * Key of the task running on this thread, set in run and cleared in finish.
   */
  private static final ThreadLocal<String> currentKey = new ThreadLocal<String>();
  /**
   * A scheduled pool, so delayed tasks work by default. It has twice the processor count in
   * threads, e.g. 8 on 4 cores.
   */
  public static final Executor EXECUTOR
      = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors());
  private static Executor executor = EXECUTOR;

  private TaskRunner() {

  }

  public interface Listener {

  }

  public static final Listener NO_OP_LISTENER = new Listener() {
  };

  private static Listener listener = NO_OP_LISTENER;

  /**
   * A delay above zero needs a ScheduledExecutorService. Otherwise submit returns a Future, while
   * a plain Executor runs the task with no Future, so null is returned.
   */
  private static Future<?> schedule(Runnable runnable, long delayMs) {
    Future<?> future = null;
    if (delayMs > 0) {
      if (!(executor instanceof ScheduledExecutorService)) {
        throw new IllegalArgumentException(
            "The executor set does not support scheduling"
        );
      }
      future = ((ScheduledExecutorService) executor).schedule(
          runnable, delayMs, TimeUnit.MILLISECONDS
      );
    } else if (executor instanceof ExecutorService) {
      future = ((ExecutorService) executor).submit(runnable);
    } else {
      executor.execute(runnable);
    }
    return future;
  }

  public static synchronized void enqueue(Task task) {
    // A task with neither name nor key is scheduled at once and never queued.
    if (task.name != null || task.key != null) {
      queue.add(task);
    }
    // tasks sharing a key run one after another
    if (task.key == null || !isPending(task.key)) {
      // Set before scheduling so later enqueues with this key see it as pending. isPending did not
      // match this task itself, since it was still unscheduled.
      task.scheduled = true;
      task.future = schedule(task, task.delayMs);
    }
  }

  public static abstract class Task implements Runnable {

    /**
     * Makes execute run at most once even if run is called twice.
     */
    private AtomicBoolean started = new AtomicBoolean();
    private boolean scheduled;
    private String key;
    private String name;
    private long delayMs;
    /**
     * The elapsedRealtime at which the task was due. finish uses it to recompute the delay of a
     * task that had to wait.
     */
    private long deadline;
    private Future<?> future;

    @SuppressWarnings("WeakerAccess")
    public Task(String name, long delayMs, String key) {
      // An empty name or key is stored as null, so it neither tracks the task nor serializes it.
      if (!"".equals(name)) {
        this.name = name;
      }
      if (delayMs > 0) {
        this.delayMs = delayMs;
        deadline = SystemClock.elapsedRealtime() + delayMs;
      }
      if (!"".equals(key)) {
        this.key = key;
      }
    }

    public abstract void execute();

    @Override
    public void run() {
      boolean shouldRun = !started.getAndSet(true);
      if (shouldRun) {
        try {
          currentKey.set(key);
          execute();
        } finally {
          // In finally so that an execute which throws still releases its key to the next task.
          finish();
        }
      }
    }

    // removes this task and starts the next waiting task with the same key
    private void finish() {
      if (name != null || key != null) {
        currentKey.set(null);
        // Same lock as the static synchronized enqueue, which is re-entered below.
        synchronized (TaskRunner.class) {
          queue.remove(this);
          if (key != null) {
            // The taken task leaves the queue here, and enqueue adds it back at the end.
            Task next = takeTask(key);
            if (next != null) {
              if (next.delayMs != 0) {
                // Example: a 5000 ms delay set at elapsed 1000 gives deadline 6000. If the
                // predecessor ends at 4000, the next task waits 2000 more; if it ends at 7000, the
                // delay is 0 and the task runs at once.
                next.delayMs = Math.max(0, next.deadline - SystemClock.elapsedRealtime());
              }
              enqueue(next);
            }
          }
        }
      }
    }
  }

  private static boolean isPending(String key) {
    for (Task task : queue) {
      if (task.scheduled && key.equals(task.key)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes and returns the earliest queued task with this key, or null if there is none.
   */
  private static Task takeTask(String key) {
    int size = queue.size();
    for (int i = 0; i < size; i++) {
      if (key.equals(queue.get(i).key)) {
        return queue.remove(i);
      }
    }
    return null;
  }

}
