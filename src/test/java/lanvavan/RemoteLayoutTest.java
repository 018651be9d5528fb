package lanvavan;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.io.File;
import java.io.StringWriter;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import webdot.WebDotServer;

/**
 * Layouts from the web-dot stand-in, and the applet's start; needs a display (Xvfb).
 */
public class RemoteLayoutTest {
	private static HttpServer server;
	private static String url;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void startWebDot() throws Exception {
		server = WebDotServer.start(0);
		url = "http://localhost:" + server.getAddress().getPort() + "/webdot";
	}

	@AfterClass
	public static void stopWebDot() {
		server.stop(0);
	}

	@Test
	public void layoutComesFromWebDot() throws Exception {
		RemoteLayoutProvider provider = new RemoteLayoutProvider(new URL(url));
		StringWriter layout = new StringWriter();
		provider.doLayout(ModelTest.load(), false).transferTo(layout);
		assertTrue(layout.toString().contains("label=ui"));
		assertTrue(layout.toString().contains("pos="));
		try {
			provider.doLayoutToFile(ModelTest.load(), "graph.png", "png", false);
			fail("wrote a file");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void appletMainWithoutUrlOnlyLogs() {
		LanvaVanApplet.main(new String[0]);
	}

	@Test
	public void appletMainOpensFrameWithWebDotLayouts() throws Exception {
		LanvaVanApplet.main(new String[] { url });
		Frame[] frames = Frame.getFrames();
		ClusterViewer viewer = (ClusterViewer) frames[frames.length - 1];
		try {
			assertTrue(viewer.isVisible());
			viewer.openFile(ClusterViewerTest.gxlFile());
			assertNotNull(viewer.getClusterView());
			try {
				viewer.exportFile(new File(folder.getRoot(), "graph.png"));
				fail("exported through web-dot");
			} catch (UnsupportedOperationException expected) {
			}
		} finally {
			viewer.dispose();
		}
	}
}
