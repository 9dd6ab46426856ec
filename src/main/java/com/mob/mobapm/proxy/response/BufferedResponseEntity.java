/*
 * Wraps another HTTP entity so its content can be read more than once: the first getContent call
 * copies the wrapped stream into memory, and later calls serve fresh streams over those bytes.
 * Every other method passes straight to the wrapped entity.
 */
package com.mob.mobapm.proxy.response;

import com.mob.mobapm.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class BufferedResponseEntity implements HttpEntity {

    private HttpEntity wrapped;
    /**
     * Stays null until the first getContent call; after that it holds the copied bytes, possibly
     * none.
     */
    private ByteArrayOutputStream buffer;

    public BufferedResponseEntity(HttpEntity wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void consumeContent() throws IOException {
        wrapped.consumeContent();
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        // An empty buffer from an earlier read means nothing was copied, so each such call asks
        // the wrapped entity for a new stream.
        if (null != buffer && buffer.size() <= 0) {
            return wrapped.getContent();
        }
        if (null == buffer)
            buffer = StreamUtils.readAll(wrapped.getContent());
        // Each call gets its own stream over a copy of the bytes, so one reader cannot exhaust
        // another's.
        return buffer.size() > 0 ? new ByteArrayInputStream(buffer.toByteArray()) : wrapped.getContent();
    }

    @Override
    public Header getContentEncoding() {
        return wrapped.getContentEncoding();
    }

    @Override
    public long getContentLength() {
        return wrapped.getContentLength();
    }

    @Override
    public Header getContentType() {
        return wrapped.getContentType();
    }

    @Override
    public boolean isChunked() {
        return wrapped.isChunked();
    }

    @Override
    public boolean isRepeatable() {
        return wrapped.isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return wrapped.isStreaming();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        wrapped.writeTo(outputStream);
    }

}
