package lanvavan;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class RemoteLayoutProvider implements LayoutProvider {
	private URL webDotUrl;
	public RemoteLayoutProvider(URL webDotUrl) {
		this.webDotUrl = webDotUrl;
	}

	private static class URLEncoderWriter extends Writer {
		public URLEncoderWriter(RemoteLayoutProvider owner, Writer wrapped) {
			this.owner = owner;
			this.wrapped = wrapped;
		}

		public void close() throws IOException {
			wrapped.close();
		}

		public void flush() throws IOException {
			wrapped.flush();
		}

		public void write(char[] cbuf, int off, int len) throws IOException {
			this.wrapped.write(
				(new String(cbuf, off, len))
				.replaceAll(" ", "%20")
			);
		}

		private final RemoteLayoutProvider owner;
		private Writer wrapped;
	}

	public Reader doLayout(ClusterGraph clusterGraph, boolean showHidden) throws IOException {
		StringWriter graphWriter = new StringWriter();
		ClusterOutputDot.toDot(graphWriter, clusterGraph, showHidden);
		String graph = graphWriter.toString();

		// The DOT text becomes a form field value, so spaces turn into + and reserved characters
		// into %XX escapes, using the platform default charset.
		graph = URLEncoder.encode(graph);


		URLConnection urlConn = this.webDotUrl.openConnection();
		// Output must be enabled before getOutputStream is called, or the request body cannot be
		// written.
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);
		urlConn.setUseCaches(false);
		urlConn.setDefaultUseCaches(false);

		PrintStream outStream = new PrintStream(urlConn.getOutputStream());
		outStream.print("GRAPH=" + graph);
		outStream.flush();
		outStream.close();

		InputStreamReader isr = new InputStreamReader(new BufferedInputStream(urlConn.getInputStream()));
		StringWriter bufferWriter = new StringWriter();

		int read;
		// The whole reply is read into memory first, because URLDecoder works on one complete
		// string.
		while ((read = isr.read()) != -1) {
			bufferWriter.write(read);
		}
		isr.close();

		String output = bufferWriter.toString();

		output = URLDecoder.decode(output);

		return new StringReader(output);
	}

	public void doLayoutToFile(ClusterGraph clusterGraph, String fileName, String format, boolean showHidden)
		throws IOException {
		throw new UnsupportedOperationException();
	}

}
