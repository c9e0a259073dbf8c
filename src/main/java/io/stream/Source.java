/*
 * Input counterpart of Sink. read declares the same narrowed exception set, while close still
 * declares general IOException, so callers of close must handle the broader type.
 */
package io.stream;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.framed.StreamResetException;
import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
  long read(Buffer sink, long byteCount) throws EOFException, InterruptedIOException, ProtocolException, StreamResetException;

  /** Returns the timeout for this source. */
  Timeout timeout();

  @Override void close() throws IOException;
}
