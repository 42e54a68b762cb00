/*
 * Multipart request body that reports upload progress: writeTo wraps the target stream in
 * ProgressOutputStream, which counts every byte passed through and reports it with the entity's
 * content length to an optional ProgressListener.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends  MultipartEntity {

	private final ProgressListener progressListener;

	public ProgressMultipartEntity(ProgressListener listener) {
		super();
		this.progressListener = listener;
	}

	public ProgressMultipartEntity(final HttpMultipartMode mode, ProgressListener listener) {
		super(mode);
		this.progressListener = listener;
	}

	public ProgressMultipartEntity(HttpMultipartMode mode, final String boundary,
	        final Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.progressListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// The total is read once from getContentLength() when writing starts; the count restarts
		// at zero on every writeTo call, since each call gets a new wrapper.
		super.writeTo(new ProgressOutputStream(outstream,
		                                       progressListener,
		                                       getContentLength()));
	}

	public static interface ProgressListener {
	    void onProgress(long transferred, long total);
	}

	public class ProgressOutputStream extends FilterOutputStream {

		private final ProgressListener progressListener;
		private long bytesWritten = 0;
		private long totalBytes = 0;

		public ProgressOutputStream(OutputStream out, ProgressListener listener, long totalSize) {
			super(out);
			progressListener = listener;
			bytesWritten = 0;
			totalBytes = totalSize;
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
		        throws IOException {
			// Overriding the array write keeps each chunk in one call, where FilterOutputStream's
			// own version would write byte by byte; the listener runs once per write, on the
			// writing thread.
			out.write(buffer, offset, length);
			bytesWritten += length;
			notifyProgress();
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			notifyProgress();
		}

		private void notifyProgress() {
			// A null listener is allowed; bytes are still counted.
			if (progressListener != null) {
				progressListener.onProgress(bytesWritten, totalBytes);
			}
		}
	}
}
