/*
 * Polls a file until it looks like a completely written PDF, and reports why it stopped. A file is
 * ready once its size and modification time have stayed unchanged for a set time and it has
 * reached a minimum size. It must also pass the optional checks: a shared lock can be taken, a
 * %%EOF marker sits near the end, and PDFBox can open it. Config carries the tunables and Result
 * the verdict with its reason. waitReady() turns a timeout in seconds into a poll count.
 */
package br.com.ixdeno.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class PdfReadyChecker {

  private PdfReadyChecker() {}

  /**
   * Mutable tunables read by waitUntilReady(). The defaults give 40 polls 250 ms apart and a 1.5 s
   * stable window. A positive hardTimeoutMillis makes the wall-clock timeout the only limit.
   */
  public static final class Config {
    public long minStableMillis = 1500;
    public int maxPolls = 40;
    public long pollSleepMillis = 250;
    public boolean checkPdfEof = true;
    public int eofScanTailBytes = 2048;
    public boolean trySharedLock = false;
    public boolean tryPdfBoxOpen = false;
    public int pdfBoxMinPages = 1;
    public long minFileSizeBytes = 256;
    public long hardTimeoutMillis = 0;
  }

  public static final class Result {
    public final boolean ready;
    public final String reason;
    public Result(boolean ready, String reason) {
      this.ready = ready;
      this.reason = reason;
    }
    @Override public String toString() {
      return "PdfReadyChecker.Result{ready=" + ready + ", reason=\'" + reason + "\'}";
    }
  }

  public static Result waitUntilReady(Path pdf, Config cfg) throws InterruptedException {
    Objects.requireNonNull(pdf, "pdf");
    Objects.requireNonNull(cfg, "cfg");

    final long start = System.currentTimeMillis();
    long lastSize = -1;
    FileTime lastMtime = null;
    long stableSince = -1;

    // With hardTimeoutMillis > 0 this condition is always true, so maxPolls is ignored and only
    // the timeout check below ends the loop. Every retry sleeps pollSleepMillis first.
    for (int i = 0; i < cfg.maxPolls || cfg.hardTimeoutMillis > 0; i++) {
      if (cfg.hardTimeoutMillis > 0 && (System.currentTimeMillis() - start) > cfg.hardTimeoutMillis) {
        return new Result(false, "timeout (hard timeout exceeded)");
      }
      if (!Files.exists(pdf)) {
        Thread.sleep(cfg.pollSleepMillis);
        continue;
      }

      final long size;
      final FileTime mtime;
      try {
        size = Files.size(pdf);
        mtime = Files.getLastModifiedTime(pdf);
      } catch (IOException e) {
        Thread.sleep(cfg.pollSleepMillis);
        continue;
      }

      // A poll is stable only when it sees the same nonzero size and modification time as the
      // previous poll. The first sighting never is, because lastSize starts at -1.
      boolean stableNow =
        (size > 0)
        && size == lastSize
        && lastMtime != null
        && mtime != null
        && mtime.toMillis() == lastMtime.toMillis();

      // Any change restarts the stable window from now and records the new snapshot.
      if (!stableNow) {
        stableSince = System.currentTimeMillis();
        lastSize = size;
        lastMtime = mtime;
        Thread.sleep(cfg.pollSleepMillis);
        continue;
      }

      if (stableSince < 0) stableSince = System.currentTimeMillis();
      long stableElapsed = System.currentTimeMillis() - stableSince;
      // With the defaults the file must stay unchanged for 1500 ms, which is about six more 250 ms
      // polls after the last change.
      if (stableElapsed < cfg.minStableMillis) {
        Thread.sleep(cfg.pollSleepMillis);
        continue;
      }

      if (size < cfg.minFileSizeBytes) {
        Thread.sleep(cfg.pollSleepMillis);
        continue;
      }

      if (cfg.trySharedLock) {
        if (!isFreeForSharedRead(pdf)) {
          Thread.sleep(cfg.pollSleepMillis);
          continue;
        }
      }

      if (cfg.checkPdfEof) {
        if (!hasPdfEof(pdf, cfg.eofScanTailBytes)) {
          Thread.sleep(cfg.pollSleepMillis);
          continue;
        }
      }

      if (cfg.tryPdfBoxOpen) {
        if (!canOpenWithPdfBox(pdf, cfg.pdfBoxMinPages)) {
          Thread.sleep(cfg.pollSleepMillis);
          continue;
        }
      }

      return new Result(true, "ok");
    }

    return new Result(false, "timeout (polls exhausted)");
  }

  public static boolean hasPdfEof(Path pdf, int tailBytes) {
    try (RandomAccessFile raf = new RandomAccessFile(pdf.toFile(), "r")) {
      long len = raf.length();
      if (len <= 0) return false;
      // Reads the last max(512, tailBytes) bytes, capped at the file length. A 300-byte file is
      // read whole; a 10000-byte file is read as 2048 bytes starting at offset 7952. ISO-8859-1
      // maps each byte to one char, so the text search matches the raw bytes.
      int read = (int) Math.min(len, Math.max(512, tailBytes));
      byte[] buf = new byte[read];
      raf.seek(len - read);
      raf.readFully(buf);
      String s = new String(buf, StandardCharsets.ISO_8859_1);
      return s.contains("%%EOF");
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean isFreeForSharedRead(Path pdf) {
    try (FileChannel ch = FileChannel.open(pdf, StandardOpenOption.READ)) {
      // A null lock means another program holds a conflicting lock; any exception is also treated
      // as busy. try-with-resources releases the lock at once.
      try (FileLock lock = ch.tryLock(0, Long.MAX_VALUE, true)) {
        return lock != null;
      }
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Uses reflection so PDFBox is needed only at run time; if its class is absent, the check
   * passes. Any other failure, such as a load error or a missing method, fails the check. Once a
   * document is loaded it is closed in every case.
   */
  public static boolean canOpenWithPdfBox(Path pdf, int minPages) {
    try {
      Class<?> pdDoc = Class.forName("org.apache.pdfbox.pdmodel.PDDocument");
      Method load = pdDoc.getMethod("load", File.class);
      Object doc = load.invoke(null, pdf.toFile());
      try {
        Method getPages = pdDoc.getMethod("getNumberOfPages");
        int pages = (Integer) getPages.invoke(doc);
        return pages >= Math.max(1, minPages);
      } finally {
        try {
          Method close = pdDoc.getMethod("close");
          close.invoke(doc);
        } catch (Exception ignore) {}
      }
    } catch (ClassNotFoundException cnf) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean waitReady(Path pdf, long timeoutSeconds) throws InterruptedException {
    Config cfg = new Config();
    // The poll count is the timeout divided by 250 ms, with a minimum of one: 10 s gives 40 polls.
    // Time spent in the checks adds to each poll, so the wall time can exceed timeoutSeconds.
    long polls = Math.max(1, (timeoutSeconds * 1000L) / cfg.pollSleepMillis);
    cfg.maxPolls = (int) Math.min(Integer.MAX_VALUE, polls);
    return waitUntilReady(pdf, cfg).ready;
  }

  /**
   * Exits with 0 when ready, 2 when not ready and 1 when the argument is missing. The 60 s hard
   * timeout replaces the poll limit.
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.out.println("uso: PdfReadyChecker <arquivo.pdf>");
      System.exit(1);
    }
    Path p = Paths.get(args[0]);
    Config cfg = new Config();
    cfg.minStableMillis = 1500;
    cfg.checkPdfEof = true;
    cfg.trySharedLock = true;
    cfg.tryPdfBoxOpen = false;
    cfg.hardTimeoutMillis = TimeUnit.SECONDS.toMillis(60);

    Result r = waitUntilReady(p, cfg);
    System.out.println(r);
    System.exit(r.ready ? 0 : 2);
  }
}
