/*
 * Multipart HTTP body that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream bound to the listener, so every byte the body writes passes through the
 * counter. Only the listener-only constructor is public.
 */
package com.qihoo.express.download;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class ProgressEntity extends MultipartEntity
{
    private final ProgressListener progressListener;
    
    private ProgressEntity(final HttpMultipartMode mode, final ProgressListener progressListener) {
        super(mode);
        this.progressListener = progressListener;
    }
    
    private ProgressEntity(final HttpMultipartMode mode, final String s, final Charset charset, final ProgressListener progressListener) {
        super(mode, s, charset);
        this.progressListener = progressListener;
    }
    
    /**
     * Uses the default mode and charset from MultipartEntity's no-argument constructor.
     */
    public ProgressEntity(final ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
    
    @Override
    public final void writeTo(final OutputStream outputStream) throws IOException {
        super.writeTo(new CountingOutputStream(outputStream, this.progressListener));
    }
}
