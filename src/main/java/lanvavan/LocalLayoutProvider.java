package lanvavan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

public class LocalLayoutProvider implements LayoutProvider {
	public Reader doLayout(ClusterGraph clusterGraph, boolean showHidden) throws IOException {
		InputStream dotInputStream = doLayout(clusterGraph, new String[] {}, showHidden);
		return new InputStreamReader(new BufferedInputStream(dotInputStream, ClusterUtils.MAX_READ_BYTES));
	}

	public void doLayoutToFile(ClusterGraph clusterGraph,
			String fileName,
			String format,
			boolean showHidden)
		throws IOException {
		InputStream dotStdout = doLayout(clusterGraph,
				new String[] {
					"-T" + format,
					"-o" + fileName
				},
				showHidden);
		// dot's stdout, empty with -o, ends when dot exits, so the file is complete after this loop.
		while (dotStdout.read() != -1);
		dotStdout.close();
	}

	private InputStream doLayout(ClusterGraph clusterGraph, String[] args, boolean showHidden) throws IOException {
		int cmdIndex = 0;
		String[] cmd;
		// On Windows "dot" is launched through cmd.exe /C, so the array needs two extra slots
		// ahead of it.
		if (System.getProperty("os.name").startsWith("Windows")) {
			cmd = new String[3 + args.length];
			cmd[cmdIndex++] = "cmd.exe";
			cmd[cmdIndex++] = "/C";
		} else {
			cmd = new String[1 + args.length];
		}

		cmd[cmdIndex++] = "dot";

		// The extra arguments follow "dot" directly. For example, format "png" and file "out.png"
		// give dot -Tpng -oout.png.
		System.arraycopy(args, 0, cmd, cmdIndex, args.length);

		Process dot = Runtime.getRuntime().exec(cmd);

		BufferedOutputStream dotStdin = new BufferedOutputStream(dot.getOutputStream());
		OutputStreamWriter osw = new OutputStreamWriter(dotStdin);
		ClusterOutputDot.toDot(osw, clusterGraph, showHidden);
        osw.flush();
		// The writer is flushed first so this byte lands after all the graph text on dot's stdin.
		dotStdin.write(26);
		dotStdin.flush();
		// Closing stdin ends dot's input, so dot can finish and write its output.
		dotStdin.close();

		// With -o dot writes to the file instead; doLayoutToFile reads this stream to its end to wait for dot.
		return dot.getInputStream();
	}
}
