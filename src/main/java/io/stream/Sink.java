/*
 * Output stream contract modeled on okio's Sink. write, flush and close declare specific IO
 * exception types instead of plain IOException, so implementations cannot throw any broader
 * checked exception. Data arrives as an okio Buffer plus a byte count, and timeout() exposes the
 * sink's deadline policy.
 */
package io.stream;

import java.io.Closeable;
import java.io.EOFException;
import java.io.Flushable;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.framed.StreamResetException;
import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
  void write(Buffer source, long byteCount) throws EOFException, InterruptedIOException, ProtocolException, StreamResetException;

  @Override void flush() throws EOFException, InterruptedIOException, ProtocolException, StreamResetException;

  /**
   * Returns the timeout for this sink.
   */
  Timeout timeout();

  @Override void close() throws EOFException, InterruptedIOException, ProtocolException, StreamResetException;
}
