package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the Designer once per test JVM through its own start-up (Designer.main), on a copy of the
 * shipped designer home, so that what it writes stays out of the work tree. Needs a display (Xvfb).
 */
public class DesignerFixture {

	/**
	 * Null until the first start in this JVM.
	 */
	private static File home;

	/** @return the frame listener of the running Designer, starting it on first use */
	public static synchronized DesignerFrameListener start() throws Exception {
		// Only the first call sets up a home; later calls reuse the Designer already showing.
		if (!Designer.isMainFrameShowing()) {
			// A fresh temporary copy, so what the Designer writes never lands in the shipped home.
			home = Files.createTempDirectory("designer-home").toFile();
			copy(new File("home").toPath(), home.toPath());
			File designerHome = new File(home, "BPM/designer");
			// The properties must be set before Designer.main, which reads them during start-up.
			System.setProperty("unify.home", home.getPath());
			System.setProperty("unify.work", home.getPath());
			System.setProperty("designer.home", designerHome.getPath());
			// user.home is pointed into the copy as well, so per-user settings stay out of the
			// real home.
			System.setProperty("user.home", new File(home, "user").getPath());
			Designer.main(new String[0]);
			// Waits up to 600 × 100 ms = 60 s and then goes on without failing even if the frame
			// never showed.
			for (int i = 0; i < 600 && !Designer.isMainFrameShowing(); i++) {
				Thread.sleep(100);
			}
		}
		return DesignerGlobals.getDesignerFrameListener();
	}

	/** @return the copy of the designer home (unify.home) the Designer runs on */
	public static File getHome() {
		return home;
	}

	private static void copy(Path from, Path to) throws IOException {
		// Files.walk yields each directory before its contents, so a directory is created before
		// files are copied into it.
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>)paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
