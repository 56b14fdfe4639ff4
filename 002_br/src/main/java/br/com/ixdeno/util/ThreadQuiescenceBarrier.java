/*
 * Waits until no thread that was started after a baseline snapshot, and that passes the name,
 * daemon and stack filters, has been alive for a continuous quiet period. The Builder collects the
 * filters. Its begin() records the IDs of every live thread, so it must be called before the work
 * whose threads are to be awaited. awaitQuiescence() then rescans all threads until they are quiet
 * or the timeout passes.
 */
package br.com.ixdeno.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class ThreadQuiescenceBarrier {

  private final Set<Long> baselineIds;
  private final List<String> includeNamePrefixes;
  private final List<String> includePackagePrefixes;
  private final List<String> excludeNamePrefixes;
  private final boolean includeDaemons;
  private final long quietPeriodMillis;

  /**
   * Copies the builder's collections so later changes to the builder do not affect this barrier.
   */
  private ThreadQuiescenceBarrier(Set<Long> base, List<String> inclName, List<String> inclPkg,
                                  List<String> exclName, boolean includeDaemons, long quietMs) {
    this.baselineIds = new HashSet<Long>(base);
    this.includeNamePrefixes = new ArrayList<String>(inclName);
    this.includePackagePrefixes = new ArrayList<String>(inclPkg);
    this.excludeNamePrefixes = new ArrayList<String>(exclName);
    this.includeDaemons = includeDaemons;
    this.quietPeriodMillis = quietMs;
  }

  public static Builder newBarrier() {
    return new Builder();
  }

  /**
   * lastActiveTs starts at call time, so even with no matching threads the method waits one full
   * quiet period; with 1000 ms it returns true after about a second of empty scans. Scans repeat
   * every 50 ms while quiet and every 100 ms while busy. A timeout shorter than the quiet period
   * ends in false.
   */
  public boolean awaitQuiescence(long timeout, TimeUnit unit) throws InterruptedException {
    long deadline = System.nanoTime() + unit.toNanos(timeout);
    long lastActiveTs = System.currentTimeMillis();

    while ((System.nanoTime() < deadline)) {
      Set<Thread> active = findActiveNewRelevantThreads();
      if (active.isEmpty()) {
        long since = System.currentTimeMillis() - lastActiveTs;
        if (since >= quietPeriodMillis) {
          return true;
        }
        Thread.sleep(50);
      } else {
        lastActiveTs = System.currentTimeMillis();
        Thread.sleep(100);
      }
    }
    return false;
  }

  /**
   * Applies the filters in this order: the thread is alive, is not in the baseline, is not a
   * daemon unless daemons are included, and has no excluded name prefix. The name and package
   * include lists then narrow the set, and an empty list lets every thread through.
   */
  private Set<Thread> findActiveNewRelevantThreads() {
    Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
    Set<Thread> out = new HashSet<Thread>();
    for (Map.Entry<Thread, StackTraceElement[]> e : all.entrySet()) {
      Thread t = e.getKey();
      if (!t.isAlive()) continue;
      if (baselineIds.contains(t.getId())) continue;
      if (!includeDaemons && t.isDaemon()) continue;

      String name = t.getName();
      boolean excluded = false;
      for (String prefix : excludeNamePrefixes) {
        if (name != null && name.startsWith(prefix)) { excluded = true; break; }
      }
      if (excluded) continue;

      if (!includeNamePrefixes.isEmpty()) {
        boolean ok = false;
        for (String prefix : includeNamePrefixes) {
          if (name != null && name.startsWith(prefix)) { ok = true; break; }
        }
        // A thread that fails the name test still falls through to the package test when package
        // prefixes are set. With both lists set, only the package test decides.
        if (!ok && includePackagePrefixes.isEmpty()) continue;
      }

      if (!includePackagePrefixes.isEmpty()) {
        boolean ok = false;
        StackTraceElement[] st = e.getValue();
        if (st != null) {
          // A thread matches if the class of any frame on its stack starts with a listed package
          // prefix, so it counts while it is running or waiting inside that code.
          for (StackTraceElement ste : st) {
            String cls = ste.getClassName();
            for (String prefix : includePackagePrefixes) {
              if (cls != null && cls.startsWith(prefix)) { ok = true; break; }
            }
            if (ok) break;
          }
        }
        if (!ok) continue;
      }

      out.add(t);
    }
    return out;
  }

  public static final class Builder {
    private final Set<Long> baselineIds = new HashSet<Long>();
    private final List<String> includeNamePrefixes = new ArrayList<String>();
    private final List<String> includePackagePrefixes = new ArrayList<String>();
    /**
     * The default exclusions name JVM, debugger and library housekeeping threads.
     * excludeNamePrefixes() adds to this list rather than replacing it.
     */
    private final List<String> excludeNamePrefixes = new ArrayList<String>(Arrays.asList(
        "Finalizer", "Reference Handler", "Signal Dispatcher", "Attach Listener",
        "GC Thread", "JDWP", "RMI", "JMX", "Common-Cleaner", "Okio Watchdog"
    ));
    private boolean includeDaemons = false;
    private long quietPeriodMillis = 1000;

    private Builder() {}

    public Builder includeNamePrefixes(String... prefixes) {
      if (prefixes != null) includeNamePrefixes.addAll(Arrays.asList(prefixes));
      return this;
    }
    public Builder includePackagePrefixes(String... prefixes) {
      if (prefixes != null) includePackagePrefixes.addAll(Arrays.asList(prefixes));
      return this;
    }
    public Builder excludeNamePrefixes(String... prefixes) {
      if (prefixes != null) excludeNamePrefixes.addAll(Arrays.asList(prefixes));
      return this;
    }
    public Builder includeDaemons(boolean b) {
      this.includeDaemons = b;
      return this;
    }
    /**
     * A negative period becomes 0, which makes the first empty scan succeed.
     */
    public Builder quietPeriodMillis(long ms) {
      this.quietPeriodMillis = Math.max(0, ms);
      return this;
    }
    /**
     * The baseline holds the calling thread and every thread alive now, so only threads started
     * after this call can hold up awaitQuiescence().
     */
    public ThreadQuiescenceBarrier begin() {
      Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
      for (Thread t : all.keySet()) {
        baselineIds.add(t.getId());
      }
      return new ThreadQuiescenceBarrier(baselineIds,
          includeNamePrefixes, includePackagePrefixes, excludeNamePrefixes,
          includeDaemons, quietPeriodMillis);
    }
  }
}
